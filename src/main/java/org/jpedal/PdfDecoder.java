package org.jpedal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.jpedal.display.PageDisplayOption;
import org.jpedal.exception.PdfException;
import org.jpedal.external.ErrorTracker;
import org.jpedal.external.ExternalHandlers;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.DocumentInfo;
import org.jpedal.objects.Javascript;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.objects.acroforms.creation.FormFactory;
import org.jpedal.objects.layers.PdfLayerList;
import org.jpedal.objects.PdfPageData;
import org.jpedal.parser.PdfStreamDecoder;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.text.TextHighlight;
import org.jpedal.utils.LogWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * the PDF engine's front: opens a file (from a path, bytes or a stream, with or without a
 * password), tells its pages, sizes and access rights, decodes a page into a handler or renders
 * it on a Graphics2D, and reads outlines and metadata. As a Swing panel it shows the page last
 * decoded. Parsing, decryption and rasterising are done by Apache PDFBox.
 */
public class PdfDecoder extends JPanel implements PdfDecoderInt, Printable {

    private static final long serialVersionUID = 1L;

    /** addExternalHandler type of a DynamicVectorRenderer that decodePage sends pages to */
    public static final int CUSTOM_DVR = 20;

    /** addExternalHandler type of the FormFactory that decodePage hands the page's annotations to */
    public static final int FORM_FACTORY = 3;

    /**
     * null while no file is open, which isOpen, getPageCount and the getters test for
     */
    private transient PDDocument document;
    private transient PdfObjectReader currentPdfFile;
    private transient PdfPageData pageData;
    /**
     * replaced by the reader's store on each open; this one only serves flushObjectValues before
     * any file
     */
    private transient ObjectStore objectStore = new ObjectStore();
    private final DPIFactory dpiFactory = new DPIFactory();
    /**
     * kept across files, since closePdfFile does not clear it
     */
    private final transient Map<Integer, Object> externalHandlers = new HashMap<>();
    private final transient TextHighlight textHighlighter = new TextHighlight();
    /**
     * made on first use and dropped on close, so each file gets a new one that picks up the
     * FORM_FACTORY handler
     */
    private transient AcroRenderer formRenderer;

    /** scale a page is printed at, by page; pages not in it are fitted to the paper */
    private final Map<Integer, Float> printScaling = new HashMap<>();

    private String fileName;
    private boolean isEncrypted;
    private boolean isPasswordSupplied;
    /**
     * counted from 1; closePdfFile leaves it as it was, only open and flushObjectValues(true) set
     * it back to 1
     */
    private int pageNumber = 1;
    private float scaling = 1f;
    private int displayView = 1;
    private final PageDisplayOption displayOptions = new PageDisplayOption();
    private boolean highlightsShown = true;

    /** a decoder that may show its pages on screen */
    public PdfDecoder() {
        this(true);
    }

    /** useDisplay false: a decoder that only converts (no screen) */
    public PdfDecoder(final boolean useDisplay) {
        setBackground(Color.GRAY);
        // with useDisplay false the panel is marked not opaque
        setOpaque(useDisplay);
    }

    public void openPdfFile(final String fileName) throws PdfException {
        openPdfFile(fileName, "");
    }

    public void openPdfFile(final String fileName, final String password) throws PdfException {
        // the previous file is closed first, so an open that fails leaves no file open
        closePdfFile();
        this.fileName = fileName;
        try {
            open(Loader.loadPDF(new File(fileName), password), password);
        } catch (final InvalidPasswordException e) {
            // a wrong or missing password is not thrown: the decoder stays without a document,
            // isEncrypted true and isPasswordSupplied false
            lockedFile();
        } catch (final IOException e) {
            throw new PdfException("Exception " + e + " in pdf code in " + fileName, e);
        }
    }

    public void openPdfArray(final byte[] data) throws PdfException {
        openPdfArray(data, "");
    }

