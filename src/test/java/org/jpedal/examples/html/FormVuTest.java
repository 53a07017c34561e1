package org.jpedal.examples.html;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormVuTest {

    @Test
    void writesTheFormPagesIntoOneFormHtmlWithItsScriptsAndStyles(@TempDir Path dir) throws Exception {
        Path pdf = dir.resolve("order.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                doc.addPage(new PDPage(PDRectangle.A6));
            }
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDTextField field = new PDTextField(form);
            field.setPartialName("name");
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(20, 200, 150, 20));
            widget.setPage(doc.getPage(0));
            doc.getPage(0).getAnnotations().add(widget);
            form.getFields().add(field);
            doc.save(pdf.toFile());
        }

        FormVu.main(new String[]{pdf.toString(), dir.resolve("out").toString()});

        Path out = dir.resolve("out/order");
        String html = new String(Files.readAllBytes(out.resolve("form.html")), StandardCharsets.UTF_8);
        assertTrue(html.contains("<div id=\"page1\"") && html.contains("<div id=\"page2\""), html);
        assertTrue(html.contains("<div id='FDFXFA_PDFName'>order.pdf</div>"), html);
        assertTrue(html.contains("<div id='FDFXFA_PDFDump' style='display:none;'>\nJVBERi"), html);
        assertTrue(html.trim().endsWith("</html>"), html);
        String config = new String(Files.readAllBytes(out.resolve("config.js")), StandardCharsets.UTF_8);
        assertTrue(config.contains("\"pagecount\":2"), config);
        assertTrue(Files.exists(out.resolve("assets/formviewer.js")));
        assertTrue(Files.exists(out.resolve("js/formvuacroform.js")));
    }
}
