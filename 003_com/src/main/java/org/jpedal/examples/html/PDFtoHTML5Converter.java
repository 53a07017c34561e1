package org.jpedal.examples.html;

import java.io.File;
import java.util.Map;

import javax.print.attribute.standard.PageRanges;

import org.jpedal.PdfDecoderInt;
import org.jpedal.PdfDecoderServer;
import org.jpedal.exception.PdfException;
import org.jpedal.external.ErrorTracker;
import org.jpedal.external.ExternalHandlers;
import org.jpedal.fonts.FontMappings;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.objects.acroforms.creation.FormFactory;
import org.jpedal.render.output.FormViewerOptions;
import org.jpedal.render.output.IDRViewerOptions;
import org.jpedal.render.output.JsonFormFactory;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputModeOptions;
import org.jpedal.render.output.html.HTMLConversionOptions;
import org.jpedal.render.output.html.HTMLDisplay;
import org.jpedal.render.output.io.CustomIO;
import org.jpedal.render.output.io.DefaultIO;

/**
 * Converts one PDF, given as a File or a byte array, into HTML5. Each page gets its own
 * HTMLDisplay.
 */
public class PDFtoHTML5Converter {

    /**
     * When the testRedecodes system property is "true", the first flag passed to setIsRedecode is
     * false even on a redecode pass.
     */
    private final static boolean isRedecodeTest = String.valueOf(true).equalsIgnoreCase(System.getProperty("testRedecodes"));
    private File pdfFile;
    private byte[] pdfFileAsBytes;
    private File outputDir;
    private final HTMLConversionOptions options;
    private final OutputModeOptions outputModeOptions;
    private String password;
    /**
     * Read once per instance. setEncryptTempFiles can only turn it on.
     */
    private boolean encryptTempFiles = String.valueOf(true).equalsIgnoreCase(System.getProperty("org.jpedal.pdf2html.encryptTempFiles"));
    private ErrorTracker customErrorTracker;
    private CustomIO customIO;

    private static final String separator = System.getProperty("file.separator");

    private PdfDecoderInt pdfDecoder;
    private FormFactory htmlFormFactory;

    /**
     * Create a PDFtoHTML5Converter that uses HTMLConversionOptions and OutputModeOptions to override the default options, and will read in files as
     * an array of bytes rather than a file handle, this allows converting from any source
     *
     * @param pdfFileAsBytes        the file as an array of bytes
     * @param outputDirectory       the directory to write the conversion output
     * @param htmlConversionOptions the object containing options for the conversion
     * @param outputModeOptions     the object to set output modes
     */
    public PDFtoHTML5Converter(final byte[] pdfFileAsBytes, final File outputDirectory, final HTMLConversionOptions htmlConversionOptions, final OutputModeOptions outputModeOptions) {
        this.pdfFileAsBytes = pdfFileAsBytes;
        this.outputDir = outputDirectory;
        this.options = htmlConversionOptions;
        this.outputModeOptions = outputModeOptions;
    }

    /**
     * Create a PDFtoHTML5Converter that uses HTMLConversionOptions and OutputModeOptions to override the default options
     *
     * @param pdfFile               the pdf file to convert
     * @param outputDirectory       the directory to write the conversion output
     * @param htmlConversionOptions the object containing options for the conversion
     * @param outputModeOptions     the object to set output modes
     */
    public PDFtoHTML5Converter(final File pdfFile, final File outputDirectory, final HTMLConversionOptions htmlConversionOptions, final OutputModeOptions outputModeOptions) {
        this.pdfFile = pdfFile;
        this.outputDir = outputDirectory;
        this.options = htmlConversionOptions;
        this.outputModeOptions = outputModeOptions;
    }

    /**
     * Create the form factory used for the conversion
     */
    FormFactory createFormFactory(final boolean isFormViewerOptions) {
        // Uses HTMLFormFactory for an EPOS build or for FormViewerOptions, otherwise
        // JsonFormFactory. Subclasses may override this to supply another factory.
        return OutputDisplay.isEposBuild || isFormViewerOptions ? new HTMLFormFactory() : new JsonFormFactory();
    }

