package org.jpedal.render.output;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.html.HtmlPageData;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.render.output.io.CustomIO;
import org.jpedal.render.output.io.ImageType;
import org.jpedal.utils.repositories.generic.Vector_Rectangle_Int;

/**
 * Base of the page writers (HTML 4, SVG 5, EPOS 7). The engine hands each page's drawing to it
 * as a DynamicVectorRenderer; text is gathered into TextBlocks for writeOutTextBlock. Shapes and
 * images go into svgBuilder when the text mode keeps the page as SVG, else onto backgroundImage;
 * writers that place them themselves override the draw methods. Once the page is done
 * completeOutput writes it.
 */
public abstract class OutputDisplay implements DynamicVectorRenderer {

    /** set in builds that only convert to EPOS */
    public static boolean isEposBuild;

    /**
     * FontRenderContext is immutable, so one serves every page. The null transform is the
     * identity, so widths come out in the font's own units. Fractional metrics keep them from
     * being rounded to whole pixels.
     */
    private static final FontRenderContext fontRenderContext = new FontRenderContext(null, true, true);

    protected final int type;
    public final String rootDir;
    public final int rawPageNumber;
    public int outputPageNumber;
    protected final int pageCount;
    protected final int endPage;
    protected final PdfPageData pageData;
    protected final ConversionOptions settings;
    protected final OutputModeOptions outputModeOptions;
    protected final ObjectStore objectStore;
    protected final float scaling;

    protected CustomIO customIO;
    /** the page's name in the output: its files are fileName.svg/.html and the folder fileName */
    public String fileName;
    /** the PDF's name and path; empty when it was given as bytes */
    protected String pdfFileName = "";
    protected String pdfAbsolutePath = "";

    protected int canvasWidthScaled;
    protected int canvasHeightScaled;
    protected Color backgroundColor = Color.WHITE;
    /** the page drawn without its text, when the text mode puts the text over an image */
    protected BufferedImage backgroundImage;
    protected boolean embedImageAsBase64;
    protected final boolean isRealText;
    protected final boolean isTextSelectable;
    protected int textID;
    protected boolean isRedecode;

    /** the output mode's number: 12 for the IDRViewer, 13 for forms, 14 for content only */
    protected final int viewMode;
    protected final boolean isSVGMode;
    protected boolean compressSVG;
    protected boolean debugDisableSelectionInvisibility;
    protected SVGShapeStyleStore svgShapeStyleStore;
    protected final TextStyleStore svgTextStyleStore;
    /** shape definitions reused by the page, written in its defs */
    protected final StringBuilder shapeTextDefinitions = new StringBuilder();
    protected final FontHelper fontHelper = new FontHelper();
    protected SVGBuilder svgBuilder;
    private int imageCount;

    /** the page's SVG goes into its HTML instead of a file beside it */
    protected boolean inlineSVG;
    /** where text has been drawn on the page (x, y, width, height in page units), when the writer keeps them */
    protected Vector_Rectangle_Int textAreas;
    /** each page is written as a whole HTML document; the IDRViewer's pages always are */
    protected boolean completeDocument;
    /** the id of the element that holds the page */
    protected String containerId;
    /** text is also written into the page's SVG */
    protected boolean experimentalTextMode;
    /** links to web addresses are left out ("disableOutboundLinks" system property "true") */
    protected final boolean disableOutboundLinks = "true".equalsIgnoreCase(System.getProperty("disableOutboundLinks"));
    /** the address the branding links to; empty for none */
    protected final String applyBranding;
    /** spaces in text become non-breaking spaces */
    protected boolean convertSpacesTonbsp;

    /** finds web addresses in the page's text when a form factory asks for them */
    protected LinkDetector linkDetector;
    protected boolean disableLinkGeneration;

    /** what the pages of one document share, by the document's page data */
    private static final Map<PdfPageData, HtmlPageData> htmlPageData = new WeakHashMap<>();

    private Graphics2D backgroundGraphics;
    private TextBlock currentTextBlock;
    /** the run begun last, to tell whether the next one starts another line */
    private TextBlock lastTextBlock;
    private PageDecodingListener pageDecodingListener;

    /** told when the page has been decoded, before it is written, or when it is given up */
    public interface PageDecodingListener {
        void pageDecodingFinished();

