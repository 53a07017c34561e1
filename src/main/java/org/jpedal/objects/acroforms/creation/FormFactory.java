package org.jpedal.objects.acroforms.creation;

import java.util.EnumSet;
import java.util.Map;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.Javascript;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.acroforms.GUIData;
import org.jpedal.objects.acroforms.actions.ActionHandler;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.render.DynamicVectorRenderer;

/**
 * Makes the output or screen form of each PDF form field; the decoder gets it as external handler
 * 3 and the converters tell it where each page goes.
 */
public interface FormFactory {

    /** kinds of form component (FormObject.getFormType), given as the decoder hands each field on */
    int CHECKBOXBUTTON = 1;
    /**
     * one number per component method below, 1 to 11, so each field reaches the method for its
     * kind
     */
    int RADIOBUTTON = 2;
    int PUSHBUTTON = 3;
    int LIST = 4;
    int COMBOBOX = 5;
    /**
     * annotations that are not form fields, handed to annotationButton rather than to a field
     * method
     */
    int ANNOTATION = 6;
    int SINGLELINETEXT = 7;
    int MULTILINETEXT = 8;
    int SINGLELINEPASSWORD = 9;
    /**
     * text fields come as four kinds, 7 to 10: one line or several, each plain or password
     */
    int MULTILINEPASSWORD = 10;
    int SIGNATURE = 11;

    /** values to put into the fields instead of those in the PDF, by field name */
    void setFormValues(Map<String, Object> inputValues);

    /** the document the next fields come from, its page sizes and how actions are carried out */
    void reset(Object formResources, ActionHandler actionHandler, PdfPageData pageData, PdfObjectReader currentPdfFile);

    /** the page writer the forms of the next page go to, and the document's JavaScript */
    void setDVR(DynamicVectorRenderer outputDisplay, Javascript javascript);

    /** the component for a push button; null when the factory writes it out itself */
    Object pushBut(FormObject formObject);

    /** the component for an annotation that is not a form field */
    Object annotationButton(FormObject formObject);

    /** the components for the other kinds of field, as the decoder hands each on by its kind */
    Object checkBoxBut(FormObject formObject);

    /**
     * each may return null; GenericFormFactory returns null for every kind, so a factory overrides
     * only the kinds it writes
     */
    Object radioBut(FormObject formObject);

    Object listField(FormObject formObject);

    Object comboBox(FormObject formObject);

    Object singleLineText(FormObject formObject);

    Object multiLineText(FormObject formObject);

    /**
     * password fields have kinds of their own, so a factory can write them apart from plain text
     */
    Object singleLinePassword(FormObject formObject);

    Object multiLinePassword(FormObject formObject);

    /**
     * signature fields get no component unless a factory overrides this
     */
    Object signature(FormObject formObject);

    /** called once all fields of a page are handed on: fields of one name may be ordered among each other */
    void indexAllKids();

    /** the script the page runs on an event (its AA key, as PdfDictionary int key: O opened, C closed) */
    void addPageScript(int pageNumber, int key, String script);

    /** the annotations' order on the page, by reference */
    void setAnnotOrder(Map<String, String> annotOrder);

    /** output choices for the form fields */
    void setOptions(EnumSet<FormOptions> formSettings);

    /** reads the fonts of the form's default resources (AcroForm DR) for the fields to use */
    void setupDRFonts();

    /** the value to show in the field of the name instead of the one in the PDF, or null */
    Object getReplacementValue(String name);

    /** which kind of factory this is (4: output writer) */
    int getType();

    /** true when the field is drawn into the page instead of being made a component */
    boolean flattenForm(FormObject formObject);

    /** where the components made are kept */
    GUIData getCustomCompData();
}
