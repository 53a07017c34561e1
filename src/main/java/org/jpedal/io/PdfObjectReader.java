package org.jpedal.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.utils.LogWriter;

/**
 * reads the objects of one open PDF file (parsed and decrypted by Apache PDFBox)
 */
public class PdfObjectReader {

    private final PDDocument document;
    /**
     * One store per reader; closePdfFile flushes it.
     */
    private final ObjectStore objectStore = new ObjectStore();

    public PdfObjectReader(final PDDocument document) {
        this.document = document;
    }

    public PDDocument getDocument() {
        return document;
    }

    public ObjectStore getObjectStore() {
        return objectStore;
    }

    /** the reader that holds the objects' streams: this one */
    public PdfObjectReader getObjectReader() {
        return this;
    }

    /**
     * fills an object made from its reference alone (setUnresolvedData with "12 0 R", or a
     * reference given to its constructor); an object already read is left as it is
     */
    public void checkResolved(final PdfObject pdfObject) {
        // A null object, or one that already holds a dictionary, is left untouched.
        if (pdfObject == null || pdfObject.getCOSDictionary() != null) {
            return;
        }
        String ref = pdfObject.getObjectRefAsString();
        final byte[] data = pdfObject.getUnresolvedData();
        // Unresolved data wins over the object's own reference. ISO-8859-1 maps each byte to one
        // char, and trim lets "12 0 R\n" parse.
        if (data != null) {
            ref = new String(data, StandardCharsets.ISO_8859_1).trim();
        }
        final COSObjectKey key = toKey(ref);
        // A malformed reference is logged and the object stays unresolved.
        if (key == null) {
            LogWriter.writeLog("Object cannot be resolved: " + ref);
            return;
        }
        final COSDocument cosDocument = document.getDocument();
        final COSObject object = cosDocument.getObjectFromPool(key);
        final COSBase value = object.getObject();
        // Only a dictionary is taken (a stream too, since COSStream is one). Any other value
        // leaves the object unresolved, with nothing logged.
        if (value instanceof COSDictionary) {
            pdfObject.setDictionary((COSDictionary) value, key);
        }
    }

    /** the key of a reference written "n g R", or null */
    private static COSObjectKey toKey(final String ref) {
        if (ref == null) {
            return null;
        }
        final StringTokenizer tokens = new StringTokenizer(ref);
        // Exactly three tokens are needed, so "12 0" and "12 0 R x" both give null.
        if (tokens.countTokens() != 3) {
            return null;
        }
        try {
            // A non-numeric number or generation gives null through the catch.
            final long number = Long.parseLong(tokens.nextToken());
            final int generation = Integer.parseInt(tokens.nextToken());
            return "R".equals(tokens.nextToken()) ? new COSObjectKey(number, generation) : null;
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    /**
     * the annotations (form field widgets among them) of the page, counted from 1, each with
     * its page number set
     */
    public List<FormObject> getAnnotations(final int page) {
        final List<FormObject> annotations = new ArrayList<>();
        // page counts from 1, while PDFBox indexes pages from 0.
        final COSArray annots = document.getPage(page - 1).getCOSObject().getCOSArray(COSName.ANNOTS);
        if (annots != null) {
            for (int i = 0; i < annots.size(); i++) {
                final COSBase item = annots.get(i);
                // Entries may be direct dictionaries or references; references are followed.
                // Entries that are not dictionaries are skipped.
                final COSBase value = item instanceof COSObject ? ((COSObject) item).getObject() : item;
                if (value instanceof COSDictionary) {
                    final FormObject annotation = new FormObject((COSDictionary) value,
                            item instanceof COSObject ? ((COSObject) item).getKey() : null);
                    annotation.setPageNumber(page);
                    annotations.add(annotation);
                }
            }
        }
        return annotations;
    }

    /** the page (counted from 1) a page reference ("12 0 R") points at, or -1 */
    public int getPageNumber(final String pageRef) {
        final COSObjectKey key = toKey(pageRef);
        if (key == null) {
            return -1;
        }
        // An unknown or non-dictionary object gives -1.
        final COSBase page = document.getDocument().getObjectFromPool(key).getObject();
        if (!(page instanceof COSDictionary)) {
            return -1;
        }
        // indexOf matches by the underlying dictionary, so a fresh PDPage wrapper still finds it.
        // For example the third page gives index 2, returned as 3.
        final int index = document.getPages().indexOf(new org.apache.pdfbox.pdmodel.PDPage((COSDictionary) page));
        return index < 0 ? -1 : index + 1;
    }

    /** the document's interactive form dictionary (AcroForm), or null */
    public PdfObject getAcroForm() {
        // getDictionaryObject follows a reference. A missing or non-dictionary entry gives null.
        final COSBase form = document.getDocumentCatalog().getCOSObject().getDictionaryObject(COSName.ACRO_FORM);
        return form instanceof COSDictionary ? new FormObject((COSDictionary) form, null) : null;
    }

    /** closes the file */
    public void closePdfFile() {
        // The store is flushed before the document closes. A close failure is logged, not thrown.
        objectStore.flush();
        try {
            document.close();
        } catch (final IOException e) {
            LogWriter.writeLog(e);
        }
    }
}
