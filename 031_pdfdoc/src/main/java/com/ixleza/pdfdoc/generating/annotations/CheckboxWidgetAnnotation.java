package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.forms.CheckboxFormField;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.GenericFormField;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.SiblingObjectsManager;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.AnnotationFlag;
import com.ixleza.pdfdoc.midlevel.MidlevelCheckboxWidget;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 * A form checkbox widget, which can either be in a checked or cleared value.
 */
public class CheckboxWidgetAnnotation extends BaseButtonWidgetAnnotation {
  private String value;
  private String defaultValue;
  
  /**
   * The value of the widget.
   */
  public final String getValue() {
    return readValue();
  }
  
  /**
   * Set the value of the widget.
   */
  public final void setValue(String value) {
    String verifiedValue = throwIfReadOnly(value);
    writeValue(verifiedValue);
  }
  
  private String readValue() {
    return value;
  }
  
  private void writeValue(String value) {
    this.value = value;
  }
  
  /**
   * The default value of the widget.  This value
   * is used when the widget is reset to default state. 
   */
  public final String getDefaultValue() {
    return readDefaultValue();
  }
  
  /**
   * The default value of the widget.  This value
   * is used when the widget is reset to default state. 
   */
  public final void setDefaultValue(String value) {
    String verifiedValue = throwIfReadOnly(value);
    writeDefaultValue(verifiedValue);
  }
  
  private String readDefaultValue() {
    return defaultValue;
  }
  
  private void writeDefaultValue(String value) {
    this.defaultValue = value;
  }
  
  /**
   * If this form field is a widget and has some kind of text value, that should
   * be returned by this method.
   */
  public String getValueAsString() {
    return getValue();
  }
  
  /**
   * If this form field is a widget and has some kind of default value, that should
   * be returned by this method.
   */
  public String getDefaultValueAsString() {
    return getDefaultValue();
  }
  
/**
   * Get the standard checked value.
   */
  public static String getCheckedValue() {
    return lookupStrings[0];
  }
  
  /**
   * Get the standard cleared value.
   */
  public static String getClearedValue() {
    return lookupStrings[1];
  }
  
  public CheckboxWidgetAnnotation() {
    super();
    setValue(getClearedValue());
    setDefaultValue(getClearedValue());
  }
  
  /**
   * Create a new checkbox with default appearance information and specified
   * properties.
   * 
   * @param globalResources The global resources manager for the widget.
   * @param bounds The bounding area the widget should cover.
   * @param fieldName The name of the field this widget belongs to.
   * @param fieldAlternateDescription The description for screen readers and other tools.
   * @param fieldNameForExport The export name of the field, may be null.
   */  
  public CheckboxWidgetAnnotation(GlobalResources globalResources, PdfBounds bounds, String fieldName, String fieldAlternateDescription, String fieldNameForExport) {
    this(globalResources, bounds, fieldName, fieldAlternateDescription, fieldNameForExport, true);
  }
  
  /**
   * Create a new checkbox with specified properties.
   * 
   * @param globalResources The global resources manager for the widget.
   * @param bounds The bounding area the widget should cover.
   * @param fieldName The name of the field this widget belongs to.
   * @param fieldAlternateDescription The description for screen readers and other tools.
   * @param fieldNameForExport The export name of the field, may be null.
   * @param setDefaultAppearances If true, default appearances are created for the widget.
   */  
  public CheckboxWidgetAnnotation(GlobalResources globalResources, PdfBounds bounds, String fieldName, String fieldAlternateDescription, String fieldNameForExport, boolean setDefaultAppearances) {
    super();
    setBounds(bounds);
    setFieldName(fieldName);
    setFieldAlternateDescription(fieldAlternateDescription);
    setFieldNameForExport(fieldNameForExport);
    if(setDefaultAppearances) {
      DefaultWidgetTemplates.installDefaultAppearances(globalResources, false);
      getAppearance().getNormal().put(getCheckedValue(), DefaultWidgetTemplates.getCheckboxCheckedNormalName());
      getAppearance().getNormal().put(getClearedValue(), DefaultWidgetTemplates.getCheckboxClearedNormalName());
      getAppearance().getActivated().put(getCheckedValue(), DefaultWidgetTemplates.getCheckboxCheckedActivatedName());
      getAppearance().getActivated().put(getClearedValue(), DefaultWidgetTemplates.getCheckboxClearedActivatedName());
    }
    setValue(getClearedValue());
    setDefaultValue(getClearedValue());
  }
  
  
  @AtalaInternal
  public Annotation makeFinalAnnot() {
    return new MidlevelCheckboxWidget();
  }
  
  @AtalaInternal
  public void initializeFromMLAnnot(PdfGeneratedPage parentPage, GlobalResources globalResources, PdfDocument2 parentDocument, PdfMidlevelPage parentMidlevelPage, Annotation annot, ImportedObjectManager importedObjects) {
    throwOnIncorrectAnnotationType(annot, MidlevelCheckboxWidget.class);
    super.initializeFromMLAnnot(parentPage, globalResources, parentDocument, parentMidlevelPage, annot, importedObjects);
    MidlevelCheckboxWidget checkboxAnnot = (MidlevelCheckboxWidget)ReflectionUtil.as(annot, MidlevelCheckboxWidget.class);
    setValue(checkboxAnnot.getV());
    setDefaultValue(checkboxAnnot.getDV());
  }
  
  @AtalaInternal
  public void projectProperties(Annotation annot, PdfPageRenderer renderer, SiblingObjectsManager siblingObjectsManager) {
    throwOnIncorrectAnnotationType(annot, MidlevelCheckboxWidget.class);
    super.projectProperties(annot, renderer, siblingObjectsManager);
    MidlevelCheckboxWidget checkboxAnnot = (MidlevelCheckboxWidget)ReflectionUtil.as(annot, MidlevelCheckboxWidget.class);
    checkboxAnnot.getF().add(AnnotationFlag.PRINT);
    String actualValue = getValue();
    if(actualValue == null)
      actualValue = checkboxAnnot.getAS();
    checkboxAnnot.setAS(actualValue);
    checkboxAnnot.setV(getValue());
    checkboxAnnot.setDV(getDefaultValue());
  }
  
  /**
   * Verify that this form field is a valid child of another field type.
   * checkboxes can only be widgets of 'GenericFormField' or 'CheckboxFormField'.
   * 
   * @param field The field to check against for validity.
   */
  public boolean isValidChildOf(FormElement field) {
    return field instanceof GenericFormField
        || field instanceof CheckboxFormField;
  }
  
  protected void validateProperties(ProblemList problems, PageRepairContext context) {
    super.validateProperties(problems, context);
  }
  private static final String[] lookupStrings;
  static {
    String[] strings = new String[2];
    strings[0] = decode("");
    strings[1] = decode("");
    lookupStrings = strings;
  }
  
  // Reverses the XOR scrambling applied to the stored strings.
  private static String decode(String scrambled) {
    char[] chars = scrambled.toCharArray();
    for(int i = 0; i < chars.length; i++) {
      int key;
      switch(i % 5) {
        case 0: key = 71; break;
        case 1: key = 115; break;
        case 2: key = 115; break;
        case 3: key = 8; break;
        default: key = 59; break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
