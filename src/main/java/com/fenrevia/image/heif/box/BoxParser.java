/*
 * Reads a HEIF file's box tree once, in the constructor, and keeps what the queries need: the
 * primary item, the item info entries, the item locations, and the item properties with their
 * associations and thumbnail references. boxes() reads each header and dispatches on the type,
 * recursing into meta, iinf and iprp so nested boxes fill the same fields. The query methods only
 * read this gathered state and never touch the reader.
 */
package com.fenrevia.image.heif.box;

import com.fenrevia.image.utility.DataReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the HEIF box structure of a file (ftyp, meta with hdlr, pitm, iinf, iloc, iprp and iref,
 * mdat) into the box classes of this package.
 */
public final class BoxParser {

    /**
     * Each type constant is a box's four letters packed into one int and compared against the type
     * field read from the header.
     */
    private static final int FTYP_TYPE = 0x66747970;
    private static final int META_TYPE = 0x6d657461;
    private static final int MDAT_TYPE = 0x6d646174;
    private static final int HDLR_TYPE = 0x68646c72;
    private static final int PITM_TYPE = 0x7069746d;
    private static final int IINF_TYPE = 0x69696e66;
    private static final int INFE_TYPE = 0x696e6665;
    private static final int ILOC_TYPE = 0x696c6f63;
    private static final int IPRP_TYPE = 0x69707270;
    private static final int IPCO_TYPE = 0x6970636f;
    private static final int IPMA_TYPE = 0x69706d61;
    private static final int ISPE_TYPE = 0x69737065;
    private static final int HVCC_TYPE = 0x68766343;
    private static final int IREF_TYPE = 0x69726566;
    private static final int THMB_TYPE = 0x74686d62;

    private final FTYP ftyp = new FTYP();
    private final META meta = new META();
    private final MDAT mdat = new MDAT();
    private final IREF iref = new IREF();
    /**
     * Holds every infe entry of version 2 or later across the whole file, in file order. findItem
     * searches this list and iinf takes a snapshot of it.
     */
    private final List<INFE> infes = new ArrayList<>();
    /** The ipco children in order; ipma's 1-based property indexes point into this list. */
    private final List<Object> properties = new ArrayList<>();
    /**
     * Holds the from-item IDs of thmb references in file order, with duplicates kept.
     */
    private final List<Integer> thumbnails = new ArrayList<>();

    public BoxParser(final DataReader reader) throws IOException {
        reader.moveTo(0);
        boxes(reader, reader.getLength());
    }

    public int getPrimaryItem() {
        return meta.pitm == null ? -1 : meta.pitm.itemID;
    }

    /**
     * @return the first item of the given type (four letters as an int), or -1
     */
    public int findItem(final int itemType) {
        // The first match in file order wins. Only entries of version 2 or later were recorded, so
        // an item described only by an older infe box is never found.
        for (final INFE infe : infes) {
            if (infe.item_type == itemType) {
                return infe.item_ID;
            }
        }
        return -1;
    }

    /**
     * @return the file offset and length of the item's first extent, or null where iloc has none
     */
    public int[] getLocation(final int itemID) {
        final ILOC iloc = meta.iloc;
        for (int i = 0; iloc != null && i < iloc.itemCount; i++) {
            // Only the first extent counts, placed at the item's base offset plus that extent's
            // offset. For example, base 1000, offset 24 and length 300 give {1024, 300}. An item
            // listed with zero extents is passed over.
            if (iloc.itemID[i] == itemID && iloc.extentCount[i] > 0) {
                return new int[]{iloc.baseOffset[i] + iloc.extend_offset[i][0], iloc.extend_length[i][0]};
            }
        }
        return null;
    }

