/*
 * Reads a PDF stream's header version, finds the offset of the first cross-reference section, then
 * walks the chain of sections backwards through each trailer's previous offset, collecting one
 * index and one trailer per section. Sections are either classic tables or xref streams.
 * parsePdfFile must run before anything else, because it creates the PostScriptInterpreter that
 * every later load uses. It also fills the version, the trailer list and the linked XrefIndex. The
 * lexer and the interpreter share one ImageInputStream, so each read seeks to its offset before it
 * tokenizes or runs.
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

/*
 * Reads the version and the chain of cross-reference sections and trailers
 * of a PDF stream, then loads individual objects on demand.
 */

@AtalaInternal
public class PdfDocumentParser {
    /**
     * Returns the trailer of the first section read, the one at the start-xref offset; it is null
     * until parsePdfFile succeeds.
     */
    public final Trailer getTrailer() {
        return trailer;
    }

    private Trailer trailer;

    public final List<Trailer> getAllTrailers() {
        return allTrailers;
    }

    /**
     * Trailers in the order they were read, newest first, each matching the XrefIndex read at the
     * same step.
     */
    private List<Trailer> allTrailers;

    public XrefIndex getXrefTable() {
        return xrefTable;
    }

    /**
     * Head of the XrefIndex chain built by chainXrefTables.
     */
    private XrefIndex xrefTable;

    public ImageInputStream getStream() {
        return stream;
    }

    private ImageInputStream stream;

    /**
     * The version starts at 1 and is replaced by the header value once parsePdfFile has read it.
     */
    public double getVersion() {
        return version;
    }    private double version = 1;

    private PdfSyntax lexer;
    
    private PostScriptInterpreter objectLoader;
    
    private PdfDocument2 document;
    
    /**
     * When true, xref streams are also read in files whose header version is below 1.5.
     */
    private boolean lenient;
    
    /**
     * The constructor does no I/O, and the interpreter is not created yet, so parse must not be
     * called before parsePdfFile.
     */
    public PdfDocumentParser(PdfDocument2 oc, ImageInputStream s, boolean lenient) {
        trailer = null;
        document = oc;
        stream = s;
        lexer = new PdfSyntax(s);
        this.lenient = lenient;
    }

    public void parsePdfFile() {
        try {
            double data = lexer.approximateVersion();
            // A negative value means no usable header version was found.
            if (data < 0) {
                throw new PdfParseException(stringTable[7]);
            }
            version = data;
            // At this point, we seek to start-xref.
            if (!lexer.goToXref())
                throw new PdfParseException(stringTable[9]);
            objectLoader = new PostScriptInterpreter(document, stream);

            List<Trailer> allTrailerTables = new ArrayList<>();
            List<XrefIndex> allXrefTables = new ArrayList<>();            
            // After goToXref the stream position is taken as the offset where the chain begins.
            readXrefChain(stream.getStreamPosition(), allTrailerTables, allXrefTables);
            if (allXrefTables == null || allXrefTables.size() == 0)
                throw new PdfParseException(stringTable[8]);

            xrefTable = chainXrefTables(allXrefTables);
            allTrailers = allTrailerTables;
            // Index 0 is the section at start-xref, so it serves as the document's main trailer.
            trailer = allTrailerTables.get(0);
        } catch (IOException e) {
            // Any I/O failure while reading the chain is rethrown as a parse exception carrying
            // the original message.
            throw new PdfParseException(stringTable[6] + e.getMessage());
        }
    }

    /**
     * Links each index to the next one read, so a lookup can fall through to the older sections.
     * For example, [A, B, C] becomes A to B to C, and A is returned. The list must be non-empty.
     */
    private XrefIndex chainXrefTables(List<XrefIndex> allXrefTables) {
        for (int i = 0; i < allXrefTables.size() - 1; i++)
            allXrefTables.get(i).setNext(allXrefTables.get(i + 1));
        return allXrefTables.get(0);
    }


    /**
     * Returns null when no section in the chain has an entry for this id and generation.
     */
    public PdfObject parse(int id, int generation) {
        XrefEntry entry = getXrefTable().get(id, generation);
        if (entry == null)
            return null;
        return parse(entry);
    }

    public PdfObject parse(XrefEntry entry) {
        PdfObject retval = null;
        try {
            // The loaded object is read back through entry.getObj() after the load call, not taken
            // from the call's result.
            objectLoader.load(entry.getID(), entry.getGeneration(), true);
            retval = entry.getObj();
        } catch (IOException e) {
            throw new PdfException(stringTable[0] + entry.getID() + stringTable[1] + e.getMessage());
        }
        return retval;
    }

