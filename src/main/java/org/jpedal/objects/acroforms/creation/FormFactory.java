package org.jpedal.objects.acroforms.creation;

import java.util.Map;

import org.jpedal.objects.Javascript;
import org.jpedal.render.DynamicVectorRenderer;

/**
 * Makes the output or screen form of each PDF form field; the decoder gets it as external handler
 * 3 and the converters tell it where each page goes.
 */
public interface FormFactory {

    /** values to put into the fields instead of those in the PDF, by field name */
    void setFormValues(Map<String, Object> inputValues);

    /** the page writer the forms of the next page go to, and the document's JavaScript */
    void setDVR(DynamicVectorRenderer outputDisplay, Javascript javascript);
}
