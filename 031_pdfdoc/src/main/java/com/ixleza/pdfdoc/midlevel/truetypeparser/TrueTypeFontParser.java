package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.imageio.stream.ImageInputStream;

/**
 * Parse TrueType font files.
 */
@AtalaInternal
public class TrueTypeFontParser {
    private OffsetTable offsetTable;
    private TableDirectoryList tableDirectories = new TableDirectoryList();
    private TableDirectory nameDirectory = null;
    // NOTE: HeadTable & MaximumProfile are not pre-loaded (read/cached), consumers
    // may use
    // getTableDirectories(...) & getTableDirectoryAs(...) to retrieve
    // & then caching if desired
    private NameTableHeader nameTableHeader = null;
    private NameRecordList nameRecords = new NameRecordList();
    private NameRecord fontFamilyRecord;
    private NameRecord fontSubfamilyRecord;
    private NameRecord fontFullNameRecord;
    private NameRecord fontPostScriptNameRecord;

    public final OffsetTable getOffsetTable() {
        return offsetTable;
    }
    public final TableDirectoryList getTableDirectories() {
        return tableDirectories;
    }
    public final TableDirectory getNameDirectory() {
        return nameDirectory;
    }
    public final NameTableHeader getNameTableHeader() {
        return nameTableHeader;
    }
    public final NameRecordList getNameRecords() {
        return nameRecords;
    }
    public final NameRecord getFontFamily() {
        return fontFamilyRecord;
    }
    public final NameRecord getFontSubfamily() {
        return fontSubfamilyRecord;
    }
    public final NameRecord getFontFullName() {
        return fontFullNameRecord;
    }

    public final NameRecord getFontPostScriptNameRecord() {
        return fontPostScriptNameRecord;
    }

    private static String decodeString(byte[] bytes, boolean unicode) {
        try {
            String enc = unicode ? strings[2] : strings[1];
            return new String(bytes, enc);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    private void reset() {
        offsetTable = null;
        tableDirectories.clear();
        nameRecords.clear();
        nameDirectory = null;
        nameTableHeader = null;
        fontFamilyRecord = null;
        fontSubfamilyRecord = null;
        fontFullNameRecord = null;
        fontPostScriptNameRecord = null;
    }

    /**
     * Parse a TrueType font file.
     * 
     * <p>
     * All information read from the font is cached, stream does not need to remain
     * open after the call completes.
     * </p>
     * 
     * @param stream stream containing a TrueType font file (in offset table
     *               format)
     * @return true if font was parsed, false otherwise
     * @throws IOException if an i/o error occurs
     * @throws IllegalArgumentException if stream is null
     */
    public boolean parse(ImageInputStream stream) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException(strings[30]);
        }
        reset();
        stream.seek(0);
        offsetTable = OffsetTable.fromStream(stream);
        if (offsetTable == null) {
            return false;
        }
        // only version 1.0 offset tables are supported
        if (offsetTable.majorVersion != 1 || offsetTable.minorVersion != 0) {
            return false;
        }

        // read table directories, capture (cache)'name' direcetory (TableDirectory)
        stream.seek(12);
        for (int i = 0; i < offsetTable.tableCount; ++i) {
            TableDirectory fontDir = TableDirectory.fromStream(stream);
            if (fontDir == null)
                return false;
            if (fontDir.isNameEntry())
                nameDirectory = fontDir;
            tableDirectories.add(fontDir);
        }
        if (nameDirectory == null) {
            return false;
        }

        // read names
        stream.seek(nameDirectory.offset);
        nameTableHeader = NameTableHeader.fromStream(stream);
        if (nameTableHeader == null) {
            return false;
        }
        for (int i = 0; i < nameTableHeader.nrCount; ++i) {
            // read record, string
            NameRecord record = NameRecord.fromStream(stream);
            nameRecords.add(record);
            if (record == null)
                return false;

            // read string data
            long pos = stream.getStreamPosition();
            stream.seek(nameDirectory.offset + record.stringOffset + nameTableHeader.storageOffset);
            int len = record.stringLength;
            byte[] buffer = new byte[len];
            if (stream.read(buffer, 0, buffer.length) != buffer.length)
                return false;

            // decode string with relevant encoding
            boolean uncode = false;
            if (record.platformID == 0) // 0 == unicode
				uncode = true;
			else if (record.platformID == 3) // 3 == windows, 1 == unicode
				uncode = record.encodingID == 1;
			record.value = decodeString(buffer, uncode);

            // Let's only treat certain platforms as 'canonical'

            // determine name for font
            if (fontFamilyRecord == null) {
                if (record.platformID == 1 || record.platformID == 3) {
                    if (record.nameID == 1)
                        fontFamilyRecord = record;
                }
            }
            if (fontSubfamilyRecord == null) {
                if (record.platformID == 1 || record.platformID == 3) {
                    if (record.nameID == 2)
                        fontSubfamilyRecord = record;
                }
            }
            if (fontFullNameRecord == null) {
                if (record.platformID == 1 || record.platformID == 3) {
                    if (record.nameID == 4)
                        fontFullNameRecord = record;
                }
            }
            if (fontPostScriptNameRecord == null) {
                if (record.platformID == 1 || record.platformID == 3) {
                    if (record.nameID == 6)
                        fontPostScriptNameRecord = record;
                }
            }

            // restore record, string offset/position
            stream.seek(pos);
        }
        return true;
    }

