/*
 * Converts a PDF, given as a byte array or a file, into SVG by supplying two SVG-specific pieces
 * to the shared conversion run in BaseConverter. Those pieces are a JsonFormFactory for form and
 * annotation handling and an SVGDisplay as the renderer for the chosen page range. The other
 * public methods pass straight through to the base class, which handles passwords, custom IO,
 * error tracking, temp-file encryption and the conversion itself.
 */
package org.jpedal.examples.svg;

import java.io.File;

import org.jpedal.examples.BaseConverter;
import org.jpedal.exception.PdfException;
import org.jpedal.external.ErrorTracker;
import org.jpedal.objects.acroforms.creation.FormFactory;
import org.jpedal.render.output.JsonFormFactory;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputModeOptions;
import org.jpedal.render.output.io.CustomIO;
import org.jpedal.render.output.svg.SVGConversionOptions;
import org.jpedal.render.output.svg.SVGDisplay;

/**
 * Example code showing how to use JPedal to convert a PDF to SVG.
 */
public class PDFtoSVGConverter extends BaseConverter {

    public PDFtoSVGConverter(byte[] pdfFileAsBytes, File outRoot, SVGConversionOptions options, OutputModeOptions outputModeOptions){
        super(pdfFileAsBytes, outRoot, options, outputModeOptions);
    }

    public PDFtoSVGConverter(File pdfFile, File outRoot, SVGConversionOptions options, OutputModeOptions outputModeOptions){
        super(pdfFile, outRoot, options, outputModeOptions);
    }

    @Override
    protected FormFactory createFormFactory() {
        return new JsonFormFactory();
    }

    @Override
    protected OutputDisplay createDisplay(String currentFile, int startPage, int endPage) {
        // The cast of options to SVGConversionOptions holds because both constructors accept only
        // that type. Page data and the object store are read from the decoder at the moment the
        // display is created.
        return new SVGDisplay(currentFile, startPage, endPage, pdfDecoder.getPdfPageData(),
                (SVGConversionOptions) options, outputModeOptions, pdfDecoder.getObjectStore());
    }

    @Override
    public void convert() throws PdfException {
        super.convert();
    }

    @Override
    public void setCustomErrorTracker(ErrorTracker errorTracker) {
        super.setCustomErrorTracker(errorTracker);
    }

    @Override
    public void setCustomIO(CustomIO customIO) {
        super.setCustomIO(customIO);
    }

    @Override
    public void setPassword(String password) {
        super.setPassword(password);
    }

    @Override
    public void setEncryptTempFiles() {
        super.setEncryptTempFiles();
    }
}
