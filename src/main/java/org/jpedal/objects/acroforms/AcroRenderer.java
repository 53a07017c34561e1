package org.jpedal.objects.acroforms;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.acroforms.creation.FormFactory;
import org.jpedal.objects.layers.PdfLayerList;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.parser.FormFlattener;
import org.jpedal.parser.PdfStreamDecoder;
import org.jpedal.parser.PrintStreamDecoder;

/**
 * Renders a document's form fields and annotations: for each decoded page it hands them to the
 * form factory by their kind, or draws them into the page where the factory flattens them.
 */
public class AcroRenderer {

    private static final int FIELDS = PdfDictionary.getIntKey("Fields");
    private static final int FIELD_TYPE = PdfDictionary.getIntKey("FT");
    private static final int PARENT = PdfDictionary.getIntKey("Parent");

    /** reads the form's appearance streams, or its XFA packets where the XFA renderer reads them */
    FormStream fDecoder = new FormStream();

    /** the XFA fields of the page last laid out */
    FormObject[] Fforms;

    /** the references of the form's fields (AcroForm Fields) */
    PdfArrayIterator fieldList;

    /** the kind of form (FormTypes) */
    int PDFformType = FormTypes.NON_XFA;

    int pageCount;

    private PdfObject acroObj;
    private PdfObjectReader currentPdfFile;
    private FormFactory formFactory;

    /** the file holds XFA that this renderer does not show */
    private boolean hasUnreadXFA;

    /** the open file's form is an XFA form; set by the renderers that read XFA */
    protected boolean hasXFA;
    /** an XFA form is shown from its XFA rather than from its AcroForm fields */
    protected boolean useXFA = true;

    public boolean isXFA() {
        return hasXFA;
    }

    public boolean useXFA() {
        return useXFA;
    }

    /**
     * Writes the XFA form as outputDir/form.html with its scripts; settings may hold
     * "applyBranding", "inlineJavaScriptAndCSS" and "outputMenu". This renderer reads no XFA, so
     * there is nothing to write; the XFA renderer writes it.
     */
    public void outputJavascriptXFA(final String outputDir, final String fileName, final Map<String, String> settings) {
    }

    /**
     * takes in the file's form (acroObj: its AcroForm, or null): an XFA form is read where the
     * renderer can; returns the page count, which an XFA form may change
     */
    public int openFile(final int pageCount, final int insetW, final int insetH, final PdfPageData pageData,
                        final PdfObjectReader currentPdfFile, final PdfObject acroObj) {
        // Every per-file value is reset here so nothing carries over from the previous file.
        // fieldList is cleared so the next resolveIndirectFieldList reads it again.
        this.pageCount = pageCount;
        this.currentPdfFile = currentPdfFile;
        this.acroObj = acroObj;
        fDecoder = new FormStream();
        fieldList = null;
        PDFformType = FormTypes.NON_XFA;
        // Only an XFA entry in the AcroForm dictionary counts. processXFAFields here clears hasXFA
        // again and sets hasUnreadXFA, so afterwards isXFA() is false and the warning is due. The
        // page count is returned unchanged.
        hasXFA = acroObj != null && acroObj.getCOSDictionary() != null
                && acroObj.getCOSDictionary().getDictionaryObject(org.apache.pdfbox.cos.COSName.XFA) != null;
        hasUnreadXFA = false;
        if (hasXFA) {
            processXFAFields(acroObj, currentPdfFile, pageData);
        }
        return pageCount;
    }

    /** reads the XFA form; this renderer shows the AcroForm fields instead */
    void processXFAFields(final PdfObject acroObj, final PdfObjectReader currentPdfFile, final PdfPageData pageData) {
        hasXFA = false;
        hasUnreadXFA = true;
    }

    /** the page holds form content this renderer cannot show (XFA without the XFA renderer), so a warning is due */
    public boolean showFormWarningMessage(final int page) {
        // The answer is the same for every page of the file; the page is not looked at.
        return hasUnreadXFA;
    }

    /** where the fields are handed (the decoder's FORM_FACTORY handler) */
    public void setFormFactory(final FormFactory formFactory) {
        this.formFactory = formFactory;
    }

    /** reads the references of the form's fields (AcroForm Fields) again, or the first time */
    void resolveIndirectFieldList(final boolean reread) {
        // Without reread, the list is read only once. Without an AcroForm, fieldList keeps its
        // value, which is null after openFile.
        if (acroObj != null && (reread || fieldList == null)) {
            fieldList = acroObj.getMixedArray(FIELDS);
        }
    }

    /** the field the reference ("12 0 R") points at, read from the file, on the page (-1: not known) */
    FormObject convertRefToFormObject(final String ref, final int page) {
        final FormObject formObject = new FormObject(ref);
        // The reference text becomes one byte per char, which the reader then resolves into the
        // field's entries.
        formObject.setUnresolvedData(ref.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 1);
        currentPdfFile.checkResolved(formObject);
        formObject.setPageNumber(page);
        return formObject;
    }

