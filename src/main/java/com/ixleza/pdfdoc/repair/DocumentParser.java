/*
 * Scans a damaged PDF from byte 0 with a PostScriptInterpreter whose procedures come from a
 * RepairHandler. It collects each resolvable object definition it pops, plus the last dictionary
 * that refers to an Info object. The definitions are then written in ascending object number
 * through a PdfDocumentWriter. The first catalog dictionary is instead kept as the root passed to
 * writeDocument, and stream dictionaries become PdfStreams over the input's own bytes.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.DictCodec;
import com.ixleza.pdfdoc.midlevel.DocumentInformation;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfIndirectRef;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.PostScriptInterpreter;
import com.ixleza.pdfdoc.midlevel.XrefEntry;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Reads a damaged PDF file from start to end, object definition by object definition (without
 * trusting its cross-reference data), and writes the objects found as a new file with a new
 * cross-reference table.
 */
@AtalaInternal
public class DocumentParser {
    public DocumentParser() {
    }

    /**
     * @param options the repair options, or null
     * @param invalidRanges receives the ranges of bytes skipped as damaged, or null
     * @throws PdfParseException when no catalog is found
     */
    public void parseDocument(ImageInputStream in, ImageOutputStream out, RepairOptions options,
            List<InvalidRange> invalidRanges) throws IOException {
        RepairHandler handler = new RepairHandler();
        PostScriptInterpreter interp = new PostScriptInterpreter(null, in);
        interp.setProcs(handler);
        // Seeking to 0 makes the scan cover the whole file whatever position the caller left the
        // stream at.
        in.seek(0);
        // A TreeMap keeps the definitions ordered by object number for writing; a later definition
        // of the same number replaces an earlier one.
        Map<Integer, PdfIndirectRef> objects = new TreeMap<Integer, PdfIndirectRef>();
        PdfDictionary info = null;
        long length = in.length();
        // The interpreter is run again until the stream position reaches the length taken before
        // the scan, and after each run the whole stack is emptied.
        while (true) {
            interp.run();
            while (interp.depth() > 0) {
                PdfObject o = interp.pop();
                // Only indirect objects that resolve are kept; a dictionary with an indirect Info
                // entry is taken as the trailer, and the last one found wins.
                if (o instanceof PdfIndirectRef && ((PdfIndirectRef) o).getObject(null) != null)
                    objects.put(((PdfIndirectRef) o).getId(), (PdfIndirectRef) o);
                else if (o instanceof PdfDictionary && ((PdfDictionary) o).get("Info") instanceof PdfIndirectRef)
                    info = (PdfDictionary) o;
            }
            if (in.getStreamPosition() >= length)
                break;
        }
        if (invalidRanges != null)
            invalidRanges.addAll(handler.getInvalidRanges());

        PdfDocumentWriter writer = new PdfDocumentWriter(out);
        Catalog catalog = null;
        // In ascending object number, the first catalog-typed dictionary is set aside as the root
        // and not added as a reference; any later catalog is written as an ordinary object.
        for (PdfIndirectRef def : objects.values()) {
            PdfObject obj = def.getObject(null);
            if (catalog == null && obj instanceof PdfDictionary && isCatalog((PdfDictionary) obj)) {
                catalog = (Catalog) DictCodec.fromFilePdfDict(null, (PdfDictionary) obj, Catalog.class, null);
                continue;
            }
            Object toWrite = obj;
            if (obj instanceof PdfDictionary && ((PdfDictionary) obj).getIsStream())
                toWrite = streamOf(in, (PdfDictionary) obj);
            // The entry carries the object number and generation as found in the scan.
            writer.addReference(toWrite, new XrefEntry(def.getId(), -1, def.getGeneration()));
        }
        // The check comes only after the loop, because the catalog is found by it.
        if (catalog == null)
            throw new PdfParseException("no catalog found");
        if (info != null) {
            PdfIndirectRef infoRef = (PdfIndirectRef) info.get("Info");
            // The Info reference is resolved against the objects found by the scan; a missing or
            // non-dictionary target leaves the document information unset.
            PdfIndirectRef def = objects.get(infoRef.getId());
            if (def != null && def.getObject(null) instanceof PdfDictionary)
                writer.setDocumentInformation((DocumentInformation) DictCodec.fromFilePdfDict(null,
                        (PdfDictionary) def.getObject(null), DocumentInformation.class, null));
        }
        writer.writeDocument(catalog, true);
        writer.getWriter().flush();
    }

    private static boolean isCatalog(PdfDictionary dict) {
        PdfObject type = dict.get("Type");
        // Type must be a name with the exact value Catalog; a missing Type or one of another kind
        // does not count.
        return type instanceof PdfName && ((PdfName) type).getValue().equals("Catalog");
    }

    /** The stream of a dictionary found in the file, with its data taken from the file as it is. */
    private static PdfStream streamOf(ImageInputStream in, PdfDictionary dict) {
        PdfObject len = dict.get("Length");
        // A Length that is not a PdfNumber gives a length of 0.
        int length = len instanceof PdfNumber ? ((PdfNumber) len).getIValue() : 0;
        PdfStream stream = new PdfStream(in, dict.getStreamStart(), length);
        // Every entry except Length is copied into the stream's extra entries.
        for (Map.Entry<PdfName, PdfObject> e : dict.getValue().entrySet())
            if (!e.getKey().getValue().equals("Length"))
                stream.getExtraEntries().put(e.getKey().getValue(), e.getValue());
        return stream;
    }
}
