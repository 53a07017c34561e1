package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.forms.CheckboxFormField;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.GenericFormField;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.ResourceResolver;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.AnnotationFlag;
import com.ixleza.pdfdoc.midlevel.AnnotationObject;
import com.ixleza.pdfdoc.midlevel.CheckboxAnnotationObject;
import com.ixleza.pdfdoc.midlevel.MidLevelPage;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 Represents a checkbox form widget annotation. Inherits from <see cref="BaseButtonWidgetAnnotation"/>. {@link WidgetAnnotationKind}
 */
public class CheckboxWidgetAnnotation extends BaseButtonWidgetAnnotation {
    /**
     Makes a new empty checkbox widget annotation. No appearance states are set in this case, so the appearance must be provided before drawing this annotation.
     */
    public CheckboxWidgetAnnotation() {
        super();
        setValue(getClearedValue());
        setDefaultValue(getClearedValue());
    }

    /**
     Makes a new checkbox widget annotation. Appearance states are initialized with the default templates.

     @param globalDocResources     Global document resources object used for this annotation.
     @param annotationArea         Annotation area in relation to page coordinates.
     @param fullyQualifiedName     The field name of the generated widget.
     @param alternateNameForViewer The alternate field description.
     @param descriptiveNameForUI   The field name used for export.
     */
    public CheckboxWidgetAnnotation(GlobalResources globalDocResources, PdfBounds annotationArea,
                                    String fullyQualifiedName, String alternateNameForViewer, String descriptiveNameForUI) {
        this(
                globalDocResources,
                annotationArea,
                fullyQualifiedName,
                alternateNameForViewer,
                descriptiveNameForUI,
                true);
    }

    /**
     Makes a new checkbox widget annotation with parameters.

     @param globalDocResources     Global document resources object used for this annotation.
     @param annotationArea         Annotation area in relation to page coordinates.
     @param fullyQualifiedName     The field name of the generated widget.
     @param alternateNameForViewer The alternate field description.
     @param descriptiveNameForUI   The field name used for export.
     @param installDefaultTemplates If true, the appearance templates are initialized with the default template set.
     */
    public CheckboxWidgetAnnotation(GlobalResources globalDocResources, PdfBounds annotationArea,
                                    String fullyQualifiedName, String alternateNameForViewer, String descriptiveNameForUI, boolean installDefaultTemplates) {
        super();

        setBounds(annotationArea);
        setFieldName(fullyQualifiedName);
        setFieldAlternateDescription(alternateNameForViewer);
        setFieldNameForExport(descriptiveNameForUI);

        if (installDefaultTemplates) {
            DefaultWidgetTemplates.installDefaultAppearances(globalDocResources, false);
            getAppearance().getNormal().put(
                    getCheckedValue(),
                    DefaultWidgetTemplates.getCheckboxCheckedNormalName());
            getAppearance().getNormal().put(
                    getClearedValue(),
                    DefaultWidgetTemplates.getCheckboxClearedNormalName());
            getAppearance().getActivated().put(
                    getCheckedValue(),
                    DefaultWidgetTemplates.getCheckboxCheckedActivatedName());
            getAppearance().getActivated().put(
                    getClearedValue(),
                    DefaultWidgetTemplates.getCheckboxClearedActivatedName());
        }

        setValue(getClearedValue());
        setDefaultValue(getClearedValue());
    }

    @Override
    @AtalaInternal
    public AnnotationObject makeFinalAnnot() {
        return new CheckboxAnnotationObject();
    }

    /**
     Content of the checkbox widget annotation. Set this to <code>CheckboxWidgetAnnotation.getCheckedValue()</code>
     to turn the checkbox on. Setting it to <code>CheckboxWidgetAnnotation.getClearedValue()</code>
     clears the checkbox.
     */
    private String value;

    /**
     Default value for the checkbox widget annotation. Set this to <code>CheckboxWidgetAnnotation.getCheckedValue()</code>
     to turn the checkbox on by default. Setting it to <code>CheckboxWidgetAnnotation.getClearedValue()</code>
     clears the checkbox by default.
     */
    private String defaultValue;

    /**
     Content of the checkbox widget annotation. Set this to <code>CheckboxWidgetAnnotation.getCheckedValue()</code>
     to turn the checkbox on. Setting it to <code>CheckboxWidgetAnnotation.getClearedValue()</code>
     clears the checkbox.
     */
    public final String getValue() {
        return getValueField();
    }

