package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal()
public class TrueTypeParser
{
    private OffsetTable offsetTable;
    private TableDirectoryList tableDirectories = new TableDirectoryList();
    private TableDirectory nameDirectory = null;
    private NameTableHeader nameTableHeader = null;
    private NameRecordList nameRecords = new NameRecordList();

    private NameRecord fontFamily;
    private NameRecord fontSubfamily;
    private NameRecord fontFullName;
    private NameRecord fontPostScriptNameRecord;

    public final OffsetTable getOffsetTable()
    {
        return offsetTable;
    }

    /**
     * Gets the table directories.
     * @return the table directories.
     */
    public final TableDirectoryList getTableDirectories()
    {
        return tableDirectories;
    }

    /**
     * Gets the name table directory, or null if the font does not have a name table.
     * @return the name table directory.
     */
    public final TableDirectory getNameDirectory()
    {
        return nameDirectory;
    }

    /**
     * Gets the parsed name table header, or null if the font does not have a name table.
     * @return the parsed name table header.
     */
    public final NameTableHeader getNameTableHeader()
    {
        return nameTableHeader;
    }

    /**
     * Gets the parsed name records.
     * @return the parsed name records.
     */
    public final NameRecordList getNameRecords()
    {
        return nameRecords;
    }

    /**
     * Gets the first name record with name id 1 (font family) on the
     * Macintosh (1) or Windows (3) platform, or null if there is none.
     */
    public final NameRecord getFontFamily()
    {
        return fontFamily;
    }

    /**
     * Gets the first name record with name id 2 (font subfamily) on the
     * Macintosh (1) or Windows (3) platform, or null if there is none.
     */
    public final NameRecord getFontSubfamily()
    {
        return fontSubfamily;
    }

    /**
     * Gets the first name record with name id 4 (full font name) on the
     * Macintosh (1) or Windows (3) platform, or null if there is none.
     */
    public final NameRecord getFontFullName()
    {
        return fontFullName;
    }

    public final NameRecord getFontPostScriptNameRecord()
    { return fontPostScriptNameRecord; }


    private static String decodeString(byte[] value, boolean isUnicode)
    {
        try
        {
            return new String(value, isUnicode ? lookupStrings[22] : lookupStrings[21]);
        }
        catch (UnsupportedEncodingException x)
        {
            throw new IllegalArgumentException(lookupStrings[20]);
        }
    }

    private void reset()
    {
        offsetTable = null;
        tableDirectories.clear();
        nameRecords.clear();
        nameDirectory = null;
        nameTableHeader = null;
        fontFamily = null;
        fontSubfamily = null;
        fontFullName = null;
        fontPostScriptNameRecord = null;
    }

