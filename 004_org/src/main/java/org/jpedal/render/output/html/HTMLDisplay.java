/*
 * Turns one PDF page into HTML. The page is a raster or SVG background, with absolutely positioned
 * text spans laid over it, plus the CSS that places and styles those spans. Each writeOutTextBlock
 * call adds a CSS rule to css, stores span markup in textDivs under a generated div name, and
 * records the block's bounds and current objectLayer. eliminateHiddenText adds opaque rectangles
 * that lie over text to imageAndShapeAreas, so isDivVisible can later drop spans those rectangles
 * fully cover. writeCustom lets other code add CSS, script, raw markup or structure wrappers to
 * the same buffers. completeOutput runs after all content has been written: it picks the form,
 * page-turning or plain layout, puts the buffers together in a fixed order through addPageContent
 * and writes the files.
 */
package org.jpedal.render.output.html;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jpedal.external.ExternalHandlers;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.output.FontMapper;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputModeOptions;
import org.jpedal.render.output.OutputUtils;
import org.jpedal.render.output.SVGShapeStyleStore;
import org.jpedal.render.output.ShapeUtils;
import org.jpedal.render.output.TextBlock;
import org.jpedal.render.output.TextStyleStore;
import org.jpedal.render.output.html.style.HTMLTextStyleStore;
import org.jpedal.render.output.io.ImageFileType;
import org.jpedal.render.output.io.ImageType;
import org.jpedal.utils.BrandingHelper;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.repositories.generic.Vector_Rectangle_Int;

/**
 * HTML conversion display object, responsible for converting a single PDF page
 * to HTML format. Only certain text and images should be rendered as HTML
 * objects, other resources such as shapes or complicated fonts are better
 * suited to rendering as SVG.
 *
 */
public class HTMLDisplay extends OutputDisplay {

    /**
     * Raw markup added through writeCustom with PRE_PAGE_CONTENT and POST_PAGE_CONTENT.
     * addPageContent writes it first and last, around all generated content.
     */
    private final StringBuilder prePageContent = new StringBuilder();
    private final StringBuilder postPageContent = new StringBuilder();

    /**
     * Script collected through writeCustom FORMVIEWER_FORMJS. When AcroForm JS is enabled,
     * completeFORMS either inlines it inside the page div or appends it to js/EmbeddedScript.js.
     */
    private final StringBuilder formViewerFormJS = new StringBuilder();

    /**
     * Holds the text style classes, scaleX keys and matrix keys for this page. addPageCSSSection
     * reads them back to emit the matching CSS classes.
     */
    private final HTMLTextStyleStore htmlTextStyleStore;

    /**
     * Maps each generated div name to its finished span markup. Only names that were added to
     * listOfTextDivs are ever output.
     */
    private final Map<String, String> textDivs = new HashMap<>();
    /**
     * Text block bounds keyed by div name, compared against later image and shape areas in
     * isDivVisible.
     */
    private final Map<String, Rectangle> textDivLocation = new HashMap<>();
    /**
     * Stores, for each div name, the objectLayer value at the moment the text was written. Only
     * areas recorded after that index can hide the text.
     */
    private final Map<String, Integer> textDivLocationCount = new HashMap<>();

    /**
     * Release number read once at class load from the version.num resource. It is an empty string
     * when the resource or its "release" key is missing.
     */
    public static String HTMLversion;

    static {
        String versionSet;
        // getResourceAsStream returns null when the resource is absent; props then stays empty and
        // the fallback below applies.
        final InputStream is = ExternalHandlers.class.getResourceAsStream("/version.num");
        final Properties props = new Properties();
        if (is != null) {
            try {
                // A load failure is only logged; whatever was read so far, possibly nothing, is
                // used.
                props.load(is);
            } catch (final IOException ex) {
                LogWriter.writeLog("Exception: " + ex.getMessage());
            }
        }
        versionSet = props.getProperty("release");

        if (versionSet != null) {
            HTMLversion = versionSet;
        } else {
            HTMLversion = "";
        }
    }

    /**
     * Section codes for writeCustom. TEXT and the literal codes 40 and 42 are handled here too,
     * and any other code is passed to the superclass.
     */
    public static final int ADDITIONAL_PAGE_CSS = 5;

    /**
     * Extra CSS added through writeCustom; addPageCSSSection emits it once and then empties the
     * buffer.
     */
    private final StringBuilder additionalPageCss = new StringBuilder(10000);

    public static final int FORMVIEWER_FORMJS = 80;

    public static final int PRE_PAGE_CONTENT = 81;

    public static final int POST_PAGE_CONTENT = 82;

    private static final int TEXT = 6;

    /**
     * Key that getBooleanValue answers from this class's own enableComments flag.
     */
    public static final int EnableComments = 68;

    // When set, a JSON file of the visible text widths is written for each page
    public static boolean includeAllWidths;

    /**
     * Inverse of the disable-comments setting; comment() returns an empty string when it is false,
     * so HTML comments vanish from the output.
     */
    private final boolean enableComments;

    /**
     * When set, addPageBackground puts a transparent full-size div (z-index 1) above the
     * background and below the text spans (z-index 2).
     */
    private final boolean addOverlay;

    /**
     * These form-viewer options come from outputModeOptions using the defaults given in the
     * constructor; submitURL may be null, and the toolbar code then uses an empty string.
     */
    private final boolean outputFdfxfaDump;
    private final boolean outputMenu;
    private final boolean inlineJavaScriptAndCSS;
    private final boolean enableAcroFormJS;
    private final boolean useFormVuAPI;
    private final String submitURL;
    /**
     * Smallest CSS font size allowed; smaller scaled text is enlarged to this size and shrunk back
     * by a transform (see getTransformClass).
     */
    private final float minFontSize;

    /**
     * Written verbatim as the opening of the form content on the first page; completeFORMS appends
     * the closing </form> on the last page.
     */
    private final String formTag;

    /**
     * When true, the constructor also sets embedImageAsBase64, so a redecoded background image
     * inside the SVG is embedded too rather than written to a file.
     */
    private final boolean embedSvgAsBase64Image;
    public static final String SETTING_ENABLE_FDF_XFA_DUMP = "SETTING_ENABLE_FDF_XFA_DUMP";
    public static final String SETTING_ENABLE_MENU = "SETTING_ENABLE_MENU";
    public static final String SETTING_SUBMIT_URL = "SETTING_SUBMIT_URL";
    public static final String SETTING_INLINE_JAVASCRIPT_AND_CSS = "SETTING_INLINE_JAVASCRIPT_AND_CSS";
    public static final String SETTING_ENABLE_ACROFORM_JS = "SETTING_ENABLE_ACROFORM_JS";
    public static final String SETTING_USE_FORMVU_API = "SETTING_USE_FORMVU_API";
    /**
     * Read once at class load; any case of "true" in the system property makes raster backgrounds
     * use an object tag instead of img.
     */
    private static final boolean forceUseObjectTagBackground = "true".equalsIgnoreCase(System.getProperty("org.jpedal.pdf2html.forceUseObjectTagBackground"));

    /**
     * Per-div positioning rules built by writeTextBlockCss. A non-empty buffer is also the
     * condition for emitting the text style classes in addPageCSSSection.
     */
    private final StringBuilder css = new StringBuilder(10000);

    /**
     * Set by the first text block written, so the shared .t rules are emitted only for pages that
     * have text.
     */
    private boolean requiresTextGlobal;

    /**
     * Scaled width of each text div, in insertion order, filled only when includeAllWidths is set;
     * written out as JSON by writeOutTextWidthsFile.
     */
    private final Map<String, Integer> divWidths = new LinkedHashMap<>();

    /**
     * Page text in output order. Entries are either div names (keys of textDivs) or literal
     * structure tags added by writeCustom; addTextElements tells them apart by looking each one up
     * in textDivs.
     */
    private final ArrayList<String> listOfTextDivs = new ArrayList<String>(10000);

    /**
     * Key of the structure element opened most recently, plus whether any text arrived since it
     * opened. Together they let an empty wrapper be dropped again at its end.
     */
    private String lastStructuredElement = "";

    private boolean hasContentInStructure;

    /**
     * Index of the last recorded image or shape area, starting at -1 before any. Example: text A
     * is stored with -1; a rectangle is then recorded at index 0 and the layer becomes 0; text B
     * is stored with 0. A can be hidden by area 0, but B can only be hidden by areas from index 1
     * on.
     */
    private int objectLayer = -1;

    private final Vector_Rectangle_Int imageAndShapeAreas;

