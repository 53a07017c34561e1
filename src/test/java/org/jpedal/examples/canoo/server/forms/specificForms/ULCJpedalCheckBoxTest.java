/*
 * Tests ULCJpedalCheckBox, built from a JPedal FormObject. The box starts selected or not from the
 * field's V entry. uploadStateUI queues icon and flag messages on the list from getSentToClient. A
 * FixULCIcon filled from an appearance stream sends a reDefineImages message with image bytes at
 * the size setWH gives it. The first test builds the field dictionary by hand. The second writes a
 * real PDF with PDFBox and reads the widget back through PdfDecoder, so the icon is drawn from a
 * decoded appearance stream.
 */
package org.jpedal.examples.canoo.server.forms.specificForms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import com.ulcjava.base.application.util.ULCIcon;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.jpedal.PdfDecoder;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;
import org.junit.jupiter.api.Test;

class ULCJpedalCheckBoxTest {

    /**
     * Gives the field a normal appearance dictionary with a Yes and an Off state, both empty, and
     * sets V to the given state name. The FormObject is made with null as its second argument.
     */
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
        // V names Yes here, one of the field's appearance states, so the box starts selected,
        // while V set to Off leaves it unselected.
        ULCJpedalCheckBox box = new ULCJpedalCheckBox(checkBox("Yes"));
        assertTrue(box.isSelected());
        assertFalse(new ULCJpedalCheckBox(checkBox("Off")).isSelected());

        ULCIcon icon = new ULCIcon(new byte[]{1, 2});
        box.setDisabledSelectedIcon(icon);
        // Clears what the constructor and the setter already queued, so the checks below see only
        // what uploadStateUI sends.
        box.getSentToClient().clear();
        box.uploadStateUI();

        List<Object[]> sent = box.getSentToClient();
        // Compares by identity, so the queued value must be the very icon object that was set.
        assertTrue(sent.stream().anyMatch(s -> "disabledSelectedIcon".equals(s[0]) && s[1] == icon));
        assertTrue(sent.stream().anyMatch(s -> "rolloverEnabled".equals(s[0]) && Boolean.TRUE.equals(s[1])));
    }

    @Test
    void anIconOfTheFieldsAppearanceIsDrawnAtTheSizeAskedForIt() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A6);
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDCheckBox box = new PDCheckBox(form);
            box.setPartialName("agree");
            PDAnnotationWidget widget = box.getWidgets().get(0);
            // A 15 by 15 widget, the same size as the BBox of the on appearance below.
            widget.setRectangle(new PDRectangle(20, 300, 15, 15));
            page.getAnnotations().add(widget);
            // a 15 x 15 blue square for the on state
            COSStream on = new COSStream();
            try (OutputStream os = on.createOutputStream()) {
                os.write("0 0 1 rg 0 0 15 15 re f".getBytes("US-ASCII"));
            }
            on.setItem(COSName.BBOX, new PDRectangle(15, 15).getCOSArray());
            COSDictionary normal = new COSDictionary();
            normal.setItem(COSName.getPDFName("Yes"), on);
            COSDictionary appearance = new COSDictionary();
            appearance.setItem(COSName.N, normal);
            widget.getCOSObject().setItem(COSName.AP, appearance);
            form.getFields().add(box);
            doc.save(pdf);
        }
        PdfDecoder decoder = new PdfDecoder();
        decoder.openPdfArray(pdf.toByteArray());
        // Reads the annotations of page 1 through the decoder's IO object. The checkbox widget is
        // the only one, at index 0.
        FormObject field = decoder.getIO().getAnnotations(1).get(0);
        // Follows AP and then N to the normal appearance dictionary, which holds the Yes stream.
        PdfObject normal = field.getDictionary(PdfDictionary.getIntKey("AP")).getDictionary(PdfDictionary.N);

        ULCJpedalCheckBox box = new ULCJpedalCheckBox(field);
        // Starts with no image bytes. storeSelAndUnSel then gives it the Yes stream as the
        // selected appearance and null for the unselected one.
        FixULCIcon icon = new FixULCIcon(new byte[0]);
        icon.storeSelAndUnSel(normal.getDictionary(PdfDictionary.getIntKey("Yes")), null, field.getParameterConstant(PdfDictionary.Subtype), 0, decoder.getIO(), 0);
        box.setRolloverSelectedIcon(icon);
        // Asks for 30 by 30, twice the 15 unit BBox. The 15 unit square must be scaled up, not
        // drawn at its own size in one corner.
        icon.setWH(30, 30);

        // Takes the last reDefineImages message, the one sent after setWH. Its second element is
        // an array whose first entry holds encoded image bytes.
        Object[] images = (Object[]) icon.getSentToClient().stream().filter(s -> "reDefineImages".equals(s[0])).reduce((a, b) -> b).get()[1];
        BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) images[0]));
        assertEquals(30, image.getWidth());
        // the square fills the whole icon, its top right corner too
        assertEquals(0xff0000ff, image.getRGB(2, 27));
        assertEquals(0xff0000ff, image.getRGB(27, 2));
        // Closes the document opened from the byte array.
        decoder.closePdfFile();
    }
}