        void pageDecodingCancelled();
    }

    protected OutputDisplay(final int type, final String rootDir, final int pageNumber, final int pageCount,
                            final PdfPageData pageData, final ConversionOptions settings,
                            final OutputModeOptions outputModeOptions, final ObjectStore objectStore) {
        this.type = type;
        this.rootDir = rootDir;
        this.rawPageNumber = pageNumber;
        // Starts as the raw page number. fileName and containerId are worked out from it in the
        // constructor, so changing it later leaves them as they were.
        this.outputPageNumber = pageNumber;
        this.pageCount = pageCount;
        this.endPage = pageCount;
        this.pageData = pageData;
        this.settings = settings;
        this.outputModeOptions = outputModeOptions;
        this.objectStore = objectStore;
        this.scaling = settings.getScaling();

        final ConversionOptions.TextMode textMode = settings.getTextMode();
        // The three flags come from the text mode as it is now. init reads the mode again to
        // decide on the background image.
        isRealText = textMode == ConversionOptions.TextMode.IMAGE_REALTEXT || textMode == ConversionOptions.TextMode.SVG_REALTEXT;
        isTextSelectable = textMode != ConversionOptions.TextMode.IMAGE_SHAPETEXT_NONSELECTABLE
                && textMode != ConversionOptions.TextMode.SVG_SHAPETEXT_NONSELECTABLE;
        isSVGMode = textMode == ConversionOptions.TextMode.SVG_REALTEXT || textMode == ConversionOptions.TextMode.SVG_SHAPETEXT_SELECTABLE
                || textMode == ConversionOptions.TextMode.SVG_SHAPETEXT_NONSELECTABLE;
        viewMode = outputModeOptions.getValue();
        fileName = getPageAsHTMLRef(outputPageNumber);
        svgTextStyleStore = new TextStyleStore(pageCount == 1);
        applyBranding = settings.getApplyBranding();
        completeDocument = viewMode == 12;
        // The "p" keeps the id from starting with a digit, so a CSS selector can use it without
        // escaping; page 3 gives "p3".
        containerId = "p" + outputPageNumber;
    }

    /** writes the page once all its drawing is in */
    protected abstract void completeOutput();

    /** writes one run of text */
    protected abstract void writeOutTextBlock(TextBlock textBlock);

    /**
     * Called before any drawing. Sets the canvas to the crop box times scaling. In the IMAGE text
     * modes it also makes the background image, filled with the background colour. A null
     * background keeps the colour already set, which is white by default. Each call makes a new
     * svgBuilder but keeps the shape style store.
     */
    @Override
    public void init(final int width, final int height, final Color background) {
        if (background != null) {
            backgroundColor = background;
        }
        // Truncated, not rounded: a crop box 595.3 wide at scaling 1.5 gives 892, not 893.
        canvasWidthScaled = (int) (pageData.getCropBoxWidth(rawPageNumber) * scaling);
        canvasHeightScaled = (int) (pageData.getCropBoxHeight(rawPageNumber) * scaling);

        final ConversionOptions.TextMode textMode = settings.getTextMode();
        if (textMode == ConversionOptions.TextMode.IMAGE_REALTEXT || textMode == ConversionOptions.TextMode.IMAGE_SHAPETEXT_SELECTABLE
                || textMode == ConversionOptions.TextMode.IMAGE_SHAPETEXT_NONSELECTABLE) {
            // BufferedImage refuses a width or height of 0, which a tiny crop box or a small
            // scaling would give.
            backgroundImage = new BufferedImage(Math.max(1, canvasWidthScaled), Math.max(1, canvasHeightScaled), BufferedImage.TYPE_INT_RGB);
            backgroundGraphics = backgroundImage.createGraphics();
            backgroundGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            backgroundGraphics.setColor(backgroundColor);
            // Filled before the transform is set, so this covers the whole image in pixels.
            backgroundGraphics.fillRect(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight());
            // From here on the background is drawn in page units.
            backgroundGraphics.setTransform(getPageToOutputTransform());
        }
        // Made once and kept over later init calls, so style classes already given out stay valid.
        if (svgShapeStyleStore == null) {
            svgShapeStyleStore = new SVGShapeStyleStore(pageCount == 1);
        }
        svgBuilder = new SVGBuilder(scaling, new Rectangle2D.Float(pageData.getCropBoxX(rawPageNumber), pageData.getCropBoxY(rawPageNumber),
                pageData.getCropBoxWidth(rawPageNumber), pageData.getCropBoxHeight(rawPageNumber)),
                pageData.getRotation(rawPageNumber), outputPageNumber, svgShapeStyleStore);
    }