    /**
     * Convert the pdf file to HTML5
     *
     * @throws PdfException
     */
    public void convert() throws PdfException {

        // Both option checks run before any decoder is created, so a mismatch fails without
        // opening the document.
        final boolean isFormViewerOptions = outputModeOptions instanceof FormViewerOptions;

        if (!ExternalHandlers.isXFAPresent() && isFormViewerOptions) {

            throw new RuntimeException("FormVu is required to use FormViewerOptions. See https://www.vendor.example/formvu");
        }

        if (ExternalHandlers.isFormvuPresent() && outputModeOptions instanceof IDRViewerOptions && !ExternalHandlers.isIDRViewerPresent()) {

            throw new RuntimeException("IDRViewerOptions is not available in FormVu, please use FormViewerOptions instead.");
        }
        try {

            // A new decoder is created on each call. The form factory and error tracker are
            // registered before the file is opened.
            pdfDecoder = new PdfDecoderServer(true);

            // setup pdfDecoder to use in code
            if (encryptTempFiles) {
                pdfDecoder.setEncryptTempFiles();
            }
            FontMappings.setFontReplacements();

            //create factory and pass back to pdfDecoder
            htmlFormFactory = createFormFactory(isFormViewerOptions);

            //if we're passing in form data pass it to the factory
            final Map<String, Object> inputValues = this.outputModeOptions.getFormsValues();
            if (inputValues != null) {
                htmlFormFactory.setFormValues(inputValues);
            }

            pdfDecoder.addExternalHandler(htmlFormFactory, 3);

            // add external tracker as well if present
            if (customErrorTracker != null) {
                pdfDecoder.addExternalHandler(customErrorTracker, 31);
            }

            // setup the file or byte data
            if (password == null) {
                // A password from setPassword takes priority. Once it is filled from the options,
                // it is kept for later calls.
                password = this.options.getPassword();
            }

            // Byte data takes precedence over pdfFile. Each constructor sets only one of them.
            if (pdfFileAsBytes != null) {
                if (password != null) {
                    pdfDecoder.openPdfArray(pdfFileAsBytes, password);
                } else {
                    pdfDecoder.openPdfArray(pdfFileAsBytes);
                }
            } else if (password != null) {
                pdfDecoder.openPdfFile(pdfFile.getAbsolutePath(), password);
            } else {
                pdfDecoder.openPdfFile(pdfFile.getAbsolutePath());
            }

        } catch (final PdfException e) {

            // The message names the file, or "byte array" for byte input. The original exception
            // is kept only as text.
            throw new PdfException("Exception " + e + " in pdf code in " + (pdfFile != null ? pdfFile.getAbsolutePath() : "byte array"));
        }

        // Checked after opening, because isForm needs the parsed document.
        if (isFormViewerOptions && !pdfDecoder.isForm()) {
            throw new RuntimeException("File is not a form. To understand which files are supported by FormVu, see https://support.vendor.example/hc/en-us/articles/360004765132");
        }

        // allow for password PDFS
        if (pdfDecoder.isEncrypted() && !pdfDecoder.isFileViewable()) {
            throw new PdfException("Wrong password used");
        } else if (pdfDecoder.isEncrypted() && !(pdfDecoder.isPasswordSupplied() || pdfDecoder.isExtractionAllowed())) {
            throw new PdfException("Extraction not allowed");
        }

        extractPageAsHTML();
    }

    /**
     * Drops the last four characters as the extension and turns spaces into underscores. For
     * example, "My Report.pdf" becomes "My_Report". Byte input gives "output".
     */
    private String getSafePdfName() {

        String pdf = "output";

        //deal with a custom io with no pdf name
        if (pdfFile != null) {
            pdf = pdfFile.getName();
            pdf = pdf.substring(0, pdf.length() - 4); //lose.pdf or .PDF
            pdf = pdf.replaceAll(" ", "_");
        }
        return pdf;
    }