    /**
     * Copies conversion and output-mode options into final fields; the style stores need
     * outputPageNumber, so they are created after the super call.
     */
    public HTMLDisplay(final String rootDir, final int pageNumber, final int pageCount, final PdfPageData pageData, final HTMLConversionOptions settings, final OutputModeOptions outputModeOptions, final ObjectStore objectStore) {
        super(4, rootDir, pageNumber, pageCount, pageData, settings, outputModeOptions, objectStore);
        this.enableComments = !settings.getDisableComments();
        this.inlineSVG = settings.getInlineSVG();
        this.addOverlay = settings.getOverlay();
        this.minFontSize = settings.getMinFontSize();

        this.formTag = settings.getFormTag();

        this.embedSvgAsBase64Image = settings.getEmbedSvgAsBase64Image();
        if (this.embedSvgAsBase64Image) {
            this.embedImageAsBase64 = true;
        }

        this.outputFdfxfaDump = outputModeOptions.getBooleanValue(SETTING_ENABLE_FDF_XFA_DUMP, true);
        this.outputMenu = outputModeOptions.getBooleanValue(SETTING_ENABLE_MENU, true);
        this.submitURL = outputModeOptions.getStringValue(SETTING_SUBMIT_URL);
        this.inlineJavaScriptAndCSS = outputModeOptions.getBooleanValue(SETTING_INLINE_JAVASCRIPT_AND_CSS, false);
        this.enableAcroFormJS = outputModeOptions.getBooleanValue(SETTING_ENABLE_ACROFORM_JS, false);
        this.useFormVuAPI = outputModeOptions.getBooleanValue(SETTING_USE_FORMVU_API, true);

        // Both style stores are told whether this is the last page by comparing the output page
        // number with pageCount.
        this.htmlTextStyleStore = new HTMLTextStyleStore(this.outputPageNumber == pageCount);
        this.svgShapeStyleStore = new SVGShapeStyleStore(this.outputPageNumber == pageCount);
        // Areas and text areas start with room for 100 rectangles.
        this.imageAndShapeAreas = new Vector_Rectangle_Int(100);
        this.textAreas = new Vector_Rectangle_Int(100);

    }

