package org.jpedal.parser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.blend.BlendMode;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;
import org.jpedal.color.PdfPaint;
import org.jpedal.exception.PdfException;
import org.jpedal.fonts.FontMappings;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.utils.LogWriter;

/**
 * walks a page's (or a form's) content stream and sends its paths, images, clips and text to a
 * {@link DynamicVectorRenderer}, in page units with the origin at the bottom left; the operators
 * are parsed by Apache PDFBox
 */
public class PdfStreamDecoder {

    private final PdfObjectReader currentPdfFile;
    private DynamicVectorRenderer current;
    private PDResources resources;

    /** setObjectValue key of the ObjectStore */
    private static final int OBJECT_STORE = -8;

    private ObjectStore objectStore;

    /** scale applied to the streams decodeStreamIntoObjects reads */
    private float multiplyer = 1f;

    /** drawing operations are sent to the renderer (false: the stream is only read) */
    private boolean renderPage = true;

    public PdfStreamDecoder(final PdfObjectReader currentPdfFile) {
        this.currentPdfFile = currentPdfFile;
    }

    public void setRenderer(final DynamicVectorRenderer renderer) {
        current = renderer;
    }

    /**
     * how the stream is read: renderPage false reads it without drawing; the other values (page
     * content or not, render and extraction modes, printing) are taken as given
     */
    public void setParameters(final boolean isPageContent, final boolean renderPage, final int renderMode,
                              final int extractionMode, final boolean isPrinting) {
        // Only renderPage is kept. The other arguments have no effect here.
        this.renderPage = renderPage;
    }

    /**
     * sets a value the decoder works with; key -8 is the ObjectStore decoded objects are kept in
     * (this engine keeps them in memory, so the store only gets flushed by its owner)
     */
    public void setObjectValue(final int key, final Object value) {
        // Any other key, or a value that is not an ObjectStore, is ignored.
        if (key == OBJECT_STORE && value instanceof ObjectStore) {
            objectStore = (ObjectStore) value;
        }
    }

    /** scale applied to what decodeStreamIntoObjects draws (1: page units) */
    public void setMultiplyer(final float multiplyer) {
        this.multiplyer = multiplyer;
    }

    /** the resources (fonts, images) that decodeStreamIntoObjects reads the stream with */
    public void readResources(final PdfObject resourcesObject, final boolean resetList) {
        final COSDictionary dictionary = resourcesObject == null ? null : resourcesObject.getCOSDictionary();
        // Null clears the resources. They otherwise stay in place for every later
        // decodeStreamIntoObjects until replaced. resetList has no effect.
        resources = dictionary == null ? null : new PDResources(dictionary);
    }

    /** sends the page (counted from 1) to the renderer; the caller then flags the page finished */
    public void decodePageContent(final int pageNumber) throws PdfException {
        // The document counts pages from 0, so page 1 is index 0.
        final PDPage page = currentPdfFile.getDocument().getPage(pageNumber - 1);
        final PDRectangle mediaBox = page.getMediaBox();
        // The MediaBox width and height are cut to whole units, so 595.28 becomes 595.
        current.init((int) mediaBox.getWidth(), (int) mediaBox.getHeight(), Color.WHITE);
        try {
            new Walker(page, pageNumber).processPage(page);
        } catch (final IOException e) {
            throw new PdfException("Exception " + e + " decoding page " + pageNumber, e);
        }
    }

    /** sends the operators of a content stream (a form or appearance) to the renderer */
    public void decodeStreamIntoObjects(final byte[] stream, final boolean returnText) {
        // The bytes are copied into a new stream so they can be parsed as a form.
        final COSStream cosStream = new COSStream();
        try (OutputStream out = cosStream.createOutputStream()) {
            out.write(stream);
        } catch (final IOException e) {
            LogWriter.writeLog(e);
            return;
        }
        final PDFormXObject form = new PDFormXObject(cosStream);
        if (resources != null) {
            form.setResources(resources);
        }
        // The scale goes into the form's Matrix, so 2 doubles every coordinate. At 1 the Matrix is
        // left as its default.
        if (multiplyer != 1f) {
            form.setMatrix(AffineTransform.getScaleInstance(multiplyer, multiplyer));
        }
        // With renderPage false the form is built but never walked, so nothing reaches the
        // renderer.
        if (!renderPage) {
            return;
        }
        // A blank page gives the engine a page to work on. Its default media box is the area a
        // shading fills when there is no clip.
        final PDPage page = new PDPage();
        try {
            // Page number 0 gives the images of these streams names starting "image0_".
            new Walker(page, 0).processForm(form);
        } catch (final IOException e) {
            LogWriter.writeLog(e);
        }
    }

