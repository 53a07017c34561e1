package org.jpedal.objects.acroforms.creation;

/**
 * output choices a form factory is given (FormFactory.setOptions)
 */
public enum FormOptions {
    /** check boxes and radio buttons are written as plain inputs, not as their appearance images */
    DO_NOT_USE_IMAGES_FOR_CHECKBOXES_OR_RADIO_BUTTONS,
    /** buttons whose appearance images are the same size still each get their own image */
    DISABLE_CACHING_ON_SAME_SIZE_BUTTON_IMAGES
}
