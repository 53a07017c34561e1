/*
 * Extends the AcroForm renderer so that, when a document has XFA and XFA use is on, decoding,
 * printing, page counting and form component creation switch to XFA-specific decoders, and
 * otherwise fall back to the parent's AcroForm path. processXFAFields builds the XFAFormStream
 * held in fDecoder. Later calls such as getPageMapXFA, createXFADisplayComponentsForPage and the
 * template helper cast fDecoder to that type, so they rely on it still being an XFA stream. A form
 * object resolved from the field list is kept in globalMap and later swapped into the XFA
 * component list for matching entries. outputJavascriptXFA writes a standalone HTML page that
 * embeds the Base64 template and XML packets.
 */
package org.jpedal.objects.acroforms;

import com.fenrevia.pdf.acroforms.xfa.XFAFormStream;
import com.fenrevia.pdf.acroforms.xfa.XFAPageContent;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jpedal.external.ExternalHandlers;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.layers.PdfLayerList;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.parser.FormFlattener;
import org.jpedal.parser.FormFlattenerXFA;
import org.jpedal.parser.PdfStreamDecoder;
import org.jpedal.parser.PrintStreamDecoder;
import org.jpedal.parser.XFAStreamDecoder;
import org.jpedal.parser.XFAStreamDecoderForPrinting;
import org.jpedal.utils.InputStreamUtils;
import org.jpedal.utils.LogWriter;

/**
 * AcroRenderer implementation that adds XFA form handling.
 */
public class AcroRendererXFA extends AcroRenderer {

    /**
     * Holds at most one entry, under "signature", filled in processXFAFields; whether it is empty
     * decides if createXFADisplayComponentsForPage swaps anything.
     */
    private final HashMap<String, Object> globalMap = new HashMap<>();

    @Override
    public PdfStreamDecoder getStreamDecoder(final PdfObjectReader currentPdfFile, final PdfLayerList layer, boolean isFirst) {
        // The document must have XFA and XFA use must be switched on; if either is false the
        // parent's decoder is returned, and isFirst only reaches that path.
        if (isXFA() && useXFA())
            return new XFAStreamDecoder(currentPdfFile, layer, this);
        return super.getStreamDecoder(currentPdfFile, layer, isFirst);
    }

    @Override
    public boolean showFormWarningMessage(final int page) {
        // Suppresses the form warning for every page in this renderer.
        return false;
    }

    @Override
    public int openFile(int pageCount, int insetW, int insetH, PdfPageData pageData, PdfObjectReader currentPdfFile, PdfObject acroObj) {
        // The parent's return value is ignored; the count returned is the caller's pageCount,
        // possibly replaced by the XFA page map size below.
        super.openFile(pageCount, insetW, insetH, pageData, currentPdfFile, acroObj);
        //XFA override
        if (isXFA() && useXFA()) {
            // The XFA count is the number of entries in the form stream's page map, so fDecoder
            // must already be an XFAFormStream here.
            int XFApageCount = getPageMapXFA().size();

            //work out correct count of pages to return for both JPedal and FormVu decoding
            if (pageCount != XFApageCount && ExternalHandlers.isJPedalPresent() && !ExternalHandlers.isFormvuPresent()) {
                // When the two counts differ and the external handler checks come out this way,
                // XFA is dropped and the regular count is kept, e.g. pageCount 3 with 5 XFA pages
                // returns 3.
                hasXFA = false;
            } else {
                // Otherwise the XFA count wins, e.g. 3 regular and 5 XFA pages returns 5; when
                // both counts match the value is unchanged.
                pageCount = XFApageCount;
            }
        }
        return pageCount;
    }