    /** the decoder a page is drawn with */
    public PdfStreamDecoder getStreamDecoder(final PdfObjectReader currentPdfFile, final PdfLayerList layer, final boolean isFirst) {
        return new PdfStreamDecoder(currentPdfFile);
    }

    /** the decoder a page is printed with */
    public PrintStreamDecoder getStreamDecoderForPrinting(final PdfObjectReader currentPdfFile, final PdfLayerList pdfLayerList) {
        return new PrintStreamDecoder(currentPdfFile, pdfLayerList);
    }

    /** what draws fields into the page where the form factory flattens them */
    public FormFlattener getFormFlattener() {
        return new FormFlattener();
    }

    /** the field's appearance as an image (see FormStream.decode) */
    public BufferedImage decode(final PdfObject formObj, final PdfObjectReader currentPdfFile, final PdfObject XObject, final int subtype,
                                final int width, final int height, final int offsetImage, final float pageScaling) {
        return FormStream.decode(formObj, currentPdfFile, XObject, subtype, width, height, offsetImage, pageScaling);
    }

    /** the XFA packet under the key; a form without XFA has none */
    public byte[] getXMLContentAsBytes(final int key) {
        return fDecoder.getXFA(key);
    }

    /** as outputJavascriptXFA(outputDir, fileName, settings) with the menu shown and branding as given */
    public void outputJavascriptXFA(final String outputDir, final String fileName, final boolean applyBranding) {
    }

    /**
     * hands the page's annotations and fields to the form factory (see createComponents) after
     * the page is drawn with current; returns the fields' names to their references
     */
    public Map<String, String> createDisplayComponentsForPage(final int page, final PdfStreamDecoder current) {
        final List<FormObject> annotations = currentPdfFile.getAnnotations(page);
        final List<FormObject> sortedForms = new ArrayList<>(annotations);
        // Largest bounding-rectangle y first. List.sort is stable, so entries with equal y keep
        // their file order. The unsorted list is passed on unchanged.
        sortedForms.sort((first, second) -> Integer.compare(second.getBoundingRectangle().y, first.getBoundingRectangle().y));
        return createAndStoreFormComponents(current, annotations, sortedForms, page);
    }

    Map<String, String> createAndStoreFormComponents(final PdfStreamDecoder current, final List<FormObject> unsortedForms,
                                                     final List<FormObject> sortedForms, final int page) {
        return createComponents(current, unsortedForms, sortedForms, page, null);
    }

    /**
     * each annotation of the page (unsortedForms, in file order) goes to the form factory: drawn
     * into the page through current where the factory flattens it, else to its method for its
     * kind (annotationButton for those that are no form field, pushBut, checkBoxBut, singleLineText …);
     * an XFA form's fields (xfaFormList) take the place of the page's widgets. Then the page's
     * open and close scripts go to addPageScript and indexAllKids is called. Returns the fields'
     * names to their references
     */
    Map<String, String> createComponents(final PdfStreamDecoder current, final List<FormObject> unsortedForms, final List<FormObject> sortedForms,
                                         final int page, final FormObject[] xfaFormList) {
        // A LinkedHashMap keeps the fields in the order they are handed over. A repeated name
        // takes the later reference but keeps its first place.
        final Map<String, String> fieldNames = new LinkedHashMap<>();
        // Without a factory, nothing is handed over, no page script is added and the map is empty.
        if (formFactory == null) {
            return fieldNames;
        }
        final List<FormObject> forms = new ArrayList<>();
        for (final FormObject annotation : unsortedForms) {
            // With XFA fields, the page's widgets are dropped and its other annotations (links,
            // notes) are kept. The XFA fields come after them.
            if (xfaFormList == null || annotation.getParameterConstant(PdfDictionary.Subtype) != PdfDictionary.Widget) {
                forms.add(annotation);
            }
        }
        if (xfaFormList != null) {
            forms.addAll(java.util.Arrays.asList(xfaFormList));
        }
        final FormFlattener flattener = getFormFlattener();
        for (final FormObject formObject : forms) {
            // The type is set on every object, including those that are flattened.
            formObject.setFormType(getFormType(formObject));
            final String fieldName = getFullFieldName(formObject);
            // Only widgets get their full dotted name written into T: a widget "city" under field
            // "address" becomes "address.city". This happens before the name is recorded and
            // before the factory sees the field.
            if (fieldName != null && formObject.getParameterConstant(PdfDictionary.Subtype) == PdfDictionary.Widget) {
                formObject.setTextStreamValue(PdfDictionary.T, fieldName);
            }
            final String name = formObject.getTextStreamValue(PdfDictionary.T);
            if (name != null) {
                fieldNames.put(name, formObject.getObjectRefAsString());
            }
            // Flattening needs a decoder to draw into, so with current null nothing is flattened.
            // A flattened field is still in the returned map, since it was recorded above.
            if (current != null && formFactory.flattenForm(formObject)) {
                flattener.drawFlattenedForm(current, formObject, currentPdfFile);
                continue;
            }
            switch (formObject.getFormType()) {
                case FormFactory.PUSHBUTTON:
                    formFactory.pushBut(formObject);
                    break;
                case FormFactory.CHECKBOXBUTTON:
                    formFactory.checkBoxBut(formObject);
                    break;
                case FormFactory.RADIOBUTTON:
                    formFactory.radioBut(formObject);
                    break;
                case FormFactory.LIST:
                    formFactory.listField(formObject);
                    break;
                case FormFactory.COMBOBOX:
                    formFactory.comboBox(formObject);
                    break;
                case FormFactory.SINGLELINETEXT:
                    formFactory.singleLineText(formObject);
                    break;
                case FormFactory.MULTILINETEXT:
                    formFactory.multiLineText(formObject);
                    break;
                case FormFactory.SINGLELINEPASSWORD:
                    formFactory.singleLinePassword(formObject);
                    break;
                case FormFactory.MULTILINEPASSWORD:
                    formFactory.multiLinePassword(formObject);
                    break;
                case FormFactory.SIGNATURE:
                    formFactory.signature(formObject);
                    break;
                // FormFactory.ANNOTATION and any other type end up here.
                default:
                    formFactory.annotationButton(formObject);
            }
        }
        // page is counted from 1 and the document's pages from 0. The page's scripts are added
        // only after all its fields have been handed over.
        final org.apache.pdfbox.pdmodel.interactive.action.PDPageAdditionalActions actions =
                currentPdfFile.getDocument().getPage(page - 1).getActions();
        addPageScript(page, PdfDictionary.getIntKey("O"), actions.getO());
        addPageScript(page, PdfDictionary.getIntKey("C"), actions.getC());
        // This runs last, once every field of the page has been handed to the factory.
        formFactory.indexAllKids();
        return fieldNames;
    }