    /** page units (origin bottom left) to output units (origin top left of the crop box, scaled) */
    private AffineTransform getPageToOutputTransform() {
        // Together with the translate below: x' = scaling * (x - cropX) and y' = scaling * (cropY
        // + cropHeight - y). With crop box 0,0,612,792 and scaling 2, the point 100,700 goes to
        // 200,184.
        final AffineTransform at = new AffineTransform(scaling, 0, 0, -scaling, 0,
                (pageData.getCropBoxY(rawPageNumber) + pageData.getCropBoxHeight(rawPageNumber)) * scaling);
        at.translate(-pageData.getCropBoxX(rawPageNumber), 0);
        return at;
    }

    /** turns a point x, y in page units into output units in place */
    protected void correctCoords(final double[] coords) {
        // Only coords[0] and coords[1] are changed; any further values are left as they were.
        getPageToOutputTransform().transform(coords, 0, coords, 0, 1);
    }

    @Override
    public void drawShape(final Shape currentShape, final GraphicsState gs, final int cmd) {
        // Text gathered before the shape is written first, so it keeps its place below the shape.
        flushText();
        eliminateHiddenText(currentShape, gs, countSegments(currentShape));
        drawNonPatternedShape(currentShape, gs, cmd);
    }

    /**
     * Moveto and close segments are counted too, not just lines and curves.
     */
    private static int countSegments(final Shape shape) {
        int count = 0;
        for (final PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            count++;
        }
        return count;
    }

    /**
     * Told of each shape before it is drawn, with the number of segments in its outline, so a
     * writer can hide text the shape covers; nothing in the base.
     */
    protected void eliminateHiddenText(final Shape currentShape, final GraphicsState gs, final int count) {
    }

    /**
     * With no background graphics (an SVG text mode, or after flagDecodingFinished), the shape
     * goes to svgBuilder in SVG mode and is dropped otherwise. cmd only reaches the SVG builder.
     */
    protected void drawNonPatternedShape(final Shape currentShape, final GraphicsState gs, final int cmd) {
        if (backgroundGraphics == null) {
            if (isSVGMode && svgBuilder != null) {
                svgBuilder.addShape(currentShape, gs, cmd);
            }
            return;
        }
        final int fillType = gs.getFillType();
        // For FILLSTROKE the fill goes first, so the outline is drawn over it.
        if (fillType == GraphicsState.FILL || fillType == GraphicsState.FILLSTROKE) {
            backgroundGraphics.setPaint(gs.getNonstrokeColor());
            backgroundGraphics.fill(currentShape);
        }
        if (fillType == GraphicsState.STROKE || fillType == GraphicsState.FILLSTROKE) {
            backgroundGraphics.setPaint(gs.getStrokeColor());
            // A null stroke leaves the one set by an earlier shape in place, not the default
            // stroke.
            if (gs.getStroke() != null) {
                backgroundGraphics.setStroke(gs.getStroke());
            }
            backgroundGraphics.draw(currentShape);
        }
    }

    protected void drawPatternedShape(final Shape currentShape, final GraphicsState gs) {
        drawNonPatternedShape(currentShape, gs, 0);
    }

    @Override
    public void drawClip(final GraphicsState gs, final Shape defaultClip, final boolean canBeCached) {
        if (backgroundGraphics != null) {
            // This clips only the background image. The clip shape is read in page units through
            // the current transform, and a null clip removes it.
            backgroundGraphics.setClip(gs.getClippingShape());
        }
    }