    /** the engine that receives PDFBox's operators and hands them on */
    private final class Walker extends PDFGraphicsStreamEngine {

        private final int pageNumber;
        /**
         * One path collects the path operators until it is painted or ended, and is then reset.
         */
        private final GeneralPath path = new GeneralPath();
        private int imageCount;

        /** winding rule of a clip (W, W*) waiting for its path to end, or -1 */
        private int clipWindingRule = -1;

        Walker(final PDPage page, final int pageNumber) {
            super(page);
            this.pageNumber = pageNumber;
        }

        void processForm(final PDFormXObject form) throws IOException {
            processChildStream(form, getPage());
        }

        @Override
        public void appendRectangle(final Point2D p0, final Point2D p1, final Point2D p2, final Point2D p3) {
            // The four corners are closed into one subpath.
            path.moveTo((float) p0.getX(), (float) p0.getY());
            path.lineTo((float) p1.getX(), (float) p1.getY());
            path.lineTo((float) p2.getX(), (float) p2.getY());
            path.lineTo((float) p3.getX(), (float) p3.getY());
            path.closePath();
        }

        @Override
        public void moveTo(final float x, final float y) {
            path.moveTo(x, y);
        }

        @Override
        public void lineTo(final float x, final float y) {
            path.lineTo(x, y);
        }

        @Override
        public void curveTo(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
            path.curveTo(x1, y1, x2, y2, x3, y3);
        }

        @Override
        public Point2D getCurrentPoint() {
            return path.getCurrentPoint();
        }

        @Override
        public void closePath() {
            path.closePath();
        }

        @Override
        public void endPath() {
            applyClip();
            path.reset();
        }

        /** a clip set by W or W* takes effect when its path is painted or ended */
        private void applyClip() {
            if (clipWindingRule != -1) {
                // The clip uses a copy because the path is reset right after. Running after
                // drawShape in paint means the path is painted under the old clip, and the new
                // clip applies from the next operation on.
                final GeneralPath clipPath = (GeneralPath) path.clone();
                clipPath.setWindingRule(clipWindingRule);
                getGraphicsState().intersectClippingPath(clipPath);
                clipWindingRule = -1;
                // The renderer is sent the new clip each time one is applied.
                current.drawClip(toGraphicsState(getGraphicsState()), null, false);
            }
        }

        private void paint(final int fillType, final int windingRule, final String operator) throws IOException {
            path.setWindingRule(windingRule);
            final GraphicsState gs = toGraphicsState(getGraphicsState());
            gs.setFillType(fillType);
            // Alpha and blend mode are sent for both stroke and fill before every shape.
            current.setGraphicsState(GraphicsState.STROKE, gs.getAlpha(GraphicsState.STROKE), gs.getBMValue());
            current.setGraphicsState(GraphicsState.FILL, gs.getAlpha(GraphicsState.FILL), gs.getBMValue());
            // The shape is cloned because the path is reset right after drawing.
            current.drawShape((Shape) path.clone(), gs, PdfDictionary.getIntKey(operator));
            applyClip();
            path.reset();
        }

        @Override
        public void strokePath() throws IOException {
            // Stroking does not use a winding rule, so non-zero is passed just to fill the
            // argument.
            paint(GraphicsState.STROKE, GeneralPath.WIND_NON_ZERO, "S");
        }

        @Override
        public void fillPath(final int windingRule) throws IOException {
            paint(GraphicsState.FILL, windingRule, "f");
        }

        @Override
        public void fillAndStrokePath(final int windingRule) throws IOException {
            paint(GraphicsState.FILLSTROKE, windingRule, "B");
        }

        @Override
        public void clip(final int windingRule) {
            clipWindingRule = windingRule;
        }

        @Override
        public void drawImage(final PDImage pdImage) throws IOException {
            final BufferedImage image = pdImage.getImage();
            final GraphicsState gs = toGraphicsState(getGraphicsState());
            // Names run "image<page>_<count>". The count starts at 0 for each Walker, so each walk
            // begins again at 0.
            current.drawImage(pageNumber, image, gs, false, "image" + pageNumber + '_' + imageCount++, -1);
        }

        @Override
        public void shadingFill(final COSName shadingName) throws IOException {
            // a shading paints the whole clip: sent as a filled shape in the shading's first colour
            final GraphicsState gs = toGraphicsState(getGraphicsState());
            // With no clip, the whole media box is filled.
            final Shape area = gs.getClippingShape() != null ? gs.getClippingShape()
                    : new Rectangle2D.Float(0, 0, getPage().getMediaBox().getWidth(), getPage().getMediaBox().getHeight());
            gs.setFillType(GraphicsState.FILL);
            current.drawShape(area, gs, PdfDictionary.getIntKey("sh"));
        }