    /**
     * Unlike parse(XrefEntry), this passes any IOException straight to the caller.
     */
    public PdfObject parseFromSpecific(XrefEntry entry) throws IOException {
        return objectLoader.loadFromSpecific(entry, true);
    }

    // Follows the chain of xref sections through each trailer's previous offset.
    private void readXrefChain(long startXref, List<Trailer> allTrailers, List<XrefIndex> allXrefs) throws IOException {
        // The loop runs while the offset is positive. visitedOffsets ends it when a previous
        // offset repeats, so 5000 to 3000 to 5000 reads only two sections.
        long startXrefToRead = startXref;
        boolean firstxref = true;
        Set<Long> visitedOffsets = new HashSet<>();
        while (startXrefToRead > 0) {
            if (!visitedOffsets.add(startXrefToRead))
                break;
            lexer.seekTo(startXrefToRead);
            PdfToken token = lexer.getToken();
            if (token == null)
                throw new PdfParseException(stringTable[23]);
            // If the token at the offset is neither the expected keyword nor a number, the offset
            // is taken as inexact and findStartXref scans forward for the keyword.
            if (!token.getText().equals(stringTable[24]) && token.getTokenType() != PdfTokenType.NUMBER) {
                startXrefToRead = findStartXref(startXrefToRead);
                stream.seek(startXrefToRead);
                token = lexer.getToken();
            }
            XrefIndex mlxrefTable = null;
            Trailer mltrailer = null;
            // A match selects the classic table branch; anything else is treated as an xref stream
            // object.
            if (!stringTable[25].equals(token.getText())) {
                // Only version 1.5 and later, or lenient parsing, read an xref stream here.
                if ((version >= 1.5) || lenient) {
                    // Records that an xref stream was accepted even though the header version is
                    // below 1.5.
                    setWasIncorrectVersion(version < 1.5);
                    // An xref stream must begin with its object number.
                    if (token.getTokenType() != PdfTokenType.NUMBER) {
                        throw new PdfException(stringTable[22]);
                    }

                    XrefStream xrefStream = readXrefStreamAt(startXrefToRead, firstxref);
                    if (xrefStream == null)
                        break;
                    mlxrefTable = xrefStream.getMLPdfXrefTable();
                    mlxrefTable.setOriginalStreamOffset(startXrefToRead);

                    mltrailer = xrefStream.getMLPdfTrailer();
                }
            } else {
                AtomicReference<Trailer> trailerRef = new AtomicReference<>();
                mlxrefTable = readXrefSection(startXrefToRead, trailerRef, firstxref);
                mltrailer = trailerRef.get();                
            }
            // Only the first section read is told that it is the first.
            firstxref = false;
            // If either part is missing, for example in a pre-1.5 file read without lenient, where
            // both stay null, the chain ends without an error.
            if ((mlxrefTable == null) || (mltrailer == null))
                break;
            allXrefs.add(mlxrefTable);
            allTrailers.add(mltrailer);
            // The trailer's previous offset drives the next pass; zero or less ends the loop.
            startXrefToRead = mltrailer.getPrev();
        }
    }

    /**
     * The XrefIndex constructor reads the table from the stream, and the trailer is then read from
     * wherever the stream was left. The trailer comes back through trailerRef as a second result.
     */
    private XrefIndex readXrefSection(long startXrefToRead, AtomicReference<Trailer> trailerRef, boolean isFirstXref) {
        XrefIndex mlpdfxrefs;
        try {
            mlpdfxrefs = new XrefIndex(startXrefToRead, (ImageInputStream) stream);
        } catch (Exception e) {
            throw new PdfParseException(stringTable[11] + e.getMessage());
        }
        try {
            Trailer trailer = readTrailerAt(((ImageInputStream)stream).getStreamPosition(), isFirstXref);
            trailerRef.set(trailer);
        } catch (PdfException pde) {
            // PdfExceptions pass through unchanged; only other exceptions are wrapped.
            throw pde;
        } catch (Exception e) {
            throw new PdfParseException(stringTable[10] + e.getMessage());
        }
        return mlpdfxrefs;
    }

    private Trailer readTrailerAt(long q, boolean isFirstXref) throws IOException {
        PdfDictionary trailerDict = readDictionaryAt(q);
        if (trailerDict != null) {
           return Trailer.createFrom(trailerDict, isFirstXref);            
        }
        throw new PdfParseException(stringTable[5]);
    }

    /**
     * Pops the interpreter's top object. Anything that is not a dictionary goes through
     * unwrapXRefStream, which yields the dictionary sitting beneath an xref stream definition.
     */
    private PdfDictionary popDictionary() {
        Exception error = null;
        while (true) {
            PdfObject dict = objectLoader.pop();
            try {
                if (dict.getType() != ObjectType.DICTIONARY)
                    dict = unwrapXRefStream(dict);
                return (PdfDictionary)dict;
            } catch (Exception ex) {
                if (error == null)
                    error = ex;
            }
        }
    }
    
