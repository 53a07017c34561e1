/*
 * Stand-in for the HEIC structure reader and its HEVC (H.265) picture decoder. The HEIF box
 * structure is read for real (primary item, item locations, properties and references), so the
 * image size and the Exif block come from the file; decoding pictures needs an HEVC decoder, which
 * no package served from Maven Central or Debian provides for Java, so every pixel read refuses.
 */
package com.fenrevia.image.heic.common;

import com.fenrevia.image.metadata.Exif;
import com.fenrevia.image.utility.DataReader;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HStruct {

    private static final int META = 0x6d657461;
    private static final int PITM = 0x7069746d;
    private static final int IINF = 0x69696e66;
    private static final int INFE = 0x696e6665;
    private static final int ILOC = 0x696c6f63;
    private static final int IPRP = 0x69707270;
    private static final int IPCO = 0x6970636f;
    private static final int IPMA = 0x69706d61;
    private static final int ISPE = 0x69737065;
    private static final int IREF = 0x69726566;
    private static final int THMB = 0x74686d62;
    private static final int EXIF = 0x45786966;

    private int primary = -1;
    private final Map<Integer, Integer> itemTypes = new HashMap<>();
    private final Map<Integer, int[]> locations = new HashMap<>();
    private final List<int[]> sizes = new ArrayList<>();
    private final Map<Integer, List<Integer>> associations = new HashMap<>();
    private final List<Integer> thumbnails = new ArrayList<>();

    private HStruct() {
    }

    public static BufferedImage read(final DataReader reader) throws IOException {
        parse(reader);
        throw new IOException("HEIC pictures cannot be decoded: no HEVC decoder is present");
    }

    /**
     * @return null where the file holds no thumbnail
     */
    public static BufferedImage readThumbnail(final DataReader reader) throws IOException {
        if (parse(reader).thumbnails.isEmpty()) {
            return null;
        }
        throw new IOException("HEIC thumbnails cannot be decoded: no HEVC decoder is present");
    }

    /**
     * @return the size in the primary item's spatial extent property
     */
    public static Rectangle readDimension(final DataReader reader) throws IOException {
        final HStruct s = parse(reader);
        for (final int index : s.associations.getOrDefault(s.primary, new ArrayList<>())) {
            if (index >= 1 && index <= s.sizes.size() && s.sizes.get(index - 1) != null) {
                final int[] size = s.sizes.get(index - 1);
                return new Rectangle(size[0], size[1]);
            }
        }
        throw new IOException("HEIC file has no size for its primary image");
    }

    /**
     * @return the Exif item's TIFF data, or null where the file has no Exif item
     */
    public static Exif readExif(final DataReader reader) throws IOException {
        final HStruct s = parse(reader);
        for (final Map.Entry<Integer, Integer> item : s.itemTypes.entrySet()) {
            final int[] loc = s.locations.get(item.getKey());
            if (item.getValue() == EXIF && loc != null) {
                reader.moveTo(loc[0]);
                final int tiffOffset = reader.getU32();
                reader.skip(tiffOffset);
                final byte[] tiff = new byte[loc[1] - 4 - tiffOffset];
                reader.read(tiff);
                return new Exif(tiff);
            }
        }
        return null;
    }

    private static HStruct parse(final DataReader reader) throws IOException {
        final HStruct s = new HStruct();
        reader.moveTo(0);
        s.boxes(reader, reader.getLength(), 0);
        return s;
    }

    /** Reads the boxes up to end; parent is the type of the box holding them. */
    private void boxes(final DataReader reader, final int end, final int parent) throws IOException {
        while (reader.getPosition() + 8 <= end) {
            final int start = reader.getPosition();
            int size = reader.getU32();
            final int type = reader.getU32();
            if (size == 1) {
                reader.getU32();
                size = reader.getU32();
            } else if (size == 0) {
                size = end - start;
            }
            if (size < 8 || start + size > end) {
                throw new IOException("Invalid HEIF box size");
            }
            final int boxEnd = start + size;
            switch (type) {
                case META:
                    reader.skip(4);
                    boxes(reader, boxEnd, type);
                    break;
                case IPRP:
                    boxes(reader, boxEnd, type);
                    break;
                case IPCO:
                    boxes(reader, boxEnd, type);
                    break;
                case IINF:
                    final int iinfVersion = reader.getU32() >>> 24;
                    reader.skip(iinfVersion == 0 ? 2 : 4);
                    boxes(reader, boxEnd, type);
                    break;
                case PITM:
                    primary = (reader.getU32() >>> 24) == 0 ? reader.getU16() : reader.getU32();
                    break;
                case INFE:
                    final int infeVersion = reader.getU32() >>> 24;
                    if (infeVersion >= 2) {
                        final int id = infeVersion == 2 ? reader.getU16() : reader.getU32();
                        reader.getU16(); // protection index
                        itemTypes.put(id, reader.getU32());
                    }
                    break;
                case ILOC:
                    readLocations(reader);
                    break;
                case IPMA:
                    readAssociations(reader);
                    break;
                case IREF:
                    final int irefVersion = reader.getU32() >>> 24;
                    while (reader.getPosition() + 8 <= boxEnd) {
                        final int refEnd = reader.getPosition() + reader.getU32();
                        final int refType = reader.getU32();
                        final int from = irefVersion == 0 ? reader.getU16() : reader.getU32();
                        if (refType == THMB) {
                            thumbnails.add(from);
                        }
                        reader.moveTo(refEnd);
                    }
                    break;
                default:
                    if (parent == IPCO) {
                        if (type == ISPE) {
                            reader.skip(4);
                            sizes.add(new int[]{reader.getU32(), reader.getU32()});
                        } else {
                            sizes.add(null);
                        }
                    }
                    break;
            }
            reader.moveTo(boxEnd);
        }
    }

    /** Item locations: for each item, the offset and length of its first extent. */
    private void readLocations(final DataReader reader) throws IOException {
        final int version = reader.getU32() >>> 24;
        final int sizes1 = reader.getU8();
        final int sizes2 = reader.getU8();
        final int offsetSize = sizes1 >> 4;
        final int lengthSize = sizes1 & 0xf;
        final int baseOffsetSize = sizes2 >> 4;
        final int indexSize = version == 0 ? 0 : sizes2 & 0xf;
        final int count = version < 2 ? reader.getU16() : reader.getU32();
        for (int i = 0; i < count; i++) {
            final int id = version < 2 ? reader.getU16() : reader.getU32();
            if (version > 0) {
                reader.getU16(); // construction method
            }
            reader.getU16(); // data reference index
            final int base = sized(reader, baseOffsetSize);
            final int extents = reader.getU16();
            for (int e = 0; e < extents; e++) {
                sized(reader, indexSize);
                final int offset = sized(reader, offsetSize);
                final int length = sized(reader, lengthSize);
                if (e == 0) {
                    locations.put(id, new int[]{base + offset, length});
                }
            }
        }
    }

    private static int sized(final DataReader reader, final int bytes) throws IOException {
        switch (bytes) {
            case 4:
                return reader.getU32();
            case 8:
                reader.getU32();
                return reader.getU32();
            default:
                return 0;
        }
    }

    /** Property associations: for each item, the 1-based indexes of its properties in ipco. */
    private void readAssociations(final DataReader reader) throws IOException {
        final int versionFlags = reader.getU32();
        final int version = versionFlags >>> 24;
        final boolean wide = (versionFlags & 1) != 0;
        final int count = reader.getU32();
        for (int i = 0; i < count; i++) {
            final int id = version < 1 ? reader.getU16() : reader.getU32();
            final int n = reader.getU8();
            final List<Integer> list = new ArrayList<>();
            for (int a = 0; a < n; a++) {
                list.add(wide ? reader.getU16() & 0x7fff : reader.getU8() & 0x7f);
            }
            associations.put(id, list);
        }
    }
}