    /**
     * Builds the shared form.html one page at a time. Page 1 writes the head, the assets and the
     * opening container divs; every page adds its own page div; the last page (endPage) closes the
     * containers and adds the scripts. Pages must therefore arrive in order, because page 1 starts
     * the file and every later page appends to it.
     */
    private void completeFORMS() {
        final StringBuilder pageContent = new StringBuilder();

        if (outputPageNumber == 1) {
            final String formHead = resourceToString("/formviewer/html/form.head.html");
            String formCss = "";

            // In external mode the scripts and stylesheets are copied into rootDir and the head
            // template links to them; in inline mode the same tags are swapped for their contents
            // by exact string replacement, which does nothing if the template text differs.
            if (!inlineJavaScriptAndCSS) {
                customIO.writeFileFromStream(rootDir, "/js/formvuacroform.js", this.getClass().getResourceAsStream("/com/fenrevia/pdf/acroforms/xfa/res/js/formvuacroform.js"));
                if (enableAcroFormJS) {
                    // Page 1 starts EmbeddedScript.js fresh (append=false) with a one-line header;
                    // later pages add their scripts to it with append=true.
                    writeOutEmbeddedScript(new StringBuilder("// Pdf script as base64"), false);
                }
                writeOutConfigJSON("FormViewer");
                customIO.writeFileFromStream(rootDir, "/assets/formviewer.js", this.getClass().getResourceAsStream("/formviewer/js/formviewer.min.js"));
                customIO.writeFileFromStream(rootDir, "/assets/formviewer.css", this.getClass().getResourceAsStream("/formviewer/css/formviewer.css"));
                String formHeadContent = formHead;
                // The API script tag is inserted right after the existing viewer script tag, so it
                // loads after the viewer.
                if (useFormVuAPI) {
                    // Update HTML reference to js
                    formHeadContent = formHeadContent.replace("<script src=\"assets/formviewer.js\" type=\"text/javascript\"></script>", "<script src=\"assets/formviewer.js\" type=\"text/javascript\"></script>\n" +
                            "    <script src=\"assets/formvuapi.js\" type=\"text/javascript\"></script>");
                    customIO.writeFileFromStream(rootDir, "/assets/formvuapi.js", this.getClass().getResourceAsStream("/formviewer/js/formvuapi.js"));
                }
                pageContent.append(formHeadContent).append('\n');
            } else {
                final String formviewerCss = resourceToString("/formviewer/css/formviewer.css");
                String inlineFormHead = formHead.replace("<link rel=\"stylesheet\" type=\"text/css\" href=\"assets/formviewer.css\">",
                        "<style type=\"text/css\">\n" + formviewerCss + "\n</style>");
                final String formviewerJs = resourceToString("/formviewer/js/formviewer.min.js");
                inlineFormHead = inlineFormHead.replace("<script src=\"assets/formviewer.js\" type=\"text/javascript\"></script>",
                        "<script type=\"text/javascript\">\n" + formviewerJs + "\n</script>");

                if (useFormVuAPI) {
                    final String formvuapiJs = resourceToString("/formviewer/js/formvuapi.js");
                    // In inline mode the API script is added after the whole head template, still
                    // before the page style block and </head>.
                    inlineFormHead += "<script type=\"text/javascript\">\n" + formvuapiJs + "\n</script>";
                }
                pageContent.append(inlineFormHead).append('\n');
            }

            // The full head CSS goes with the toolbar and the reduced one with no toolbar.
            if (outputMenu) {
                formCss = resourceToString("/formviewer/css/form.head.css");
            } else {
                formCss = resourceToString("/formviewer/css/form.head.reduced.css");
            }

            pageContent.append("<style type=\"text/css\">\n").append(formCss).append("\n</style>\n");
            pageContent.append("</head>\n");

            final String formBodyStart = resourceToString("/formviewer/html/form.body.start.html");
            // In inline mode the parser script is inlined, and the EmbeddedScript.js tag is
            // removed because page scripts are written inline instead (see the enableAcroFormJS
            // branch below).
            if (inlineJavaScriptAndCSS) {
                final String acroFormParser = resourceToString("/com/fenrevia/pdf/acroforms/xfa/res/js/formvuacroform.js");
                final String inlineFormBodyStart = formBodyStart.replace("<script type=\"text/javascript\" src=\"js/formvuacroform.js\"></script>", "<script type=\"text/javascript\">" + acroFormParser + "</script>")
                        .replace("<script type=\"text/javascript\" src=\"js/EmbeddedScript.js\"></script>", "");
                pageContent.append(inlineFormBodyStart).append('\n');
            } else {
                pageContent.append(formBodyStart).append('\n');
            }

            // The PDF file name is placed in its own div for the viewer scripts to read.
            pageContent.append("<div id='FDFXFA_PDFName'>").append(pdfFileName).append("</div>\n");

            // The toolbar's submit button uses the viewer API when useFormVuAPI is set, otherwise
            // the document submit call only when the PDF dump is enabled, and it is left out in
            // any other case. Save-as appears only with the dump enabled; the page count label
            // shows pageCount.
            if (outputMenu) {
                final String toolBarStr = "<div id='FDFXFA_Menu'>"
                        + (useFormVuAPI ? "<a title='Submit Form' onclick=\"FormViewer.handleFormSubmission('" + (submitURL != null ? submitURL : "") + "', 'formdata')\">&#xF018;</a>"
                        : (outputFdfxfaDump ? "<a title='Submit Form' onclick=\"idrform.app.activeDocs[0].submitForm('" + (submitURL != null ? submitURL : "") + "')\">&#xF018;</a>" : ""))
                        + "<a title='Go To FirstPage' onclick=\"idrform.app.execMenuItem('FirstPage')\">&#xF01C;</a><a title='Go To PrevPage' onclick=\"idrform.app.execMenuItem('PrevPage')\">&#xF01D;</a><label id='FDFXFA_PageLabel'><span id=\"btnPage\">1</span></label><label id='FDFXFA_PageCount'>/ <span>" + pageCount + "</span></label><a title='Go To NextPage' onclick=\"idrform.app.execMenuItem('NextPage')\">&#xF01E;</a><a title='Go To LastPage' onclick=\"idrform.app.execMenuItem('LastPage')\">&#xF01F;</a>"
                        + (outputFdfxfaDump ? "<a title='Save As Editable PDF' onclick=\"idrform.app.execMenuItem('SaveAs')\">&#xF01A;</a>" : "")
                        + "<button id=\"btnZoomOut\" title=\"Zoom Out\" class=\"btn\"><i class=\"fa fa-minus fa-lg\" aria-hidden=\"true\"></i></button><button id=\"btnZoomIn\" title=\"Zoom In\" class=\"btn\"><i class=\"fa fa-plus fa-lg\" aria-hidden=\"true\"></i></button></div>";
                pageContent.append(toolBarStr).append('\n');
            }

            // formviewer-view div - this contains everything
            pageContent.append("<div id=\"formviewer\">\n");

            //formviewer-slider div contains sliders - hidden for forms export
            pageContent.append("<div></div>\n");

            //formviewer-overlay div - this is hidden until a dialog is required
            pageContent.append("<div id=\"overlay\"></div>\n");

            // formviewer-content div - this contains the current document
            pageContent.append(formTag).append('\n');

            // Container for all the page divs
            pageContent.append("<div id=\"contentContainer\">\n");
        }

        //whole Page container
        pageContent.append("<div id=\"page").append(outputPageNumber).append("\" style=\"width: ").append(canvasWidthScaled).append("px; height: ").append(canvasHeightScaled).append("px; margin-top:20px;\" class=\"page\">\n");

        //page-inner div
        pageContent.append("<div class=\"page-inner\" style=\"width: ").append(canvasWidthScaled).append("px; height: ").append(canvasHeightScaled).append("px;\">\n");

        //background page
        pageContent.append("\n<div id=\"p").append(outputPageNumber).append("\" class=\"pageArea\" ").append("style=\"overflow: hidden; position: relative; width: ").append(canvasWidthScaled).append("px; height: ").append(canvasHeightScaled).append("px; margin-top:auto; margin-left:auto; margin-right:auto; background-color: white;\">\n");

        // Each page's collected script goes inside its own page div when inlining, or is appended
        // to the shared EmbeddedScript.js file that page 1 started.
        if (enableAcroFormJS) {
            if (inlineJavaScriptAndCSS) {
                pageContent.append("\n<script>").append(formViewerFormJS).append("\n</script>\n");
            }
            else {
                writeOutEmbeddedScript(formViewerFormJS, true);
            }
        }

        //add content on page highest to lowest
        addPageContent(pageContent);

        //end background page
        pageContent.append("\n</div>\n");
        //end page-inner div
        pageContent.append("\n</div>\n");
        // Closes the outer page div opened for this page.
        pageContent.append("</div>\n");

        // Only the last page closes the content container, the form and the viewer wrapper and
        // appends the trailing scripts.
        if (outputPageNumber == endPage) {
            //end content aka doc div
            pageContent.append("</div>\n");

            // End entire formviewer form
            pageContent.append("</form>\n");

            //end entire Formviewer structure
            pageContent.append("</div>\n");

            // The whole source PDF is embedded as Base64 in a hidden div when its path is known
            // and the dump is enabled; a read failure is only logged and leaves the div empty.
            if (!pdfAbsolutePath.isEmpty() && outputFdfxfaDump) {
                pageContent.append("<div id='FDFXFA_PDFDump' style='display:none;'>\n");
                try {
                    final byte[] data = ObjectStore.readFromFile(pdfAbsolutePath, null);
                    pageContent.append(Base64.getEncoder().encodeToString(data)).append('\n');
                } catch (final Exception ex) {
                    LogWriter.writeLog(ex);
                }
                pageContent.append("</div>\n");
            }

            // The config either goes inline or is referenced as config.js, which
            // writeOutConfigJSON created when page 1 was handled.
            if (inlineJavaScriptAndCSS) {
                final String configJson = generateConfigJSON("FormViewer").toString();
                pageContent.append("<script type=\"text/javascript\">").append(configJson).append("</script>\n");
            } else {
                pageContent.append("<script src=\"config.js\" type=\"text/javascript\"></script>\n"); // only written out once
            }

            // This should invoke the setup() function within formviewer.js
            pageContent.append("<script type=\"text/javascript\">FormViewer.setup();</script>\n");

            // Branding markup is appended only when applyBranding is non-empty.
            if (!applyBranding.isEmpty()) {
                pageContent.append('\n').append(BrandingHelper.outputBranding(applyBranding, "FormVu", "iVBORw0KGgoAAAANSUhEUgAAAJYAAAAtCAMAAAB70mJmAAACvlBMVEX//////v7w8PD39/f7+vvGxsYdHRv9/f319fX8/Pv5+fmbm5uTk5PQ0NDCwsLl5eSysrJ/f3/JOVnDNlXCNVUeHhzNOlwiIiHy8vLZ2dnExMR2dnXkPme3I1ywIljn5+fNzcy2trawsK+rq6ukpKPGN1g1NTTp6eng4ODV1dW0tLSmpqaYmJe+MlLt7e3r6+vc3NzT09LJycmioqLRPF/PO17LOVvEN1YgIB7iPme8JF+6I17GN1etIVbBM1QpKSj09PSoqKiWlpaEhITFJ2XAJWK+JWG1IluzIlrANFO8MVEbGxn++/zz4Obt2+C/v7+8vLyfn5+MjIyJiYhdXVyxIlmuIVfBNVQmJiTe3t7Ozs7Ly8u9vb2tra2dnZ2sIpalHY15eXlvb2/LJ2jCJWTHN1nIOFjENVdJSUj++fv89Pb48vb67O/35+355enY2NjX19eoH5GgGXdmZmXTPmFTU1NCQkE+Pj0vLy7//f714eaQkJDTdIaiG4WBgYGhGn7XU3Bra2vOKGvePmaeF2ZjY2PWPmK1KFlXV1e5L1BPT07v3evmz9vWq82urq6amprpcoqkHIp9fXzRaHvYW3XQX3R0dHOfGW3KKmrHJmbWO2XLNGGvHFb77vDx5Ov33uLv3OHb29vw09jsxszwuMLctbrurrm4uLjGk7XXmqXXlJ+yTJ7Vh5TUgpLVOXWfGHDZPWPBLl2eFl28LFu1HFo7Ozn89/j05uvp1eX119zhv9rexNLZtdHQk8XZusPBwcHetMDMkMDjtrzDg7XarLPhqrLuoa++Zq69b63ioqzklKPNk6PSiqC2bp+yK53riZyxLJyyW5mqNZOnKo3DboerU4fccYXNb36+THLRM3HaTG3lSG3ZTGywOWqiNWrDO2jYQ2baO2XISmSiGWLGR2DKQF2xLl2nHFukGlarG1RrV72WAAAGeElEQVRYw+2Y9dvSUBTHv3eb24ApmICihAi+r6gIBljY3d3d3d3d3d3d3d3d3d3d3f8X3ruBjfVYz6OfH7adu7vbP5xztj0D//nPf74JLgn+Rv5r/biW3u7PrseX8Se8H9W2g+HI/Au1OvqcyVyJ+Bg5+/vRyg8Mclj1TCxLtl+nZVR4TUPIzkPvpYHEcQRIUkcmWgyeE4IcSyugE2gIGR3ryRKqyNn4X6SlU7JF1xldAavBVMWrc5kKV9b5uyqGQv6Jpip2Urey0zBAAqAIMAXAGeQG3hlVDF5L40RTUQ4/AGndofWXteSqktZgTThwE3nS0QkdSFVO59PD4uPJ4kR/FgFeNyhF5OyKC5Ws2bLAXQjInFGCsxPi0K5Dhw7t2rVr06aNRBh4S+uFKyYt6/1lrex9o7UsDCQtWj8xi0OqXbFSOt5ioC00gMaBLF7AWhGUIOfK7C5kkDomE4rQ8GACUN+OOOyedufeoEGDpk2bPnXq1H79+q1fv27N6tXHli9fMemu7US5rxSRT67X7qq6tJ0CvCCQJE6OU6ROyYAAi6UiHFDJD0rGpCbBkDYBlWp7TTRsQMuvxG0usuzRiBHdcubMlSZN7hTNM7VMWbBg1jJlRo/OFLbZLrb5Wm8RZ6IAUgguI2AsIkAHtxEd66OeFbArehon1oFQhapRueSFUITOcXMJAUDoq4fsQ1xanxnR7T2tVJpWmaE226T5X78TpWRK0OeASc9SplSuB6OSMYlByKwU5lBHqVwJhSoH6wcFUDrRw5LRyk0QsilZ7LyLIHtFxGf+DWaVK03u3M3faeW02cJLvulxqpN1iCLwhC5YzqDnYzGhixjvT/wqCwexZDGtTJpW1jKpwrbw5rPSH335kKXdcqk1bEFbK1XB0lmzZt1kC88t8GLcxxPL/U4tlDutWmlapalWGpttboEaGa61fV+p/Z79Y3+rFtr0oyVMQTs+v6qVaqhtToYaGaqXPESi3m13jT956cL43r9XC32mp0jBspUnZaqapUuPsD0eyazS39oJ9G47dt/RtQ0ph4VPeytzUpUc6i65bgPFkIzTsmtVx7MR9YjYDHvSpFY6orNGT1Xbwp7J7LXOBnX4mKXPmVV+VStFeOjIAhmql0qfPt+5BXtXXb7aqHPnzg0bnmr7mZY3iCpjZCbS1SymFkOjHExFSs7Gza2c7FqdImLEz1x9ophcomtDQvRpzH5DsrRakI7/tL2Op2ihatWsmWpoeGvUKm+J+zO7DOw/uREVWzsWn9VqbKKs1NPEjQmlCxgD6UKeHJpWY6epiTmSlAZJa6UWJ9C1ZZQopqNaSGjAlrBWJl/Wwo51+SlMK2d4M233UiWZVfEST6NeV8aRz2tlhIZUVZxSiFVygDiDZ1qps9CgiegmQF1zK3MTap7D3MM8XGIKjdVSuzvhK1poPz1PHlbD/OG5Mau8xZsVKzlM8xpPEEcr+oL39oxolbHW8mSOaUlFxSCAgLnqcDpIfObKEVWLmBwseUX5r2phyTOmlWpTrhoxqxJUq9jLYRup1yoBcbSauN1uF08zUauH1uyW7mUTVK2gzKXtGXKwC6f2ZRRdxNKquyPSXW1sYxEC1DHh61q9j+RJmTJVmjkZCrCbkGoxq9lNi2+hXufbIp6WmDp16lEWwGFuZQFDrlY2h9pbPbv3DPUqLGha/l6D9UlDSuZeY1QtoWp2SEWM36CF1mtSpsw/J3oTxqyaDim1Zdj1BYirVTRt2rR1BWBxL48dDPv2iF/VapWup1hYlahXtgE/uFZmg9lh9LTSQR2qB66q8C1aaHczZS7VquR7VkOavnqgvYW+3PKWUakzSqA4y1azqEV0E2eouxeUSmULk/plfdXGcEZPD00re3KhYkWo1JmgnaBxvA+oRU+2vp43b962bfnUtpo1a9aQ2xs2PDxAvkELrpCnoqyTk/QIOUm05fkZqfuyjCSWLYzatSJmRaJaWookxV81G1S8A1SfHEESR4v0qaCxqLxGnz4d2rdvXw7foiX3DdUaPqWrOdJAj6gWEjy16gIkSLX4waLZAaNnOxfNUdGJsau6XbJOMBY1/rwPsozVnIihrzjY08vTJK2aDqJUSwR0wWr0YUZcdJskU3wy7F27RnMkp0tAFD6xcZWiVWrj52kJvCoRE8tm5/SxbV5Q9/Pk/VmExrEJEvB2VJaFf+I/iL+G/1rfg2zFf/7zn5/FG7woafjJmJyCAAAAAElFTkSuQmCC")).append("\n\n");
            }

            pageContent.append("</body>\n");
            pageContent.append("</html>\n");
        }

        //add Page content and write out
        final String path = "form.html";
        // append is false on page 1, so the file starts fresh, and true on every later page.
        customIO.writePlainTextAppendedFile(rootDir, path, pageContent, outputPageNumber != 1);
    }

