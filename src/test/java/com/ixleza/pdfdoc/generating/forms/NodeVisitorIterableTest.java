/*
 * Walks AcroForm field trees with NodeVisitorIterable in depth-first order (flag true) and
 * breadth-first order (flag false). It also takes a two-level text field tree from the generating
 * layer to mid-level FormField objects and back through importFormElements. The full dotted name
 * and the value must survive the round trip.
 */
package com.ixleza.pdfdoc.generating.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.AcroForm;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.FormField;

class NodeVisitorIterableTest {

    /**
     * Builds a mid-level field named by T whose Kids list holds the given fields in order. With no
     * arguments the list is empty rather than absent.
     */
    private static FormField field(String name, FormField... kids) {
        FormField field = new FormField();
        field.setT(name);
        MLActionList<Object> list = new MLActionList<Object>();
        for (FormField kid : kids)
            list.add(kid);
        field.setKids(list);
        return field;
    }

    @Test
    void depthFirstVisitsEachFieldBeforeItsKids() throws Exception {
        AcroForm form = new AcroForm();
        // The expected depth-first order is address, then its kids street and city, then name.
        // Siblings keep the order in which they were added.
        form.getFields().add(field("address", field("street"), field("city")));
        form.getFields().add(field("name"));
        List<String> names = new ArrayList<String>();
        for (Object node : new NodeVisitorIterable(true, form))
            names.add(((FormField) node).getT());
        assertEquals(List.of("address", "street", "city", "name"), names);
    }

    @Test
    void twoTextFieldsInATreeAreProjectedWalkedBreadthFirstAndImportedBack() throws Exception {
        TextFormField address = new TextFormField();
        address.setFieldName("address");
        TextFormField street = new TextFormField();
        street.setFieldName("street");
        street.setTextValue("Main St");
        address.getChildFields().add(street);
        // The parent link is set by hand as well as the child list. The full name address.street
        // is built by joining the names along that link with a dot.
        street.setParentField(address);
        assertEquals("address.street", street.getFieldFullName());

        // makeFinalField creates the mid-level field, and projectProperties fills in its type and
        // value. The kid link between the two mid-level fields is added here by hand.
        FormField streetField = street.makeFinalField();
        street.projectProperties(null, null, streetField);
        FormField addressField = address.makeFinalField();
        address.projectProperties(null, null, addressField);
        addressField.getKids().add(streetField);
        assertEquals(FieldType.TEXT, streetField.getFT());
        assertEquals("Main St", streetField.getV());

        AcroForm form = new AcroForm();
        form.getFields().add(addressField);
        FormField name = field("name");
        name.setFT(FieldType.TEXT);
        form.getFields().add(name);
        List<String> names = new ArrayList<String>();
        // Breadth first, both top-level fields come before the street kid: address, name, street.
        for (Object node : new NodeVisitorIterable(false, form))
            names.add(((FormField) node).getT());
        assertEquals(List.of("address", "name", "street"), names);

        PdfForm imported = new PdfForm();
        // Import rebuilds generating-layer fields from the mid-level tree. The street field comes
        // back as the first child of the first imported field, with its full name and value.
        PdfGeneratedDocument.importFormElements(imported, null, form, form.getFields(), imported.getFields());
        TextFormField importedStreet = (TextFormField) imported.getFields().get(0).getChildFields().get(0);
        assertEquals("address.street", importedStreet.getFieldFullName());
        assertEquals("Main St", importedStreet.getTextValue());
        assertEquals("name", imported.getFields().get(1).getFieldFullName());
    }
}