    @Override
    void processXFAFields(PdfObject acroObj, final PdfObjectReader currentPdfFile, final PdfPageData pageData) {
        resolveIndirectFieldList(true);
        if (fieldList != null) {
            // Counting down from tokenCount - 1 to 0 runs the loop once per token, e.g. three
            // times for three tokens; the index itself is not used, and each pass just pulls the
            // next value.
            int fieldCount = fieldList.getTokenCount() - 1;
            String objRef;
            FormObject formObject;
            for (int fieldNum = fieldCount; fieldNum > -1; fieldNum--) {
                objRef = fieldList.getNextValueAsString(true);
                if (objRef != null) {
                    formObject = convertRefToFormObject(objRef, -1);
                    // Every resolved ref writes to the same key, so after the loop only the object
                    // from the last non-null ref remains.
                    globalMap.put("signature", formObject);
                }
            }
        }


        // Replaces any earlier fDecoder; the XFA-only methods in this class cast it, so the
        // fallback branch below must also clear hasXFA.
        fDecoder = new XFAFormStream(acroObj, currentPdfFile, this);
        if (fDecoder.isXFA()) {
            ((XFAFormStream) fDecoder).updatePageData(pageData);
            PDFformType = ((XFAFormStream) fDecoder).getPDFFormType();
            this.pageCount = pageData.getPageCount();
        } else {
            // When the stream reports no XFA content, the renderer falls back to a plain
            // FormStream and the non-XFA form type.
            this.hasXFA = false;
            fDecoder = new FormStream();
            PDFformType = FormTypes.NON_XFA;
        }
    }

    /**
     * Creates the form components for the page, adding the XFA display components when XFA is in use.
     */
    @Override
    Map<String, String> createAndStoreFormComponents(final PdfStreamDecoder current, final List<FormObject> unsortedForms, final List<FormObject> sortedForms, int page) {
        FormObject[] xfaFormList = null;

        // Reads the useXFA field directly, not the useXFA() method used elsewhere; when either
        // flag is false a null list goes to createComponents.
        if (hasXFA && useXFA) {
            xfaFormList = createXFADisplayComponentsForPage(page);
        }

        return createComponents(current, unsortedForms, sortedForms, page, xfaFormList);
    }

    private FormObject[] createXFADisplayComponentsForPage(int page) {

        // The same array is stored in Fforms and returned, so the swap below changes both.
        FormObject[] xfaFormList = ((XFAFormStream) fDecoder).createAppearanceString(page); //decode XFA Fields
        Fforms = xfaFormList;

        // The swap only happens when processXFAFields stored an object.
        if (!globalMap.isEmpty()) {
            for (int z = 0; z < Fforms.length; z++) {
                // Each entry whose name constant matches is replaced, and every match gets the
                // same stored object, so after the loop its rectangle, ref and page number are
                // those of the last match.
                int subType = Fforms[z].getNameAsConstant(5668);
                if (subType == 2308407) {  // this subtype is treated as the signature field
                    FormObject XForm = Fforms[z];
                    FormObject GForm = (FormObject) globalMap.get("signature");

                    Rectangle rect = XForm.getBoundingRectangle();
                    // Turns the x, y, width, height rectangle into two corner points, e.g. x 10, y
                    // 20, width 100, height 30 gives {10, 20, 110, 50}.
                    float[] floatCoords = {(float) rect.getX(), (float) rect.getY(), (float) (rect.getX() + rect.getWidth()), (float) (rect.getY() + rect.getHeight())};

                    GForm.setFloatArray(573911876, floatCoords);
                    GForm.setRef(XForm.getObjectRefAsString());
                    GForm.setPageNumber(XForm.getPageNumber());
                    GForm.setAppreancesUsed(true);

                    Fforms[z] = GForm;
                }
            }
        }

        return xfaFormList;

    }

    /**
     * Only valid while fDecoder is an XFAFormStream; otherwise the cast throws ClassCastException.
     */
    public HashMap<Integer, XFAPageContent> getPageMapXFA() {
        return ((XFAFormStream) fDecoder).getPageMapXFA();
    }

