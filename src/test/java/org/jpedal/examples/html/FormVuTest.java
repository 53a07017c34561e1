/*
 * Builds small PDFs with PDFBox and converts them through FormVu.main, or through
 * PDFtoHTML5Converter with FormViewerOptions. The output is checked in the folder named after the
 * PDF: form.html, config.js, and the script, style and image files. The cases are an AcroForm text
 * field, an XFA form, radio buttons nested under a parent field, on and off states of checkboxes
 * and radio buttons, a launch link, a page turned 180 degrees, and a note with a popup. The
 * helpers at the end write the widgets' appearance streams and pick one input element out of the
 * HTML.
 */
package org.jpedal.examples.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.jpedal.render.output.FormViewerOptions;
import org.jpedal.render.output.html.HTMLConversionOptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormVuTest {

    @Test
    void writesTheFormPagesAndFieldsIntoOneFormHtmlWithItsScriptsAndStyles(@TempDir Path dir) throws Exception {
        Path pdf = dir.resolve("order.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                doc.addPage(new PDPage(PDRectangle.A6));
            }
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            // Helv in the form's default resources lets the default appearance string below name a
            // font that exists.
            PDResources resources = new PDResources();
            resources.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 10 Tf 0 g");
            PDTextField field = new PDTextField(form);
            field.setPartialName("name");
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(20, 200, 150, 20));
            widget.setPage(doc.getPage(0));
            doc.getPage(0).getAnnotations().add(widget);
            form.getFields().add(field);
            // The value is set after the field is in the form, so PDFBox can build its appearance
            // from the default resources.
            field.setValue("Ann");
            doc.save(pdf.toFile());
        }

        // The arguments are the PDF and an output folder. Output lands in out/order, named after
        // the PDF without its extension.
        FormVu.main(new String[]{pdf.toString(), dir.resolve("out").toString()});

        Path out = dir.resolve("out/order");
        String html = new String(Files.readAllBytes(out.resolve("form.html")), StandardCharsets.UTF_8);
        // One div per page, with ids numbered from 1.
        assertTrue(html.contains("<div id=\"page1\"") && html.contains("<div id=\"page2\""), html);
        assertTrue(html.contains("<div id='FDFXFA_PDFName'>order.pdf</div>"), html);
        // the text field, 20 in and 200 down from the top of the 420 high page, with its value
        assertTrue(html.contains("<input id=\"form1_1\" type=\"text\" value=\"Ann\""), html);
        // The top follows from the widget rectangle: 420 high page less its upper edge, 200 plus
        // 20, gives 200.
        assertTrue(html.contains("left: 20px;\ttop: 200px;\twidth: 150px;\theight: 20px;"), html);
        // The hidden PDFDump div holds Base64 text that starts on the line after the opening tag.
        assertTrue(html.contains("<div id='FDFXFA_PDFDump' style='display:none;'>\nJVBERi"), html);
        assertTrue(html.trim().endsWith("</html>"), html);
        String config = new String(Files.readAllBytes(out.resolve("config.js")), StandardCharsets.UTF_8);
        // config.js reports both pages, although only the first holds a field.
        assertTrue(config.contains("\"pagecount\":2"), config);
        assertTrue(Files.exists(out.resolve("assets/formviewer.js")));
        assertTrue(Files.exists(out.resolve("js/formvuacroform.js")));
    }

    @Test
    void writesAnXfaFormAsItsTemplateAndDataForTheFormScript(@TempDir Path dir) throws Exception {
        String template = "<template xmlns=\"http://www.xfa.org/schema/xfa-template/3.3/\"><subform name=\"form1\">"
                + "<subform name=\"page1\" x=\"0pt\" y=\"0pt\" w=\"200pt\" h=\"100pt\">"
                + "<field name=\"city\" x=\"10pt\" y=\"20pt\" w=\"80pt\" h=\"15pt\"><ui><textEdit/></ui></field></subform></subform></template>";
        String datasets = "<xfa:datasets xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\"><xfa:data>"
                + "<form1><page1><city>Leeds</city></page1></form1></xfa:data></xfa:datasets>";
        Path pdf = dir.resolve("visit.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDTextField field = new PDTextField(form);
            field.setPartialName("city");
            // The AcroForm widget sits where the template puts the field. On the 100 high page its
            // upper edge at 65 plus 15 is 20 down from the top, the template's y of 20pt.
            field.getWidgets().get(0).setRectangle(new PDRectangle(10, 65, 80, 15));
            field.getWidgets().get(0).setPage(page);
            page.getAnnotations().add(field.getWidgets().get(0));
            form.getFields().add(field);
            // The XFA entry is an array of packet names, each followed by its stream, here a
            // template and a datasets packet.
            COSArray xfa = new COSArray();
            xfa.add(new COSString("template"));
            xfa.add(stream(template));
            xfa.add(new COSString("datasets"));
            xfa.add(stream(datasets));
            form.getCOSObject().setItem(COSName.XFA, xfa);
            doc.save(pdf.toFile());
        }

        FormVu.main(new String[]{pdf.toString(), dir.resolve("out").toString()});

        Path out = dir.resolve("out/visit");
        String html = new String(Files.readAllBytes(out.resolve("form.html")), StandardCharsets.UTF_8);
        // For an XFA form the page is built in the browser by parseDocument rather than written
        // out as fields.
        assertTrue(html.contains("<body onload=\"app.parseDocument()\">"), html);
        // The datasets packet is written as the Base64 of its exact UTF-8 bytes.
        assertTrue(html.contains("<div id=\"dataDump\">" + Base64.getEncoder().encodeToString(datasets.getBytes(StandardCharsets.UTF_8)) + "</div>"), html);
        // 23 is the length of the opening templateDump tag. The dump runs to the first closing div
        // after it.
        String templateDump = html.substring(html.indexOf("<div id=\"templateDump\">") + 23, html.indexOf("</div>", html.indexOf("templateDump")));
        String writtenTemplate = new String(Base64.getDecoder().decode(templateDump), StandardCharsets.UTF_8);
        // Only the field name and its UI element are checked, so the written template may differ
        // from the input in other ways.
        assertTrue(writtenTemplate.contains("name=\"city\"") && writtenTemplate.contains("<textEdit/>"), writtenTemplate);
        assertTrue(Files.exists(out.resolve("js/FDFXFAMIN.js")));
        assertTrue(Files.exists(out.resolve("js/FDFXFASTYLE.css")));
    }

    @Test
    void radioButtonsThatAreKidsOfOneFieldShareTheFieldsNameSoTheyGroup(@TempDir Path dir) throws Exception {
        Path pdf = dir.resolve("size.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A6);
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            // A non-terminal parent named order holds the radio field size. The widgets are kids
            // of size, so each widget's full name is order.size.
            PDNonTerminalField order = new PDNonTerminalField(form);
            order.setPartialName("order");
            PDRadioButton radio = new PDRadioButton(form);
            radio.setPartialName("size");
            // The PARENT link is set by hand on each child, alongside the parent's own list of
            // kids.
            radio.getCOSObject().setItem(COSName.PARENT, order);
            order.setChildren(java.util.Collections.singletonList(radio));
            List<PDAnnotationWidget> widgets = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                PDAnnotationWidget widget = new PDAnnotationWidget();
                // The two widgets are 40 apart at x 20 and 60, both 300 up.
                widget.setRectangle(new PDRectangle(20 + 40 * i, 300, 15, 15));
                widget.getCOSObject().setItem(COSName.PARENT, radio);
                widgets.add(widget);
                page.getAnnotations().add(widget);
            }
            radio.setWidgets(widgets);
            form.getFields().add(order);
            doc.save(pdf.toFile());
        }

        FormVu.main(new String[]{pdf.toString(), dir.resolve("out").toString()});

        String html = new String(Files.readAllBytes(dir.resolve("out/size/form.html")), StandardCharsets.UTF_8);
        assertTrue(html.contains("id=\"form1_1\" type=\"radio\"") && html.contains("id=\"form2_1\" type=\"radio\""), html);
        // Splitting with limit -1 keeps trailing empty pieces, so the count of pieces less one is
        // the number of times the text occurs, even at the very end. Both widgets must carry the
        // full name order.size.
        assertEquals(2, html.split("data-field-name=\"order.size\" name=\"order.size\"", -1).length - 1, html);
    }

    @Test
    void theCheckBoxThatIsOnAndOnlyTheChosenRadioButtonAreCheckedWithTheirOnAndOffImages(@TempDir Path dir) throws Exception {
        Path pdf = dir.resolve("choice.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A6);
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDCheckBox box = new PDCheckBox(form);
            box.setPartialName("agree");
            // V is Yes and the widget below is shown in its Yes state, so the box is on.
            box.getCOSObject().setName(COSName.V, "Yes");
            onOff(box.getWidgets().get(0), page, 20, "Yes", "Yes");
            PDRadioButton radio = new PDRadioButton(form);
            radio.setPartialName("size");
            radio.getCOSObject().setName(COSName.V, "M");
            List<PDAnnotationWidget> widgets = new ArrayList<>();
            for (String state : new String[]{"S", "M"}) {
                PDAnnotationWidget widget = new PDAnnotationWidget();
                widget.getCOSObject().setItem(COSName.PARENT, radio);
                // widgets.size() is 0 and then 1, so the S widget sits at x 60 and the M widget at
                // x 100. Only M is shown on, matching the field's V of M.
                onOff(widget, page, 60 + 40 * widgets.size(), state, "M");
                widgets.add(widget);
            }
            radio.setWidgets(widgets);
            form.getFields().add(box);
            form.getFields().add(radio);
            doc.save(pdf.toFile());
        }

        FormVu.main(new String[]{pdf.toString(), dir.resolve("out").toString()});

        Path out = dir.resolve("out/choice");
        String html = new String(Files.readAllBytes(out.resolve("form.html")), StandardCharsets.UTF_8);
        assertTrue(input(html, "checkbox", "Yes").contains("checked=\"checked\""), html);
        assertFalse(input(html, "radio", "S").contains("checked"), html);
        // the radio buttons (kids of the field, which holds their FT) toggle their on and off images too
        assertTrue(input(html, "radio", "S").contains("images=\"110000\""), html);
        assertTrue(input(html, "radio", "M").contains("checked=\"checked\""), html);
        // the on and the off appearance of each of the three widgets, as images
        List<String> images = new ArrayList<>();
        try (Stream<Path> files = Files.list(out.resolve("1/form"))) {
            // The greedy pattern removes everything up to the last " R", leaving only the end of
            // each file name.
            files.forEach(file -> images.add(file.getFileName().toString().replaceAll(".* R", "")));
        }
        // Three widgets with one on and one off image each give three Off.png and three On.png
        // files. The on files are named On whatever the state is called: Yes, S or M.
        assertEquals(Arrays.asList("Off.png", "Off.png", "Off.png", "On.png", "On.png", "On.png"), images.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void aLaunchLinkWhoseFileHasNoFileStringStillLetsTheFormBeWritten(@TempDir Path dir) throws Exception {
        Path pdf = dir.resolve("launch.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = formPage(doc);
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(20, 100, 60, 20));
            // The file specification has only a UF entry and no F string.
            COSDictionary file = new COSDictionary();
            file.setString(COSName.UF, "other.pdf");
            COSDictionary launch = new COSDictionary();
            launch.setName(COSName.S, "Launch");
            launch.setItem(COSName.F, file);
            link.getCOSObject().setItem(COSName.A, launch);
            page.getAnnotations().add(link);
            doc.save(pdf.toFile());
        }

        Map<String, String> options = new HashMap<>();
        // Asks for linked PDFs to be converted to the output type, which makes the converter read
        // the link's file.
        options.put("org.jpedal.pdf2html.convertPDFExternalFileToOutputType", "true");
        // Here the output folder is the temp folder itself, so form.html is written to
        // launch/form.html with no out folder.
        new PDFtoHTML5Converter(pdf.toFile(), dir.toFile(), new HTMLConversionOptions(options), new FormViewerOptions()).convert();

        String html = new String(Files.readAllBytes(dir.resolve("launch/form.html")), StandardCharsets.UTF_8);
        assertTrue(html.contains("title=\"External file "), html);
    }

    @Test
    void onAPageTurnedHalfWayRoundAFieldImageIsTurnedNotDrawnOverItself(@TempDir Path dir) throws Exception {
        Path pdf = dir.resolve("turned.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A6);
            // The page is turned 180 degrees, so an image that is not turned with it would show
            // its left side on the left.
            page.setRotation(180);
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDCheckBox box = new PDCheckBox(form);
            box.setPartialName("agree");
            PDAnnotationWidget widget = box.getWidgets().get(0);
            // The box is shown in its Off state, the appearance replaced just below.
            onOff(widget, page, 20, "Yes", "Off");
            // the Off image is green in its left third only
            ((COSDictionary) widget.getAppearance().getNormalAppearance().getCOSObject()).setItem(COSName.Off, appearance("0 1 0 rg 0 0 5 15 re f"));
            form.getFields().add(box);
            doc.save(pdf.toFile());
        }

        FormVu.main(new String[]{pdf.toString(), dir.resolve("out").toString()});

        Path off;
        try (Stream<Path> files = Files.list(dir.resolve("out/turned/1/form"))) {
            // The first file in the page's form folder whose name ends in Off.png, the only one
            // that does.
            off = files.filter(file -> file.toString().endsWith("Off.png")).findFirst().get();
        }
        BufferedImage image = ImageIO.read(off.toFile());
        // The top byte of the ARGB value is alpha. The left third, green in the stream, is fully
        // transparent in the image, so the image was turned.
        assertEquals(0, image.getRGB(1, 7) >>> 24);
        // After the half turn the green strip from x 0 to 5 lands at 10 to 15, so pixel 13 is
        // opaque green.
        assertEquals(0xff00ff00, image.getRGB(13, 7));
    }

    @Test
    void aNotesPopupIsPlacedFromTheLeftEdgeOfTheNote(@TempDir Path dir) throws Exception {
        Path pdf = dir.resolve("note.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = formPage(doc);
            PDAnnotationText note = new PDAnnotationText();
            // The note spans x 150 to 170 and y 250 to 270; the popup's own rectangle starts at x
            // 180.
            note.setRectangle(new PDRectangle(150, 250, 20, 20));
            note.setContents("See here");
            PDAnnotationPopup popup = new PDAnnotationPopup();
            popup.setRectangle(new PDRectangle(180, 150, 100, 60));
            popup.setParent(note);
            note.setPopup(popup);
            page.getAnnotations().add(note);
            page.getAnnotations().add(popup);
            doc.save(pdf.toFile());
        }

        FormVu.main(new String[]{pdf.toString(), dir.resolve("out").toString()});

        String html = new String(Files.readAllBytes(dir.resolve("out/note/form.html")), StandardCharsets.UTF_8);
        // Both numbers come from the note. Its left x of 150 is used, not the popup's 180. The top
        // of 170 matches the 420 high page less the note's lower edge at 250.
        assertTrue(html.contains("{top: 170px;left: 150.0px;}"), html);
    }

    /** the HTML input of the type with the value */
    private static String input(String html, String type, String value) {
        // Takes the first match only. If no input has that type and value, start is -1 and
        // substring throws, so the test fails there.
        int start = html.indexOf("type=\"" + type + "\" value=\"" + value + "\"");
        return html.substring(start, html.indexOf("/>", start));
    }

    /** gives the widget a 15 high appearance for its on state and for Off, showing the state given */
    private static void onOff(PDAnnotationWidget widget, PDPage page, float x, String onState, String state) throws Exception {
        // A 15 by 15 widget at the given x, 300 up, the size of the appearance streams' BBox.
        widget.setRectangle(new PDRectangle(x, 300, 15, 15));
        page.getAnnotations().add(widget);
        COSDictionary normal = new COSDictionary();
        // The on state is a blue square and Off a yellow one, each filling the whole 15 unit box.
        normal.setItem(COSName.getPDFName(onState), appearance("0 0 1 rg 0 0 15 15 re f"));
        normal.setItem(COSName.Off, appearance("1 1 0 rg 0 0 15 15 re f"));
        COSDictionary appearances = new COSDictionary();
        appearances.setItem(COSName.N, normal);
        widget.getCOSObject().setItem(COSName.AP, appearances);
        // AS picks the appearance shown: the on state name when it equals the wanted state,
        // otherwise Off.
        widget.getCOSObject().setName(COSName.AS, onState.equals(state) ? onState : "Off");
    }

    /** an A6 page of a document whose form has one text field */
    private static PDPage formPage(PDDocument doc) {
        PDPage page = new PDPage(PDRectangle.A6);
        doc.addPage(page);
        PDAcroForm form = new PDAcroForm(doc);
        doc.getDocumentCatalog().setAcroForm(form);
        // The field has no widget; it only gives the document an AcroForm, so the form converter
        // handles the page.
        PDTextField field = new PDTextField(form);
        field.setPartialName("name");
        form.getFields().add(field);
        return page;
    }

    private static COSStream appearance(String content) throws Exception {
        COSStream stream = stream(content);
        // The BBox of 15 by 15 matches the widgets the appearance is used on.
        stream.setItem(COSName.BBOX, new PDRectangle(15, 15).getCOSArray());
        return stream;
    }

    private static COSStream stream(String text) throws Exception {
        COSStream stream = new COSStream();
        // The text is written as UTF-8 with no filter on the stream.
        try (OutputStream os = stream.createOutputStream()) {
            os.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return stream;
    }
}