    @Override
    public int drawImage(final int pageNumber, final BufferedImage image, final GraphicsState gs, final boolean alreadyCached,
                         final String name, final int previousUse) {
        flushText();
        // the CTM maps the unit square onto the page; its top left corner and size in output units
        final double[] corner = {gs.CTM[2][0], gs.CTM[2][1] + gs.CTM[1][1]};
        correctCoords(corner);
        // Only the diagonal of the CTM is read, so bounds is an upright box. Take a CTM scaling
        // 200 by 100 at 50,600, crop box 0,0,612,792 and scaling 1. The top edge is at 700, so
        // bounds is 50, 92, 200, 100.
        final int[] bounds = {(int) corner[0], (int) corner[1],
                (int) Math.abs(gs.CTM[0][0] * scaling), (int) Math.abs(gs.CTM[1][1] * scaling)};
        writeImage(new OutputImage(image), bounds, gs);
        // The cache count is handed back unchanged.
        return previousUse;
    }

    /**
     * draws the image onto the background, or in SVG mode adds it to the page as an image element
     * (a file beside the page, or inline base64); writers that place images themselves override it
     */
    protected void writeImage(final OutputImage outputImage, final int[] bounds, final GraphicsState gs) {
        // The SVG branch needs customIO. Without it, and without a background, the image is
        // dropped.
        if (backgroundGraphics == null && isSVGMode && svgBuilder != null && customIO != null) {
            final String href;
            if (embedImageAsBase64) {
                href = customIO.createBase64ImageStream(outputImage.getImage(), customIO.getImageTypeUsed(ImageType.SVG));
            } else {
                // With fileName "3" on page 3, the first image is "3/img/3_0" plus the IO's
                // extension. The counter is per page and only moves for files, not for base64
                // images.
                final String path = fileName + "/img/" + outputPageNumber + '_' + imageCount++;
                customIO.writeImage(rootDir, path, outputImage.getImage(), ImageType.SVG);
                href = path + customIO.getImageTypeUsed(ImageType.SVG).getFileExtension();
            }
            svgBuilder.drawImage("<image x=\"" + bounds[0] + "\" y=\"" + bounds[1] + "\" width=\"" + bounds[2] + "\" height=\"" + bounds[3]
                    + "\" preserveAspectRatio=\"none\" xlink:href=\"" + href + "\"/>");
        } else if (backgroundGraphics != null) {
            final AffineTransform saved = backgroundGraphics.getTransform();
            // bounds is already in output pixels, so the page transform is set aside for this
            // image. It is put back afterwards, leaving later drawing in page units.
            backgroundGraphics.setTransform(new AffineTransform());
            backgroundGraphics.drawImage(outputImage.getImage(), bounds[0], bounds[1], bounds[2], bounds[3], null);
            backgroundGraphics.setTransform(saved);
        }
    }

    /**
     * Gathers text into runs. A string joins the current run when append takes it; otherwise the
     * run is written out and a new one begins. Null or empty strings are ignored.
     */
    @Override
    public void drawText(final float[][] Trm, final String currentString, final GraphicsState currentGraphicsState,
                         final float x, final float y, final Font javaFont) {
        if (currentString == null || currentString.isEmpty()) {
            return;
        }
        // the size the text is drawn at on the page; the font's own size if the matrix has none
        final float trmSize = (float) Math.hypot(Trm[0][0], Trm[0][1]);
        // With no font and a zero first row the size stays 0, and writeOutSvgTextBlock then leaves
        // the run out.
        final float fontSize = trmSize > 0 || javaFont == null ? trmSize : javaFont.getSize2D();
        final String fontName = javaFont == null ? "" : javaFont.getFontName();
        // Without a font the width is guessed at half the size per character: 10 characters at 12
        // give 60.
        final float width = javaFont == null ? currentString.length() * fontSize * 0.5f
                : (float) javaFont.deriveFont(fontSize).getStringBounds(currentString, fontRenderContext).getWidth();
        // The graphics state must have a fill colour.
        final int color = currentGraphicsState.getNonstrokeColor().getRGB();

        if (currentTextBlock == null || !currentTextBlock.append(currentString, fontSize, fontName, color, x, y, width)) {
            // Read before the new run replaces lastTextBlock.
            final boolean isNewLine = lastTextBlock == null || !lastTextBlock.isOnBaseline(y);
            // A run on the same baseline that starts past the end of the current one keeps the gap
            // as a space. This must be set before flushText writes the run.
            if (currentTextBlock != null && currentTextBlock.isOnBaseline(y) && x > currentTextBlock.getEndX()) {
                currentTextBlock.setNeedsTrailingSpace(true);
            }
            flushText();
            // stroked text (fill type stroke) has an outline in the stroke colour
            final int fillType = currentGraphicsState.getFillType();
            final boolean isStroked = fillType == GraphicsState.STROKE || fillType == GraphicsState.FILLSTROKE;
            final Stroke stroke = currentGraphicsState.getStroke();
            currentTextBlock = new TextBlock(currentString, Trm, fontSize, fontName, color,
                    isStroked && currentGraphicsState.getStrokeColor() != null ? currentGraphicsState.getStrokeColor().getRGB() : 0,
                    stroke, x, y, width, isNewLine);
            // Unlike currentTextBlock, this survives flushText. A shape or image between two
            // strings therefore does not by itself make the next one a new line.
            lastTextBlock = currentTextBlock;
        }
    }