    /**
     * Parses the given TrueType file stream. If the stream represents a ttc or otf file,
     * the file is not parsed. If the file is truncated or not a valid TrueType file,
     * IndexOutOfBounds- and IO-exceptions can be thrown.
     * @param fontFileStream the font file stream; must not be null.
     * @return true if the file was successfully parsed, otherwise false.
     */
    public boolean parse(ImageInputStream fontFileStream) throws IOException
    {
        int i;

        if (fontFileStream == null)
            throw new IllegalArgumentException(lookupStrings[2]);

        reset();

        fontFileStream.seek(0);
        offsetTable = OffsetTable.fromStream(fontFileStream);
        if (offsetTable == null)
            return false;

        if (offsetTable.majorVersion == 1 && offsetTable.minorVersion == 0)
        {
            fontFileStream.seek(12);

            for (i = 0; i < offsetTable.tableCount; i++)
            {
                TableDirectory dir = TableDirectory.fromStream(fontFileStream);
                if (dir == null)
                    return false;

                if (dir.isNameEntry())
                    nameDirectory = dir;

                tableDirectories.add(dir);
            }

            if (nameDirectory == null)
                return false;

            fontFileStream.seek(nameDirectory.offset & 0xFFFFFFFF);
            nameTableHeader = NameTableHeader.fromStream(fontFileStream);

            if (nameTableHeader == null)
                return false;

            for (i = 0; i < nameTableHeader.nrCount; i++)
            {
                NameRecord nr = NameRecord.fromStream(fontFileStream);
                nameRecords.add(nr);
                if (nr == null)
                    return false;

                long oldPos = fontFileStream.getStreamPosition();
                fontFileStream.seek((nameDirectory.offset & 0xFFFFFFFF) + (nr.stringOffset & 0xFFFFFFFF) + (nameTableHeader.storageOffset & 0xFFFFFFFF));
                byte[] value = new byte[nr.stringLength];
                if (fontFileStream.read(value, 0, value.length) != value.length)
                    return false;
                // Unicode platform (0), or Windows platform (3) with Unicode BMP encoding (1)
                boolean isUnicode = (nr.platformID == 0
                        || (nr.platformID == 3 && nr.encodingID == 1));
                nr.value = decodeString(value, isUnicode);

                // keep the first Macintosh (1) or Windows (3) record of each wanted name id
                if (fontFamily == null)
                {
                    if (nr.platformID == 1 || nr.platformID == 3)
                    {
                        if (nr.nameID == 1)
                            fontFamily = nr;
                    }
                }

                if (fontSubfamily == null)
                {
                    if (nr.platformID == 1 || nr.platformID == 3)
                    {
                        if (nr.nameID == 2)
                            fontSubfamily = nr;
                    }
                }

                if (fontFullName == null)
                {
                    if (nr.platformID == 1 || nr.platformID == 3)
                    {
                        if (nr.nameID == 4)
                            fontFullName = nr;
                    }
                }

                if (fontPostScriptNameRecord == null)
                {
                    if (nr.platformID == 1 || nr.platformID == 3)
                    {
                        if (nr.nameID == 6)
                            fontPostScriptNameRecord = nr;
                    }
                }

                fontFileStream.seek(oldPos);
            }

            return true;
        }

        return false;
    }

    /**
     * Gets the table directory with the given tag string, or null if no such directory exists.
     * Tag string must have length 4.
     * @param tag the tag.
     * @return the table directory or null.
     */
    public TableDirectory getTableDirectory(String tag)
    {
        if (tag == null)
            throw new IllegalArgumentException(lookupStrings[0]);
        if (tag.length() != 4)
            throw new IllegalArgumentException(lookupStrings[1]);

        requireOffsetTable();
        for (TableDirectory td : tableDirectories)
        {
            if (td.tagString.equals(tag))
                return td;
        }

        return null;
    }

    private void requireOffsetTable()
    {
        if (offsetTable == null)
            throw new IllegalArgumentException(lookupStrings[12]);
    }

    /**
     * Returns true if the internal table directory list contains the table directory
     * for the given tag, false otherwise.
     * @param tag the four character tag string.
     * @return true if the table directory list contains the directory, otherwise false.
     */
    public boolean containsTableDirectory(String tag)
    {
        return getTableDirectory(tag) != null;
    }

    /**
     * Returns true if the internal table directory list contains all table directories
     * with the given tag strings, otherwise false.
     * @param tags the tag strings to digest.
     * @return true if all tables were found, otherwise false.
     */
    public boolean containsAllTableDirectories(String... tags)
    {
        for (String s : tags)
        {
            if (!containsTableDirectory(s))
                return false;
        }

        return true;
    }

