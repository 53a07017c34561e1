package com.ixleza.pdfdoc.generating.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.AcroForm;
import com.ixleza.pdfdoc.midlevel.FormField;

class NodeVisitorIterableTest {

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
        form.getFields().add(field("address", field("street"), field("city")));
        form.getFields().add(field("name"));
        List<String> names = new ArrayList<String>();
        for (Object node : new NodeVisitorIterable(true, form))
            names.add(((FormField) node).getT());
        assertEquals(List.of("address", "street", "city", "name"), names);
    }
}
