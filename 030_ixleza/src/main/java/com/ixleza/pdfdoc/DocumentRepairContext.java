package com.ixleza.pdfdoc;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.digitalsignatures.PdfDocumentSigner;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.ProblemEvent;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;

/**
 * Represents the context in which a validation repair can be applied.
 * For document level objects, it contains the actual document, such as
 * PdfDocument, PdfGeneratedDocument or PdfDocumentSigner.
 */
@AtalaInternal
public abstract class DocumentRepairContext extends RepairContext {

    /**
     * The DocumentAdapter that allows us to repair all the objects in
     * question.
     */
    DocumentAdapter impl;

    /**
     * Creates the context from a Pdf document, a generated document or a signer.
     * If the document is none of these will throw an IllegalArgumentException
     * @param doc should be a PdfDocument, a PdfGeneratedDocument or a PdfDocumentSigner.
     */
    public DocumentRepairContext(Object doc) {
        super();
        if (doc == null) {
            throw new IllegalArgumentException(strings[3]);
        }
        this.doc = doc;

        PdfDocument pdfdoc = (PdfDocument) ReflectionUtil.as(this.doc, PdfDocument.class);
        if (pdfdoc != null) {
            this.impl = new PdfDocumentAdapter(pdfdoc);
            return;
        } else {
            PdfGeneratedDocument generatedDoc = (PdfGeneratedDocument) ReflectionUtil.as(this.doc, PdfGeneratedDocument.class);
            if (generatedDoc != null) {
                this.impl = new GeneratedDocumentAdapter(generatedDoc);
                return;
            } else {
                PdfDocumentSigner signerDoc = (PdfDocumentSigner) ReflectionUtil.as(this.doc, PdfDocumentSigner.class);
                if (signerDoc != null) {
                    this.impl = new SignerAdapter(signerDoc);
                    return;
                } else {
                    throw new IllegalArgumentException(strings[2] + doc.getClass().getName());
                }
            }
        }
    }

    /**
     * The number of pages in the underlying document.
     * @return A number greater than or equal to zero.
     */
    public final int getPageCount() {
        return this.impl.getPageCount();
    }

    /** The document (a PdfDocument, a PdfGeneratedDocument or a PdfDocumentSigner).
     */
    private Object doc;

    /** The document that will be repaired.
     * @return A PdfDocument, a PdfGeneratedDocument or a PdfDocumentSigner.
     */
    public final Object getDoc() {
        return doc;
    }


    /**
     * Returns the RepairOptions used for repairs.
     * @return The options, could be null.
     */
    public final RepairOptions getRepairOptions() {
        return this.impl.getRepairOptions();
    }

    /**
     * Actually does the repair if options is not null and the repair option is approved.
     * Will raise the problem update event and add the problem to the list of problems encountered.
     * @param obj The object that is causing the problem.
     * @param prob The problem found.
     * @param probListToUpdate The list of problems which should be updated after the problem is dealt with.
     * @return True if the problem was repaired, false otherwise.
     */
    public final boolean reportProblem(Object obj, BaseProblem prob, ProblemList probListToUpdate) {
        if (obj == null) {
            throw new IllegalArgumentException(strings[1]);
        }
        if (prob == null) {
            throw new IllegalArgumentException(strings[0]);
        }

        ProblemEvent pe = new ProblemEvent(this, prob);

        if (getRepairOptions() != null && repairThisProblem(obj, prob, getRepairOptions())) {
            getRepairOptions().fireProblemEncountered(pe);
            probListToUpdate.add(prob);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A custom method used to repair the problem handed in to this context.
     * This assumes the options are not null.
     * @param obj The object being repaired.
     * @param prob The problem.
     * @param options The options in effect.
     * @return True if problem was repaired, false otherwise.
     */
    protected abstract boolean repairThisProblem(Object obj, BaseProblem prob, RepairOptions options);

    /**
     * Decodes one entry of the obfuscated string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 84;
                    break;
                default:
                    mask = 42;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

}
