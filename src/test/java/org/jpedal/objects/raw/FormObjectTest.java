/*
 * Checks that FormObject, built from a PDFBox dictionary, reads field flags, quadding and default
 * appearance through its Parent entry when only the parent carries them. It also reads the field's
 * own MK background and AP normal states. A second field sets Q itself, and a field built from an
 * empty dictionary shows the values returned when entries are absent.
 */
package org.jpedal.objects.raw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.SwingConstants;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.junit.jupiter.api.Test;

class FormObjectTest {

    @Test
    void inheritsFieldValuesAndReadsAppearanceSettings() {
        final COSDictionary parent = new COSDictionary();
        // 1 << 16 is field flag bit 17, and the asserts show getFieldFlags indexes its array by
        // that 1-based bit number: flags[17] is true and flags[16] false.
        parent.setInt(COSName.FF, 1 << 16);
        // Quadding 1 is read as SwingConstants.CENTER; the override to 2 below gives RIGHT.
        parent.setInt(COSName.Q, 1);
        // From this DA string the field reads font Helv, size 0 and text colour red from the "1 0
        // 0 rg" operands.
        parent.setString(COSName.DA, "/Helv 0 Tf 1 0 0 rg");
        final COSDictionary kid = new COSDictionary();
        kid.setItem(COSName.PARENT, parent);
        final COSDictionary mk = new COSDictionary();
        // The BG components 0 0 1 come back from getFillColor as Color.BLUE.
        final COSArray background = new COSArray();
        background.add(new COSFloat(0f));
        background.add(new COSFloat(0f));
        background.add(new COSFloat(1f));
        mk.setItem(COSName.BG, background);
        kid.setItem(COSName.MK, mk);
        final COSDictionary normal = new COSDictionary();
        // Of the two normal appearance names, the one that is not Off, "Yes", is returned as the
        // on state.
        normal.setItem(COSName.Off, new COSStream());
        normal.setItem(COSName.getPDFName("Yes"), new COSStream());
        final COSDictionary ap = new COSDictionary();
        ap.setItem(COSName.N, normal);
        kid.setItem(COSName.AP, ap);

        final FormObject field = new FormObject(kid, null);
        final boolean[] flags = field.getFieldFlags();
        assertTrue(flags[17]);
        assertFalse(flags[16]);
        assertEquals(SwingConstants.CENTER, field.getAlignment());
        assertEquals("Helv", field.getFontName());
        assertEquals(0f, field.getFontSize());
        assertEquals(Color.RED, field.getTextColor());
        assertEquals(Color.BLUE, field.getFillColor());
        assertEquals("Yes", field.getNormalOnState());
        // The kid has no border entries, so the matte border details are four zeros.
        assertArrayEquals(new int[]{0, 0, 0, 0}, field.getMatteBorderDetails());

        // a value of the field itself wins over its parent's
        kid.setInt(COSName.Q, 2);
        assertEquals(SwingConstants.RIGHT, new FormObject(kid, null).getAlignment());
        final FormObject bare = new FormObject(new COSDictionary(), null);
        // With Q absent on the field and with no parent, the alignment is -1.
        assertEquals(-1, bare.getAlignment());

        // no AP or MK: empty ones, so their entries read as absent
        assertEquals(null, bare.getDictionary(PdfDictionary.getIntKey("AP")).getDictionary(PdfDictionary.N));
        assertEquals(null, bare.getDictionary(PdfDictionary.getIntKey("MK")).getDictionary(PdfDictionary.getIntKey("I")));
        assertEquals(null, bare.getDictionary(PdfDictionary.A));
        assertEquals(null, bare.getFillColor());
        assertEquals(null, bare.getNormalOnState());
    }
}