    /**
     * A null outputDir is allowed only with a custom IO. Unless getOmitNameDir is set, the field
     * is replaced by a subdirectory named after the PDF, for example /out/My_Report/.
     */
    private void setupOutputDir(final String safePdfName) {
        // setup directory to write images
        if (outputDir == null) {
            //edge case where we have custom IO and no outdir
            if (customIO == null) {
                throw new RuntimeException("Output directory can only be null if customIO set ");
            }
        } else {

            //use root path and pdf name
            if (!options.getOmitNameDir()) {
                if (pdfFile == null || pdfFile.getName().toLowerCase().contains(".pdf")) {
                    outputDir = new File(outputDir.getAbsolutePath() + separator + safePdfName + separator);
                } else {
                    outputDir = new File(outputDir, safePdfName + separator);
                }
            }

            //provide we have some path
            if (!outputDir.exists()) {
                // mkdirs also creates missing parents. An existing path that is not a directory is
                // rejected.
                if (!outputDir.mkdirs()) {
                    throw new RuntimeException("Unable to create directory " + outputDir);
                }
            } else if (!outputDir.isDirectory()) {
                throw new RuntimeException("Unable to create directory - file with same name already exists " + outputDir);
            }
        }
    }

    /**
     * Errors collected from system properties by either options object stop the conversion before
     * any page is decoded. The output directory is already created by then.
     */
    private void checkOptionsForErrors() throws PdfException {
        String errors = options.getErrors();
        if (!errors.isEmpty()) {
            throw new PdfException("One or more errors occurred while converting System Properties to options:\n" + errors);
        }
        errors = outputModeOptions.getErrors();
        if (!errors.isEmpty()) {
            throw new PdfException("One or more errors occurred while converting System Properties to options:\n" + errors);
        }
    }