    /**
     * Writes each page as a standalone HTML document named after fileName; page 1 also writes the
     * shared script, icons and index page that load these page files.
     */
    private void completePAGETURNING() {
        final StringBuilder pageContent = new StringBuilder();

        pageContent.append("<!DOCTYPE html>\n");
        pageContent.append("<html lang=\"en\">\n");
        pageContent.append("<head>\n");
        pageContent.append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\" />\n");
        pageContent.append("<meta charset=\"utf-8\" />\n");
        pageContent.append("</head>\n\n");
        pageContent.append("<body>\n");
        pageContent.append("\n<div id=\"jpedal\" style=\"position:absolute;left:0px;top:0px; width: ").append(canvasWidthScaled).append("px; height: ").append(canvasHeightScaled).append("px; overflow: hidden; margin: 0 auto; box-shadow: 0 2px 6px rgba(100, 100, 100, 0.5);\">\n");

        // Page content goes inside a fixed-size container div sized to the scaled canvas.
        addPageContent(pageContent);

        pageContent.append("\n</div>\n");
        pageContent.append("</body>\n");
        pageContent.append("</html>\n");

        // shared page turning files are only written once
        if (outputPageNumber == 1) {
            // Done only for page 1 because these files are the same for every page.
            writeOutJBookJS();
            writeOutPageTurningIndexFile();
        }