    /**
     * @return the spatial extent property associated with the item, or null
     */
    public ISPE getSpatialExtent(final int itemID) {
        final IPMA ipma = meta.iprp == null ? null : meta.iprp.ipma;
        for (int i = 0; ipma != null && i < ipma.entry_count; i++) {
            if (ipma.item_ID[i] == itemID) {
                for (final int index : ipma.property_index[i]) {
                    // Indexes are 1-based. Index 0, indexes past the list and null slots are
                    // skipped. With properties [hvcC, null, ispe] and indexes {1, 3}, index 1 is
                    // not an ispe and index 3 returns the ispe.
                    if (index >= 1 && index <= properties.size() && properties.get(index - 1) instanceof ISPE) {
                        return (ISPE) properties.get(index - 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return the items that iref marks as thumbnails
     */
    public List<Integer> getThumbnails() {
        // Returns the parser's own list rather than a copy.
        return thumbnails;
    }

    private void boxes(final DataReader reader, final int end) throws IOException {
        // A box needs at least its 8-byte size and type header, so a shorter tail before end is
        // ignored.
        while (reader.getPosition() + 8 <= end) {
            final int start = reader.getPosition();
            final Box box = new Box();
            box.size = reader.getU32();
            box.type = reader.getU32();
            // Size 1 means a 64-bit size follows. Its upper 32 bits are read and dropped, and the
            // lower half is kept. Size 0 means the box runs to the end of the enclosing range.
            if (box.size == 1) {
                reader.getU32();
                box.size = reader.getU32();
            } else if (box.size == 0) {
                box.size = end - start;
            }
            // A size smaller than a header, or one reaching past the parent's end, stops the parse
            // with an IOException.
            if (box.size < 8 || start + box.size > end) {
                throw new IOException("Invalid HEIF box size " + box);
            }
            final int boxEnd = start + box.size;
            switch (box.type) {
                case FTYP_TYPE:
                    ftyp.major = reader.getU32();
                    ftyp.minor = reader.getU32();
                    // The bytes after the major and minor brands form a list of 4-byte brands. For
                    // example, a 24-byte box leaves 8 bytes, which is 2 brands.
                    ftyp.compatibleBrands = new int[(boxEnd - reader.getPosition()) / 4];
                    for (int i = 0; i < ftyp.compatibleBrands.length; i++) {
                        ftyp.compatibleBrands[i] = reader.getU32();
                    }
                    break;
                case META_TYPE:
                    // meta is a full box, so its 4 version and flags bytes come before the
                    // children.
                    reader.skip(4);
                    boxes(reader, boxEnd);
                    break;
                case MDAT_TYPE:
                    // Only the payload's position and length are recorded, and a later mdat
                    // overwrites an earlier one.
                    mdat.offset = reader.getPosition();
                    mdat.length = boxEnd - mdat.offset;
                    break;
                case HDLR_TYPE:
                    meta.handler = new HDLR();
                    // Skips the version and flags and the 4-byte pre_defined field to reach the
                    // handler type.
                    reader.skip(8);
                    meta.handler.handlerType = reader.getU32();
                    break;
                case PITM_TYPE:
                    meta.pitm = new PITM();
                    // The top byte of the version-and-flags word sets the ID width: version 0 uses
                    // 16 bits and later versions use 32.
                    meta.pitm.itemID = (reader.getU32() >>> 24) == 0 ? reader.getU16() : reader.getU32();
                    break;
                case IINF_TYPE:
                    meta.iinf = new IINF();
                    meta.iinf.entry_count = (reader.getU32() >>> 24) == 0 ? reader.getU16() : reader.getU32();
                    boxes(reader, boxEnd);
                    // The snapshot includes entries from any earlier iinf box, because infes is
                    // never cleared.
                    meta.iinf.infe = infes.toArray(new INFE[0]);
                    break;
                case INFE_TYPE:
                    final int infeVersion = reader.getU32() >>> 24;
                    // Versions 0 and 1 are skipped. Version 2 reads a 16-bit item ID, and version
                    // 3 and later a 32-bit one.
                    if (infeVersion >= 2) {
                        final INFE infe = new INFE();
                        infe.item_ID = infeVersion == 2 ? reader.getU16() : reader.getU32();
                        infe.item_protection_index = reader.getU16();
                        infe.item_type = reader.getU32();
                        infes.add(infe);
                    }
                    break;
                case ILOC_TYPE:
                    meta.iloc = readLocations(reader);
                    break;
                case IPRP_TYPE:
                    meta.iprp = new IPRP();
                    boxes(reader, boxEnd);
                    break;
                case IPCO_TYPE:
                    // Relies on the enclosing iprp case having set meta.iprp before recursing. The
                    // ipma case below relies on it in the same way.
                    meta.iprp.ipco = new IPCO();
                    properties(reader, boxEnd, meta.iprp.ipco);
                    break;
                case IPMA_TYPE:
                    meta.iprp.ipma = readAssociations(reader);
                    break;
                case IREF_TYPE:
                    iref.version = reader.getU32() >>> 24;
                    // Each reference is a small box holding a size, a type, a from-item ID and
                    // then the to-items, which moveTo(refEnd) skips.
                    while (reader.getPosition() + 8 <= boxEnd) {
                        final int refEnd = reader.getPosition() + reader.getU32();
                        final int refType = reader.getU32();
                        final int from = iref.version == 0 ? reader.getU16() : reader.getU32();
                        if (refType == THMB_TYPE) {
                            thumbnails.add(from);
                        }
                        reader.moveTo(refEnd);
                    }
                    break;
                default:
                    break;
            }
            // Jumping to the box end skips unread fields and unknown types, so a case may read
            // less than its whole box.
            reader.moveTo(boxEnd);
        }
    }

    /** The ipco children: ispe and hvcC are kept, every other property holds its index as null. */
    private void properties(final DataReader reader, final int end, final IPCO ipco) throws IOException {
        while (reader.getPosition() + 8 <= end) {
            final int start = reader.getPosition();
            final int size = reader.getU32();
            final int type = reader.getU32();
            if (size < 8 || start + size > end) {
                throw new IOException("Invalid HEIF property box size");
            }
            if (type == ISPE_TYPE) {
                reader.skip(4);
                final ISPE ispe = new ISPE();
                ispe.imageWidth = reader.getU32();
                ispe.imageHeight = reader.getU32();
                // The first ispe fills ipco.ispe, but every ispe is appended to properties, so
                // index lookups can reach any of them.
                if (ipco.ispe == null) {
                    ipco.ispe = ispe;
                }
                properties.add(ispe);
            } else if (type == HVCC_TYPE) {
                ipco.hvcc = new HVCC();
                properties.add(ipco.hvcc);
            } else {
                // Null keeps the slot so the 1-based ipma indexes still line up. For example, ipco
                // [hvcC, colr, ispe] becomes [HVCC, null, ISPE], and index 3 finds the ispe.
                properties.add(null);
            }
            reader.moveTo(start + size);
        }
    }

    private static ILOC readLocations(final DataReader reader) throws IOException {
        final ILOC iloc = new ILOC();
        final int version = reader.getU32() >>> 24;
        // Each byte holds two 4-bit field widths. For example, 0x44 then 0x40 give offset 4,
        // length 4, base offset 4 and index 0.
        final int sizes1 = reader.getU8();
        final int sizes2 = reader.getU8();
        iloc.offsetSize = sizes1 >> 4;
        iloc.lengthSize = sizes1 & 0xf;
        iloc.baseOffsetSize = sizes2 >> 4;
        // In version 0 the low nibble is reserved, so no extent index is read.
        iloc.indexSize = version == 0 ? 0 : sizes2 & 0xf;
        iloc.itemCount = version < 2 ? reader.getU16() : reader.getU32();
        final int count = iloc.itemCount;
        iloc.itemID = new int[count];
        iloc.constructionMethod = new int[count];
        iloc.dataReferenceIndex = new int[count];
        iloc.baseOffset = new int[count];
        iloc.extentCount = new int[count];
        iloc.extend_index = new int[count][];
        iloc.extend_offset = new int[count][];
        iloc.extend_length = new int[count][];
        for (int i = 0; i < count; i++) {
            iloc.itemID[i] = version < 2 ? reader.getU16() : reader.getU32();
            if (version > 0) {
                iloc.constructionMethod[i] = reader.getU16() & 0xf;
            }
            iloc.dataReferenceIndex[i] = reader.getU16();
            iloc.baseOffset[i] = sized(reader, iloc.baseOffsetSize);
            final int extents = reader.getU16();
            iloc.extentCount[i] = extents;
            iloc.extend_index[i] = new int[extents];
            iloc.extend_offset[i] = new int[extents];
            iloc.extend_length[i] = new int[extents];
            for (int e = 0; e < extents; e++) {
                iloc.extend_index[i][e] = sized(reader, iloc.indexSize);
                iloc.extend_offset[i][e] = sized(reader, iloc.offsetSize);
                iloc.extend_length[i][e] = sized(reader, iloc.lengthSize);
            }
        }
        return iloc;
    }

    /**
     * Width 4 reads one 32-bit value, and width 8 reads two and keeps the lower one. Any other
     * width, 0 included, reads nothing and gives 0.
     */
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
    private static IPMA readAssociations(final DataReader reader) throws IOException {
        final IPMA ipma = new IPMA();
        final int versionFlags = reader.getU32();
        final int version = versionFlags >>> 24;
        // Flag bit 1 selects 16-bit entries with 15-bit indexes; otherwise entries are 8-bit with
        // 7-bit indexes.
        final boolean wide = (versionFlags & 1) != 0;
        ipma.entry_count = reader.getU32();
        ipma.item_ID = new int[ipma.entry_count];
        ipma.property_index = new int[ipma.entry_count][];
        ipma.essential = new byte[ipma.entry_count][];
        for (int i = 0; i < ipma.entry_count; i++) {
            ipma.item_ID[i] = version < 1 ? reader.getU16() : reader.getU32();
            final int n = reader.getU8();
            ipma.property_index[i] = new int[n];
            ipma.essential[i] = new byte[n];
            for (int a = 0; a < n; a++) {
                final int value = wide ? reader.getU16() : reader.getU8();
                // The top bit is the essential flag and the rest is the index. For example, the
                // 8-bit value 0x83 gives essential 1 and index 3.
                ipma.essential[i][a] = (byte) (value >> (wide ? 15 : 7));
                ipma.property_index[i][a] = value & (wide ? 0x7fff : 0x7f);
            }
        }
        return ipma;
    }
}
