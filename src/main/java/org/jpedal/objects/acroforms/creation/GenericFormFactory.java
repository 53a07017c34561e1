/*
 * Shared base for the form factories. reset stores the page data and reader, then reads the form
 * dictionary's default resources and calculation order. setFormValues supplies replacement values
 * looked up by field name, and readAPimagesForText recovers the text a field's normal appearance
 * stream shows. reset replaces all of that state, so it runs before each document's fields are
 * handed on. Every component method returns null and every page hook does nothing, so a subclass
 * overrides only what it writes.
 */
package org.jpedal.objects.acroforms.creation;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.acroforms.actions.ActionHandler;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.utils.LogWriter;

/**
 * Base of the form factories: it keeps the document they read the fields from, its page sizes,
 * the form's default resources and calculation order, and the values to fill in. A kind of field
 * a factory does not write gets no component (null).
 */
public abstract class GenericFormFactory implements FormFactory {

    /**
     * Dictionary keys are resolved once to the int keys the PdfObject getters take.
     */
    private static final int AP = PdfDictionary.getIntKey("AP");
    private static final int AS = PdfDictionary.getIntKey("AS");
    private static final int DR = PdfDictionary.getIntKey("DR");
    private static final int CALCULATION_ORDER = PdfDictionary.getIntKey("CO");

    protected PdfPageData pageData;
    protected PdfObjectReader currentPdfFile;
    protected Map<String, Object> formValues;

    /** the form's default resources (AcroForm DR), or null */
    protected PdfObject AcroRes;

    /** the form's calculation order (AcroForm CO): the fields' references as bytes, or null */
    protected Object[] CO;

    /**
     * formResources is the form dictionary (AcroForm); when none is given it is read from the
     * file, so its default resources and calculation order are known
     */
    @Override
    public void reset(final Object formResources, final ActionHandler actionHandler, final PdfPageData pageData,
                      final PdfObjectReader currentPdfFile) {
        this.pageData = pageData;
        this.currentPdfFile = currentPdfFile;
        // Anything other than a PdfObject counts as no form dictionary, and the file's own
        // AcroForm is used instead.
        PdfObject acroForm = formResources instanceof PdfObject ? (PdfObject) formResources : null;
        if (acroForm == null && currentPdfFile != null) {
            acroForm = currentPdfFile.getAcroForm();
        }
        AcroRes = acroForm == null ? null : acroForm.getDictionary(DR);
        // Cleared first, so a document without CO does not keep the previous document's order.
        CO = null;
        final PdfArrayIterator order = acroForm == null ? null : acroForm.getMixedArray(CALCULATION_ORDER);
        if (order != null) {
            // One slot per entry; each reference is read as bytes, in the order the entries
            // appear.
            CO = new Object[order.getTokenCount()];
            for (int i = 0; i < CO.length; i++) {
                CO[i] = order.getNextValueAsByte(true);
            }
        }
    }

    @Override
    public void setFormValues(final Map<String, Object> inputValues) {
        this.formValues = inputValues;
    }

    @Override
    public Object getReplacementValue(final String name) {
        // A null name, or no values set, gives null, meaning there is no replacement.
        return name == null || formValues == null ? null : formValues.get(name);
    }

    /**
     * the text the field's normal appearance stream shows (the state AS where it has several),
     * lines joined by line breaks; null if it shows none
     */
    protected String readAPimagesForText(final FormObject formObject) {
        final PdfObject ap = formObject.getDictionary(AP);
        PdfObject normal = ap == null ? null : ap.getDictionary(PdfDictionary.N);
        // A normal appearance with no stream of its own is a dictionary of states, so the entry
        // named by AS is taken; with no AS there is no text.
        if (normal != null && normal.getDecodedStream() == null) {
            final String state = formObject.getName(AS);
            normal = state == null ? null : normal.getDictionary(PdfDictionary.getIntKey(state));
        }
        final byte[] stream = normal == null ? null : normal.getDecodedStream();
        if (stream == null) {
            return null;
        }
        final StringBuilder text = new StringBuilder();
        boolean moved = false;
        try {
            // The parser yields operands before their operator, so the token just before an
            // operator is its last operand: the string for Tj, ' and ", and the array for TJ.
            final List<Object> tokens = new PDFStreamParser(stream).parse();
            for (int i = 0; i < tokens.size(); i++) {
                if (!(tokens.get(i) instanceof Operator)) {
                    continue;
                }
                final String operator = ((Operator) tokens.get(i)).getName();
                final Object operand = i > 0 ? tokens.get(i - 1) : null;
                // Text positioning operators mark that the next text shown starts a new line; so
                // do ' and ", which move to the next line themselves.
                if ("Td".equals(operator) || "TD".equals(operator) || "T*".equals(operator) || "Tm".equals(operator)
                        || "'".equals(operator) || "\"".equals(operator)) {
                    moved = true;
                }
                if ("Tj".equals(operator) || "'".equals(operator) || "\"".equals(operator) || "TJ".equals(operator)) {
                    // A break goes in only between pieces, never before the first: (A) Tj 0 -12 Td
                    // (B) Tj gives A, a line break, then B, while (A) Tj (B) Tj gives AB.
                    if (moved && text.length() > 0) {
                        text.append('\n');
                    }
                    moved = false;
                    if (operand instanceof COSString) {
                        text.append(((COSString) operand).getString());
                    } else if (operand instanceof COSArray) {
                        // Only the strings of a TJ array are kept; its numbers are spacing
                        // adjustments.
                        for (final COSBase part : (COSArray) operand) {
                            if (part instanceof COSString) {
                                text.append(((COSString) part).getString());
                            }
                        }
                    }
                }
            }
        } catch (final IOException e) {
            // A stream that fails to parse is logged, and the text read before the failure is
            // still returned.
            LogWriter.writeLog(e);
        }
        // When no text is shown the result is null rather than an empty string.
        return text.length() == 0 ? null : text.toString();
    }

    @Override
    public Object pushBut(final FormObject formObject) {
        return null;
    }

    @Override
    public Object annotationButton(final FormObject formObject) {
        return null;
    }

    @Override
    public Object checkBoxBut(final FormObject formObject) {
        return null;
    }

    @Override
    public Object radioBut(final FormObject formObject) {
        return null;
    }

    @Override
    public Object listField(final FormObject formObject) {
        return null;
    }

    @Override
    public Object comboBox(final FormObject formObject) {
        return null;
    }

    @Override
    public Object singleLineText(final FormObject formObject) {
        return null;
    }

    @Override
    public Object multiLineText(final FormObject formObject) {
        return null;
    }

    @Override
    public Object singleLinePassword(final FormObject formObject) {
        return null;
    }

    @Override
    public Object multiLinePassword(final FormObject formObject) {
        return null;
    }

    @Override
    public Object signature(final FormObject formObject) {
        return null;
    }

    /**
     * The page hooks below do nothing here; a subclass that needs per-page ordering, scripts,
     * options or fonts overrides them.
     */
    @Override
    public void indexAllKids() {
    }

    @Override
    public void addPageScript(final int pageNumber, final int key, final String script) {
    }

    @Override
    public void setAnnotOrder(final Map<String, String> annotOrder) {
    }

    @Override
    public void setOptions(final EnumSet<FormOptions> formSettings) {
    }

    @Override
    public void setupDRFonts() {
    }
}