    /** writes out the text gathered so far, if any */
    protected void flushText() {
        if (currentTextBlock != null) {
            final TextBlock textBlock = currentTextBlock;
            // Cleared before writing, so a writeOutTextBlock that draws or flushes again cannot
            // write the same run twice.
            currentTextBlock = null;
            if (linkDetector != null) {
                linkDetector.addText(textBlock.getOutputString(false), textBlock.getBounds());
            }
            if (textAreas != null) {
                final float[] bounds = textBlock.getBounds();
                // x and y are truncated and width and height rounded up: 10.7, 20.2, 30.1, 12
                // gives 10, 20, 31, 12.
                textAreas.addElement(new int[]{(int) bounds[0], (int) bounds[1], (int) Math.ceil(bounds[2]), (int) Math.ceil(bounds[3])});
            }
            writeOutTextBlock(textBlock);
        }
    }

    /**
     * Transparency and blend modes are not applied in the base.
     */
    @Override
    public void setGraphicsState(final int fillType, final float value, final int blendMode) {
    }

    @Override
    public void flagDecodingFinished() {
        // Order: the last run is written, the background is closed, the listener runs, then the
        // page is written.
        flushText();
        if (backgroundGraphics != null) {
            backgroundGraphics.dispose();
            // backgroundImage is kept for completeOutput. Drawing that comes after this no longer
            // reaches it.
            backgroundGraphics = null;
        }
        // the form factory hands over the page's form content before the page is written
        if (pageDecodingListener != null) {
            pageDecodingListener.pageDecodingFinished();
        }
        completeOutput();
    }

    public void setPageDecodingListener(final PageDecodingListener pageDecodingListener) {
        // One listener at a time; a later call replaces it and null removes it.
        this.pageDecodingListener = pageDecodingListener;
    }

    /** the data the document's pages share; the same object for every page of one document */
    public HtmlPageData getHtmlPageData() {
        // WeakHashMap is not thread-safe. The lock makes look-up and creation one step, so two
        // pages of a document never get different objects. An entry goes once its page data is no
        // longer reachable.
        synchronized (htmlPageData) {
            return htmlPageData.computeIfAbsent(pageData, p -> new HtmlPageData());
        }
    }

    public float getScaling() {
        return scaling;
    }

    /** every page of a conversion is scaled the same */
    public float getPageScaling(final int page) {
        // page is ignored.
        return scaling;
    }

    /** x, y, width, height of the page's crop box */
    public int[] getCropBox(final int page) {
        return new int[]{pageData.getCropBoxX(page), pageData.getCropBoxY(page), pageData.getCropBoxWidth(page), pageData.getCropBoxHeight(page)};
    }

    public int getPageRotation(final int page) {
        return pageData.getRotation(page);
    }