    /**
     * Seeks the stream to the table with the given tag and reads it with the static
     * reader method of the target class. The stream position is restored before returning.
     * @param stream the font stream.
     * @param tableTag the four character tag of the table.
     * @param targetClass the class to read the table as.
     * @param <T> the table type.
     * @return the table read from the stream.
     * @throws IOException if the stream cannot be read.
     */
    public <T> T getTableDirectoryAs(ImageInputStream stream, String tableTag, Class<T> targetClass) throws IOException
    {
        if (stream == null)
            throw new IllegalArgumentException(lookupStrings[24]);

        requireOffsetTable();
        TableDirectory dir = getTableDirectory(tableTag);
        if (dir == null)
            throw new IllegalArgumentException(lookupStrings[30] + tableTag);

        long streamPos = stream.getStreamPosition();

        try
        {
            stream.seek(dir.offset & 0xFFFFFFFF);
            Method method = targetClass.getMethod(lookupStrings[33], ImageInputStream.class);
            if (method == null)
                throw new IllegalArgumentException(lookupStrings[34] + targetClass.getName());

            Object result = method.invoke(null, stream);
            if (result != null && result.getClass() != targetClass)
                throw new IllegalArgumentException(lookupStrings[25] + targetClass.getName() + lookupStrings[31] + result.getClass().getName());

            return targetClass.cast(result);
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalArgumentException(lookupStrings[32] + targetClass.getName() + lookupStrings[29] + e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalArgumentException(lookupStrings[27] + targetClass.getName() + lookupStrings[28] + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalArgumentException(lookupStrings[23] + targetClass.getName() + lookupStrings[26] + e.getMessage());
        }
        finally
        {
            stream.seek(streamPos);
        }
    }

    public HmtxTable getHorizontalMetrics(ImageInputStream stream) throws IOException
    {
        HheaTable hhea = getTableDirectoryAs(stream, lookupStrings[18], HheaTable.class);
        if (hhea == null)
            return null;

        MaximumProfileTable maxp = getTableDirectoryAs(stream, lookupStrings[19], MaximumProfileTable.class);
        if (maxp == null)
            return null;

        TableDirectory dir = getTableDirectory(lookupStrings[17]);
        if (dir == null)
            return null;

        return new HmtxTable(stream, dir, hhea.numberOfHMetrics, maxp.numGlyphs);
    }

    public TTGlyphLocations getGlyphLocations(ImageInputStream stream) throws IOException
    {
        HeadTable head = getTableDirectoryAs(stream, lookupStrings[13], HeadTable.class);
        if (head == null)
            return null;
        MaximumProfileTable maxp = getTableDirectoryAs(stream, lookupStrings[15], MaximumProfileTable.class);
        if (maxp == null)
            return null;

        TableDirectory dir = getTableDirectory(lookupStrings[16]);
        if (dir == null)
            return null;

        if (head.indexToLocFormat == 0)
            return TTGlyphLocations.fromStream(stream, dir, maxp.numGlyphs, true);
        if (head.indexToLocFormat == 1)
            return TTGlyphLocations.fromStream(stream, dir, maxp.numGlyphs, false);

        throw new IllegalArgumentException(lookupStrings[14] + head.indexToLocFormat);
    }

    public TrueTypeParser()
    {
    }

    String toDebugString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(lookupStrings[8]);
        sb.append(lookupStrings[9]);
        sb.append(fontFamily);
        sb.append("\n");
        sb.append(lookupStrings[11]);
        sb.append(fontSubfamily);
        sb.append("\n");
        sb.append(lookupStrings[7]);
        sb.append(fontFullName);
        sb.append("\n");

        sb.append(lookupStrings[5]);
        sb.append(offsetTable);
        sb.append("\n");

        sb.append(lookupStrings[10]);
        sb.append(tableDirectories);
        sb.append("\n");

        sb.append(lookupStrings[3]);
        sb.append(nameDirectory);
        sb.append("\n");
        sb.append(lookupStrings[6]);
        sb.append(nameTableHeader);
        sb.append("\n");
        sb.append(lookupStrings[4]);
        sb.append(nameRecords);

        return sb.toString();
    }

    private static final String[] lookupStrings;

    static
    {
        String[] decodedStrings = new String[35];
        String currentString = "";
        int currentStringIdx = -1;
        decode:
        for(;;)
        {
            char[] currentStringChars = currentString.toCharArray();
            // XOR with a repeating five-value key
            for (int z = 0, zmax = currentStringChars.length; z < zmax; z++)
            {
                currentStringChars[z] ^= z % 5 == 3 ? 124 : z % 5 == 2 ? 3 : z % 5 == 1 ? 56 : z % 5 == 0 ? 103 : 118;
            }

            String parsedString = new String(currentStringChars).intern();
            switch(currentStringIdx)
            {
                case -1:
                    decodedStrings[0] = parsedString;
                    currentString = "";
                    currentStringIdx = 0;
                    break;
                case 0:
                    decodedStrings[1] = parsedString;
                    currentString = "";
                    currentStringIdx = 1;
                    break;
                case 1:
                    decodedStrings[2] = parsedString;
                    currentString = "";
                    currentStringIdx = 2;
                    break;
                case 2:
                    decodedStrings[3] = parsedString;
                    currentString = "";
                    currentStringIdx = 3;
                    break;
                case 3:
                    decodedStrings[4] = parsedString;
                    currentString = "";
                    currentStringIdx = 4;
                    break;
                case 4:
                    decodedStrings[5] = parsedString;
                    currentString = "";
                    currentStringIdx = 5;
                    break;
                case 5:
                    decodedStrings[6] = parsedString;
                    currentString = "";
                    currentStringIdx = 6;
                    break;
                case 6:
                    decodedStrings[7] = parsedString;
                    currentString = "";
                    currentStringIdx = 7;
                    break;
                case 7:
                    decodedStrings[8] = parsedString;
                    currentString = "";
                    currentStringIdx = 8;
                    break;
                case 8:
                    decodedStrings[9] = parsedString;
                    currentString = "";
                    currentStringIdx = 9;
                    break;
                case 9:
                    decodedStrings[10] = parsedString;
                    currentString = "";
                    currentStringIdx = 10;
                    break;
                case 10:
                    decodedStrings[11] = parsedString;
                    currentString = "";
                    currentStringIdx = 11;
                    break;
                case 11:
                    decodedStrings[12] = parsedString;
                    currentString = "";
                    currentStringIdx = 12;
                    break;
                case 12:
                    decodedStrings[13] = parsedString;
                    currentString = "";
                    currentStringIdx = 13;
                    break;
                case 13:
                    decodedStrings[14] = parsedString;
                    currentString = "";
                    currentStringIdx = 14;
                    break;
                case 14:
                    decodedStrings[15] = parsedString;
                    currentString = "";
                    currentStringIdx = 15;
                    break;
                case 15:
                    decodedStrings[16] = parsedString;
                    currentString = "";
                    currentStringIdx = 16;
                    break;
                case 16:
                    decodedStrings[17] = parsedString;
                    currentString = "";
                    currentStringIdx = 17;
                    break;
                case 17:
                    decodedStrings[18] = parsedString;
                    currentString = "";
                    currentStringIdx = 18;
                    break;
                case 18:
                    decodedStrings[19] = parsedString;
                    currentString = "";
                    currentStringIdx = 19;
                    break;
                case 19:
                    decodedStrings[20] = parsedString;
                    currentString = "";
                    currentStringIdx = 20;
                    break;
                case 20:
                    decodedStrings[21] = parsedString;
                    currentString = "";
                    currentStringIdx = 21;
                    break;
                case 21:
                    decodedStrings[22] = parsedString;
                    currentString = "";
                    currentStringIdx = 22;
                    break;
                case 22:
                    decodedStrings[23] = parsedString;
                    currentString = "";
                    currentStringIdx = 23;
                    break;
                case 23:
                    decodedStrings[24] = parsedString;
                    currentString = "";
                    currentStringIdx = 24;
                    break;
                case 24:
                    decodedStrings[25] = parsedString;
                    currentString = "";
                    currentStringIdx = 25;
                    break;
                case 25:
                    decodedStrings[26] = parsedString;
                    currentString = "";
                    currentStringIdx = 26;
                    break;
                case 26:
                    decodedStrings[27] = parsedString;
                    currentString = "";
                    currentStringIdx = 27;
                    break;
                case 27:
                    decodedStrings[28] = parsedString;
                    currentString = "";
                    currentStringIdx = 28;
                    break;
                case 28:
                    decodedStrings[29] = parsedString;
                    currentString = "";
                    currentStringIdx = 29;
                    break;
                case 29:
                    decodedStrings[30] = parsedString;
                    currentString = "";
                    currentStringIdx = 30;
                    break;
                case 30:
                    decodedStrings[31] = parsedString;
                    currentString = "";
                    currentStringIdx = 31;
                    break;
                case 31:
                    decodedStrings[32] = parsedString;
                    currentString = "";
                    currentStringIdx = 32;
                    break;
                case 32:
                    decodedStrings[33] = parsedString;
                    currentString = "";
                    currentStringIdx = 33;
                    break;
                case 33:
                    decodedStrings[34] = parsedString;
                    lookupStrings = decodedStrings;
                    break decode;
            }
        }
    }
}
