/*
 * Checks that PdfTemplateManager gives a template that draws the same as one it already holds that
 * template's name, while a change in colour or size gets a new one.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.shapes.PdfRectangle;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.geometry.PdfBounds;

class PdfTemplateManagerTest {

    /**
     * Only the width and the red channel vary, so each test case can change exactly one of them.
     */
    private static DrawingTemplate box(double width, double red) {
        DrawingTemplate template = new DrawingTemplate(new PdfBounds(0, 0, width, 20));
        template.getDrawingList().add(new PdfRectangle(new PdfBounds(0, 0, width, 20), PdfColorFactory.fromRgb(red, 0, 0)));
        return template;
    }

    @Test
    void aTemplateThatDrawsTheSameAsOneHeldIsNotAddedAgain() {
        PdfTemplateManager templates = new PdfTemplateManager();
        String first = templates.add(box(40, 1));
        // A new but equal template, with the same bounds and the same red rectangle, gets the
        // first name back. Changing only the colour or only the width gives a different name.
        assertEquals(first, templates.add(box(40, 1)));
        assertNotEquals(first, templates.add(box(40, 0.5)));
        assertNotEquals(first, templates.add(box(50, 1)));
    }
}