    /**
     * Writes a run of text as an SVG text element: at x, y when it is upright and evenly scaled,
     * else through a matrix. Text that is not real (shape text) is kept selectable but transparent.
     * Runs smaller than one unit are left out.
     */
    protected void writeOutSvgTextBlock(final TextBlock textBlock) {
        final float fontSize = textBlock.getFontSize();
        if (fontSize < 1) {
            return;
        }
        final float[][] trm = textBlock.getTrm();
        final double[] origin = {trm[2][0], trm[2][1]};
        correctCoords(origin);
        // y runs down in the output, so the matrix is flipped top to bottom
        final float a = trm[0][0] * scaling, b = -trm[0][1] * scaling, c = -trm[1][0] * scaling, d = trm[1][1] * scaling;

        final StringBuilder textElement = new StringBuilder("<text");
        // True when the text is upright and scaled the same both ways, to two decimals of a /
        // fontSize. Trm 12,0,0,12 at scaling 2 gives a = d = 24 and a plain x, y.
        if (a > 0 && d > 0 && b == 0 && c == 0 && Math.round(a / fontSize * 100) == Math.round(d / fontSize * 100)) {
            textElement.append(" x=\"").append((int) origin[0]).append("\" y=\"").append((int) origin[1]).append('"');
        } else {
            // The class sets the size at fontSize * scaling, so the matrix carries only the rest.
            // Rotated a quarter turn, Trm 0,12,-12,0 at scaling 1 gives matrix(0,-1,1,0,x,y).
            final float size = fontSize * scaling;
            textElement.append(" transform=\"matrix(").append(OutputUtils.round2DP(a / size)).append(',').append(OutputUtils.round2DP(b / size))
                    .append(',').append(OutputUtils.round2DP(c / size)).append(',').append(OutputUtils.round2DP(d / size))
                    .append(',').append((int) origin[0]).append(',').append((int) origin[1]).append(")\"");
        }
        final FontMapper fontMapper = textBlock.getFontMapper();
        // Locale.US keeps the decimal point whatever the default locale: 24 becomes "24.00". Text
        // that is not real is styled with 0xffffff instead of its own fill colour.
        final String className = svgTextStyleStore.getStyleClass(String.format(Locale.US, "%.02f", fontSize * scaling),
                fontHelper.getFontFamily(fontMapper), isRealText ? textBlock.getFillColor() : 0xffffff,
                fontMapper.getWeight(), fontMapper.getStyle(), null, null, outputPageNumber);
        textElement.append(" class=\"").append(className).append("\">").append(textBlock.getOutputString(true)).append("</text>");
        svgBuilder.drawText(textElement.toString());
        // Counts the text elements written for this page.
        textID++;
    }

    /** the document's page count and page size, for output modes that read them */
    protected void writeOutPropertiesJSON() {
        // Uses this page's canvas size, which init sets; before init both are 0. Example:
        // {"pageCount":3,"width":918,"height":1188}.
        final StringBuilder json = new StringBuilder("{\"pageCount\":").append(pageCount).append(",\"width\":")
                .append(canvasWidthScaled).append(",\"height\":").append(canvasHeightScaled).append('}');
        customIO.writePlainTextFile(rootDir, "properties.json", json);
    }

    /**
     * The viewer of the converted pages: index.html with its script and styles, and config.js
     * telling it the pages' count, sizes and file type.
     */
    protected void writeOutIDRViewerAssets() {
        // Copied from the classpath: index.html goes at the root, the script and styles under
        // assets.
        customIO.writeFileFromStream(rootDir, "index.html", OutputDisplay.class.getResourceAsStream("/org/jpedal/render/output/idrviewer/index.html"));
        customIO.writeFileFromStream(rootDir, "assets/idrviewer.js", OutputDisplay.class.getResourceAsStream("/org/jpedal/render/output/idrviewer/idrviewer.js"));
        customIO.writeFileFromStream(rootDir, "assets/idrviewer.css", OutputDisplay.class.getResourceAsStream("/org/jpedal/render/output/idrviewer/idrviewer.css"));
        writeOutConfigJSON("IDRViewer");
    }

    public void setIO(final CustomIO customIO) {
        this.customIO = customIO;
    }

    public CustomIO getIO() {
        return customIO;
    }

    public ConversionOptions getConversionOptions() {
        return settings;
    }

    public int getEndPage() {
        return endPage;
    }

    /** the PDF's name (34) and path (35); other sections are the writers' own */
    public void writeCustom(final int section, final Object value) {
        // value must be a String. pdfFileName must not be set to null, since generateConfigJSON
        // calls replace on it.
        if (section == 34) {
            pdfFileName = (String) value;
        } else if (section == 35) {
            pdfAbsolutePath = (String) value;
        }
    }

    /** writer settings asked for by number: 64 links to web addresses are left out */
    public boolean getBooleanValue(final int key) {
        // Any other key gives false.
        return key == 64 && disableOutboundLinks;
    }