    public void openPdfArray(final byte[] data, final String password) throws PdfException {
        closePdfFile();
        fileName = "byte array";
        try {
            open(Loader.loadPDF(data, password), password);
        } catch (final InvalidPasswordException e) {
            lockedFile();
        } catch (final IOException e) {
            throw new PdfException("Exception " + e + " in pdf code in byte array", e);
        }
    }

    /** reads the file from the stream; closeStream closes the stream once read */
    public void openPdfStream(final InputStream stream, final boolean closeStream) throws PdfException {
        openPdfStream(stream, closeStream, "");
    }

    public void openPdfStream(final InputStream stream, final boolean closeStream, final String password) throws PdfException {
        final byte[] data;
        try {
            // the whole stream is read into memory before parsing starts
            data = stream.readAllBytes();
            if (closeStream) {
                // closed only once all its bytes were read
                stream.close();
            }
        } catch (final IOException e) {
            throw new PdfException("Exception " + e + " reading pdf stream", e);
        }
        openPdfArray(data, password);
        // must come after openPdfArray, which sets the name to byte array
        fileName = "input stream";
    }

    private void open(final PDDocument newDocument, final String password) {
        document = newDocument;
        isEncrypted = newDocument.isEncrypted();
        // true only for an encrypted file opened with a non-empty password; one that opens with
        // the empty password counts as not supplied
        isPasswordSupplied = isEncrypted && password != null && !password.isEmpty();
        currentPdfFile = new PdfObjectReader(newDocument);
        pageData = new PdfPageData(newDocument);
        objectStore = currentPdfFile.getObjectStore();
        pageNumber = 1;
        // comes last: the page count, page data and reader must already be set, and closePdfFile
        // dropped the old renderer so a new one is made here
        getFormRenderer().openFile(getPageCount(), 0, 0, pageData, currentPdfFile, currentPdfFile.getAcroForm());
    }

    /** the file needs a password it was not given: open, but not viewable */
    private void lockedFile() {
        isEncrypted = true;
        isPasswordSupplied = false;
    }

