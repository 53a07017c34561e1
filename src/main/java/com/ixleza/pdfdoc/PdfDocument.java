/*
 * Opens a PDF through the midlevel PdfDocument2, counts the leaf pages of its page tree and makes
 * one PdfPage per index, reporting progress. The passwords and repair options are kept and passed
 * to PdfDocument2 whenever the document is opened, in the constructor and again in save. Saving
 * copies each in-use object under its own number to a PdfDocumentWriter, then writes the catalog
 * and a new cross-reference table.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.PdfArray;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfIndirectRef;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.XrefEntry;
import com.ixleza.pdfdoc.midlevel.XrefIndex;
import com.ixleza.pdfdoc.repair.RepairOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * A PDF document read from a stream: its pages, and saving it to another stream.
 */
public class PdfDocument {
    private final ImageInputStream stream;
    private final String userPassword;
    private final String ownerPassword;
    private final RepairOptions repairOptions;
    private final List<PdfPage> pages = new ArrayList<PdfPage>();

    public PdfDocument(ImageInputStream stream) {
        this(stream, null, null, null);
    }

    /**
     * The one password serves as both the user and the owner password.
     */
    public PdfDocument(ImageInputStream stream, String password) {
        this(stream, password, password, null);
    }

    public PdfDocument(ImageInputStream stream, String userPassword, String ownerPassword, RepairOptions repairOptions) {
        this(stream, userPassword, ownerPassword, repairOptions, null);
    }

    /**
     * Opens a document and lists its pages.
     * @param progress told of each page listed; null for no reports
     */
    public PdfDocument(ImageInputStream stream, String userPassword, String ownerPassword, RepairOptions repairOptions,
            PdfDocumentLoadedProgress progress) {
        if (stream == null)
            throw new IllegalArgumentException("stream");
        this.stream = stream;
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.repairOptions = repairOptions;
        // A null progress is replaced by a NullLoadProgress, so the loop below reports without
        // null checks.
        if (progress == null)
            progress = new NullLoadProgress(this);
        // Only the count comes from the opened document; each PdfPage gets the stream and its
        // index.
        PdfDocument2 doc = open();
        int count = countPages(doc, pagesRoot(doc), new HashSet<PdfObject>());
        for (int i = 0; i < count; i++) {
            pages.add(new PdfPage(this, stream, i));
            // Reports the pages listed so far, for three pages 1 of 3, 2 of 3, 3 of 3, always at
            // stage 0.
            progress.progress(i + 1, count, 0);
        }
    }

    private PdfDocument2 open() {
        AtomicReference<ImageInputStream> ref = new AtomicReference<ImageInputStream>(stream);
        return PdfDocument2.createMLPdfDocument(userPassword, ownerPassword, repairOptions, ref);
    }

    private static PdfDictionary pagesRoot(PdfDocument2 doc) {
        // Follows the trailer's Root to the catalog and then its Pages entry; if either is not a
        // dictionary, a PdfException is thrown.
        PdfObject root = doc.getTrailer().getOriginal().get("Root");
        PdfObject catalog = doc.dereferenceFileObjectIfNeeded(root);
        if (!(catalog instanceof PdfDictionary))
            throw new PdfException("the document has no catalog");
        PdfObject pages = doc.dereferenceFileObjectIfNeeded(((PdfDictionary) catalog).get("Pages"));
        if (!(pages instanceof PdfDictionary))
            throw new PdfException("the document has no page tree");
        return (PdfDictionary) pages;
    }

    /** Counts the leaves of the page tree (guarding against loops). */
    private static int countPages(PdfDocument2 doc, PdfDictionary node, Set<PdfObject> seen) {
        // A node already seen counts 0, so Kids that lead back to an ancestor end the walk instead
        // of recursing forever.
        if (!seen.add(node))
            return 0;
        PdfObject kids = doc.dereferenceFileObjectIfNeeded(node.get("Kids"));
        if (!(kids instanceof PdfArray)) {
            PdfObject type = node.get("Type");
            // A node without a Kids array counts as one page unless its Type is Pages, so an empty
            // intermediate node adds nothing.
            return type instanceof PdfName && ((PdfName) type).getValue().equals("Pages") ? 0 : 1;
        }
        int n = 0;
        PdfArray a = (PdfArray) kids;
        for (int i = 0; i < a.length(); i++) {
            PdfObject kid = doc.dereferenceFileObjectIfNeeded(a.get(i));
            // Kids that are not dictionaries are skipped: Kids [page, number, Pages node with two
            // pages] counts 1 + 0 + 2 = 3.
            if (kid instanceof PdfDictionary)
                n += countPages(doc, (PdfDictionary) kid, seen);
        }
        return n;
    }

    /**
     * The list itself is returned, so changes made by a caller change the document's pages.
     */
    public final List<PdfPage> getPages() {
        return pages;
    }

    public final String getUserPassword() {
        return userPassword;
    }

    public final String getOwnerPassword() {
        return ownerPassword;
    }

    public final RepairOptions getRepairOptions() {
        return repairOptions;
    }

    /**
     * Writes the document to a stream: every object in use, under its own number, with a new
     * cross-reference table and trailer.
     */
    public void save(ImageOutputStream out) throws IOException {
        if (out == null)
            throw new IllegalArgumentException("out");
        PdfDocument2 doc = open();
        PdfDocumentWriter writer = new PdfDocumentWriter(out);
        PdfIndirectRef rootRef = (PdfIndirectRef) doc.getTrailer().getOriginal().get("Root");
        XrefIndex table = doc.getXrefTable();
        // Object numbers run from 1 to the table count less one; free or unknown entries and the
        // catalog are skipped, the catalog going to writeDocument instead.
        for (int id = 1; id < table.getCount(); id++) {
            XrefEntry e = table.find(id);
            if (e == null || e.getIsFree() || id == rootRef.getId())
                continue;
            PdfObject obj = doc.dereferenceFileObjectIfNeeded(new PdfIndirectRef(id, e.getGeneration()));
            // Object streams and cross-reference streams are left out, since the writer makes its
            // own cross-reference table.
            if (obj == null || isCrossReferenceMachinery(obj))
                continue;
            Object toWrite = obj;
            // Stream dictionaries are fetched again as PdfStream, so the writer gets the stream
            // form rather than the bare dictionary.
            if (obj instanceof PdfDictionary && ((PdfDictionary) obj).getIsStream())
                toWrite = doc.getObject(id, e.getGeneration(), PdfStream.class);
            // The new entry keeps the object's number and generation, with -1 in the offset
            // position.
            writer.addReference(toWrite, new XrefEntry(id, -1, e.getGeneration()));
        }
        Catalog catalog = doc.getCatalog();
        if (doc.getTrailer().getInfo() != null)
            writer.setDocumentInformation(doc.getTrailer().getInfo());
        writer.writeDocument(catalog, true);
        // Flushing makes buffered output reach the stream before save returns.
        writer.getWriter().flush();
    }

    /**
     * True only for a dictionary whose Type is ObjStm or XRef.
     */
    private static boolean isCrossReferenceMachinery(PdfObject obj) {
        if (!(obj instanceof PdfDictionary))
            return false;
        PdfObject type = ((PdfDictionary) obj).get("Type");
        return type instanceof PdfName
                && (((PdfName) type).getValue().equals("ObjStm") || ((PdfName) type).getValue().equals("XRef"));
    }
}
