package org.jpedal.examples.canoo.server.forms.specificForms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.ulcjava.base.application.util.ULCIcon;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.jpedal.objects.raw.FormObject;
import org.junit.jupiter.api.Test;

class ULCJpedalCheckBoxTest {

    private static FormObject checkBox(String value) {
        COSDictionary normal = new COSDictionary();
        normal.setItem(COSName.getPDFName("Yes"), new COSDictionary());
        normal.setItem(COSName.Off, new COSDictionary());
        COSDictionary appearance = new COSDictionary();
        appearance.setItem(COSName.N, normal);
        COSDictionary field = new COSDictionary();
        field.setItem(COSName.AP, appearance);
        field.setItem(COSName.V, COSName.getPDFName(value));
        return new FormObject(field, null);
    }

    @Test
    void aCheckedFieldStartsSelectedAndAFullUploadSendsBothExtraIcons() {
        ULCJpedalCheckBox box = new ULCJpedalCheckBox(checkBox("Yes"));
        assertTrue(box.isSelected());
        assertFalse(new ULCJpedalCheckBox(checkBox("Off")).isSelected());

        ULCIcon icon = new ULCIcon(new byte[]{1, 2});
        box.setDisabledSelectedIcon(icon);
        box.getSentToClient().clear();
        box.uploadStateUI();

        List<Object[]> sent = box.getSentToClient();
        assertTrue(sent.stream().anyMatch(s -> "disabledSelectedIcon".equals(s[0]) && s[1] == icon));
        assertTrue(sent.stream().anyMatch(s -> "rolloverEnabled".equals(s[0]) && Boolean.TRUE.equals(s[1])));
    }
}