        customIO.writePlainTextFile(rootDir, fileName + ".html", pageContent);
    }

    /**
     * Calls svgBuilder.finishPage first, so the SVG content is complete before generateSvg reads
     * it. Then it picks the layout from viewMode: 13 and 11 have their own writers and return
     * early; other modes write one fragment or document per page.
     */
    @Override
    protected void completeOutput() {

        svgBuilder.finishPage();

        // form viewer
        if (viewMode == 13) {
            completeFORMS();
            return;
        }
        // page turning
        if (viewMode == 11) {
            completePAGETURNING();
            return;
        }

        // Viewer assets and the properties JSON are document-wide, so they are written only while
        // page 1 is handled.
        if (viewMode == 12 && outputPageNumber == 1) {
            writeOutIDRViewerAssets();
        }

        if (viewMode == 0 && outputPageNumber == 1) {
            writeOutPropertiesJSON();
        }

        // Writes a widths JSON for every page, even when it ends up with empty arrays.
        if (includeAllWidths) {
            writeOutTextWidthsFile();
        }

        final StringBuilder pageContent = new StringBuilder();
        // Without completeDocument only the container div is written, so the file is a fragment
        // meant to be embedded elsewhere.
        if (completeDocument) {
            pageContent.append("<!DOCTYPE html>\n");
            pageContent.append("<html lang=\"en\">\n");
            pageContent.append("<head>\n");
            pageContent.append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\" />\n");
            pageContent.append("<meta charset=\"utf-8\" />\n");
            pageContent.append("</head>\n\n");
            pageContent.append("<body style=\"margin: 0;\">\n");
        }
        // The container's relative positioning is what the absolutely positioned text spans and
        // the overlay are placed against.
        pageContent.append("\n<div id=\"").append(containerId).append("\" style=\"overflow: hidden; position: relative; background-color: white; width: ").append(canvasWidthScaled).append("px; height: ").append(canvasHeightScaled).append("px;\">\n");

        addPageContent(pageContent);

        pageContent.append("\n</div>\n");

        if (completeDocument) {
            pageContent.append("</body>\n");
            pageContent.append("</html>\n");
        }

        // Each page goes to its own file named after fileName.
        customIO.writePlainTextFile(rootDir, fileName + ".html", pageContent);
    }

    private void addSharedCSSSection(final StringBuilder pageContent) {
        pageContent.append(comment("\n<!-- Begin shared CSS values -->\n"));

        pageContent.append("<style class=\"shared-css\" type=\"text/css\" >\n");
        pageContent.append(".t {\n");
        pageContent.append("\ttransform-origin: ").append("bottom").append(" left;\n");
        pageContent.append("\tz-index: 2;\n");
        pageContent.append("\tposition: absolute;\n");
        pageContent.append("\twhite-space: pre;\n");
        pageContent.append("\toverflow: visible;\n");
        pageContent.append("\tline-height: 1.5;\n");
        pageContent.append("}\n");

        pageContent.append(".text-container {\n");
        pageContent.append("\twhite-space: pre;\n");
        pageContent.append("}\n");
        pageContent.append("@supports (-webkit-touch-callout: none) {\n");
        pageContent.append("\t.text-container {\n");
        pageContent.append("\t\twhite-space: normal;\n");
        pageContent.append("\t}\n");
        pageContent.append("}\n");
        // When text is drawn some other way (experimental mode) or is present only to be
        // selectable, selected glyphs are made transparent so only the highlight shows.
        if ((this.experimentalTextMode) || (!this.isRealText && this.isTextSelectable && !this.debugDisableSelectionInvisibility)) {
            pageContent.append(".t::-moz-selection {\n"); // Code for Firefox
            pageContent.append("\tcolor: transparent;\n");  // Color -> transparent
            pageContent.append("\tbackground: rgba(0, 106, 173, 0.4);\n"); // 40% opacity highlight
            pageContent.append("}\n");
            pageContent.append(".t::selection {\n");
            pageContent.append("\tcolor: transparent;\n");
            pageContent.append("\tbackground: rgba(0, 106, 173, 0.4);\n");
            pageContent.append("}\n");
        }
        pageContent.append("</style>\n");

        pageContent.append(comment("<!-- End shared CSS values -->\n\n"));

    }

    /**
     * The path fileName/pageNumber with .svgz (gzip) or .svg must match the data URL that
     * getBackgroundElement builds for the object tag.
     */
    private void writeOutSVGModeFile() {
        final StringBuilder sb = generateSvg();
        final String path = '/' + fileName + '/' + outputPageNumber;
        if (compressSVG) {
            customIO.writeGZIPCompressedFile(rootDir, path + ".svgz", sb);
        } else {
            customIO.writePlainTextFile(rootDir, path + ".svg", sb);
        }
    }

    /**
     * The index page's onload hands the page count, the scaled width and height, an empty string
     * and the thumbnail file extension to makeAjaxPage in jBook.js.
     */
    private void writeOutPageTurningIndexFile() {
        final StringBuilder sb = new StringBuilder();

        sb.append("<!DOCTYPE html>\n");
        sb.append("<html lang=\"en\">\n");
        sb.append("\t<head>\n");
        sb.append("\t\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />\n");
        sb.append("\t\t<script type=\"text/javascript\" src=\"js/jBook.js\"></script>\n");
        sb.append("\t\t<meta charset=\"utf-8\" />\n");
        sb.append("\t</head>\n");
        sb.append("\t<body onload=\"makeAjaxPage('html',").append(pageCount).append(',').append(canvasWidthScaled).append(',').append(canvasHeightScaled).append(",'").append("','").append(customIO.getImageTypeUsed(ImageType.THUMBNAIL).getFileExtension()).append("')\">\n");
        sb.append("\t\t<div id=\"main\">\n");
        sb.append("\t\t\t<div id=\"userTop\">");
        sb.append("</div>\n");
        sb.append("\t\t\t<div id=\"toolBar\"></div>\n");
        sb.append("\t\t\t<div id=\"userLeft\">");
        sb.append("</div>\n");
        sb.append("\t\t\t<div id=\"container\"></div>\n");
        sb.append("\t\t\t<div id=\"userRight\">");
        sb.append("</div>\n");
        sb.append("\t\t\t<div id=\"userBottom\">");
        sb.append("</div>\n");
        sb.append("\t\t</div>\n");
        sb.append("\t</body>\n");
        sb.append("</html>\n");

        customIO.writePlainTextFile(rootDir, "/index.html", sb);
    }

    /**
     * Writes two parallel JSON arrays of ids and widths for visible divs only. Example: visible
     * divs t0_3 (120) and t1_3 (45) give {"ids":["t0_3","t1_3"],"widths":[120,45]}; the trailing
     * commas are cut off only when at least one id was added.
     */
    private void writeOutTextWidthsFile() {
        final StringBuilder ids = new StringBuilder();
        final StringBuilder widths = new StringBuilder();

        for (final Map.Entry<String, Integer> div : divWidths.entrySet()) {
            if (isDivVisible(div.getKey())) {
                ids.append('"').append(div.getKey()).append("\",");
                widths.append(div.getValue()).append(',');
            }
        }
        if (ids.length() != 0) {
            ids.setLength(ids.length() - 1);
            widths.setLength(widths.length() - 1);
        }

        final StringBuilder output = new StringBuilder();
        output.append('{').append("\"ids\":[").append(ids).append("],").append("\"widths\":[").append(widths).append(']').append('}');

        customIO.writePlainTextFile(rootDir, "/textWidths/" + outputPageNumber + ".json", output);

    }

    /**
     * Alpha 0 becomes a fully transparent rgba. Partial alpha gives rgba with alpha/255 rounded to
     * two places, so alpha 128 gives about 0.5. Full opacity gives a hex colour from
     * convertRGBtoHex.
     */
    private static String fontColorToString(final int fontColor) {
        final int[] rgba = OutputUtils.argbToIntArray(fontColor);
        if (rgba[3] == 0) {
            return "rgba(0,0,0,0)";
        }

        // HTML/CSS uses the form rgb or rgba for defining css colors
        // latter used only when not fully opaque
        if (rgba[3] < 255) {
            return "rgba("
                    + rgba[0] + ','   // R
                    + rgba[1] + ','   // G
                    + rgba[2] + ','   // B
                    + OutputUtils.round2DP(rgba[3] / 255.0f)  // Alpha in interval [0-1]
                    + ')';
        } else {
            return OutputUtils.convertRGBtoHex(fontColor);
        }
    }

    /**
     * Style classes, scaleX classes and matrix classes are emitted only when css is non-empty,
     * meaning the page wrote text. The v and m classes carry the page number so keys from
     * different pages don't collide when pages share a document.
     */
    private void addPageCSSSection(final StringBuilder pageContent) {
        pageContent.append(comment("\n<!-- Begin inline CSS -->\n"));
        pageContent.append("<style type=\"text/css\" >\n\n");
        if (css.length() > 0) {
            pageContent.append(css).append('\n');

            for (final Map.Entry<TextStyleStore.Style, String> entry : htmlTextStyleStore.getStyles().entrySet()) {
                final TextStyleStore.Style style = entry.getKey();
                final StringBuilder stylesClass = new StringBuilder();
                stylesClass.append('.').append(entry.getValue()).append('{');

                stylesClass.append("font-size:").append(style.getFontSize()).append("px;");
                stylesClass.append("font-family:").append(style.getFontFamily()).append(';');

                stylesClass.append("color:").append(fontColorToString(style.getFontColor())).append(';');

                final String fontWeight = style.getFontWeight();
                if (!"normal".equals(fontWeight)) {
                    stylesClass.append("font-weight:").append(fontWeight).append(';');
                }

                final String fontStyle = style.getFontStyle();
                if (!"normal".equals(fontStyle)) {
                    stylesClass.append("font-style:").append(fontStyle).append(';');
                }

                final String strokeColor = style.getStrokeColor();
                final String strokeWidth = style.getStrokeWidth();
                if (strokeColor != null && strokeWidth != null) {
                    stylesClass.append("-webkit-text-stroke:").append(strokeWidth).append("px ").append(strokeColor).append(';');
                    stylesClass.append("text-stroke:").append(strokeWidth).append("px ").append(strokeColor).append(';');
                }

                stylesClass.append('}');

                pageContent.append(stylesClass).append('\n');
            }
            // Each distinct horizontal scale gets one class; for example key 1.25 with id 3 on
            // page 2 gives .t.v3_2{transform:scaleX(1.25);}.
            for (final Map.Entry<String, Integer> entry : htmlTextStyleStore.getFontYScaleMap().entrySet()) {
                pageContent.append(".t.v").append(entry.getValue()).append('_').append(outputPageNumber).append("{transform:scaleX(").append(entry.getKey()).append(");}\n");
            }

            for (final Map.Entry<HTMLTextStyleStore.MatrixKey, Integer> entry : htmlTextStyleStore.getFontMatrixMap().entrySet()) {
                final String[] matrixArray = entry.getKey().getMatrixArray();
                // A uniform matrix becomes a shorter scale(): ["1.2","0","0","1.2"] gives
                // scale(1.2), while ["1","0.5","0","1"] gives matrix(1,0.5,0,1,0,0). Translation
                // is always zero because the position comes from left/bottom.
                final String transform = matrixArray[0].equals(matrixArray[3]) && "0".equals(matrixArray[1]) && "0".equals(matrixArray[2])
                        ? "scale(" + matrixArray[0] + ')'
                        : "matrix(" + matrixArray[0] + ',' + matrixArray[1] + ',' + matrixArray[2] + ',' + matrixArray[3] + ',' + 0 + ',' + 0 + ')';
                pageContent.append(".t.m").append(entry.getValue()).append('_').append(outputPageNumber).append("{transform:").append(transform).append(";}\n");
            }
        }

        // Extra CSS is written once, and the buffer is then emptied and trimmed, so a later call
        // does not repeat it.
        if (additionalPageCss.length() > 0) {
            pageContent.append(additionalPageCss).append('\n');
            additionalPageCss.setLength(0);
            additionalPageCss.trimToSize();
        }
        pageContent.append("</style>\n");
        pageContent.append(comment("<!-- End inline CSS -->\n"));
    }

    /**
     * Builds the page SVG. Inline SVG is an svg element with id pdfN sized to the canvas;
     * otherwise it is a standalone document with XML declaration and DOCTYPE. Clips and styles go
     * in defs, then an optional redecoded background image, then the drawn content, then the
     * experimental font faces.
     */
    private StringBuilder generateSvg() {
        StringBuilder textStyles = new StringBuilder();
        StringBuilder fontStyles = new StringBuilder();
        // Text styles and font faces are added only in experimental text mode, where text is drawn
        // inside the SVG.
        if (this.experimentalTextMode) {

            textStyles.append(OutputUtils.getSvgTextCssStyles(svgTextStyleStore));
            if (textStyles.length() > 0) {
                textStyles.insert(0, "<style type=\"text/css\"><![CDATA[").append("\n]]></style>\n");
            }

            final List<String> fontFaces = fontHelper.getFontFaces(!inlineSVG);
            if (!fontFaces.isEmpty()) {
                fontStyles.append("<style type=\"text/css\" ><![CDATA[\n");
                for (String fontFace : fontFaces) {
                    fontStyles.append(fontFace).append('\n');
                }
                fontStyles.append("]]></style>\n");
            }
        }
        // Shape styles, when present, are wrapped in a CDATA style block like the text styles, so
        // CSS characters are not parsed as XML.
        StringBuilder shapeStyles = SVGShapeStyleStore.getSvgCssStyles(svgShapeStyleStore);

        if (shapeStyles.length() > 0) {
            shapeStyles = new StringBuilder().append("<style type=\"text/css\"><![CDATA[").append(shapeStyles).append("\n]]></style>\n");
        }

        final StringBuilder sb = new StringBuilder();
        if (inlineSVG) {
            sb.append("<svg id=\"pdf").append(outputPageNumber).append("\" width=\"").append(canvasWidthScaled).append("\" height=\"").append(canvasHeightScaled).append("\" viewBox=\"0 0 ").append(canvasWidthScaled).append(' ').append(canvasHeightScaled).append('"')
                    .append(" style=\"width:").append(canvasWidthScaled).append("px; height:").append(canvasHeightScaled).append("px;")
                    .append(" -moz-transform:scale(1); z-index: 0; isolation: isolate;\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n");
        } else {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
            sb.append("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\"\n");
            sb.append("\"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n");
            sb.append("<svg viewBox=\"0 0 ").append(canvasWidthScaled).append(' ').append(canvasHeightScaled).append("\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n");
        }
        sb.append("<defs>\n");
        sb.append(svgBuilder.getClips());
        sb.append(textStyles);
        sb.append(shapeStyles);
        sb.append(shapeTextDefinitions); // already formatted if nonEmpty
        sb.append("</defs>\n");

        // The redecoded background image comes before svgBuilder's content, so everything drawn
        // later sits above it.
        if (isRedecode) {
            final ImageFileType imageFileType = customIO.getImageTypeUsed(ImageType.SVG_ALPHA_NOT_REQUIRED);
            final String imgSrc;
            if (embedImageAsBase64) {
                imgSrc = customIO.createBase64ImageStream(backgroundImage, imageFileType);
            } else {
                final String imagePathRelativeToRoot = fileName + "/img/1";
                customIO.writeImage(rootDir, imagePathRelativeToRoot, backgroundImage, ImageType.SVG_ALPHA_NOT_REQUIRED);
                // Inline SVG is resolved relative to the HTML at rootDir, so it needs
                // fileName/img/1; a standalone SVG file lives in the fileName directory, so img/1
                // is enough.
                imgSrc = inlineSVG ? imagePathRelativeToRoot + imageFileType.getFileExtension() : "img/1" + imageFileType.getFileExtension();
            }
            sb.append("<image x=\"0\" y=\"0\" width=\"").append(canvasWidthScaled).append("\" height=\"").append(canvasHeightScaled).append("\" xlink:href=\"").append(imgSrc).append("\" />\n");
        }

        sb.append(svgBuilder);

        sb.append(fontStyles);

        sb.append("</svg>");

        return sb;

    }

    /**
     * Fixed output order: pre content, shared CSS, page CSS, font faces, background, text, post
     * content. Text comes after the background in the markup, and .t also has z-index 2.
     */
    private void addPageContent(final StringBuilder pageContent) {

        pageContent.append(prePageContent);

        if (requiresTextGlobal) {
            addSharedCSSSection(pageContent);
        }

        // Page CSS is also emitted when only extra CSS was supplied, with no text on the page.
        if (css.length() > 0 || additionalPageCss.length() > 0) {
            addPageCSSSection(pageContent);
        }

        final List<String> fontFaces = fontHelper.getFontFaces(false);
        if (!fontFaces.isEmpty()) {
            addFontFaces(fontFaces, pageContent);
        }

        addPageBackground(pageContent);

        // The text container is left out completely when no text or structure entries exist.
        if (!listOfTextDivs.isEmpty()) {
            addTextElements(pageContent);
        }

        pageContent.append(postPageContent);
    }

    /**
     * Entries not found in textDivs are structure tags and are copied as-is, so wrappers stay
     * balanced even when the text inside them is hidden. Div entries are kept only if isDivVisible
     * says no later area covers them.
     */
    private void addTextElements(final StringBuilder pageContent) {
        final StringBuilder finalText = new StringBuilder(10000);
        finalText.append("<div class=\"text-container\">");
        for (final String rawValue : listOfTextDivs) {
            final String value = textDivs.get(rawValue);
            if (null == value) {
                finalText.append(rawValue);
            } else if (isDivVisible(rawValue)) {
                finalText.append(value);
            }
        }
        finalText.append("</div>");

        String textContent = finalText.toString();
        // Plain-text URL detection runs only when no link detector is set and link generation and
        // outbound links are both allowed.
        if (!disableLinkGeneration && linkDetector == null && !disableOutboundLinks) {
            textContent = legacyConvertTextURLsToLinks(textContent);
        }
        pageContent.append(comment("\n<!-- Begin text definitions (Positioned/styled in CSS) -->\n"));
        pageContent.append(textContent).append('\n');
        pageContent.append(comment("<!-- End text definitions -->\n\n"));

    }

    /**
     * The background wrapper has -webkit-user-select: none, so the image or SVG cannot be
     * selected; the optional overlay above it does the same.
     */
    private void addPageBackground(final StringBuilder pageContent) {
        pageContent.append(comment("\n<!-- Begin page background -->\n"));
        if (addOverlay) {
            final String overlayStyles = "width:100%; height:100%; position:absolute; z-index:1; background-color:rgba(0,0,0,0); -webkit-user-select: none;";
            pageContent.append("<div id=\"pg").append(outputPageNumber).append("Overlay\" style=\"").append(overlayStyles).append("\"></div>\n");
        }

        // prevent text and other elements from being selectable - particularly useful on mobile
        pageContent.append("<div id=\"pg").append(outputPageNumber).append("\" style=\"").append("-webkit-user-select: none;").append("\">")
                .append(getBackgroundElement()).append("</div>\n");

        pageContent.append(comment("<!-- End page background -->\n\n"));
    }

    /**
     * The style element is given the id fonts plus the page number, so several pages in one
     * document get distinct ids.
     */
    private void addFontFaces(final List<String> fontFaces, final StringBuilder pageContent) {

        pageContent.append(comment("\n<!-- Begin embedded font definitions -->\n"));
        pageContent.append("<style id=\"fonts").append(outputPageNumber).append("\" type=\"text/css\" >\n\n");
        for (final String fontFace : fontFaces) {
            pageContent.append(fontFace).append('\n');
        }
        pageContent.append("</style>\n");
        pageContent.append(comment("<!-- End embedded font definitions -->\n"));
    }

    private static String legacyConvertTextURLsToLinks(final String htmlData) {
        final String regex = "(?<!\\<a\\ href=\")(((https?|ftp|sftp|telnet):(//)[a-zA-Z0-9]+)|(www))((\\.)[a-zA-Z0-9_-]+)((\\.)[a-zA-Z0-9_-]+)?[^< ]*";
        final Pattern linkPattern = Pattern.compile(regex);
        final Matcher linkMatcher = linkPattern.matcher(htmlData);
        final StringBuilder updatedData = new StringBuilder();
        int endOfLastMatch = 0;
        while (linkMatcher.find()) {

            final int start = linkMatcher.start();
            final int end = linkMatcher.end();

            final String match = htmlData.substring(linkMatcher.start(), linkMatcher.end());
            updatedData.append(htmlData, endOfLastMatch, start);

            updatedData.append("<a href=\"");
            if (match.startsWith("www.")) {
                updatedData.append("http://");
            }
            updatedData.append(match);
            updatedData.append("\" target=\"_blank\" style=\"color: inherit; text-decoration: none;\">");
            updatedData.append(match);
            updatedData.append("</a>");
            endOfLastMatch = end;

        }
        updatedData.append(htmlData.substring(endOfLastMatch));
        return updatedData.toString();
    }

    /**
     * Get HTML tag used to display the background
     *
     * @return the background element markup
     */
    private String getBackgroundElement() {
        // Outside SVG mode the background is a raster image, either embedded as Base64 or written
        // to fileName/pageNumber; the img src adds the extension of the image type in use.
        if (!isSVGMode) {
            final ImageFileType imageFileType = customIO.getImageTypeUsed(ImageType.BACKGROUND);
            final String imgSrc;
            if (embedImageAsBase64) {
                imgSrc = customIO.createBase64ImageStream(backgroundImage, imageFileType);
            } else {
                imgSrc = fileName + '/' + outputPageNumber + imageFileType.getFileExtension();
                customIO.writeImage(rootDir, fileName + '/' + outputPageNumber, backgroundImage, ImageType.BACKGROUND);
            }

            if (forceUseObjectTagBackground) {
                return "<object width=\"" + canvasWidthScaled + "\" height=\"" + canvasHeightScaled
                        + "\" data=\"" + imgSrc + "\" id=\"pdf" + outputPageNumber + "\" style=\"width:"
                        + canvasWidthScaled + "px; height:" + canvasHeightScaled + "px;\"></object>";
            } else {
                return "<img src=\"" + imgSrc + "\" id=\"pdf" + outputPageNumber + "\" style=\"width:"
                        + canvasWidthScaled + "px; height:" + canvasHeightScaled + "px;\"/>";
            }

        } else {
            // In SVG mode the SVG is a Base64 data image, inline markup, or a separate file shown
            // through an object tag, in that order of priority.
            if (embedSvgAsBase64Image) {
                return "<img id=\"pdf" + outputPageNumber + "\" style=\"width:" + canvasWidthScaled + "px; height:" + canvasHeightScaled +
                        "px;\" src='data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(generateSvg().toString().getBytes()) + "'/>";
            } else if (inlineSVG) {
                return generateSvg().toString();
            } else {
                writeOutSVGModeFile();
                final String fileExtension = compressSVG ? ".svgz" : ".svg";
                return "<object width=\"" + canvasWidthScaled + "\" height=\"" + canvasHeightScaled + "\" data=\""
                        + fileName + '/' + outputPageNumber + fileExtension + "\" type=\"image/svg+xml\" id=\"pdf"
                        + outputPageNumber + "\" style=\"width:" + canvasWidthScaled + "px; height:"
                        + canvasHeightScaled + "px; -moz-transform:scale(1); z-index: 0;\"></object>";
            }
        }
    }

    /**
     * Copies the page-turning script and its toolbar icons from the classpath into rootDir; called
     * only for page 1.
     */
    private void writeOutJBookJS() {
        customIO.writeFileFromStream(rootDir, "/js/jBook.js", this.getClass().getResourceAsStream("/org/jpedal/examples/html/jBook.js"));

        customIO.writeFileFromStream(rootDir, "assets/nav.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/nav.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgThumbs.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgThumbs.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgNext.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgNext.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgPrev.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgPrev.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgZoomIn.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgZoomIn.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgZoomOut.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgZoomOut.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgShare.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgShare.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgBegin.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgBegin.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgLast.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgLast.png"));
    }

    /**
     * Div names are 't', then textID in base 36, then '_' and the page number. For example, textID
     * 37 on page 2 gives "t11_2", since 37 is 1×36+1.
     */
    private String getDivName() {
        return 't' + Integer.toString(textID, 36) + '_' + outputPageNumber;
    }

    /**
     * Throws for a null block and skips blocks under size 1 without taking an id. Otherwise it
     * writes the CSS rule, builds the span from encoded text plus the mapping, transform and style
     * classes, adds the name to the output order, and records the bounds and layer for visibility
     * checks. textID goes up only at the end, so every name built before that point is the same.
     */
    @Override
    protected void writeOutTextBlock(final TextBlock textBlock) {
        if (textBlock == null) {
            throw new RuntimeException("writeOutTextBlock() called incorrectly.  Attempted to write out text with empty text block use flushText().");
        }

        final float fontSize = textBlock.getFontSize();
        if (fontSize < 1.0f) {
            return;
        }

        final String divName = getDivName();

        if (includeAllWidths) {
            divWidths.put(divName, (int) (textBlock.getWidth() * scaling));
        }

        final float[][] Trm = getOutputTextTrm(textBlock.getTrm(), false, false);

        writeTextBlockCss(divName, textBlock, Trm);

        // The trailing space is added before reversing, so for RTL text it ends up first.
        // Reversing happens before HTML encoding so entities are not reversed, and
        // StringBuilder.reverse keeps surrogate pairs together.
        String text = textBlock.getOutputString(true);
        if (textBlock.needsTrailingSpace()) {
            text += " ";
        }
        if (textBlock.isRtl()) {
            text = new StringBuilder(text).reverse().toString();
        }
        text = OutputUtils.htmlEncodeTextForElement(text, convertSpacesTonbsp);

        final String mappings = getExtractionMappings(textBlock.getOutputGlyphs());

        final String styleClass = getStyleClass(textBlock);

        final String transformClass = getTransformClass(Trm, fontSize);

        // Blocks that start a new line get a newline before their span in the markup.
        final String newLineMaybe = textBlock.isNewLine() ? "\n" : "";

        textDivs.put(divName, newLineMaybe + "<span id=\"" + divName + "\" class=\"t " + transformClass + styleClass + '"' + mappings + '>' + text + "</span>");
        // Going through writeCustom(TEXT) also marks the open structure element as having content.
        writeCustom(TEXT, divName);  // allow us to store order for text so we can rebuild page in correct order

        final float[] textBlockBounds = textBlock.getBounds();
        // Bounds are cut to whole pixels for the containment test in isDivVisible.
        textDivLocation.put(divName, new Rectangle((int) textBlockBounds[0], (int) textBlockBounds[1], (int) textBlockBounds[2], (int) textBlockBounds[3]));
        textDivLocationCount.put(divName, objectLayer);
        textID++;

        if (this.experimentalTextMode) {
            writeOutSvgTextBlock(textBlock);
        }
    }

    /**
     * A matrix class is needed for a non-positive diagonal, any skew term, or a scaled font below
     * minFontSize. For a tiny font the matrix is divided by minFontSize/scaling: with size 4,
     * scaling 1, minFontSize 8 and diagonal 4, the CSS font is 8px and the entries become 0.5,
     * giving scale(0.5) and an effective 4px. Otherwise only a horizontal scale class is added,
     * when x and y scale differ.
     */
    private String getTransformClass(final float[][] Trm, final float fontScaling) {
        final boolean requiresMatrix = !(Trm[0][0] > 0) || !(Trm[1][1] > 0) || Trm[0][1] != 0 || Trm[1][0] != 0;
        if (requiresMatrix || (fontScaling * scaling) < minFontSize) {
            final float newFontscale;
            if ((fontScaling * scaling) < minFontSize) {
                newFontscale = minFontSize / scaling;
            } else {
                newFontscale = fontScaling;
            }

            final int matrixKey = htmlTextStyleStore.getFontMatrixKey(
                    OutputUtils.round3DP(Trm[0][0] / newFontscale), OutputUtils.round2DP(Trm[0][1] / newFontscale),
                    OutputUtils.round2DP(Trm[1][0] / newFontscale), OutputUtils.round2DP(Trm[1][1] / newFontscale));
            // The returned class names end with a space so the style class can follow them
            // directly in the class attribute.
            return "m" + matrixKey + '_' + outputPageNumber + ' ';
        } else {
            // Example: diagonal 12 and 10 gives yScale 1.2 and a v class with scaleX(1.2); 10.03
            // against 10 is within the 0.005 tolerance for fonts under 20, so no class is added.
            // Infinite or NaN ratios count as 1.
            float yScale = Trm[0][0] / Trm[1][1];
            //if y scale not equal to x scale add a transform to fix
            // tiny fonts have poorer precision at least for the time being we allow for some rounding errors that would cause matrix to be generated needlessly
            final float yScaleTolerance = fontScaling < 20.f ? 0.005f : 0.001f;
            if (Float.isInfinite(yScale) || Float.isNaN(yScale) || yScale < (1 + yScaleTolerance) && yScale > (1 - yScaleTolerance)) {
                yScale = 1;
            }
            if (yScale != 1) {
                return "v" + htmlTextStyleStore.getFontYScaleKey(OutputUtils.round3DP(yScale)) + '_' + outputPageNumber + ' ';
            } else {
                return "";
            }
        }
    }

    /**
     * Builds or reuses a style class from the font weight, style and family, the clamped font
     * size, the fill colour and the stroke. Hidden or experimental text uses 0xffffff for both
     * fill and stroke; its top byte is zero, so read as ARGB its alpha is zero and no stroke is
     * written. The family is marked as used so its font face is emitted.
     */
    private String getStyleClass(final TextBlock textBlock) {
        final FontMapper fontMapper = textBlock.getFontMapper();

        final String fontWeight = fontMapper.getWeight();

        final String fontStyle = fontMapper.getStyle();

        final String fontFamily = fontMapper.getFont(textBlock, fontHelper);
        fontHelper.markFontUsed(fontFamily);
        final int fillColor;
        final int strokeColor;
        if (!experimentalTextMode && isRealText) { // no need to style if element hidden
            fillColor = textBlock.getFillColor();
            strokeColor = textBlock.getStrokeColor();
        } else {
            fillColor = 0xffffff;
            strokeColor = 0xffffff;
        }

        // The font size is clamped to minFontSize, matching the enlargement that getTransformClass
        // undoes with a matrix.
        float fontSize = textBlock.getFontSize() * this.scaling;
        if (fontSize < this.minFontSize) {
            fontSize = this.minFontSize;
        }

        final String fontSizeAsString = String.valueOf(OutputUtils.roundHtmlFontSize(fontSize));

        final int[] rgba = OutputUtils.argbToIntArray(strokeColor);
        String strokeColorAsString = null;
        String strokeWidthAsString = null;
        if (rgba[3] != 0) {
            // HTML/CSS uses the form rgb or rgba for defining css colors
            // latter used only when not fully opaque
            final BasicStroke stroke = (BasicStroke) textBlock.getStroke();
            // Stroke width scales with the clamped font size: 0.02 × 12px is 0.24, written as
            // "0.2". A width that rounds to "0" means no stroke at all.
            final float scaledStrokeWidth = stroke.getLineWidth() * fontSize;
            strokeWidthAsString = OutputUtils.round1DP(scaledStrokeWidth);

            if ("0".equals(strokeWidthAsString)) {
                strokeWidthAsString = null;
            } else if (rgba[3] < 255) {
                strokeColorAsString = "rgba("
                        + rgba[0] + ", "   // R
                        + rgba[1] + ", "   // G
                        + rgba[2] + ", "   // B
                        + OutputUtils.round2DP(rgba[3] / 255.0f)  // Alpha in interval [0-1]
                        + ')';
            } else {
                strokeColorAsString = OutputUtils.convertRGBtoHex(strokeColor);
            }
        }
        return htmlTextStyleStore.getStyleClass(fontSizeAsString, fontFamily, fillColor, fontWeight, fontStyle, strokeColorAsString, strokeWidthAsString, outputPageNumber);
    }

    /**
     * Routes buffered content by section code. Codes 40 and 42 open and close structure wrappers,
     * and each one calls flushText first, so pending text lands on the correct side of the tag.
     */
    @Override
    public void writeCustom(final int section, final Object value) {

        switch (section) {
            case ADDITIONAL_PAGE_CSS:
                additionalPageCss.append(value);
                break;

            case TEXT:
                hasContentInStructure = true;
                listOfTextDivs.add(value.toString());
                break;

            case 40: // start of structured content
                hasContentInStructure = false;
                lastStructuredElement = value.toString();
                flushText();
                // The element key is escaped before being placed in the data-struct attribute of
                // the opening wrapper.
                listOfTextDivs.add("<div data-struct=\"" + encodeAttributeValue(lastStructuredElement) + "\">");


                break;

            case 42: // end of structured content
                flushText();

                final String nextKey = value.toString();

                // If no text arrived since this element opened and the keys match, the last list
                // entry is that opening tag, so it is removed instead of closed. After a nested
                // end, lastStructuredElement is "", so the outer end always adds </div>.
                if (!hasContentInStructure && lastStructuredElement.equals(nextKey)) {
                    listOfTextDivs.remove(listOfTextDivs.size() - 1);
                } else {
                    listOfTextDivs.add("</div>");
                }

                lastStructuredElement = "";


                break;

            case FORMVIEWER_FORMJS:
                formViewerFormJS.append(value);
                break;

            case PRE_PAGE_CONTENT:
                prePageContent.append(value);
                break;

            case POST_PAGE_CONTENT:
                postPageContent.append(value);
                break;

            default:
                super.writeCustom(section, value);
                break;
        }
    }

    /**
     * Places a span with left/bottom in pixels. Skewed text keeps one decimal; other text is
     * rounded by adding 0.5 and casting, so 10.6 becomes 11 and -2.7 becomes -2.
     */
    private void writeTextBlockCss(final String divName, final TextBlock textBlock, final float[][] Trm) {
        css.append('#').append(divName).append('{');
        requiresTextGlobal = true;

        final boolean isSkewed = Trm[0][1] != 0 || Trm[1][0] != 0;

        final String tx = isSkewed ? (OutputUtils.round1DP(Trm[2][0])) : Integer.toString((int) (Trm[2][0] + 0.5f));
        final String ty = isSkewed ? (OutputUtils.round1DP(Trm[2][1])) : Integer.toString((int) (Trm[2][1] + 0.5f));

        css.append("left:").append(tx).append("px;");
        css.append("bottom:").append(ty).append("px;");

        // Only text blocks which include RTL chars need a direction added
        if (textBlock.isRtl()) {
            css.append("direction:rtl;");
        }

        addCharSpacingCss(textBlock);
        addWordSpacingCss(textBlock);

        css.append("}\n");
    }

    /**
     * For a tiny font, spacing is scaled up by minFontSize/actual size, in line with the enlarged
     * font that the matrix later shrinks. Otherwise it corrects for the rounded CSS font size:
     * with width 100, size 10.4 rounding to 10 and 20 characters, the text would be about 96.15
     * wide. That is 3.85 short, so about 0.19px is added per character.
     */
    private void addCharSpacingCss(final TextBlock textBlock) {
        float charSpacing = textBlock.getSpacing() * this.scaling;
        final String charSpacingAsString;
        if ((textBlock.getFontSize() * this.scaling) < this.minFontSize) {
            charSpacing *= this.minFontSize / (textBlock.getFontSize() * this.scaling);
            charSpacingAsString = OutputUtils.round2DP(charSpacing);
        } else {

            final float width = textBlock.getWidth() * this.scaling;
            final float fontSize = textBlock.getFontSize() * this.scaling;
            final int fontSizeInt = OutputUtils.roundHtmlFontSize(fontSize);

            final float widthInt = (width / fontSize) * fontSizeInt;
            final float diff = widthInt - width;
            final float diffPerCharacter = diff / textBlock.getOutputString(true).length();

            charSpacingAsString = OutputUtils.round2DP(charSpacing - diffPerCharacter);
        }
        // Zero spacing after rounding adds no letter-spacing property.
        if (!"0".equals(charSpacingAsString)) {
            css.append("letter-spacing:").append(charSpacingAsString).append("px;");
        }
    }

    /**
     * Word spacing is scaled for tiny fonts the same way as letter spacing and is left out when it
     * rounds to "0".
     */
    private void addWordSpacingCss(final TextBlock textBlock) {
        float wordSpacing = textBlock.getWordSpacing() * this.scaling;
        if ((textBlock.getFontSize() * this.scaling) < this.minFontSize) {
            wordSpacing *= this.minFontSize / (textBlock.getFontSize() * this.scaling);
        }
        final String wordSpacingAsString = OutputUtils.round2DP(wordSpacing);
        if (!"0".equals(wordSpacingAsString)) {
            css.append("word-spacing:").append(wordSpacingAsString).append("px;");
        }
    }

    /**
     * Using the image and shape areas to compare against the text looks to be
     * the quickest way of handling invisible text as we can then detect needed
     * changes in bulk at set intervals.
     *
     * @param divID String
     * @return true if divs rectangle not hidden by other items in page from
     * from down to top of page.
     */
    private boolean isDivVisible(final String divID) {

        // Each area is grown by 1px on every side, so text exactly on an area's edge still counts
        // as covered. Example: area (10,10,100,50) becomes (9,9,102,52), which holds a text box at
        // (9,9,50,20). Only areas after the text's stored layer are checked, so shapes drawn
        // beneath the text never hide it.
        if (imageAndShapeAreas != null) {
            final int textLayer = textDivLocationCount.get(divID);
            final Rectangle textArea = textDivLocation.get(divID);
            final int numLayers = imageAndShapeAreas.size();

            for (int layer = textLayer + 1; layer < numLayers; layer++) {
                final int[] element = imageAndShapeAreas.elementAt(layer);
                if (element != null) {
                    final Rectangle current = new Rectangle(element[0] - 1, element[1] - 1, element[2] + 2, element[3] + 2);
                    if (current.contains(textArea)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the comment markup, or an empty string when comments are disabled.
     */
    private String comment(final String comment) {
        return enableComments ? comment : "";
    }

    /**
     * Escapes &, <, >, double quote and single quote so the value can sit in a quoted attribute;
     * for example a"b becomes a&quot;b.
     */
    private static String encodeAttributeValue(final String value) {
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    private String resourceToString(final String resourcePath) {
        // Lines are joined with the platform line separator, so the resource's own line endings
        // are not kept; an IOException is logged and an empty string returned.
        try (final BufferedReader br = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(resourcePath), StandardCharsets.UTF_8))) {
            return br.lines().collect(Collectors.joining(System.lineSeparator()));
        } catch (final IOException e) {
            LogWriter.writeLog(e);
        }

        return "";
    }

    @Override
    public boolean getBooleanValue(final int key) {
        // Answers the comments key from this class and passes every other key to the superclass.
        if (key == EnableComments) {
            return enableComments;
        }
        return super.getBooleanValue(key);
    }

    /**
     * append=false starts the script file over, and true adds to it.
     */
    private void writeOutEmbeddedScript(final StringBuilder data, final boolean append) {
        customIO.writePlainTextAppendedFile(rootDir, "js/EmbeddedScript.js", data, append);
    }

    /**
     * Truncates the shape's bounding box to integers and tests it for overlap against each
     * recorded text area, using range checks in both directions.
     */
    private boolean hasTextBeneath(final Shape shape) {

        final int x1 = (int) shape.getBounds2D().getX();
        final int y1 = (int) shape.getBounds2D().getY();
        final int x2 = x1 + (int) shape.getBounds2D().getWidth();
        final int y2 = y1 + (int) shape.getBounds2D().getHeight();

        for (int[] area : textAreas.get()) {
            final int rx1 = area[0];
            final int ry1 = area[1];
            final int rx2 = rx1 + area[2];
            final int ry2 = ry1 + area[3];

            final boolean xOverlap = OutputUtils.valueInRange(x1, rx1, rx2) || OutputUtils.valueInRange(rx1, x1, x2);
            final boolean yOverlap = xOverlap && OutputUtils.valueInRange(y1, ry1, ry2) || OutputUtils.valueInRange(ry1, y1, y2);

            if (xOverlap && yOverlap) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records a shape as a possible text cover only when it overlaps text, lies inside the current
     * clip (or there is none), is a rectangle, and count is 0, 9, 6 or 7. Raising objectLayer
     * afterwards lets text written later know that this area came before it.
     */
    @Override
    protected void eliminateHiddenText(final Shape currentShape, final GraphicsState gs, final int count) {

        final boolean hasTextBeneath = hasTextBeneath(currentShape);

        Shape clipShape = gs.getClippingShape();
        if (hasTextBeneath) {
            if (clipShape == null || ShapeUtils.isShapeInsideClip(currentShape, clipShape)) {
                if (ShapeUtils.isShapeRectangle(currentShape)) {
                    if (count == 0 || count == 9 || count == 6 || count == 7) {
                        imageAndShapeAreas.addElement(new int[]{currentShape.getBounds().x, currentShape.getBounds().y, currentShape.getBounds().width, currentShape.getBounds().height});
                        objectLayer++;
                    }
                }
            }
        }
    }
}
