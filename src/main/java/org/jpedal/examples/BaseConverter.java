package org.jpedal.examples;

import java.io.File;
import java.util.Map;

import javax.print.attribute.standard.PageRanges;

import org.jpedal.PdfDecoderInt;
import org.jpedal.PdfDecoderServer;
import org.jpedal.exception.PdfException;
import org.jpedal.external.ErrorTracker;
import org.jpedal.fonts.FontMappings;
import org.jpedal.objects.acroforms.creation.FormFactory;
import org.jpedal.render.output.ConversionOptions;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputModeOptions;
import org.jpedal.render.output.io.CustomIO;
import org.jpedal.render.output.io.DefaultIO;

/**
 * Converts one PDF, given as a file or as bytes, page by page into an output format: each page is
 * decoded into the display createDisplay makes. Subclasses choose the display and the form
 * factory.
 */
public abstract class BaseConverter {

    /**
     * The folder paths built with it end in it, so the root folder a display gets ends in a
     * separator.
     */
    private static final String separator = System.getProperty("file.separator");

    private File pdfFile;
    private byte[] pdfFileAsBytes;
    /** where the output goes, as given */
    protected File outputDir;
    /** the folder the pages are written into: outputDir, or the folder in it named after the PDF */
    private File documentOutputDir;
    protected final ConversionOptions options;
    protected final OutputModeOptions outputModeOptions;
    private String password;
    /** read once per instance; setEncryptTempFiles can only turn it on */
    private boolean encryptTempFiles = "true".equalsIgnoreCase(System.getProperty("org.jpedal.pdf2html.encryptTempFiles"));
    private ErrorTracker customErrorTracker;
    private CustomIO customIO;
    protected PdfDecoderInt pdfDecoder;
    private FormFactory formFactory;

    protected BaseConverter(final byte[] pdfFileAsBytes, final File outputDirectory, final ConversionOptions options, final OutputModeOptions outputModeOptions) {
        this.pdfFileAsBytes = pdfFileAsBytes;
        this.outputDir = outputDirectory;
        this.options = options;
        this.outputModeOptions = outputModeOptions;
    }

    protected BaseConverter(final File pdfFile, final File outputDirectory, final ConversionOptions options, final OutputModeOptions outputModeOptions) {
        this.pdfFile = pdfFile;
        this.outputDir = outputDirectory;
        this.options = options;
        this.outputModeOptions = outputModeOptions;
    }

    /** the form factory the conversion hands the page's forms to */
    protected abstract FormFactory createFormFactory();

    /** the display one page is decoded into */
    protected abstract OutputDisplay createDisplay(String rootDir, int page, int end);

    /**
     * Opens the PDF, checks it may be read, then converts its pages.
     */
    public void convert() throws PdfException {
        try {
            // Each convert makes a new decoder. Temp-file encryption, font replacements and
            // handlers are set on it before the PDF is opened.
            pdfDecoder = new PdfDecoderServer(true);
            if (encryptTempFiles) {
                pdfDecoder.setEncryptTempFiles();
            }
            FontMappings.setFontReplacements();

            formFactory = createFormFactory();
            // Form values from the output-mode options, when given, are set on the factory before
            // it is added to the decoder.
            final Map<String, Object> inputValues = outputModeOptions.getFormsValues();
            if (inputValues != null) {
                formFactory.setFormValues(inputValues);
            }
            pdfDecoder.addExternalHandler(formFactory, 3);
            if (customErrorTracker != null) {
                pdfDecoder.addExternalHandler(customErrorTracker, 31);
            }

            // a password from setPassword wins over the options' one
            if (password == null) {
                password = options.getPassword();
            }
            // Byte input is used over a file. With no password, the open calls without one are
            // used.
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
            // Any open error becomes a PdfException naming the file's path, or "byte array" for
            // byte input.
            throw new PdfException("Exception " + e + " in pdf code in " + (pdfFile != null ? pdfFile.getAbsolutePath() : "byte array"));
        }

        // An encrypted file must be viewable with the password given. Extraction then also needs
        // either a supplied password or the file's own permission.
        if (pdfDecoder.isEncrypted() && !pdfDecoder.isFileViewable()) {
            throw new PdfException("Wrong password used");
        } else if (pdfDecoder.isEncrypted() && !(pdfDecoder.isPasswordSupplied() || pdfDecoder.isExtractionAllowed())) {
            throw new PdfException("Extraction not allowed");
        }

        // The output folder and the option errors are dealt with only once the PDF has opened and
        // passed these checks, so a failing file creates no folder.
        setupOutputDir(getSafePdfName());
        checkOptionsForErrors();
        extractPages();
    }

