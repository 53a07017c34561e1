/*
 * Stores the common properties of a PDF form field (full name, required flag, read-only flag) in a
 * hashtable, keyed by names set up once in the static block. The constructor that takes a
 * FormElement fills the table from that element. ImportInto writes the stored values back onto an
 * element and then recurses into child entries, pairing each child with a list entry by position.
 * The HashMap constructor stores nothing at this level, so subclasses must copy in the entries
 * that ImportInto later reads.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

abstract class FormFieldData extends BasePdfHashtable {

    private static final long serialVersionUID = 1L;

    /**
     * These public, non-final key names are shared with subclasses and with any code that reads
     * the table, so they must be assigned before any instance is built or read.
     */
    public static String TypeField;
    public static String FieldFullNameField;
    public static String RequiredField;
    public static String ReadonlyField;
    public static String ChildrenField;
    public static String ChildIndexField;
    public static String GroupField;

    static {
        TypeField = decode("");
        FieldFullNameField = decode("");
        RequiredField = decode("");
        ReadonlyField = decode("");
        ChildrenField = decode("");
        ChildIndexField = decode("");
        GroupField = decode("");
    }

    // Unmasks a stored key name by xor-ing each character with a five-step mask.
    private static String decode(String value) {
        // The mask repeats every five characters, so character i is xor-ed with the mask for i %
        // 5; for example, index 7 uses the third mask. Xor undoes itself, so applying the same
        // masks again gives back the input.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 86;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the canonical instance, so equal key names are also the same object.
        return new String(chars).intern();
    }

    protected FormFieldData(PdfForm ownerForm, GlobalResources resources, FormElement element) {
        // An element with no name of its own gets a generated one. The parent's full name is used
        // as a prefix, and the element's position among the parent's children is passed to the
        // generator. For a top-level element the prefix is empty and the position stays 0.
        if (element.getFieldName() == null) {
            int fieldNum = 0;
            FormElement parent = element.getParentField();
            if (parent != null) {
                // If the element is absent from its parent's list, indexOf returns -1, and that
                // value goes to the generator unchanged.
                fieldNum = parent.getChildFields().indexOf(element);
            }
            String fieldName = (parent != null ? parent.getFieldFullName() : "") + "" + PdfNameGenerator.GenerateName(element.getFieldName(), fieldNum);
            put(FieldFullNameField, fieldName);
        }
        else {
            put(FieldFullNameField, element.getFieldFullName());
        }
        put(RequiredField, element.getIsFieldRequired());
        put(ReadonlyField, element.getIsFieldReadOnly());

    }
    protected FormFieldData(HashMap list) {

    }

    public void ImportInto(PdfForm form, FormElement element, GlobalResources resources) throws IOException {
        if (element != null) {
            AtomicInteger groupIndex = new AtomicInteger();
            // The stored full name may carry a generated part, which this call strips before the
            // name is set on the element.
            String fieldName = PdfNameGenerator.StripGeneratedName(getString(FieldFullNameField), groupIndex);
            element.setFieldName(fieldName);

            String parentPrefix = "";
            if (element.getParentField() != null) {
                parentPrefix = element.getParentField().getFieldFullName() + "";
            }
            try {
                // If the element's full name equals its parent's full name, the stripped name
                // added nothing of its own. The name is then reset to null, the same unnamed state
                // that the constructor handles by generating a name.
                if (parentPrefix.equals(element.getFieldFullName())) {
                    element.setFieldName(null);
                }
            }
            catch (IOException x) {
                throw x;
            }

            element.setIsFieldRequired(getBoolean(RequiredField));
            element.setIsFieldReadOnly(getBoolean(ReadonlyField));

            // Child elements are matched to list entries by position. The list needs at least as
            // many entries as the element has children, or get throws IndexOutOfBoundsException.
            // Entries for which the cast helper returns null are skipped.
            if (get(ChildrenField) != null) {
                int index = 0;
                ArrayList childList = (ArrayList) this.get(ChildrenField);
                for (FormElement child : (List<FormElement>) (List) element.getChildFields()) {
                    FormFieldData childData = (FormFieldData) com.ixleza.internals.reflection.ReflectionUtil.as((Object) childList.get(index++),
                                                                      FormFieldData.class);
                    try {
                        if (childData != null)
                            childData.ImportInto(form, child, resources);
                    }
                    catch (IOException ex) {
                        throw ex;
                    }
                }
            }
        }
    }
}
