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

/**
 * Parses a PDF from file and provides access to objects contained therein.
 */
@AtalaInternal
public class PdfFileParser {

    private static final String[] strings;

    static {
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        final String[] table = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] rawText = encoded[index].toCharArray();
            int pos = 0;
            // Each character is XORed with a five-value repeating key;
            // the first character is always processed.
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 57;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 78;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 98;
                        break;
                }
                rawText[pos] = (char) (rawText[pos] ^ key);
                pos++;
            } while (pos < rawText.length);
            table[index] = new String(rawText).intern();
        }
        strings = table;
    }

    private double version;
    private boolean allowLegacyRecovery;
    private ImageInputStream stream;
    private ContentScanner lexer;
    private PdfDocument document;
    private PdfContentParser objectParser;
    private PdfTrailer trailer;
    private List<PdfTrailer> allTrailers;
    private XrefTable2 xrefTable;
    private boolean wasIncorrectVersion;

    public final PdfTrailer getTrailer() {
        return trailer;
    }

    public final List<PdfTrailer> getAllTrailers() {
        return allTrailers;
    }

    public XrefTable2 getXrefTable() {
        return xrefTable;
    }

    public ImageInputStream getStream() {
        return stream;
    }

    public double getVersion() {
        return version;
    }

    /**
     * Creates a new parser for a given document.
     * @param doc Cross-document object container.
     * @param stream Input stream; must be open
     * @param allowLegacyRecovery Whether to try to interpret malformed documents
     */
    public PdfFileParser(PdfDocument doc, ImageInputStream stream, boolean allowLegacyRecovery) {
        this.version = 1.0;
        this.trailer = null;
        this.document = doc;
        this.stream = stream;
        this.lexer = new ContentScanner(stream);
        this.allowLegacyRecovery = allowLegacyRecovery;
    }

    /**
     * Formally parses the rest of the document.
     * Throws if any errors are encountered.
     */
    public void parsePdfFile() {
        try {
            double calculatedVersion = lexer.approximateVersion();
            if (calculatedVersion < 0.0) {
                throw new PdfParseException(strings[18]);
            }
            this.version = calculatedVersion;
            if (!this.lexer.goToXref()) {
                throw new PdfParseException(strings[17]);
            }
            this.objectParser = new PdfContentParser(this.document, this.stream);
            List<PdfTrailer> trailerList = new ArrayList<PdfTrailer>();
            List<XrefTable2> tableList = new ArrayList<XrefTable2>();
            long readStart = this.stream.getStreamPosition();
            readXrefSections(readStart, trailerList, tableList);
            if (tableList == null || tableList.size() == 0) {
                throw new PdfParseException(strings[19]);
            }
            this.xrefTable = linkXrefTables(tableList);
            this.allTrailers = trailerList;
            this.trailer = trailerList.get(0);
        }
        catch (IOException e) {
            throw new PdfParseException(strings[16] + e.getMessage());
        }
    }

    /**
     * Chains xref tables together so that they are consulted appropriately
     * if a given object is not found in the 'current' (i.e. most recent) table.
     * @param tables Existing xref tables.
     * @return The most recent xref table.
     */
    private XrefTable2 linkXrefTables(List<XrefTable2> tables) {
        XrefTable2 latest = null;
        for (int i = 0; i < tables.size(); i++) {
            latest = tables.get(i);
            if (i < tables.size() - 1) {
                latest.setNext(tables.get(i + 1));
            }
        }
        return tables.get(0);
    }

    /**
     * Finds and parses the object with the given ID and generation.
     * @param id Object ID.
     * @param gen Generation.
     * @return The object, or null if none matched the parameters.
     */
    public PdfObject parse(int id, int gen) {
        XrefEntry ent;
        XrefTable2 table = this.getXrefTable();
        ent = table.get(id, gen);
        if (ent == null) {
            return null;
        }
        return this.parse(ent);
    }

    /**
     * Parses the object referenced by an entry in an xref table/stream.
     * @param ent An entry in an xref table.
     * @return The specified object.
     */
    public PdfObject parse(XrefEntry ent) {
        try {
            this.objectParser.load(ent.getID(), ent.getGeneration(), true);
            return ent.getObj();
        }
        catch (IOException e) {
            throw new PdfException(strings[0] + ent.getID() + strings[1] + e.getMessage());
        }
    }

    public PdfObject parseFromSpecific(XrefEntry ent) throws IOException {
        return this.objectParser.loadFromSpecific(ent, true);
    }

    /**
     * Reads the xref sections from the end to the beginning of the file.
     * @param startPos Position at which to start reading
     * @param trailerList Collects all trailers found during reading
     * @param tableList Collects all xref tables found during reading
     * @throws IOException if reading the stream fails
     */
    private void readXrefSections(long startPos, List<PdfTrailer> trailerList, List<XrefTable2> tableList) throws IOException {
        PdfTrailer latestTrailer;
        XrefTable2 table = null;
        boolean isLatest = true;
        Set<Long> visitedPositions = new HashSet<Long>();
        for (; startPos > 0L; startPos = latestTrailer.getPrev()) {
            if (!visitedPositions.add(startPos)) {
                break;
            }
            this.lexer.seekTo(startPos);
            PdfToken token = this.lexer.getToken();
            if (token == null) {
                throw new PdfParseException(strings[24]);
            }
            if (!token.getText().equals(strings[25]) && token.getTokenType() != PdfTokenType.NUMBER) {
                startPos = this.findXrefKeyword(startPos);
                this.stream.seek(startPos);
                token = this.lexer.getToken();
            }
            boolean isXrefTable = token.getText().equals(strings[23]);
            if (isXrefTable) {
                AtomicReference<PdfTrailer> rawResult = new AtomicReference<PdfTrailer>();
                table = this.parseXrefTable(startPos, rawResult, isLatest);
                latestTrailer = rawResult.get();
            } else {
                if (this.version >= 1.5 || this.allowLegacyRecovery) {
                    // Records when an xref stream appears in a file whose header claims a version below 1.5.
                    this.setWasIncorrectVersion(this.version < 1.5);
                    if (token.getTokenType() == PdfTokenType.NUMBER) {
                        XrefStream stream = this.parseXrefStream(startPos, isLatest);
                        if (stream == null) {
                            break;
                        }
                        table = stream.getMLPdfXrefTable();
                        table.setOriginalStreamOffset(startPos);
                        latestTrailer = stream.getMLPdfTrailer();
                    } else {
                        throw new PdfException(strings[22]);
                    }
                } else {
                    break;
                }
            }
            isLatest = false;
            if (table != null && latestTrailer != null) {
                tableList.add(table);
                trailerList.add(latestTrailer);
                continue;
            }
            break;
        }
    }

    /**
     * Parse an xref table from a given position
     * @param xrefStart Position of the xref table
     * @param trailerSink Receives the trailer following the table
     * @param isLatest Whether this is the most recent xref section
     * @return The parsed xref table
     */
    private XrefTable2 parseXrefTable(long xrefStart, AtomicReference<PdfTrailer> trailerSink, boolean isLatest) {
        XrefTable2 table = null;
        try {
            table = new XrefTable2(xrefStart, this.stream);
        } catch (Exception e) {
            throw new PdfParseException(strings[14] + e.getMessage());
        }
        try {
            long pos = this.stream.getStreamPosition();
            PdfTrailer trailer = this.readTrailer(pos, isLatest);
            trailerSink.set(trailer);
        } catch (PdfException e1) {
            throw e1;
        } catch (Exception e2) {
            throw new PdfParseException(strings[13] + e2.getMessage());
        }
        return table;
    }

    private PdfTrailer readTrailer(long startPos, boolean isLatest) throws IOException {
        PdfDictionary dict = this.parseDictionaryAt(startPos);
        if (dict == null) {
            throw new PdfParseException(strings[15]);
        }
        return PdfTrailer.createFrom(dict, isLatest);
    }

    private PdfDictionary popDictionary() {
        // Pops objects off the parser's stack until one is, or unwraps to, a dictionary.
        Exception e = null;
        while (true) {
            PdfObject obj = this.objectParser.pop();
            try {
                if (obj.getType() != PdfObjectType2.DICTIONARY) {
                    obj = this.unwrapTrailer(obj);
                }
                return (PdfDictionary) obj;
            } catch (Exception e1) {
                if (e == null) {
                    e = e1;
                }
            }
        }
    }

    private PdfDictionary parseDictionaryAt(long startPos) throws IOException {
        this.stream.seek(startPos);
        // Parse a single object (presumably a dictionary)
        // and then return it in a form which the trailer
        // constructor can understand.
        this.objectParser.run();
        return this.popDictionary();
    }

    private XrefStream parseXrefStream(long streamLocation, boolean isLatest) throws IOException {
        // Seek to the known stream position and parse the xref stream.
        this.stream.seek(streamLocation);
        if (this.objectParser.run() != true) {
            return null;
        }
        // This should be *exactly one* object; more than one aborts parsing.
        if (this.objectParser.depth() > 1) {
            throw new PdfParseException(strings[2]);
        }
        PdfObject obj = this.objectParser.popAs(PdfObjectType2.OBJECT_DEF);
        return XrefStream.createFrom((PdfDictionary)((IndirectObject)obj).getObject(null), this.stream, isLatest);
    }

    private long findXrefKeyword(long startPos) throws IOException {
        // Problem, the xref keyword was not found where we expected it to be...
        // Search forward a bit (2KB) for it.
        long startSearchPos = this.stream.getStreamPosition();
        long tryUntilPos = startSearchPos + 2048L;

        // Don't try past the end of the doc
        if (tryUntilPos > this.stream.length()) {
            tryUntilPos = this.stream.length();
        }
        while (this.stream.getStreamPosition() < tryUntilPos) {
            long where = this.stream.getStreamPosition();
            PdfToken token = this.lexer.getToken();
            if (token.getText().equals(strings[20])) {
                return where;
            }
        }
        // Still didn't find it
        throw new PdfParseException(strings[21]);
    }

    private PdfObject unwrapTrailer(PdfObject obj) throws IOException {
        if (obj.getType() != PdfObjectType2.OBJECT_DEF) {
            throw new PdfParseException(strings[12] + obj.getType().toString());
        }
        PdfObject inner = ((IndirectObject)obj).getObject(null);
        if (inner == null) {
            throw new PdfParseException(strings[11]);
        }
        if (inner.getType() != PdfObjectType2.DICTIONARY) {
            throw new PdfParseException(strings[9] + inner.getType().toString());
        }
        PdfObject typeValue = ((PdfDictionary)inner).get(strings[6]);
        if (typeValue == null) {
            throw new PdfParseException(strings[5]);
        }
        if (!(typeValue instanceof PdfName)) {
            throw new PdfParseException(strings[10]);
        }
        PdfName typeName = (PdfName)typeValue;
        if (!typeName.getValue().equals(strings[7])) {
            throw new PdfParseException(strings[4] + typeName.getValue());
        }
        if (this.objectParser.depth() != 1) {
            throw new PdfParseException(strings[3] + this.objectParser.depth());
        }
        PdfObject dict = this.objectParser.pop();
        if (dict.getType() != PdfObjectType2.DICTIONARY) {
            throw new PdfParseException(strings[8] + dict.getType().toString());
        }
        return dict;
    }

    public final boolean getWasIncorrectVersion() {
        return this.wasIncorrectVersion;
    }

    public final void setWasIncorrectVersion(boolean value) {
        this.wasIncorrectVersion = value;
    }
}
