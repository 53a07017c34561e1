/*
 * Reads the cross-reference structure of a PDF from an ImageInputStream and then loads single
 * objects on demand. parsePdfFile checks the header version and finds the first section. It then
 * walks back through each trailer's Prev offset, collecting one table and one trailer per section,
 * and links the tables into a chain headed by the first section read. The lexer, the
 * ContentInterpreter and each table all read from the same stream, so every step seeks before it
 * reads. The parse methods and getters depend on parsePdfFile having run first, because
 * objectLoader and xrefTable are only set there.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfDocumentParser
{
    private ImageInputStream stream;
    private ImageStreamSource lexer;
    private ContentInterpreter objectLoader;
    private PdfDocument document;
    /**
     * Holds 1.0 until parsePdfFile stores the header estimate, and readXrefSections compares it
     * against 1.5.
     */
    private double version = 1.0;
    /**
     * When set, xref streams are accepted even though the version is below 1.5, and
     * wasIncorrectVersion records that case.
     */
    private boolean allowLegacyXref;
    /**
     * Stays null until parsePdfFile succeeds, then holds the trailer of the first section read.
     */
    private PdfTrailer trailer = null;
    private List<PdfTrailer> allTrailers;
    /**
     * Head of the linked tables that chainXrefTables builds.
     */
    private RenderingContext xrefTable;


    public final PdfTrailer getTrailer()
    {
        return trailer;
    }

    public final List<PdfTrailer> getAllTrailers()
    {
        return allTrailers;
    }

    public RenderingContext getXrefTable()
    {
        return xrefTable;
    }

    public ImageInputStream getStream()
    {
        return stream;
    }
    public double getVersion()
    {
        return version;
    }

    /**
     * Only wires the collaborators; nothing is read from the stream until parsePdfFile.
     */
    public PdfDocumentParser(PdfDocument document,
            ImageInputStream stream,
            boolean allowLegacyXref)
    {
        this.document = document;
        this.stream = stream;
        this.lexer = new ImageStreamSource(stream);
        this.allowLegacyXref = allowLegacyXref;
    }

    public void parsePdfFile()
    {
        try
        {
            // A negative estimate means the header was not recognised, so parsing stops before any
            // xref work.
            double version = lexer.approximateVersion();
            if (version < 0)
            {
                throw new PdfParseException(sStaticStrings[9]);
            }
            this.version = version;

            // On success the stream's current position is taken as the offset of the first section
            // to read.
            if (!lexer.goToXref())
            {
                throw new PdfParseException(sStaticStrings[10]);
            }
            objectLoader = new ContentInterpreter(document, stream);
            List<PdfTrailer> trailers = new ArrayList<PdfTrailer>();
            List<RenderingContext> tables = new ArrayList<RenderingContext>();
            readXrefSections(stream.getStreamPosition(), trailers, tables);

            // An empty list means the walk ended before any section produced both a table and a
            // trailer.
            if (tables == null || tables.size() == 0)
            {
                throw new PdfParseException(sStaticStrings[8]);
            }
            xrefTable = chainXrefTables(tables);
            allTrailers = trailers;
            trailer = trailers.get(0);
        }
        catch (IOException ex)
        {
            // I/O failures surface as the unchecked parse exception, with the cause's message
            // appended.
            throw new PdfParseException(sStaticStrings[7] + ex.getMessage());
        }
    }

    /**
     * Links each table to the one read after it, so tables A, B and C become A→B→C and A is
     * returned; the caller guarantees the list is not empty.
     */
    private RenderingContext chainXrefTables(List<RenderingContext> tables)
    {
        for (int i = 0; i < tables.size() - 1; i++)
        {
            tables.get(i).setNext(tables.get(i + 1));
        }
        return tables.get(0);
    }

    public PdfObject parse(int objId, int genId)
    {
        // An id and generation pair with no entry yields null rather than an exception.
        XrefEntry entry = getXrefTable().get(objId, genId);
        if (entry == null)
        {
            return null;
        }
        return parse(entry);
    }

    public PdfObject parse(XrefEntry entry)
    {
        try
        {
            // The object is read through objectLoader and then taken from the entry, so the result
            // depends on load having made it available through getObj.
            objectLoader.load(entry.getID(), entry.getGeneration(), true);
            return entry.getObj();
        }
        catch (IOException ex)
        {
            throw new PdfException(sStaticStrings[4] + entry.getID() + sStaticStrings[5] + ex.getMessage());
        }
    }

    /**
     * Unlike parse, this lets IOException reach the caller unwrapped.
     */
    public PdfObject parseFromSpecific(XrefEntry entry) throws IOException
    {
        return objectLoader.loadFromSpecific(entry, true);
    }

    // Walks the chain of xref sections, following each trailer's offset of the previous section.
    private void readXrefSections(long xrefOffset,
            List<PdfTrailer> trailers,
            List<RenderingContext> tables) throws IOException
    {
        // Only the first section is passed as the head to the trailer and xref stream parsers.
        boolean first = true;
        // A repeated offset, for example a Prev pointing back to an earlier section, ends the walk
        // quietly and keeps what was already collected.
        Set<Long> visitedOffsets = new HashSet<Long>();
        while (xrefOffset > 0)
        {
            if (!visitedOffsets.add(xrefOffset))
            {
                return;
            }
            lexer.seekTo(xrefOffset);
            PdfToken sectionToken = lexer.getToken();
            if (sectionToken == null)
            {
                throw new PdfParseException(sStaticStrings[22]);
            }

            // A token equal to table entry 24, or a number, means the offset points directly at a
            // section.
            if (sectionToken.getText().equals(sStaticStrings[24]) ||
                    sectionToken.getTokenType() == TokenType.NUMBER)
            {
                // The section can be read from this offset as it is.
            }
            else
            {
                // otherwise, scan forward for the section start
                xrefOffset = findStartXrefOffset(xrefOffset);
                // findStartXrefOffset scans forward from just past the unexpected token, and the
                // token is read again at the offset it returns.
                stream.seek(xrefOffset);
                sectionToken = lexer.getToken();
            }

            RenderingContext newTable = null;
            PdfTrailer newTrailer = null;
            // A token equal to table entry 23 starts a table section with a trailer after it.
            if (sectionToken.getText().equals(sStaticStrings[23]))
            {
                AtomicReference<PdfTrailer> newTrailerRef = new AtomicReference<PdfTrailer>();
                newTable = parseXrefSection(xrefOffset, newTrailerRef, first);
                newTrailer = newTrailerRef.get();
            }
            else if (version >= 1.5 || allowLegacyXref)
            {
                // This is overwritten for every stream section, so it reflects the last one read.
                setWasIncorrectVersion(version < 1.5);
                // An xref stream starts with its object number
                if (sectionToken.getTokenType() == TokenType.NUMBER)
                {
                    XrefStream newXrefStream = parseHybridXref(xrefOffset, first);
                    if (newXrefStream == null)
                    {
                        // A failed run ends the walk without error.
                        return;
                    }
                    newTable = newXrefStream.getMLPdfXrefTable();
                    // Stores the offset where the stream section was actually found, which may
                    // differ from the Prev value after a forward scan.
                    newTable.setOriginalStreamOffset(xrefOffset);
                    newTrailer = newXrefStream.getMLPdfTrailer();
                }
                else
                {
                    throw new PdfException(sStaticStrings[21]);
                }
            }
            first = false;
            if (newTable == null || newTrailer == null)
            {
                return;
            }
            tables.add(newTable);
            trailers.add(newTrailer);
            // A Prev of zero or below ends the loop.
            xrefOffset = newTrailer.getPrev();
        }
    }

    /**
     * Builds the table first and then parses the trailer from wherever the table constructor
     * leaves the stream, so the order matters. The trailer is returned through the AtomicReference
     * because the return value is the table. PdfException passes through unchanged, and any other
     * failure is wrapped.
     */
    private RenderingContext parseXrefSection(long xrefOffset,
            AtomicReference<PdfTrailer> trailer,
            boolean isHead)
    {
        RenderingContext table = null;
        try
        {
            table = new RenderingContext(xrefOffset, stream);
        }
        catch (Exception ex)
        {
            throw new PdfParseException(sStaticStrings[3] + ex.getMessage());
        }
        try
        {
            trailer.set(parseTrailerAt(stream.getStreamPosition(), isHead));
        }
        catch (PdfException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new PdfParseException(sStaticStrings[2] + ex.getMessage());
        }
        return table;
    }

    private PdfTrailer parseTrailerAt(long streamLocation, boolean isHead) throws IOException
    {
        PdfDictionary trailerDict = parseObjectAt(streamLocation);
        if (trailerDict != null)
        {
            return PdfTrailer.createFrom(trailerDict, isHead);
        }
        // A position that yields no dictionary is treated as a missing trailer.
        throw new PdfParseException(sStaticStrings[25]);
    }

    private PdfDictionary popDictionary()
    {
        Exception firstEx = null;
        PdfObject obj = null;
        // Pops items until one yields a dictionary. A non-dictionary is tried as an xref stream
        // object, and if that fails the next item is popped. A null item, or an emptied stack,
        // gives null.
        while (objectLoader.depth() > 0)
        {
            obj = objectLoader.pop();
            if (obj == null)
            {
                return null;
            }
            try
            {
                if (obj.getType() != PdfObjectType.DICTIONARY)
                {
                    obj = readXrefStreamObject(obj);
                }
                return (PdfDictionary)obj;
            }
            catch (Exception ex)
            {
                if (firstEx == null)
                {
                    firstEx = ex;
                }
            }
        }
        return null;
    }

    private PdfDictionary parseObjectAt(long streamLocation) throws IOException
    {
        stream.seek(streamLocation);
        objectLoader.run();
        return popDictionary();
    }

    private XrefStream parseHybridXref(long streamLocation, boolean isHead) throws IOException
    {
        stream.seek(streamLocation);
        if (!objectLoader.run())
        {
            return null;
        }
        // More than one object left on the stack after a run is rejected.
        if (objectLoader.depth() > 1)
        {
            throw new PdfParseException(sStaticStrings[6]);
        }
        PdfObjectDef obj = (PdfObjectDef)objectLoader.popAs(PdfObjectType.OBJECT_DEF);
        return XrefStream.createFrom((PdfDictionary)obj.getObject(null), stream, isHead);
    }

    private long findStartXrefOffset(long offset) throws IOException
    {
        // The search window is capped at 2048 bytes past the current position or at the end of the
        // stream. For example, position 10000 in an 11000-byte stream stops the search at 11000.
        long endPositionLong = stream.getStreamPosition() + 2048L;
        if (endPositionLong > stream.length())
        {
            endPositionLong = stream.length();
        }
        long off = 0;

        while (stream.getStreamPosition() < endPositionLong)
        {
            off = stream.getStreamPosition();
            PdfToken t = lexer.getToken();
            if (t.getText().equals(sStaticStrings[1]))
            {
                // Returns the position just before the matching token, so the caller's seek lands
                // on it.
                return off;
            }
        }
        throw new PdfParseException(sStaticStrings[0]);
    }

    /**
     * Checks that the item is an object definition whose content is a dictionary with key entry 14
     * set to a name equal to entry 16. Exactly one more item must be on the stack, and that item,
     * which must also be a dictionary, is popped and returned instead of the inner dictionary.
     */
    private PdfObject readXrefStreamObject(PdfObject obj) throws IOException
    {
        if (obj.getType() != PdfObjectType.OBJECT_DEF)
        {
            throw new PdfParseException(sStaticStrings[11] + obj.getType().toString());
        }
        obj = ((PdfObjectDef)obj).getObject(null);
        if (obj == null)
        {
            throw new PdfParseException(sStaticStrings[12]);
        }
        if (obj.getType() != PdfObjectType.DICTIONARY)
        {
            throw new PdfParseException(sStaticStrings[20] + obj.getType().toString());
        }
        PdfObject typeObj = ((PdfDictionary)obj).get(sStaticStrings[14]);
        if (typeObj == null)
        {
            throw new PdfParseException(sStaticStrings[17]);
        }
        if ((typeObj instanceof PdfName) == false)
        {
            throw new PdfParseException(sStaticStrings[13]);
        }
        PdfName typeName = (PdfName)typeObj;
        if (typeName.getValue().equals(sStaticStrings[16]) == false)
        {
            throw new PdfParseException(sStaticStrings[15] + typeName.getValue());
        }
        if (objectLoader.depth() != 1)
        {
            throw new PdfParseException(sStaticStrings[19] + objectLoader.depth());
        }
        PdfObject xrefStream = objectLoader.pop();
        if (xrefStream.getType() != PdfObjectType.DICTIONARY)
        {
            throw new PdfParseException(sStaticStrings[18] + xrefStream.getType().toString());
        }
        return xrefStream;
    }


    private boolean wasIncorrectVersion;
    public final boolean getWasIncorrectVersion()
    {
        return wasIncorrectVersion;
    }

    public final void setWasIncorrectVersion(boolean value)
    {
        wasIncorrectVersion = value;
    }

    /**
     * Filled once by the static initializer before any other code in the class runs, and read
     * throughout by index.
     */
    private static final String[] sStaticStrings;

    private static String[] BuildStringTable()
    {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", ""
        };
        String[] strings = new String[26];
        for (int i = 0; i < strings.length; i++)
        {
            // Each of the 26 entries is unmasked independently.
            strings[i] = decode(encoded[i]);
        }
        return strings;
    }

    // Removes the XOR masking from a table entry; the first character is always unmasked.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do
        {
            int key;
            // The key cycles 123, 14, 36, 17, 89 by index mod 5, so index 7 gives 7 % 5 = 2 and
            // therefore key 36.
            switch (index % 5)
            {
            case 0:
                key = 123;
                break;
            case 1:
                key = 14;
                break;
            case 2:
                key = 36;
                break;
            case 3:
                key = 17;
                break;
            default:
                key = 89;
                break;
            }
            // Applying XOR with the same key again restores the masked character.
            chars[index] = (char)(chars[index] ^ key);
            index++;
        }
        while (index < chars.length);
        // Interning makes equal table strings share one instance.
        return new String(chars).intern();
    }

    static
    {
        sStaticStrings = BuildStringTable();
    }

}
