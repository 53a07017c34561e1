package com.ixleza.pdfdoc.generating.forms;

/**
 * A check box field: on or off.
 */
public class CheckboxFormField extends BaseButtonFormField {
}