    private void addPageScript(final int page, final int key, final org.apache.pdfbox.pdmodel.interactive.action.PDAction action) {
        // Only JavaScript actions that have script text go to the factory; other actions on page
        // open or close are ignored.
        if (action instanceof org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript
                && ((org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript) action).getAction() != null) {
            formFactory.addPageScript(page, key, ((org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript) action).getAction());
        }
    }

    /** a widget's field name: the partial names (T) of its field and the field's parents, joined by dots */
    private static String getFullFieldName(final PdfObject widget) {
        // Parents are prepended, so widget "b" under field "a" gives "a.b". Levels without T are
        // skipped, no T at any level gives null, and the walk stops after 32 levels so a Parent
        // loop still ends.
        String name = null;
        PdfObject field = widget;
        for (int depth = 0; field != null && depth < 32; depth++) {
            final String partialName = field.getTextStreamValue(PdfDictionary.T);
            if (partialName != null) {
                name = name == null ? partialName : partialName + '.' + name;
            }
            field = field.getDictionary(PARENT);
        }
        return name;
    }

    /** the kind of component (FormFactory constant) an annotation is, by its field's type (FT, inherited) and flags */
    private static int getFormType(final FormObject annotation) {
        // Anything that is not a widget is a plain annotation, whatever its field type.
        if (annotation.getParameterConstant(PdfDictionary.Subtype) != PdfDictionary.Widget) {
            return FormFactory.ANNOTATION;
        }
        String fieldType = null;
        PdfObject field = annotation;
        // FT can be inherited: the nearest level that has one wins, and the walk stops after 32
        // levels.
        for (int depth = 0; fieldType == null && field != null && depth < 32; depth++) {
            fieldType = field.getName(FIELD_TYPE);
            field = field.getDictionary(PARENT);
        }
        // The indexes are the 1-based Ff bit positions of the PDF field flags: 13 multiline, 14
        // password, 16 radio, 17 pushbutton, 18 combo.
        final boolean[] flags = annotation.getFieldFlags();
        if ("Btn".equals(fieldType)) {
            // Pushbutton is checked before radio, so a field with both flags is a pushbutton.
            return flags[17] ? FormFactory.PUSHBUTTON : flags[16] ? FormFactory.RADIOBUTTON : FormFactory.CHECKBOXBUTTON;
        } else if ("Ch".equals(fieldType)) {
            return flags[18] ? FormFactory.COMBOBOX : FormFactory.LIST;
        } else if ("Tx".equals(fieldType)) {
            // Password is checked before multiline, so a field with both flags is a multiline
            // password.
            if (flags[14]) {
                return flags[13] ? FormFactory.MULTILINEPASSWORD : FormFactory.SINGLELINEPASSWORD;
            }
            return flags[13] ? FormFactory.MULTILINETEXT : FormFactory.SINGLELINETEXT;
        } else if ("Sig".equals(fieldType)) {
            return FormFactory.SIGNATURE;
        }
        // A missing or unknown FT, even on a widget, is treated as an annotation.
        return FormFactory.ANNOTATION;
    }

    /**
     * An annotation (link, note, widget …) rather than a bare field: it has a Subtype, which a
     * field dictionary without a widget does not.
     */
    public static boolean isAnnotation(final FormObject formObject) {
        // Any Subtype text counts, whatever its value.
        return formObject.getTextStreamValue(PdfDictionary.getIntKey("Subtype")) != null;
    }
}