    @Override
    public byte[] getXMLContentAsBytes(int key) {
        // The integer key selects which XML packet the current form stream returns.
        return fDecoder.getXFA(key);
    }

    private String getXMLContentAsBase64(final int key) {
        // Any encoding exception, e.g. from a null packet, is logged and yields an empty string,
        // so the HTML div is left empty rather than aborting the page output.
        byte[] data = getXMLContentAsBytes(key);
        try {
            return Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            LogWriter.writeLog("Exception in reading XML data " + e);
        }
        return "";
    }

    private String getXMLTemplateAsBAse64() {
        // Uses the template bytes as altered by the form stream, with the same empty-string
        // fallback on failure.
        byte[] data = ((XFAFormStream) fDecoder).getAlteredTemplateBytes();
        try {
            return Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            LogWriter.writeLog("Exception in handling script " + e);
        }
        return "";
    }

    @Override
    public void outputJavascriptXFA(final String outputDir, final String fileName, boolean applyBranding) {
        // Converts the boolean into the settings map; the other overload only checks whether a key
        // is present, so the "true" values themselves are never read.
        Map<String, String> settings = new HashMap<>();
        settings.put("outputMenu", "true");
        if (applyBranding) {
            settings.put("applyBranding", "true");
        }
        outputJavascriptXFA(outputDir, fileName, settings);
    }

