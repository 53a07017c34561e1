/*
 * Converts a PDF to HTML5 by specializing BaseConverter: it picks the form factory and HTMLDisplay
 * used while pages are written. XFA forms are sent to a separate JavaScript output instead of page
 * extraction. convert and extractPages add option checks that throw PdfException before their own
 * work begins.
 */
package org.jpedal.examples.html;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jpedal.examples.BaseConverter;
import org.jpedal.exception.PdfException;
import org.jpedal.external.ErrorTracker;
import org.jpedal.external.ExternalHandlers;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.objects.acroforms.creation.FormFactory;
import org.jpedal.render.output.IDRViewerOptions;
import org.jpedal.render.output.JsonFormFactory;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputModeOptions;
import org.jpedal.render.output.html.HTMLConversionOptions;
import org.jpedal.render.output.html.HTMLDisplay;
import org.jpedal.render.output.io.CustomIO;
import org.jpedal.utils.LogWriter;

public class PDFtoHTML5Converter extends BaseConverter {

    public PDFtoHTML5Converter(byte[] pdfFileAsBytes, File outputDirectory, HTMLConversionOptions htmlConversionOptions, OutputModeOptions outputModeOptions) {
        super(pdfFileAsBytes, outputDirectory, htmlConversionOptions, outputModeOptions);
    }

    public PDFtoHTML5Converter(File pdfFile, File outputDirectory, HTMLConversionOptions htmlConversionOptions, OutputModeOptions outputModeOptions) {
        super(pdfFile, outputDirectory, htmlConversionOptions, outputModeOptions);
    }

    @Override
    protected FormFactory createFormFactory() {
        // The HTML form factory is loaded by reflection only outside the Epos build and when the
        // mode options class has the simple name FormViewerOptions. If loading fails, the error is
        // logged and the JSON form factory is returned, as in every other case.
        if (!OutputDisplay.isEposBuild && "FormViewerOptions".equals(outputModeOptions.getClass().getSimpleName())) {
            try {
                return (FormFactory) Class.forName("org.jpedal.examples.html.HTMLFormFactory").getDeclaredConstructor().newInstance();
            } catch (Exception ex) {
                LogWriter.writeLog("[PDF] Unable to instance HTMLFormFactory " + ex);
            }
        }
        return new JsonFormFactory();
    }

    @Override
    protected HTMLDisplay createDisplay(final String rootDir, final int page, final int end) {
        // options must be an HTMLConversionOptions here, or the cast throws ClassCastException.
        return new HTMLDisplay(rootDir, page, end, pdfDecoder.getPdfPageData(), (HTMLConversionOptions) options, outputModeOptions, pdfDecoder.getObjectStore());
    }

    @Override
    protected void extractPages() throws PdfException {
        // Form-viewer output needs a PDF that contains a form; any other file is rejected before
        // anything is written.
        if ("FormViewerOptions".equals(outputModeOptions.getClass().getSimpleName()) && !pdfDecoder.isForm()) {
            throw new PdfException("File is not a form. To understand which files are supported by FormVu, see https://support.example/formvu/faqs/which-pdf-files-does-formvu-support");
        }
        final AcroRenderer formRenderer = pdfDecoder.getFormRenderer();
        // XFA forms are written as a whole by the form renderer into outputDir/<safe PDF name> and
        // skip page-by-page extraction. This path needs a non-null output directory.
        if ( !OutputDisplay.isEposBuild && outputDir != null && formRenderer.isXFA()  && formRenderer.useXFA()){
            // Settings passed on: applyBranding only when it is non-empty, inlineJavaScriptAndCSS
            // when that option is on (default off), and outputMenu when the menu option is on
            // (default on).
            final Map<String,String> settings = new HashMap<>();
            if (!options.getApplyBranding().isEmpty()) {
                settings.put("applyBranding", options.getApplyBranding());
            }
            if (outputModeOptions.getBooleanValue("SETTING_INLINE_JAVASCRIPT_AND_CSS", false)) {
                settings.put("inlineJavaScriptAndCSS", "true");
            }
            if(outputModeOptions.getBooleanValue("SETTING_ENABLE_MENU", true)) {
                settings.put("outputMenu", "true");
            }
            final String safePdfName = getSafePdfName();
            formRenderer.outputJavascriptXFA(outputDir.getPath() + File.separator + safePdfName, safePdfName, settings);
        } else {
            super.extractPages();
        }
    }

    @Override
    public void convert() throws PdfException {
        // IDRViewer options are refused, outside the Epos build, when FormVu is present without
        // IDRViewer. The check runs before super.convert, so no conversion starts.
        if (ExternalHandlers.isFormvuPresent() && outputModeOptions instanceof IDRViewerOptions &&
                !OutputDisplay.isEposBuild && !ExternalHandlers.isIDRViewerPresent()) {
            throw new PdfException("IDRViewerOptions is not available in FormVu, please use FormViewerOptions instead.");
        }
        super.convert();
    }

    @Override
    public void setCustomErrorTracker(final ErrorTracker customErrorTracker) {
        super.setCustomErrorTracker(customErrorTracker);
    }

    @Override
    public void setCustomIO(final CustomIO customIO) {
        super.setCustomIO(customIO);
    }

    @Override
    public void setPassword(final String password) {
        super.setPassword(password);
    }

    @Override
    public void setEncryptTempFiles() {
        super.setEncryptTempFiles();
    }
}