    /**
     * The last four characters go as the extension and spaces become underscores, so
     * "My Report.pdf" gives "My_Report"; byte input gives "output".
     */
    protected String getSafePdfName() {
        String pdf = "output";
        if (pdfFile != null) {
            pdf = pdfFile.getName();
            pdf = pdf.substring(0, pdf.length() - 4);
            pdf = pdf.replaceAll(" ", "_");
        }
        return pdf;
    }

    /** unless the options omit it, the output goes into a folder named after the PDF */
    private void setupOutputDir(final String safePdfName) {
        // With no outputDir, documentOutputDir stays null and every display gets a null root
        // folder, so the custom IO must take the output.
        documentOutputDir = outputDir;
        if (outputDir == null) {
            if (customIO == null) {
                throw new RuntimeException("Output directory can only be null if customIO set ");
            }
            return;
        }
        // For example, outputDir /out and "My Report.pdf" give /out/My_Report/.
        if (!options.getOmitNameDir()) {
            documentOutputDir = new File(outputDir.getAbsolutePath() + separator + safePdfName + separator);
        }
        // An existing directory is reused. An existing file of the same name stops the conversion.
        if (!documentOutputDir.exists()) {
            if (!documentOutputDir.mkdirs()) {
                throw new RuntimeException("Unable to create directory " + documentOutputDir);
            }
        } else if (!documentOutputDir.isDirectory()) {
            throw new RuntimeException("Unable to create directory - file with same name already exists " + documentOutputDir);
        }
    }

    /** errors gathered from system properties stop the conversion before any page is decoded */
    private void checkOptionsForErrors() throws PdfException {
        // The output-mode options' errors are read only when the conversion options report none.
        String errors = options.getErrors();
        if (errors.isEmpty()) {
            errors = outputModeOptions.getErrors();
        }
        if (!errors.isEmpty()) {
            throw new PdfException("One or more errors occurred while converting System Properties to options:\n" + errors);
        }
    }

    /**
     * Decodes each page in the page range (all pages when none is set) into its own display. An
     * exception in the loop is printed and the pages done so far are kept.
     */
    protected void extractPages() throws PdfException {
        try {
            final int end = pdfDecoder.getPageCount();
            // A logical page range is used over a real one. With neither, every page from 1 to the
            // page count is decoded.
            PageRanges pageRange = options.getLogicalPageRange();
            if (pageRange == null) {
                pageRange = options.getRealPageRange();
            }
            for (int page = 1; page <= end; page++) {
                if (pageRange != null && !pageRange.contains(page)) {
                    continue;
                }
                final String rootDir = documentOutputDir == null ? null : documentOutputDir.getAbsolutePath() + separator;
                final OutputDisplay output = createDisplay(rootDir, page, end);

                // The default IO is made once, on the first page converted, and shared by every
                // later page's display. A custom IO set before convert is used as it is.
                if (customIO == null) {
                    customIO = new DefaultIO(true, options.getUseLegacyImageFileType());
                }
                output.setIO(customIO);
                if (pdfFile != null) {
                    output.writeCustom(34, pdfFile.getName());
                    output.writeCustom(35, pdfFile.getAbsolutePath());
                }
                // Each page's display is added to the decoder, and the form factory is reset and
                // tied to it, before that page is decoded.
                pdfDecoder.addExternalHandler(output, 20);
                formFactory.reset(null, null, pdfDecoder.getPdfPageData(), pdfDecoder.getIO());
                formFactory.setDVR(output, pdfDecoder.getJavaScript());

                pdfDecoder.decodePage(page);
                pdfDecoder.flushObjectValues(true);
            }
        } catch (final Exception e) {
            e.printStackTrace(System.err);
        } finally {
            // The IO completes the document and the PDF is closed even when a page fails. With no
            // page in range and no custom IO, nothing is completed.
            if (customIO != null) {
                customIO.completeDocument();
            }
            pdfDecoder.closePdfFile();
        }
    }

    public void setCustomErrorTracker(final ErrorTracker customErrorTracker) {
        this.customErrorTracker = customErrorTracker;
    }

    /** lets the output go somewhere else than files, such as a zip or a stream */
    public void setCustomIO(final CustomIO customIO) {
        this.customIO = customIO;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    /** only has an effect before convert */
    public void setEncryptTempFiles() {
        this.encryptTempFiles = true;
    }
}