    /**
     * Get's a TrueType "TableDirectory" by tag.
     * 
     * <p>Tags are defined in the TrueType specification.</p>
     * @param tagName tag for table directory to get
     * @return TableDirectory, or null if file does not contain a table directory
     * @throws IllegalArgumentException if tag is null, not 4-chars in size
     */
    public TableDirectory getTableDirectory(String tagName) {
        if (tagName == null) {
            throw new IllegalArgumentException(strings[29]);
        }
        if (tagName.length() != 4) {
            throw new IllegalArgumentException(strings[28]);
        }

        checkParsed();

        for (TableDirectory dir : tableDirectories) {
            if (dir.tagString.equals(tagName)) {
                return dir;
            }
        }

        // not found
        return null;
    }

    private void checkParsed() {
        if (offsetTable == null) {
            throw new IllegalArgumentException(strings[3]);
        }
    }

    /**
     * Test for existence of a TrueType "TableDirectory" by tag.
     * 
     * <p>Tags are defined in the TrueType specification.</p>
     * @param tagName tag for table directory to check
     * @return true if file contains a table, false otherwise
     */
    public boolean containsTableDirectory(String tagName) {
        return getTableDirectory(tagName) != null;
    }

    /**
     * Test for existence of all specified TrueType "tables" by tag.
     * 
     * <p>Tags are defined in the TrueType specification.</p>
     * @param tags table directories to check
     * @return true if file contains all specified tables, false otherwise
     */
    public boolean containsAllTableDirectories(String... tags) {
        for (String tag : tags) {
            if (!this.containsTableDirectory(tag)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get a TrueType "TableDirectory" as a TrueType data structure.
     *
     * <p>
     * NOTE: reference to stream input stream is not retained (cached), only data
     * retrieved from stream is
     * </p>
     * <p>
     * Data types used with this method must have a public static factory method
     * that accepts an ImageInputStream and returns an instance of the type.
     * </p>
     * <p>
     * The TrueType specification defines which types must be used with tags.
     * </p>
     * 
     * @param <T>     the type of TrueType data structure to read/return
     * @param stream  stream containing TrueType data
     * @param tagName tag of TrueType data structure to read
     * @param clazz   class definition for data structure to read
     * @return data structure
     * @throws IOException              if an i/o error occurs
     * @throws IllegalArgumentException if arguments are not suitable / null, the
     *                                  font has no table for tagName, or clazz
     *                                  does not meet the factory method
     *                                  requirements
     * @see TrueTypeFontParser#getTableDirectory(String)
     * @see OffsetTable
     */
    public <T> T getTableDirectoryAs(ImageInputStream stream, String tagName, Class<T> clazz) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException(strings[11]);
        }

        checkParsed();

        // position input stream to correct location
        TableDirectory dir = getTableDirectory(tagName);
        if (dir == null) {
            throw new IllegalArgumentException(strings[13] + tagName);
        }

        long streamPos = stream.getStreamPosition();
        try {
            stream.seek(dir.offset);

            // reflectively invoke the type's static factory method
            Method factory = clazz.getMethod(strings[8], ImageInputStream.class);
            if (factory == null) {
                throw new IllegalArgumentException(strings[10] + clazz.getName());
            }
            Object o = factory.invoke(null, stream);
            if (o != null && o.getClass() != clazz) {
                throw new IllegalArgumentException(strings[4] + clazz.getName() + strings[7] + o.getClass().getName());
            }
            return clazz.cast(o);
        } catch (NoSuchMethodException nsme) {
            throw new IllegalArgumentException(
                    strings[14] + clazz.getName() + strings[6] + nsme.getMessage());
        } catch (InvocationTargetException ite) {
            throw new IllegalArgumentException(
                    strings[9] + clazz.getName() + strings[12] + ite.getMessage());
        } catch (IllegalAccessException iae) {
            throw new IllegalArgumentException(
                    strings[15] + clazz.getName() + strings[5] + iae.getMessage());
        } finally {
            stream.seek(streamPos);
        }
    }

    /**
     * Get a {@link com.ixleza.pdfdoc.midlevel.truetypeparser.HorizontalMetrics}
     * instance, if file supports them.
     * 
     * @param stream stream to read/parse
     * @return HorizontalMetrics, or null if font does not support HorizontailMetric
     *         datastructures
     * @throws IOException if an i/o error occurs
     */
    public HorizontalMetrics getHorizontalMetrics(ImageInputStream stream) throws IOException {
        HorizontalHeader horizontalHeader = getTableDirectoryAs(stream, strings[27], HorizontalHeader.class);
        if (horizontalHeader == null) {
            return null;
        }

        MaximumProfile maximumProfile = getTableDirectoryAs(stream, strings[26], MaximumProfile.class);
        if (maximumProfile == null) {
            return null;
        }

        TableDirectory horizontalTable = getTableDirectory(strings[25]);
        if (horizontalTable == null) {
            return null;
        }

        return new HorizontalMetrics(stream, horizontalTable, horizontalHeader.numberOfHMetrics,
                maximumProfile.numGlyphs);
    }

    /**
     * Get a {@link com.ixleza.pdfdoc.midlevel.truetypeparser.TTGlyphLocations}
     * instance, if file supports them.
     * 
     * @param stream stream to read/parse
     * @return TTGlyphLocations, or null if font does not support TTGlyphLocations
     *         datastructures
     * @throws IOException if an i/o error occurs
     */
    public TTGlyphLocations getGlyphLocations(ImageInputStream stream) throws IOException {
        HeadTable headTable = getTableDirectoryAs(stream, strings[32], HeadTable.class);
        if (headTable == null) {
            return null;
        }
        MaximumProfile maximumProfile = getTableDirectoryAs(stream, strings[34], MaximumProfile.class);
        if (maximumProfile == null) {
            return null;
        }

        TableDirectory glyphLocationTable = getTableDirectory(strings[33]);
        if (glyphLocationTable == null) {
            return null;
        }

        if (headTable.indexToLocFormat == 0) {
            return TTGlyphLocations.fromStream(stream, glyphLocationTable, maximumProfile.numGlyphs, true);
        }
        if (headTable.indexToLocFormat == 1) {
            return TTGlyphLocations.fromStream(stream, glyphLocationTable, maximumProfile.numGlyphs, false);
        }
        throw new IllegalArgumentException(strings[31] + headTable.indexToLocFormat);
    }

    String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[19]);
        sb.append(strings[21]).append(fontFamilyRecord).append("\n");
        sb.append(strings[24]).append(fontSubfamilyRecord).append("\n");
        sb.append(strings[20]).append(fontFullNameRecord).append("\n");
        sb.append(strings[18]).append(offsetTable).append("\n");
        sb.append(strings[17]).append(tableDirectories).append("\n");
        sb.append(strings[23]).append(nameDirectory).append("\n");
        sb.append(strings[22]).append(nameTableHeader).append("\n");
        sb.append(strings[16]).append(nameRecords);
        return sb.toString();
    }

    private static final String[] strings;
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", ""
        };
        String[] strs = new String[35]; // string store

        // each character is XOR-masked with a key chosen by its position modulo 5
        for (int strIndex = 0; strIndex < encoded.length; strIndex++) {
            char[] chars = encoded[strIndex].toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                int mask;
                switch (charIndex % 5) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 10;
                    break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ mask);
            }
            strs[strIndex] = (new String(chars)).intern();
        }

        strings = strs;
    }
}