    /**
     Content of the checkbox widget annotation. Set this to <code>CheckboxWidgetAnnotation.getCheckedValue()</code>
     to turn the checkbox on. Setting it to <code>CheckboxWidgetAnnotation.getClearedValue()</code>
     clears the checkbox.
     */
    public final void setValue(String value) {
        setValueField(throwIfReadOnly(value));
    }

    private String getValueField() {
        return value;
    }

    private void setValueField(String value) {
        this.value = value;
    }

    /**
     Default value for the checkbox widget annotation. Set this to <code>CheckboxWidgetAnnotation.getCheckedValue()</code>
     to turn the checkbox on by default. Setting it to <code>CheckboxWidgetAnnotation.getClearedValue()</code>
     clears the checkbox by default.
     */
    public final String getDefaultValue() {
        return getDefaultValueField();
    }

    /**
     Default value for the checkbox widget annotation. Set this to <code>CheckboxWidgetAnnotation.getCheckedValue()</code>
     to turn the checkbox on by default. Setting it to <code>CheckboxWidgetAnnotation.getClearedValue()</code>
     clears the checkbox by default.
     */
    public final void setDefaultValue(String value) {
        setDefaultValueField(throwIfReadOnly(value));
    }

    private String getDefaultValueField() {
        return defaultValue;
    }

    private void setDefaultValueField(String value) {
        defaultValue = value;
    }

    /**
     Returns the value as a string.

     @return Refer to property <see cref="CheckboxWidgetAnnotation.getValue"/> for details.
     */
    @Override
    public String getValueAsString() {
        return getValue();
    }

    /**
     Returns the default value as a string.

     @return Refer to property <see cref="CheckboxWidgetAnnotation.getDefaultValue"/> for details.
     */
    @Override
    public String getDefaultValueAsString() {
        return getDefaultValue();
    }

    /**
     Returns text identifier for the text string denoting checked state of the widget. Used as the control value.
     */
    public static String getCheckedValue() {
        return lookupStrings[1];
    }

    /**
     Returns text identifier for the text string denoting cleared state of the widget. Used as the control value.
     */
    public static String getClearedValue() {
        return lookupStrings[0];
    }

    @Override
    @AtalaInternal
    public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources globalDocResources,
                                      PdfDocument baseDoc, MidLevelPage midLevelPage, AnnotationObject annot,
                                      ImportedObjectManager thingImpl) {
        throwOnIncorrectAnnotationType(annot, CheckboxAnnotationObject.class);
        super.initializeFromMLAnnot(page, globalDocResources, baseDoc, midLevelPage, annot, thingImpl);
        CheckboxAnnotationObject mlCheckbox = (CheckboxAnnotationObject) com.ixleza.internals.reflection.TypeHelper.as(annot, CheckboxAnnotationObject.class);

        setValue(mlCheckbox.getV());
        setDefaultValue(mlCheckbox.getDV());
    }

    @Override
    @AtalaInternal
    public void projectProperties(AnnotationObject annot, PdfPageRenderer renderer, ResourceResolver resourceResolver) {
        throwOnIncorrectAnnotationType(annot, CheckboxAnnotationObject.class);
        super.projectProperties(annot, renderer, resourceResolver);
        CheckboxAnnotationObject mlCheckbox = (CheckboxAnnotationObject) com.ixleza.internals.reflection.TypeHelper.as(annot, CheckboxAnnotationObject.class);

        // The checkbox is always marked for printing
        mlCheckbox.getF().add(AnnotationFlag.PRINT);

        String valueToDraw = getValue();
        if (valueToDraw == null) valueToDraw = mlCheckbox.getAS();
        mlCheckbox.setAS(valueToDraw);
        mlCheckbox.setV(getValue());
        mlCheckbox.setDV(getDefaultValue());
    }

    @Override
    protected void validateProperties(ProblemList problemList, PageRepairContext context) {
        super.validateProperties(problemList, context);

        // No extra validation beyond the base widget annotation checks
    }

    @Override
    public boolean isValidChildOf(FormElement field) {
        return field instanceof GenericFormField || field instanceof CheckboxFormField;
    }

    // Lookup strings
    static {
        String[] _s = new String[2];
        int[] _x = {70, 54, 5, 56, 19};
        int _i = 0;
        String _k = "";
        int _m = -1;
        decode:
        while (true) {
            char[] _d = _k.toCharArray();
            for (int _l = 0, _r = _d.length; _l < _r; _l++) _d[_l] ^= _x[_l % 5];
            _s[_i] = new String(_d).intern();
            switch (_m) {
                case 0:
                    break decode;
                default:
                    _k = "";
                    _i = 1;
                    break;
            }
            _m++;
        }
        lookupStrings = _s;
    }

    private static final String[] lookupStrings;
}