    private void extractPageAsHTML() throws PdfException {

        final String safePdfName = getSafePdfName();

        setupOutputDir(safePdfName);

        checkOptionsForErrors();
        try {

            //setup loop values
            final int end = pdfDecoder.getPageCount();

            // The logical page range wins over the real one. If both are null, every page is
            // converted.
            PageRanges pageRange = options.getLogicalPageRange();
            if (pageRange == null) {
                pageRange = options.getRealPageRange();
            }

            boolean isRedecode = false;

            final boolean isFormViewerOptions = outputModeOptions instanceof FormViewerOptions;

            // When a page reports that it needs a redecode, page is decremented at the bottom, so
            // the same page runs again with isRedecode set. The loop advances only once
            // needsRedecode returns false.
            for (int page = 1; page <= end; page++) {

                if (pageRange != null && !pageRange.contains(page)) {
                    continue;
                }

                // Null only in the custom IO case, where there is no output directory.
                final String rootDir = outputDir == null ? null : outputDir.getAbsolutePath() + separator;

                //used to create/call pdfDecoder.decodePage(x);
                final HTMLDisplay htmlOutput = new HTMLDisplay(rootDir, page, end, pdfDecoder.getPdfPageData(), options, outputModeOptions, pdfDecoder.getObjectStore());
                htmlOutput.setIsRedecode(isRedecode && !isRedecodeTest, isRedecode);

                //if last page render was a redecode set up form factory again
                if (isRedecode) {

                    pdfDecoder.getFormRenderer().getCompData().setListForPage(page, null, true);

                    //create a form factory and pass it the renderer
                    htmlFormFactory = createFormFactory(isFormViewerOptions);
                    htmlFormFactory.setDVR(htmlOutput, pdfDecoder.getJavaScript());

                    //tell pdf decoder we have reset information about the pdf
                    htmlFormFactory.reset(pdfDecoder.getFormRenderer().getFormResources(), pdfDecoder.getFormRenderer().getActionHandler(), pdfDecoder.getPdfPageData(), pdfDecoder.getIO());

                    pdfDecoder.addExternalHandler(htmlFormFactory, 3);

                    pdfDecoder.getFormRenderer().setFormFactory(htmlFormFactory);

                }

                // if the user hasn't provided their own IO
                if (customIO == null) {
                    // Created on the first page and reused for every later page. An IO set with
                    // setCustomIO is never replaced.
                    customIO = new DefaultIO(true, this.options.getUseLegacyImageFileType());
                }

                htmlOutput.setIO(customIO);

                //pass the PDF name and path to the output
                if (pdfFile != null) {
                    htmlOutput.writeCustom(34, pdfFile.getName());
                    htmlOutput.writeCustom(35, pdfFile.getAbsolutePath());
                }

                // A new display is registered for every page before decodePage.
                pdfDecoder.addExternalHandler(htmlOutput, 20);

                //create a form factory and pass it the renderer
                htmlFormFactory.setDVR(htmlOutput, pdfDecoder.getJavaScript());

                // tell pdf decoder we have reset information about the pdf
                htmlFormFactory.reset(pdfDecoder.getFormRenderer().getFormResources(), pdfDecoder.getFormRenderer().getActionHandler(), pdfDecoder.getPdfPageData(), pdfDecoder.getIO());

                if (this.options.getAddJavaScript()) {
                    htmlOutput.writeCustom(17, pdfDecoder.getJavaScript().getJavaScript(null));
                }

                // Document-level data is written only on the first and last page. A one-page file
                // writes it once per pass.
                if (page == 1 || page == end) {
                    htmlOutput.writeCustom(37, pdfDecoder.getViewerPreferences());
                    htmlOutput.writeCustom(29, pdfDecoder.getOutlineAsXML());
                    htmlOutput.writeCustom(30, pdfDecoder.getFileInformationData());
                    htmlOutput.writeCustom(33, pdfDecoder.getIO().getPageLabels());
                }

                //allow for form redraw on a two stage read / redecode
                htmlOutput.writeCustom(36, false);

                //render page/convert to html
                pdfDecoder.decodePage(page);

                // Only a warning. Conversion continues with the next page.
                if (!pdfDecoder.getPageDecodeStatus(2)) {
                    System.err.println("One or more images could not be processed on page " + page + ".\n" +
                            "The most common cause is insufficient memory to decode the images on this page.\n" +
                            "Try allocating Java more memory. This can be done with the -Xmx VM argument.\n" +
                            "For example to allocate 512MB, use java -Xmx512M.\n" +
                            "-------------------------------------------------");
                }

                pdfDecoder.flushObjectValues(true);

                isRedecode = htmlOutput.needsRedecode();

                if (isRedecode) {
                    page--;
                }
            }
        } catch (final Exception e) {
            // Any exception in the page loop is printed and swallowed, so convert returns
            // normally. The finally block still completes the document and closes the file.
            e.printStackTrace(System.err);

        } finally {
            if (customIO != null) {
                customIO.completeDocument();
            }
            pdfDecoder.closePdfFile();

            final AcroRenderer formRenderer = pdfDecoder.getFormRenderer();

            // XFA JavaScript is written after the file is closed, into outputDir under the safe
            // PDF name.
            if (outputDir != null && formRenderer.isXFA() && formRenderer.useXFA()) {

                if (this.outputModeOptions instanceof FormViewerOptions) {
                    formRenderer.outputJavascriptXFA(outputDir.getPath(), safePdfName, ((FormViewerOptions) this.outputModeOptions).getOutputMenu());
                } else {
                    formRenderer.outputJavascriptXFA(outputDir.getPath(), safePdfName);
                }
            }
        }
    }

    public void setCustomErrorTracker(final ErrorTracker customErrorTracker) {
        this.customErrorTracker = customErrorTracker;
    }

    /**
     * Allow setting of a custom CustomIO function.<br>
     * This can be used for functionality like writing directly into a zip file, or directly into io stream etc.
     *
     * @param customIO
     */
    public void setCustomIO(final CustomIO customIO) {
        this.customIO = customIO;
    }


    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * Takes effect only if called before convert.
     */
    public void setEncryptTempFiles() {
        this.encryptTempFiles = true;
    }

}