    @Override
    public void outputJavascriptXFA(final String outputDir, final String fileName, Map<String, String> settings) {
        // Each flag depends on key presence alone, so a key mapped to "false" still turns its
        // option on.
        boolean outputMenu = settings.containsKey("outputMenu");
        boolean applyBranding = settings.containsKey("applyBranding");
        boolean inlineJavaScriptAndCSS = settings.containsKey("inlineJavaScriptAndCSS");

        final String seperator = File.separator;
        // The page is written to form.html in outputDir, with a js subfolder for the stylesheet
        // and scripts unless they are inlined.
        File eventsDir = new File(outputDir + seperator + "js");
        File eventsFile = new File(outputDir + seperator + "form.html");

        try {
            // Creation failures are only logged; the PrintWriter below still tries to open the
            // file and logs its own IOException if that fails.
            if (!inlineJavaScriptAndCSS && !eventsDir.exists()) {
                eventsDir.mkdirs();
            }
            if (!eventsFile.exists()) {
                eventsFile.createNewFile();
            }
        } catch (IOException e) {
            LogWriter.writeLog(e);
        }

        try (PrintWriter writer = new PrintWriter(eventsFile)) {
            String start;
            if (inlineJavaScriptAndCSS) {
                // In inline mode the three classpath resources are read and embedded in style and
                // script tags inside the head.
                StringBuilder startBuilder = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<title>" + fileName + "</title>\n");

                String fdfxfaStyle = resourceToString("/com/fenrevia/pdf/acroforms/xfa/res/js/FDFXFASTYLE.css");
                startBuilder.append("<style type=\"text/css\">\n").append(fdfxfaStyle).append("\n</style>\n");

                String fdfxfaEncoding = resourceToString("/com/fenrevia/pdf/acroforms/xfa/res/js/FDFXFAENCODING.js");
                startBuilder.append("<script type=\"text/javascript\">\n").append(fdfxfaEncoding).append("\n</script>\n");

                String fdfxfaMin = resourceToString("/com/fenrevia/pdf/acroforms/xfa/res/js/FDFXFAMIN.js");
                startBuilder.append("<script type=\"text/javascript\">\n").append(fdfxfaMin).append("\n</script>\n");

                startBuilder.append("</head>\n");
                start = startBuilder.toString();
            } else {
                // Otherwise the head links to js copies of the same three files, which are written
                // after the page.
                start = "<!DOCTYPE html>\n<html>\n<head>\n<title>" + fileName + "</title>\n<link rel=\"stylesheet\" href=\"js/FDFXFASTYLE.css\"/>\n<script type=\"text/javascript\" src=\"js/FDFXFAENCODING.js\"></script>\n<script type=\"text/javascript\" src=\"js/FDFXFAMIN.js\"></script>\n</head>\n";
            }

            //Toolbar
            String toolBarStr = "<div id='FDFXFA_Menu'>" +
                    "<a title='Go To FirstPage'onclick=\"app.execMenuItem('FirstPage')\">&#xF01C;</a>" +
                    "<a title='Go To PrevPage'onclick=\"app.execMenuItem('PrevPage')\">&#xF01D;</a>" +
                    "<label id='FDFXFA_PageLabel'><span>1</span></label>" +
                    "<label id='FDFXFA_PageCount'>/ <span>1</span></label>" +
                    "<a title='Go To NextPage'onclick=\"app.execMenuItem('NextPage')\">&#xF01E;</a>" +
                    "<a title='Go To LastPage'onclick=\"app.execMenuItem('LastPage')\">&#xF01F;</a>" +
                    "<a title='Save As Editable PDF'onclick=\"app.execMenuItem('SaveAs')\">&#xF01A;</a>" +
                    "</div>";

            // The body carries a hidden post form, the form type and file name, the optional
            // toolbar, an empty mainXFAForm container and hidden divs holding the altered template
            // and three XML packets in Base64, each chosen by a fixed integer key.
            String end = "<body onload=\"app.parseDocument()\">\n<form id='FDFXFA_Form' method='post' action=''><textarea name='pdfdata' id='FDFXFA_Textarea'></textarea></form>" +
                    "<div id=\"FDFXFA_FormType\">XFA</div><div id=\"FDFXFA_PDFName\">" + fileName + "</div>" +
                    (outputMenu ? toolBarStr : "") +
                    "<form id=\"mainXFAForm\">" +
                    "</form>\n" +
                    "<div style=\"display: none\">\n" +
                    "<div id=\"templateDump\">" + getXMLTemplateAsBAse64() + "</div>\n"
                    + "<div id=\"dataDump\">" + getXMLContentAsBase64(1130793076) + "</div>\n"
                    + "<div id=\"configDump\">" + getXMLContentAsBase64(1043741046) + "</div>\n"
                    + "<div id=\"localeSetDump\">" + getXMLContentAsBase64(1951819392) + "</div>\n" +
                    "</div>\n" +
                    "<div id=\"preRenderer\" style=\"display:invisible\" ></div>" +
                    (applyBranding ? '\n' + InputStreamUtils.readInputStreamToString(this.getClass().getResourceAsStream("/org/jpedal/render/output/formvu-branding.txt")) + '\n' : "") +
                    "</body>\n</html>";

            writer.write(start + end);
            writer.close();
            writer.flush();

        } catch (IOException e) {
            LogWriter.writeLog(e);
        }

        if (!inlineJavaScriptAndCSS) {
            // Resource name and extension are paired by index, e.g. index 0 gives FDFXFASTYLE.css,
            // matching the names used in the linked head.
            String[] jsFiles = {"FDFXFASTYLE", "FDFXFAENCODING", "FDFXFAMIN"};
            String[] jsExt = {"css", "js", "js", "js", "js", "js"};
            for (int z = 0; z < jsFiles.length; z++) {
                File dest = new File(outputDir + seperator + "js" + seperator + jsFiles[z] + '.' + jsExt[z]);
                //Files in resources folder
                try (InputStream inputStream = this.getClass().getResourceAsStream("/com/fenrevia/pdf/acroforms/xfa/res/js/" + jsFiles[z] + '.' + jsExt[z]);
                     OutputStream outputStream = new FileOutputStream(dest)) {
                    // A failed copy is logged and the loop still goes on to the next file.
                    ObjectStore.copy(inputStream, outputStream);
                } catch (IOException ex) {
                    LogWriter.writeLog(ex);
                }
            }
        }

        // Runs after both the inline and linked modes, deleting the assets folder, config.js and
        // two scripts under js when they exist.
        removeFdfAssets(outputDir);
    }

