/*
 * Lets callers supply their own form factory on top of the HTML5 converter. Once
 * setFormFactoryCreator stores a creator, createFormFactory returns that creator's factory;
 * otherwise it defers to the superclass. Both constructors pass their arguments straight to the
 * parent, for byte-array or file input.
 */
package org.jpedal.examples.html;

import java.io.File;

import org.jpedal.objects.acroforms.creation.FormFactory;
import org.jpedal.render.output.OutputModeOptions;
import org.jpedal.render.output.html.HTMLConversionOptions;

public class PDFtoHTML5ConverterAbacus extends PDFtoHTML5Converter {

    /**
     * Stays null until setFormFactoryCreator is called. Passing null later restores the superclass
     * behaviour.
     */
    private FormFactoryCreator formFactoryCreator;

    public PDFtoHTML5ConverterAbacus(final byte[] pdfFileAsBytes, final File outputDirectory, final HTMLConversionOptions htmlConversionOptions, final OutputModeOptions outputModeOptions) {
        super(pdfFileAsBytes, outputDirectory, htmlConversionOptions, outputModeOptions);
    }

    public PDFtoHTML5ConverterAbacus(final File pdfFile, final File outputDirectory, final HTMLConversionOptions htmlConversionOptions, final OutputModeOptions outputModeOptions) {
        super(pdfFile, outputDirectory, htmlConversionOptions, outputModeOptions);
    }

    /**
     * Create the form factory, using the custom creator if one is set
     */
    @Override
    protected FormFactory createFormFactory() {
        // A set creator is used for every factory, whatever the output mode.
        if (formFactoryCreator != null) {
            return formFactoryCreator.createFormFactory();
        }
        return super.createFormFactory();
    }

    public void setFormFactoryCreator(final FormFactoryCreator formFactoryCreator) {
        this.formFactoryCreator = formFactoryCreator;
    }
}