    /**
     * Seeks, runs the interpreter over the stream at that offset, and takes the dictionary it left
     * on the stack.
     */
    private PdfDictionary readDictionaryAt(long offset) throws IOException {
        stream.seek(offset);
        objectLoader.run();
        PdfDictionary catalog = popDictionary();
        return catalog;
    }

    /**
     * Returns null if the interpreter run fails, which makes readXrefChain stop. At most one
     * object may be on the stack, and it is popped as an object definition.
     */
    private XrefStream readXrefStreamAt(long startXref, boolean isFirstXref) throws IOException {
        stream.seek(startXref);
        if (!objectLoader.run())
            return null;
        if (objectLoader.depth() > 1)
            throw new PdfParseException(stringTable[4]);
        
        PdfIndirectRef ref = (PdfIndirectRef)objectLoader.popAs(ObjectType.OBJECT_DEF);
        return XrefStream.createFrom((PdfDictionary)ref.getObject(null), stream, isFirstXref);
    }

    // Scans at most 2048 bytes ahead from the current position.
    private long findStartXref(long start) throws IOException {
        // The limit is clamped to the stream length: at position 10,000 in an 11,000-byte stream,
        // the scan stops at 11,000 instead of 12,048. The scan starts at the current position, and
        // the position before the matching token is returned.
        long maxToSearch = stream.getStreamPosition() + 2048;
        if (maxToSearch > stream.length()) {
            maxToSearch = stream.length();
        }
        while (stream.getStreamPosition() < maxToSearch) {
            long position = stream.getStreamPosition();
            PdfToken token = lexer.getToken();
            if (token.getText().equals(stringTable[2]))
                return position;
        }
        throw new PdfParseException(stringTable[3]);
    }
    
    /**
     * Accepts only an object definition whose object is a dictionary with a name-typed entry of
     * the expected value. Exactly one item must remain on the stack, and that item is popped and
     * returned as the dictionary.
     */
    private PdfObject unwrapXRefStream(PdfObject dict) throws IOException {
        if (dict.getType() != ObjectType.OBJECT_DEF)
            throw new PdfParseException(stringTable[12] + dict.getType().toString());
        dict = ((PdfIndirectRef)dict).getObject(null);
        if (dict == null)
            throw new PdfParseException(stringTable[13]);
        if (dict.getType() != ObjectType.DICTIONARY)
            throw new PdfParseException(stringTable[21] + dict.getType().toString());
        PdfObject mltypeobj = ((PdfDictionary)dict).get(stringTable[15]);
        if (mltypeobj == null)
            throw new PdfParseException(stringTable[19]);
        if (!(mltypeobj instanceof PdfName))
            throw new PdfParseException(stringTable[14]);
        PdfName mlpdfwordTerm = (PdfName)mltypeobj;
        if (!mlpdfwordTerm.getValue().equals(stringTable[18]))
            throw new PdfParseException(stringTable[17] + mlpdfwordTerm.getValue());
        if (objectLoader.depth() != 1)
            throw new PdfParseException(stringTable[20] + objectLoader.depth());
        dict = objectLoader.pop();
        if (dict.getType() != ObjectType.DICTIONARY)
            throw new PdfParseException(stringTable[16] + dict.getType().toString());
        return dict;
    }

    public final boolean getWasIncorrectVersion() {
        return wasIncorrectVersion;
    }

    public final void setWasIncorrectVersion(boolean value) {
        wasIncorrectVersion = value;
    }

    /**
     * Set by readXrefChain while reading sections, and read back by callers through the getter.
     */
    private boolean wasIncorrectVersion;

    /**
     * Filled once in the static initializer and shared by every instance as message text and
     * keywords.
     */
    private static final String[] stringTable;

    private static final int STRING_TABLE_SIZE = 26;

    static {
        // Entries are stored XOR-encoded with a repeating five-value key.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", ""
        };
        stringTable = new String[STRING_TABLE_SIZE];
        for (int index = 0; index < STRING_TABLE_SIZE; index++) {
            char[] buffer = encoded[index].toCharArray();
            for (int pos = 0; pos < buffer.length; pos++) {
                int mask;
                // The mask depends on the position modulo 5; for example, position 7 gives 7 % 5 =
                // 2, so mask 92.
                switch (pos % 5) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                buffer[pos] = (char) (buffer[pos] ^ mask);
            }
            // Interning makes equal decoded strings share one instance.
            stringTable[index] = new String(buffer).intern();
        }
    }


}
