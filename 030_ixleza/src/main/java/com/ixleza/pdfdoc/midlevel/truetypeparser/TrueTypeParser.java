/*
 * Parses a TrueType font from an ImageInputStream and keeps the results in instance fields that
 * every later query reads. parse reads the 12-byte offset table and the table records, then the
 * name table's header, records and strings, keeping the first Macintosh- or Windows-platform
 * family, subfamily, full and PostScript name records. Queries call checkParsed, so parse must
 * have been called and must have read an offset table first. getTableDirectoryAs seeks to a table,
 * hands the stream to a static factory on the requested class through reflection, and restores the
 * stream position; the metrics and glyph-location helpers combine several such tables.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal 
public class TrueTypeParser
{
    /**
     * Null until parse reads an offset table; checkParsed treats null as not parsed, and a parse
     * that fails later still leaves this set.
     */
    private OffsetTable offsetTable;

    /**
     * The same list object is reused by every parse (reset clears it in place) and is returned
     * directly by getTableDirectories.
     */
    private TableRecordList tableDirectories = new TableRecordList();

    /**
     * When several records report isNameEntry, the last one read wins because the loop overwrites
     * this field.
     */
    private TableRecord nameDirectory = null;

    private NameTableHeader nameTableHeader = null;
    
    private NameRecordList nameRecords = new NameRecordList();
    
    /**
     * Holds the first record with nameID 1 on platform 1 or 3; later matches are ignored, and the
     * same rule applies to the next three fields with nameIDs 2, 4 and 6.
     */
    private NameRecord fontFamily;
    
    private NameRecord fontSubfamily;
    
    private NameRecord fontFullName;

    private NameRecord fontPostScriptNameRecord;

    /**
     * Filled once by the static block through decodeLiteral; the code uses its entries only by
     * index, for messages, table tags, charset names and a factory method name.
     */
    private static final String[] STRINGS;

    static
    {
        // Encoded message table, decoded once when the class is loaded
        String[] encoded = {
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", ""
        };

        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
        {
            STRINGS[i] = decodeLiteral(encoded[i]);
        }
    }

    /**
     * XORs each char with one of five values chosen by index mod 5, e.g. the char at index 7 uses
     * 7 % 5 = 2, so mask 25. Because XOR undoes itself, applying it twice returns the input;
     * interning makes equal results share one instance.
     */
    private static String decodeLiteral(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 63;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public final OffsetTable getOffsetTable()
    {
        return offsetTable;
    }

    public final TableRecordList getTableDirectories()
    {
        return tableDirectories;
    }

    public final TableRecord getNameDirectory()
    {
        return nameDirectory;
    }

    public final NameTableHeader getNameTableHeader()
    {
        return nameTableHeader;
    }

    public final NameRecordList getNameRecords()
    {
        return nameRecords;
    }
    
    public final NameRecord getFontFamily()
    {
        return fontFamily;
    }

    public final NameRecord getFontSubfamily()
    {
        return fontSubfamily;
    }

    public final NameRecord getFontFullName()
    {
        return fontFullName;    
    }
    
    public final NameRecord getFontPostScriptNameRecord() 
    {
        return fontPostScriptNameRecord;
    }

    /**
     * Picks one of two charset names from STRINGS according to unicode, and turns an unsupported
     * charset into an unchecked IllegalArgumentException.
     */
    private static String decodeString(byte[] input, boolean unicode)
    {
        try
        {
            String charset = unicode ? STRINGS[27] : STRINGS[26];
            return new String(input, charset);                
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(STRINGS[25]);
        }
    }


    /**
     * Clears results of any earlier parse so a new parse never mixes two fonts.
     */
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
     * Malformed or unsupported data gives false rather than an exception, while stream
     * IOExceptions propagate. A false return can leave fields partly filled, e.g. the table
     * records read before the failing one.
     */
    public boolean parse(ImageInputStream iistream) throws IOException
    {
        if (iistream == null)
        {
            throw new IllegalArgumentException(STRINGS[30]);
        }

        reset();

        // Seeking to 0 makes the result independent of the stream's current position and lets the
        // same stream be parsed again.
        iistream.seek(0L);
        offsetTable = OffsetTable.fromStream(iistream);
        if (offsetTable == null)
        {
            return false;
        }

        // Only sfnt version 1.0 is accepted; any other version returns false with offsetTable
        // already set.
        if (offsetTable.majorVersion != 1 || offsetTable.minorVersion != 0)
        {
            return false;
        }

        // Table records follow the 12-byte offset table
        iistream.seek(12L);

        // The loop does not seek between records, so each TableRecord.fromStream must leave the
        // stream at the next record.
        for (int i = 0; i < offsetTable.tableCount; i++)
        {
            TableRecord tr = TableRecord.fromStream(iistream);
            if (tr == null)
            {
                return false;
            }

            if (tr.isNameEntry())
            {
                nameDirectory = tr;
            }

            tableDirectories.add(tr);
        }

        // A font without a name table is rejected, though its records stay in tableDirectories.
        if (nameDirectory == null)
        {
            return false;
        }

        // The name records are read straight after this header, so NameTableHeader.fromStream must
        // leave the stream at the first record.
        iistream.seek(nameDirectory.offset);
        nameTableHeader = NameTableHeader.fromStream(iistream);
        if (nameTableHeader == null)
        {
            return false;
        }

        // Read the name records
        for (int i = 0; i < nameTableHeader.nrCount; ++i)
        {
            NameRecord nr = NameRecord.fromStream(iistream);
            nameRecords.add(nr);
            if (nr == null)
            {
                return false;
            }

            // Saves the position just past this record; jumping to its string moves the stream,
            // and the seek at the end of the loop returns here for the next record.
            long iistreamOffset = iistream.getStreamPosition();

            // Read the associated string
            iistream.seek((long) nameDirectory.offset + nr.stringOffset + nameTableHeader.storageOffset);
            // The seek above places the string at name table offset plus storageOffset plus
            // stringOffset, e.g. 1000 + 54 + 12 = 1066; a short read fails the whole parse.
            byte[] buffer = new byte[nr.stringLength];
            if (iistream.read(buffer, 0, buffer.length) != buffer.length)
            {
                return false;
            }

            boolean unicode = false;
            // Per TrueType, platform 0 (Unicode) and platform 3 with encoding 1 (Windows Unicode
            // BMP) store 16-bit big-endian characters, so they take the unicode charset; every
            // other record uses the other charset.
            if (nr.platformID == 0 || (nr.platformID == 3 && nr.encodingID == 1))
            {
                unicode = true;
            }

            nr.value = decodeString(buffer, unicode);
            // Platform 1 is Macintosh and 3 is Windows; platform 0 records are decoded and listed
            // but never chosen for these fields.
            if (fontFamily == null && (nr.platformID == 1 || nr.platformID == 3))
            {
                if (nr.nameID == 1)
                {
                    fontFamily = nr;
                }
            }

            if (fontSubfamily == null && (nr.platformID == 1 || nr.platformID == 3))
            {
                if (nr.nameID == 2)
                {
                    fontSubfamily = nr;
                }
            }

            if (fontFullName == null && (nr.platformID == 1 || nr.platformID == 3))
            {
                if (nr.nameID == 4)
                {
                    fontFullName = nr;
                }
            }

            if (fontPostScriptNameRecord == null && (nr.platformID == 1 || nr.platformID == 3)) 
            {
                if (nr.nameID == 6) 
                {
                    fontPostScriptNameRecord = nr;                    
                }                          
            }
            
            iistream.seek(iistreamOffset);
        }

        return true;
    }

    /**
     * Null or a name not exactly 4 chars throws before the parsed check; matching is exact and
     * case-sensitive, the first matching record is returned, and null means no match.
     */
    public TableRecord getTableDirectory(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException(STRINGS[29]);
        }
       
        if (name.length() != 4)
        {
            throw new IllegalArgumentException(STRINGS[28]);
        }

        checkParsed();

        for (TableRecord tr : tableDirectories)
        {
            if (tr.tagString.equals(name))
            {
                return tr;
            }
        }

        return null;
    }

    private void checkParsed()
    {
        if (offsetTable == null)
        {
            throw new IllegalArgumentException(STRINGS[12]);
        }
    }

    public boolean containsTableDirectory(String name)
    {
        return getTableDirectory(name) != null;
    }

    /**
     * An empty argument list returns true; a null or wrong-length name throws through
     * getTableDirectory.
     */
    public boolean containsAllTableDirectories(String... directories)
    {
        for (String s : directories)
        {
            if (!containsTableDirectory(s))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the table with the given tag and parses it through a static
     * factory method of {@code clazz}.
     *
     * @param <T> the type of the parsed table
     * @param iistream the stream to parse the element from
     * @param tableName The TrueType directory to read and parse
     * @param clazz the Class object representing class T
     * @return An instance of T
     * @throws IOException in case of error reading the file
     */
    public <T> T getTableDirectoryAs(ImageInputStream iistream, String tableName, Class<T> clazz) throws IOException
    {
        if (iistream == null)
        {
            throw new IllegalArgumentException(STRINGS[22]);
        }
        
        checkParsed();

        TableRecord tr = getTableDirectory(tableName);
        if (tr == null)
        {
            throw new IllegalArgumentException(STRINGS[23] + tableName);
        }

        // The finally block restores this position on success and on every exception, so callers
        // keep their own read position.
        long iistreamOffset = iistream.getStreamPosition();
        try
        {
            iistream.seek(tr.offset);

            // getMethod finds only public methods, inherited ones included, taking a single
            // ImageInputStream; it is invoked with a null target, so it is expected to be static.
            Method m = clazz.getMethod(STRINGS[18], ImageInputStream.class);
            if (m == null)
            {
                throw new IllegalArgumentException(STRINGS[21] + clazz.getName());
            }

            Object result = m.invoke(null, iistream);
            // The result's class must equal clazz exactly, so a subclass instance is rejected; a
            // null result passes through, and the helpers below treat it as a missing table.
            if (result != null && result.getClass() != clazz)
            {
                throw new IllegalArgumentException(STRINGS[13] + clazz.getName() + STRINGS[15] + result.getClass().getName());
            }

            return clazz.cast(result);
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalArgumentException(STRINGS[17] + clazz.getName() + STRINGS[14] + e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            // An IOException thrown by the factory arrives wrapped in InvocationTargetException,
            // so it reaches the caller as IllegalArgumentException, not IOException.
            throw new IllegalArgumentException(STRINGS[19] + clazz.getName() + STRINGS[20] + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalArgumentException(STRINGS[24] + clazz.getName() + STRINGS[16] + e.getMessage());
        }
        finally
        {
            iistream.seek(iistreamOffset);
        }
    }


    /**
     * The horizontal metrics record needs numberOfHMetrics from one table and numGlyphs from
     * another. Null is returned when a factory yields null or the third record is absent, but a
     * missing record for the first two makes getTableDirectoryAs throw instead.
     */
    public HmtxTable getHorizontalMetrics(ImageInputStream iistream) throws IOException
    {
        HheaTable hheaTable = getTableDirectoryAs(iistream, STRINGS[11], HheaTable.class);
        if (hheaTable == null)
        {
            return null;
        }

        MaxpTable maxpTable = getTableDirectoryAs(iistream, STRINGS[10], MaxpTable.class);
        if (maxpTable == null)
        {
            return null;
        }

        TableRecord tr = getTableDirectory(STRINGS[9]);
        if (tr == null)
        {
            return null;
        }

        return new HmtxTable(iistream, tr, hheaTable.numberOfHMetrics, maxpTable.numGlyphs);
    }

    public TTGlyphLocations getGlyphLocations(ImageInputStream iistream) throws IOException
    {
        HeadTable headTable = getTableDirectoryAs(iistream, STRINGS[32], HeadTable.class);
        if (headTable == null)
        {
            return null;
        }

        MaxpTable maxpTable = getTableDirectoryAs(iistream, STRINGS[34], MaxpTable.class);
        if (maxpTable == null)
        {
            return null;
        }

        TableRecord tr = getTableDirectory(STRINGS[33]);
        if (tr == null)
        {
            return null;
        }

        // Per TrueType, indexToLocFormat 0 means 16-bit glyph offsets and 1 means 32-bit; any
        // other value throws below.
        if (headTable.indexToLocFormat == 0)
        {
            return TTGlyphLocations.fromStream(iistream, tr, maxpTable.numGlyphs, true);
        }
        else if (headTable.indexToLocFormat == 1)
        {
            return TTGlyphLocations.fromStream(iistream, tr, maxpTable.numGlyphs, false);
        }

        throw new IllegalArgumentException(STRINGS[31] + headTable.indexToLocFormat);
    }

    /**
     * StringBuilder.append(Object) writes null fields as "null", so this also works on a parser
     * that has not parsed anything.
     */
    String describe()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(STRINGS[3]);
        sb.append(STRINGS[5]);
        sb.append(fontFamily);
        sb.append("\n");

        sb.append(STRINGS[8]);
        sb.append(fontSubfamily);
        sb.append("\n");

        sb.append(STRINGS[4]);
        sb.append(fontFullName);
        sb.append("\n");

        sb.append(STRINGS[2]);
        sb.append(offsetTable);
        sb.append("\n");

        sb.append(STRINGS[1]);
        sb.append(tableDirectories);
        sb.append("\n");

        sb.append(STRINGS[7]);
        sb.append(nameDirectory);
        sb.append("\n");

        sb.append(STRINGS[6]);
        sb.append(nameTableHeader);
        sb.append("\n");

        sb.append(STRINGS[0]);
        sb.append(nameRecords);

        return sb.toString();
    }
}