    public boolean isOpen() {
        return document != null;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    /** a password that opened the file was given */
    public boolean isPasswordSupplied() {
        return isPasswordSupplied;
    }

    /** the file's pages can be read (it is not locked by a password it was not given) */
    public boolean isFileViewable() {
        return document != null;
    }

    /** the file's permissions allow its text and images to be taken out */
    public boolean isExtractionAllowed() {
        return document != null && document.getCurrentAccessPermission().canExtractContent();
    }

    /** the file has form fields */
    public boolean hasFormContent() {
        final PDAcroForm form = document == null ? null : document.getDocumentCatalog().getAcroForm();
        return form != null && !form.getFields().isEmpty();
    }

    /** the page last decoded (or page 1) places images, itself or in the forms it draws */
    public boolean hasImages() {
        // pageNumber counts from 1 and getPage from 0; the count check covers a page number that
        // setPageParameters set past the end
        return document != null && pageNumber <= getPageCount() && hasImages(document.getPage(pageNumber - 1).getResources(), 0);
    }

    private static boolean hasImages(final PDResources resources, final int depth) {
        // the depth limit ends the search in forms that draw themselves or each other
        if (resources == null || depth > 16) {
            return false;
        }
        for (final COSName name : resources.getXObjectNames()) {
            try {
                // an XObject that cannot be read is logged and skipped, not taken for an image
                final PDXObject xObject = resources.getXObject(name);
                if (xObject instanceof PDImageXObject
                        || xObject instanceof PDFormXObject && hasImages(((PDFormXObject) xObject).getResources(), depth + 1)) {
                    return true;
                }
            } catch (final IOException e) {
                LogWriter.writeLog(e);
            }
        }
        return false;
    }

    public boolean isForm() {
        return hasFormContent();
    }

    /** the renderer of the open file's form fields and annotations */
    public AcroRenderer getFormRenderer() {
        if (formRenderer == null) {
            formRenderer = createFormRenderer();
            final Object factory = externalHandlers.get(FORM_FACTORY);
            // a handler of another type stored under FORM_FACTORY leaves the renderer with no
            // factory
            formRenderer.setFormFactory(factory instanceof FormFactory ? (FormFactory) factory : null);
        }
        return formRenderer;
    }

    /** the XFA form renderer where XFA support is in the build, else the AcroForm one */
    private static AcroRenderer createFormRenderer() {
        // on any failure to load or build the XFA renderer the AcroForm one is used
        if (ExternalHandlers.isXFAPresent()) {
            try {
                return (AcroRenderer) Class.forName("org.jpedal.objects.acroforms.AcroRendererXFA").getDeclaredConstructor().newInstance();
            } catch (final ReflectiveOperationException | LinkageError e) {
                LogWriter.writeLog("XFA form renderer cannot be made: " + e);
            }
        }
        return new AcroRenderer();
    }

    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public PdfPageData getPdfPageData() {
        return pageData;
    }

    public String getFileName() {
        return fileName;
    }

    public ObjectStore getObjectStore() {
        return objectStore;
    }

    public PdfObjectReader getIO() {
        return currentPdfFile;
    }

    /** asks for temporary files to be encrypted: this engine keeps the file in memory and writes none */
    public void setEncryptTempFiles() {
    }

    public DPIFactory getDPIFactory() {
        return dpiFactory;
    }

    /**
     * sets a handler: type CUSTOM_DVR (20) is a DynamicVectorRenderer that decodePage sends pages
     * to, FORM_FACTORY (3) a FormFactory given the page's annotations, ErrorTracker.TYPE (31) an
     * ErrorTracker told of pages that fail
     */
    public void addExternalHandler(final Object handler, final int type) {
        // any type is stored; only FORM_FACTORY reaches the form renderer at once, and that
        // renderer is made here if there is none yet
        externalHandlers.put(type, handler);
        if (type == FORM_FACTORY) {
            getFormRenderer().setFormFactory(handler instanceof FormFactory ? (FormFactory) handler : null);
        }
    }

    public Object getExternalHandler(final int type) {
        return externalHandlers.get(type);
    }

    /**
     * decodes the page (counted from 1): its operations go to the DynamicVectorRenderer set with
     * addExternalHandler(handler, 20) if there is one, then its annotations to the FormFactory set
     * with type 3, then the renderer is told the page is finished; the panel shows the page
     */
    public void decodePage(final int page) throws PdfException {
        if (document == null) {
            throw new PdfException("No file is open");
        }
        if (page < 1 || page > getPageCount()) {
            throw new PdfException("Page " + page + " is not in the file");
        }
        // set before decoding, so after a failed decode getPageNumber is the page that failed
        pageNumber = page;
        final Object handler = externalHandlers.get(CUSTOM_DVR);
        if (handler instanceof DynamicVectorRenderer) {
            final PdfStreamDecoder streamDecoder = getFormRenderer().getStreamDecoder(currentPdfFile, new PdfLayerList(currentPdfFile), true);
            streamDecoder.setRenderer((DynamicVectorRenderer) handler);
            try {
                streamDecoder.decodePageContent(page);
            } catch (final PdfException e) {
                // the tracker is told first, then the exception goes on to the caller, and the
                // renderer is never told decoding finished
                final Object tracker = externalHandlers.get(ErrorTracker.TYPE);
                if (tracker instanceof ErrorTracker) {
                    ((ErrorTracker) tracker).addPageFailureMessage(page, e.getMessage());
                }
                throw e;
            }
            // annotations are made only after the page content decoded without error
            getFormRenderer().createDisplayComponentsForPage(page, streamDecoder);
            ((DynamicVectorRenderer) handler).flagDecodingFinished();
        } else {
            // with no renderer handler only the annotations are made
            getFormRenderer().createDisplayComponentsForPage(page, null);
        }
        // the panel's size follows the page turned by its rotation, at the display scale
        setPreferredSize(new Dimension(pageWidth(page, scaling), pageHeight(page, scaling)));
        revalidate();
        repaint();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /** scale at which the panel shows pages (1 = 72 dots an inch) */
    public void setPageParameters(final float scaling, final int pageNumber) {
        // neither value is checked against the file; paintComponent skips a page past the end
        this.scaling = scaling;
        this.pageNumber = pageNumber;
        if (document != null) {
            setPreferredSize(new Dimension(pageWidth(pageNumber, scaling), pageHeight(pageNumber, scaling)));
        }
        repaint();
    }

    /** the scale pages are shown at (1 = 72 dots an inch), as setPageParameters set it */
    public float getScaling() {
        return scaling;
    }

    /** the width of the page (counted from 1) turned by its rotation, at the scale */
    int pageWidth(final int page, final float scale) {
        // a rotation of 90 or 270 swaps the crop box sides: 612 by 792 turned 90 at scale 1.5 is
        // 1188 wide and 918 high, fractions dropped
        final boolean turned = pageData.getRotation(page) % 180 != 0;
        return (int) ((turned ? pageData.getCropBoxHeight(page) : pageData.getCropBoxWidth(page)) * scale);
    }

    /** the height of the page (counted from 1) turned by its rotation, at the scale */
    int pageHeight(final int page, final float scale) {
        final boolean turned = pageData.getRotation(page) % 180 != 0;
        return (int) ((turned ? pageData.getCropBoxWidth(page) : pageData.getCropBoxHeight(page)) * scale);
    }

    /**
     * paints the page's crop box, turned by its rotation, at 0,0 of g2, scaled (1 = 72 dots an
     * inch); the page area is cleared first, to white on a first render, else to see-through
     */
    public void renderPage(final float scale, final int page, final Graphics2D g2, final boolean firstRender) throws PdfException {
        // page counts from 1 here and from 0 in PDFRenderer
        if (document == null) {
            throw new PdfException("No file is open");
        }
        // the page area is cleared to the background first: white, or see-through after a first render
        final Color oldBackground = g2.getBackground();
        final AffineTransform oldTransform = g2.getTransform();
        final java.awt.Shape oldClip = g2.getClip();
        g2.setBackground(firstRender ? Color.WHITE : new Color(0, 0, 0, 0));
        try {
            new PDFRenderer(document).renderPageToGraphics(page - 1, g2, scale);
        } catch (final IOException e) {
            throw new PdfException("Exception " + e + " rendering page " + page, e);
        } finally {
            // the renderer leaves g2 scaled and flipped to the page and clipped as it last drew: what is drawn after the page is in panel units again
            g2.setTransform(oldTransform);
            g2.setClip(oldClip);
            g2.setBackground(oldBackground);
        }
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // the gray background is painted first, then the page over it
        super.paintComponent(g);
        if (document != null && pageNumber <= getPageCount()) {
            // a copy of g, so the transform, clip and colour set by renderPage and the highlights
            // do not reach the Swing graphics
            final Graphics2D g2 = (Graphics2D) g.create();
            try {
                renderPage(scaling, pageNumber, g2, true);
                paintHighlights(g2, pageNumber, scaling);
            } catch (final PdfException e) {
                // paint cannot throw, so a page that fails is logged and not rethrown
                LogWriter.writeLog(e);
            } finally {
                g2.dispose();
            }
        }
    }

    /** whether the panel paints the highlighted areas over the page (it does unless told otherwise) */
    public void setHighlightsShown(final boolean shown) {
        highlightsShown = shown;
        repaint();
    }

    /** how pages are laid out (1 single page, the one layout the panel draws; other values are kept for the viewer) */
    public int getDisplayView() {
        return displayView;
    }

    public void setDisplayView(final int view) {
        displayView = view;
    }

    /** the page display's options the viewer switches on and off */
    public PageDisplayOption getDisplayOptions() {
        return displayOptions;
    }

    /** what shows the pages: the panel itself */
    public PdfDecoder getPages() {
        return this;
    }

    /** shows the page again */
    public void refreshDisplay() {
        repaint();
    }

    /**
     * where the term occurs on the page (counted from 1), in reading order: areas {x, y, width,
     * height} in page units, origin bottom left, y at the text's baseline; wholeWords only
     * counts the term where no letter or digit goes on either side. An empty array when none
     */
    public int[][] findText(final int page, final String term, final boolean matchCase, final boolean wholeWords) {
        return findText(page, term, matchCase, wholeWords, false);
    }

    /** same as findText, the term being a regular expression (java.util.regex) when regex is set */
    public int[][] findText(final int page, final String term, final boolean matchCase, final boolean wholeWords, final boolean regex) {
        // no file, a page out of range or a null or empty term gives an empty array, not an
        // exception
        if (document == null || page < 1 || page > getPageCount() || term == null || term.isEmpty()) {
            return new int[0][];
        }
        final StringBuilder text = new StringBuilder();
        final List<TextPosition> positions = new ArrayList<>();
        try {
            final PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(final String string, final List<TextPosition> textPositions) {
                    // one entry in positions per char, so index i of text and of positions match;
                    // a glyph of two chars gives both the same position
                    for (final TextPosition position : textPositions) {
                        for (int i = 0; i < position.getUnicode().length(); i++) {
                            text.append(position.getUnicode().charAt(i));
                            positions.add(position);
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    text.append(' ');
                    // separators have no position: they are part of the text but add to no area
                    positions.add(null);
                }

                @Override
                protected void writeLineSeparator() {
                    text.append('\n');
                    positions.add(null);
                }
            };
            // sorting by position gives reading order rather than the order the page draws its
            // text in
            stripper.setSortByPosition(true);
            stripper.setStartPage(page);
            stripper.setEndPage(page);
            stripper.getText(document);
        } catch (final IOException e) {
            LogWriter.writeLog(e);
            return new int[0][];
        }
        // with regex the case is left to the pattern's flags, so the text is not lowercased
        final String searched = matchCase || regex ? text.toString() : text.toString().toLowerCase(java.util.Locale.ROOT);
        final String wanted = matchCase ? term : term.toLowerCase(java.util.Locale.ROOT);
        // a plain term is quoted so each of its characters matches literally
        final Matcher matcher = Pattern.compile(regex ? term : Pattern.quote(wanted), regex && !matchCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0).matcher(searched);
        // on a rotated page the crop box origin is added to the positions; on an unrotated page
        // they are used as they stand
        final boolean turned = document.getPage(page - 1).getRotation() != 0;
        final float offsetX = turned ? pageData.getCropBoxX(page) : 0;
        final float offsetY = turned ? pageData.getCropBoxY(page) : 0;
        final List<int[]> areas = new ArrayList<>();
        // a plain term is searched again from one past the last start, so matches overlap: aa in
        // aaa gives two areas; a regex goes on from the end of its last match
        for (boolean found = matcher.find(); found; found = regex ? matcher.find() : matcher.find(matcher.start() + 1)) {
            final int start = matcher.start();
            final int end = matcher.end();
            // the spaces and line ends put in by the stripper count as word bounds, as do both
            // ends of the page text
            if (wholeWords && (start > 0 && Character.isLetterOrDigit(searched.charAt(start - 1))
                    || end < searched.length() && Character.isLetterOrDigit(searched.charAt(end)))) {
                continue;
            }
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float baseline = 0;
            float height = 0;
            // x runs from the first to the last char that has a position; the baseline is that of
            // the last such char, the height the tallest
            for (int i = start; i < end; i++) {
                final TextPosition position = positions.get(i);
                if (position != null) {
                    final float x = position.getTextMatrix().getTranslateX() + offsetX;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x + position.getWidthDirAdj());
                    baseline = position.getTextMatrix().getTranslateY() + offsetY;
                    height = Math.max(height, position.getHeightDir());
                }
            }
            // a match made only of separators has no position and gives no area
            if (minX <= maxX) {
                // a height that rounds to 0 is given as 1
                areas.add(new int[]{Math.round(minX), Math.round(baseline), Math.round(maxX - minX), Math.max(1, Math.round(height))});
            }
        }
        return areas.toArray(new int[0][]);
    }

    /** the areas shown highlighted on the pages */
    public TextHighlight getTextHighlighter() {
        return textHighlighter;
    }

    /** fills the page's highlighted areas see-through blue over the page rendered on g2 at the scale, unless highlights are not shown */
    public void paintHighlights(final Graphics2D g2, final int page, final float scale) {
        final int[][] areas = textHighlighter.getHighlightedAreas(page);
        if (!highlightsShown || areas.length == 0) {
            return;
        }
        final AffineTransform toPanel = getPageToPanelTransform(page, scale);
        g2.setColor(new Color(0, 100, 255, 80));
        for (final int[] area : areas) {
            // an area's y is its baseline, so the rectangle reaches up from the baseline in page
            // units; the transform then puts it on the rendered page
            g2.fill(toPanel.createTransformedShape(new java.awt.Rectangle(area[0], area[1], area[2], area[3])));
        }
    }

    /**
     * the transform from page units (origin bottom left) to the rendered page (crop box at 0,0,
     * turned by the page's rotation) at the scale
     */
    public AffineTransform getPageToPanelTransform(final int page, final float scale) {
        final float x = pageData.getCropBoxX(page);
        final float y = pageData.getCropBoxY(page);
        final float w = pageData.getCropBoxWidth(page);
        final float h = pageData.getCropBoxHeight(page);
        // a rotation other than 90, 180 or 270 takes the unrotated transform
        switch (pageData.getRotation(page)) {
            case 90:
                return new AffineTransform(0, scale, scale, 0, -y * scale, -x * scale);
            case 180:
                return new AffineTransform(-scale, 0, 0, scale, (x + w) * scale, -y * scale);
            case 270:
                return new AffineTransform(0, -scale, -scale, 0, (y + h) * scale, (x + w) * scale);
            default:
                // crop box 0,0,612,792 at scale 2 takes page point 100,700 to 200,184, y then
                // counted down from the top
                return new AffineTransform(scale, 0, 0, -scale, -x * scale, (y + h) * scale);
        }
    }

    /** the scale the page (counted from 1) is printed at, instead of fitting it to the paper */
    public void setPageScaling(final float scale, final int page) {
        // page counts from 1; kept until closePdfFile
        printScaling.put(page, scale);
    }

    /** prints page pageIndex + 1 at the scale set for it, else scaled to fit the printable area */
    @Override
    public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex) {
        // the print system asks for indices from 0 up until it gets NO_SUCH_PAGE
        if (document == null || pageIndex >= getPageCount()) {
            return NO_SUCH_PAGE;
        }
        final int page = pageIndex + 1;
        final Graphics2D g2 = (Graphics2D) graphics;
        final boolean turned = pageData.getRotation(page) % 180 != 0;
        final double width = turned ? pageData.getCropBoxHeight(page) : pageData.getCropBoxWidth(page);
        final double height = turned ? pageData.getCropBoxWidth(page) : pageData.getCropBoxHeight(page);
        final Float scale = printScaling.get(page);
        // a 612 by 792 page on a 468 by 648 printable area: min(0.765, 0.818) = 0.765, so the
        // width fills the area
        final double fit = scale != null ? scale
                : Math.min(pageFormat.getImageableWidth() / width, pageFormat.getImageableHeight() / height);
        final AffineTransform old = g2.getTransform();
        // the page is drawn from the corner of the printable area
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        try {
            renderPage((float) fit, page, g2, false);
        } catch (final PdfException e) {
            LogWriter.writeLog(e);
            // a page that fails to render answers NO_SUCH_PAGE, which the print system takes as
            // the end of the document
            return NO_SUCH_PAGE;
        } finally {
            g2.setTransform(old);
        }
        return PAGE_EXISTS;
    }

    /**
     * the outline (bookmarks) as XML: an outlines element holding title elements, each with
     * attributes title and page (counted from 1, absent where there is none), nested as in the file;
     * null if the file has no outline
     */
    public Document getOutlineAsXML() {
        final PDOutlineNode outline = document == null ? null : document.getDocumentCatalog().getDocumentOutline();
        if (outline == null) {
            return null;
        }
        try {
            final Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element root = xml.createElement("outlines");
            xml.appendChild(root);
            addOutlineItems(xml, root, outline, 0);
            return xml;
        } catch (final ParserConfigurationException e) {
            LogWriter.writeLog(e);
            return null;
        }
    }

    private void addOutlineItems(final Document xml, final Element parent, final PDOutlineNode node, final int depth) {
        // the depth limit bounds the recursion on a deeply nested or looping outline
        if (depth > 64) {
            return;
        }
        for (final PDOutlineItem item : node.children()) {
            final Element element = xml.createElement("title");
            // an item without a title gets an empty title attribute
            element.setAttribute("title", item.getTitle() == null ? "" : item.getTitle());
            try {
                // the page PDFBox finds is used first; a page destination's own number (from 0, -1
                // when none) is the fallback
                final org.apache.pdfbox.pdmodel.PDPage target = item.findDestinationPage(document);
                if (target != null) {
                    element.setAttribute("page", String.valueOf(document.getPages().indexOf(target) + 1));
                } else if (item.getDestination() instanceof PDPageDestination) {
                    final int page = ((PDPageDestination) item.getDestination()).retrievePageNumber();
                    if (page >= 0) {
                        element.setAttribute("page", String.valueOf(page + 1));
                    }
                }
            } catch (final IOException e) {
                // a destination that cannot be read leaves the item without a page attribute,
                // still in the tree
                LogWriter.writeLog(e);
            }
            parent.appendChild(element);
            addOutlineItems(xml, element, item, depth + 1);
        }
    }

    /** the document's XMP metadata as text, or null */
    public String getXMPMetaData() {
        final PDMetadata metadata = document == null ? null : document.getDocumentCatalog().getMetadata();
        if (metadata == null) {
            return null;
        }
        try (InputStream in = metadata.exportXMPMetadata()) {
            // the XMP packet is read as UTF-8
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (final IOException e) {
            LogWriter.writeLog(e);
            return null;
        }
    }

    /** the document's scripts and its form fields' event scripts */
    public Javascript getJavaScript() {
        return document == null ? null : new Javascript(document);
    }

    /** the document information dictionary (title, author, …) */
    public DocumentInfo getDocumentInfo() {
        return document == null ? null : new DocumentInfo(document.getDocumentInformation());
    }

    /** drops what was kept of decoded pages; reset also forgets the page shown */
    public void flushObjectValues(final boolean reset) {
        objectStore.flush();
        if (reset) {
            pageNumber = 1;
        }
    }

    public void closePdfFile() {
        // the reader is closed before the references are dropped; handlers, page number, scale and
        // display settings stay for the next file
        if (currentPdfFile != null) {
            currentPdfFile.closePdfFile();
        }
        document = null;
        currentPdfFile = null;
        pageData = null;
        // dropped so the next open makes a new renderer with the current FORM_FACTORY handler
        formRenderer = null;
        printScaling.clear();
        isEncrypted = false;
        isPasswordSupplied = false;
        fileName = null;
    }
}
