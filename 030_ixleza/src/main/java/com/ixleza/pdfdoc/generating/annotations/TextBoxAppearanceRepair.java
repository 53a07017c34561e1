/*
 * Repairs a text box problem by giving the annotation that raised it a default text appearance at
 * size 10.0 with this class's fixed font name.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

class TextBoxAppearanceRepair extends ReparationMechanism<TextBoxAnnotation, PageRepairContext>
{
    private static final String fontName = "";
    final TextBoxAnnotation textBox;

    TextBoxAppearanceRepair(TextBoxAnnotation annotation)
    {
        textBox = annotation;
    }

    @Override
    public void task(Problem<TextBoxAnnotation, PageRepairContext> problem, PageRepairContext context)
    {
        // This writes to the problem's source annotation, not to the textBox field.
        problem.getSource().setDefaultTextAppearance(new PdfTextAppearance(fontName, 10.0));

    }
}