    /** writer values asked for by number: 63 the output mode's number */
    public int getValue(final int key) {
        // Any other key gives -1.
        return key == 63 ? viewMode : -1;
    }

    public OutputModeOptions getOutputModeOptions() {
        return outputModeOptions;
    }

    /**
     * A text matrix in output units: the position scaled from the crop box's corner, measured up
     * from its bottom or down from its top; the matrix part flipped for y running down, and
     * scaled too if asked, else left at the font's size in page units.
     */
    protected float[][] getOutputTextTrm(final float[][] trm, final boolean measureFromTop, final boolean scaleMatrix) {
        // Needs canvasHeightScaled from init when measureFromTop is set. With crop box
        // 0,0,612,792, scaling 2 and canvas height 1584, the position 100,700 gives x 200. Its y
        // is 1400 from the bottom or 184 from the top.
        final float matrixScale = scaleMatrix ? scaling : 1;
        final float x = (trm[2][0] - pageData.getCropBoxX(rawPageNumber)) * scaling;
        final float yUp = (trm[2][1] - pageData.getCropBoxY(rawPageNumber)) * scaling;
        return new float[][]{
                {trm[0][0] * matrixScale, -trm[0][1] * matrixScale, 0},
                {-trm[1][0] * matrixScale, trm[1][1] * matrixScale, 0},
                {x, measureFromTop ? canvasHeightScaled - yUp : yUp, 1}};
    }

    /**
     * The attribute giving the text a copy or search should find, where a glyph drawn stands for
     * other text (a ligature for its letters); empty when every glyph is its own text.
     */
    protected static String getExtractionMappings(final List<OutputGlyph> outputGlyphs) {
        // Glyphs drawn as "A" and "ﬁ" for "A" and "fi" give data-text="Afi". An empty list gives
        // "".
        final StringBuilder original = new StringBuilder();
        boolean differs = false;
        for (final OutputGlyph glyph : outputGlyphs) {
            original.append(glyph.getOriginalGlyph());
            differs |= !glyph.getOriginalGlyph().equals(glyph.getGlyph());
        }
        return differs ? " data-text=\"" + OutputUtils.htmlEncodeTextForElement(original.toString().replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;"), false) + '"' : "";
    }

    /** the viewer's settings, written as config.js beside the pages */
    protected void writeOutConfigJSON(final String viewerName) {
        customIO.writePlainTextFile(rootDir, "config.js", generateConfigJSON(viewerName));
    }

    /**
     * The script that hands the viewer the document: its name, page count, page file type (svg
     * for the SVG writer, else html) and each page's size in output units, as
     * "viewerName.config = {...};".
     */
    protected StringBuilder generateConfigJSON(final String viewerName) {
        final StringBuilder bounds = new StringBuilder();
        // Every page's crop box is listed, not just this page's, each truncated after scaling.
        for (int page = 1; page <= pageCount; page++) {
            if (page > 1) {
                bounds.append(',');
            }
            bounds.append('[').append((int) (pageData.getCropBoxWidth(page) * scaling)).append(',')
                    .append((int) (pageData.getCropBoxHeight(page) * scaling)).append(']');
        }
        // Backslashes are doubled first; escaping quotes first would double the backslash added
        // before each quote. a"b becomes a\"b.
        final String title = pdfFileName.replace("\\", "\\\\").replace("\"", "\\\"");
        // Example: IDRViewer.config =
        // {"title":"doc.pdf","pagecount":2,"pagetype":"html","bounds":[[918,1188],[918,1188]]};
        return new StringBuilder(viewerName).append(".config = {\"title\":\"").append(title).append("\",\"pagecount\":")
                .append(pageCount).append(",\"pagetype\":\"").append(type == 5 ? "svg" : "html").append("\",\"bounds\":[").append(bounds).append("]};");
    }

    /** the first flag is what the writer acts on; the second says the pass really is a redecode */
    public void setIsRedecode(final boolean isRedecode, final boolean isRedecodePass) {
        // isRedecodePass is not kept in the base.
        this.isRedecode = isRedecode;
    }

    public boolean needsRedecode() {
        // The base never asks for a second pass.
        return false;
    }

    /** the name a page's file has in the output, without its extension: its page number */
    public String getPageAsHTMLRef(final int page) {
        // Page 3 gives "3".
        return String.valueOf(page);
    }
}