        @Override
        protected void showGlyph(final Matrix textRenderingMatrix, final PDFont font, final int code, final Vector displacement)
                throws IOException {
            // A code with no Unicode mapping is used as the char itself, so 65 gives "A".
            String text = font.toUnicode(code);
            if (text == null) {
                text = String.valueOf((char) code);
            }
            // The size is the length of the matrix's vertical column, so it holds under rotation.
            // Size 12 turned 90 degrees has shearX -12 and scaleY 0, which gives 12.
            final float fontSize = (float) Math.hypot(textRenderingMatrix.getShearX(), textRenderingMatrix.getScaleY());
            final String family = FontMappings.getJavaFontName(font.getName());
            // The size-1 font is derived to the size, and the wrapper reports the PDF font name.
            final Font javaFont = new PdfNamedFont(new Font(family, Font.PLAIN, 1).deriveFont(fontSize), font.getName());
            // The rows are a b 0, c d 0, e f 1, the same layout as the CTM below.
            final float[][] trm = {
                {textRenderingMatrix.getScaleX(), textRenderingMatrix.getShearY(), 0},
                {textRenderingMatrix.getShearX(), textRenderingMatrix.getScaleY(), 0},
                {textRenderingMatrix.getTranslateX(), textRenderingMatrix.getTranslateY(), 1}};
            final GraphicsState gs = toGraphicsState(getGraphicsState());
            current.drawText(trm, text, gs, textRenderingMatrix.getTranslateX(), textRenderingMatrix.getTranslateY(), javaFont);
        }
    }

    /**
     * the Java font text is drawn with, telling the PDF font's name ("ABCDEF+Helvetica-Bold") as
     * its font name, which the output writers read its family, weight and style from
     */
    private static final class PdfNamedFont extends Font {

        private final String pdfFontName;

        PdfNamedFont(final Font font, final String pdfFontName) {
            super(font);
            this.pdfFontName = pdfFontName;
        }

        @Override
        public String getFontName() {
            return pdfFontName;
        }
    }

    /** the engine's graphics state for PDFBox's */
    static GraphicsState toGraphicsState(final PDGraphicsState state) {
        final GraphicsState gs = new GraphicsState();
        final Matrix ctm = state.getCurrentTransformationMatrix();
        gs.CTM = new float[][]{{ctm.getScaleX(), ctm.getShearY(), 0}, {ctm.getShearX(), ctm.getScaleY(), 0},
            {ctm.getTranslateX(), ctm.getTranslateY(), 1}};
        gs.x = ctm.getTranslateX();
        gs.y = ctm.getTranslateY();
        gs.setStrokeColor(toPaint(state.getStrokingColor()));
        gs.setNonstrokeColor(toPaint(state.getNonStrokingColor()));
        gs.setAlpha(GraphicsState.STROKE, (float) state.getAlphaConstant());
        gs.setAlpha(GraphicsState.FILL, (float) state.getNonStrokeAlphaConstant());
        final BlendMode blendMode = state.getBlendMode();
        // The blend mode's PDF name, such as "Multiply", is turned into its dictionary key.
        gs.setBMValue(PdfDictionary.getIntKey(blendMode.getCOSName().getName()));
        gs.setLineWidth(state.getLineWidth());
        final float[] dash = state.getLineDashPattern().getDashArray();
        // A dash pattern with no length above 0 is drawn solid, since BasicStroke rejects a dash
        // array whose lengths are all zero.
        final boolean hasDash = dash.length > 0 && dashHasLength(dash);
        gs.setStroke(new BasicStroke(state.getLineWidth(), state.getLineCap(), state.getLineJoin(),
                Math.max(1f, state.getMiterLimit()), hasDash ? dash : null, hasDash ? state.getLineDashPattern().getPhase() : 0));
        final java.awt.geom.Area clip = state.getCurrentClippingPath();
        // An empty clip area is passed on as null, the same as having no clip.
        gs.setClippingShape(clip == null || clip.isEmpty() ? null : clip);
        return gs;
    }

    private static boolean dashHasLength(final float[] dash) {
        for (final float value : dash) {
            if (value > 0) {
                return true;
            }
        }
        return false;
    }

    private static PdfPaint toPaint(final PDColor color) {
        try {
            return new PdfPaint(color.toRGB());
        } catch (final IOException | UnsupportedOperationException e) {
            // a pattern has no single colour
            return new PdfPaint(0);
        }
    }
}