    @Override
    public PrintStreamDecoder getStreamDecoderForPrinting(PdfObjectReader currentPdfFile, PdfLayerList pdfLayerList) {
        if (isXFA() && useXFA()) {
            return new XFAStreamDecoderForPrinting(currentPdfFile, pdfLayerList, this);
        } else {
            return super.getStreamDecoderForPrinting(currentPdfFile, pdfLayerList);
        }
    }

    @Override
    public BufferedImage decode(PdfObject formObj, PdfObjectReader currentPdfFile, PdfObject XObject, int subtype, int width, int height, int offsetImage, float pageScaling) {
        // Delegates to a static decoder that only takes the form, reader and XObject; subtype,
        // size, offset and scaling are not passed on.
        return org.jpedal.objects.raw.xfa.XFAFormStream.decode(formObj, currentPdfFile, XObject);
    }

    @Override
    public FormFlattener getFormFlattener() {
        return new FormFlattenerXFA();
    }

    /**
     * Remove the stored FDF resources (assets folder, config.js, FormvuFDF.js and EmbeddedScript.js)
     * from the output directory.
     */
    private static void removeFdfAssets(String outputDir) {
        //Stop assets folder being output (assets contain info to enable xfa saving to work on FDFs)
        File assets = new File(outputDir + File.separator + "assets");
        // Only files directly inside assets are deleted; if listFiles returns null on an I/O
        // error, deleting the folder is still tried.
        if (assets.exists() && assets.isDirectory()) {
            try {
                File[] files = assets.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (!f.delete()) {
                            LogWriter.writeLog("[Warning] " + f.getName() + "was not deleted");
                        }
                    }
                }

                // Deleting the folder fails while anything remains in it, e.g. a non-empty
                // subfolder, and that is only logged.
                if (!assets.delete()) {
                    LogWriter.writeLog("[Warning] the assets folder was not deleted");
                }
            } catch (SecurityException e) {
                LogWriter.writeLog(e);
            }
        }

        //Stop config.js being output (config contains info to enable xfa saving to work on FDFs)
        File config = new File(outputDir + File.separator + "config.js");
        // Each delete is independent: a failure or SecurityException is logged and the next file
        // is still tried.
        if (config.exists()) {
            try {
                if (!config.delete()) {
                    LogWriter.writeLog("[Warning] config.js was not deleted");
                }
            } catch (SecurityException e) {
                LogWriter.writeLog(e);
            }
        }

        //Stop FormvuFDF.js being output
        File pdfJavaScript = new File(outputDir + File.separator + "js" + File.separator + "FormvuFDF.js");
        if (pdfJavaScript.exists()) {
            try {
                if (!pdfJavaScript.delete()) {
                    LogWriter.writeLog("[Warning] FormvuFDF.js was not deleted");
                }
            } catch (SecurityException e) {
                LogWriter.writeLog(e);
            }
        }

        //Stop EmbeddedScript.js being output
        File embeddedJavaScript = new File(outputDir + File.separator + "js" + File.separator + "EmbeddedScript.js");
        if (embeddedJavaScript.exists()) {
            try {
                if (!embeddedJavaScript.delete()) {
                    LogWriter.writeLog("[Warning] EmbeddedScript.js was not deleted");
                }
            } catch (SecurityException e) {
                LogWriter.writeLog(e);
            }
        }
    }

    private String resourceToString(final String resourcePath) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(resourcePath), StandardCharsets.UTF_8))) {
            // Lines are joined with the platform line separator, so the file's own line endings
            // become that separator and a trailing newline is dropped; an IOException gives an
            // empty string.
            return br.lines().collect(Collectors.joining(System.lineSeparator()));
        } catch (IOException e) {
            LogWriter.writeLog(e);
            return "";
        }
    }

}
