package org.jpedal.render;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;

/**
 * keeps a page's drawing operations (a display list) and paints them on a Graphics2D: filled
 * and stroked paths, images, text and clips
 */
public class SwingDisplay implements DynamicVectorRenderer {

    /** one thing drawn */
    private static final class Item {
        final Shape shape;
        final BufferedImage image;
        final String text;
        final Font font;
        final float[][] trm;
        final GraphicsState gs;
        final boolean isClip;

        Item(final Shape shape, final BufferedImage image, final String text, final Font font, final float[][] trm,
             final GraphicsState gs, final boolean isClip) {
            this.shape = shape;
            this.image = image;
            this.text = text;
            this.font = font;
            this.trm = trm;
            this.gs = gs;
            this.isClip = isClip;
        }
    }

    /**
     * Painted in the order added: later items cover earlier ones, and each clip holds until the
     * next clip item.
     */
    private final List<Item> items = new ArrayList<>();
    private final int pageNumber;
    private final boolean addBackground;
    private final ObjectStore objectStore;
    private Color background = Color.WHITE;
    private int width;
    private int height;
    /**
     * Stays null until something with an area is drawn; clips never add to it, so a page of clips
     * alone has an empty area.
     */
    private Rectangle2D occupied;
    /**
     * Must be set through setG2 before paint is called.
     */
    private Graphics2D g2;

    /**
     * @param pageNumber    page the display holds
     * @param addBackground paint the page background before the items
     * @param defaultSize   number of items to make room for
     * @param objectStore   store of the open file
     */
    public SwingDisplay(final int pageNumber, final boolean addBackground, final int defaultSize, final ObjectStore objectStore) {
        this.pageNumber = pageNumber;
        this.addBackground = addBackground;
        this.objectStore = objectStore;
        ((ArrayList<Item>) items).ensureCapacity(defaultSize);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public ObjectStore getObjectStore() {
        return objectStore;
    }

    @Override
    public void init(final int width, final int height, final Color background) {
        this.width = width;
        this.height = height;
        this.background = background;
    }

    private void occupy(final Rectangle2D bounds) {
        if (occupied == null) {
            // Cloned so that later unions do not change the bounds object the caller passed in.
            occupied = (Rectangle2D) bounds.clone();
        } else {
            occupied.add(bounds);
        }
    }

    @Override
    public void drawShape(final Shape currentShape, final GraphicsState gs, final int cmd) {
        items.add(new Item(currentShape, null, null, null, null, gs, false));
        occupy(currentShape.getBounds2D());
    }

    @Override
    public void drawClip(final GraphicsState gs, final Shape defaultClip, final boolean canBeCached) {
        items.add(new Item(gs.getClippingShape(), null, null, null, null, gs, true));
    }

    @Override
    public int drawImage(final int pageNumber, final BufferedImage image, final GraphicsState gs, final boolean alreadyCached,
                         final String name, final int previousUse) {
        items.add(new Item(null, image, null, null, null, gs, false));
        // The image's pixel rectangle mapped to the page, so its area counts in the page's
        // occupied area.
        occupy(imageTransform(image, gs).createTransformedShape(new Rectangle(image.getWidth(), image.getHeight())).getBounds2D());
        // This is the item's position in the whole list, clips, shapes and text included, so image
        // numbers are not consecutive.
        return items.size() - 1;
    }

    /** image pixels to page units: the CTM maps the unit square, rows run downwards */
    private static AffineTransform imageTransform(final BufferedImage image, final GraphicsState gs) {
        final float[][] ctm = gs.CTM;
        // The CTM rows (a b), (c d), (e f) fill the transform's a, b, c, d, e, f directly.
        final AffineTransform transform = new AffineTransform(ctm[0][0], ctm[0][1], ctm[1][0], ctm[1][1], ctm[2][0], ctm[2][1]);
        transform.translate(0, 1);
        // For a 200 x 100 image, pixel (0, 0) lands on unit point (0, 1), the top left, and pixel
        // (200, 100) on (1, 0).
        transform.scale(1.0 / image.getWidth(), -1.0 / image.getHeight());
        return transform;
    }

    @Override
    public void drawText(final float[][] Trm, final String currentString, final GraphicsState currentGraphicsState,
                         final float x, final float y, final Font javaFont) {
        items.add(new Item(null, null, currentString, javaFont, Trm, currentGraphicsState, false));
        // For a 10-unit font and 5 characters, the box is 30 wide and runs from y - 2 to y + 8.
        final float size = javaFont.getSize2D();
        // the text's box: from a fifth of its size below the baseline, its size high
        occupy(new Rectangle2D.Float(x, y - size * 0.2f, size * 0.6f * currentString.length(), size));
    }

    @Override
    public void setGraphicsState(final int fillType, final float value, final int blendMode) {
        // alpha and blend mode come with each item's own graphics state
    }

    @Override
    public void flagDecodingFinished() {
        // the list is complete; nothing is held back
    }

    /**
     * the area the items cover in page units, as PDF gives boxes: x the left edge, y the top edge
     * (the largest y), then width and height (empty if none). APImageForXFA centres a field's text
     * by it
     */
    public Rectangle getOccupiedArea() {
        if (occupied == null) {
            return new Rectangle();
        }
        final Rectangle bounds = occupied.getBounds();
        // The top edge is the largest y. For example, items covering y 100 to 150 give y 150 and
        // height 50.
        return new Rectangle(bounds.x, bounds.y + bounds.height, bounds.width, bounds.height);
    }

    /** the Graphics2D that paint draws on */
    public void setG2(final Graphics2D g2) {
        this.g2 = g2;
    }

    /**
     * paints the items on the Graphics2D set by setG2, viewScaling taking page units to its
     * space (null: as they are); highlights (page units) are filled see-through blue and the
     * userAnnotation area outlined, where given
     */
    public void paint(final int[][] highlights, final AffineTransform viewScaling, final Rectangle userAnnotation) {
        final AffineTransform pageToDevice = viewScaling == null ? new AffineTransform() : viewScaling;
        final AffineTransform oldTransform = g2.getTransform();
        final Shape oldClip = g2.getClip();
        g2.transform(pageToDevice);
        // A null background given to init paints nothing; before init, width and height are 0.
        if (addBackground && background != null) {
            g2.setColor(background);
            g2.fill(new Rectangle(width, height));
        }
        for (final Item item : items) {
            final GraphicsState gs = item.gs;
            if (item.isClip) {
                // Graphics2D.clip only narrows the current clip. The clip and transform from
                // before paint are restored first, so each clip item replaces the one before
                // instead of narrowing it.
                g2.setTransform(oldTransform);
                g2.setClip(oldClip);
                g2.transform(pageToDevice);
                // A null clipping shape leaves the whole area from before paint drawable.
                if (item.shape != null) {
                    g2.clip(item.shape);
                }
            } else if (item.shape != null) {
                final int fillType = gs.getFillType();
                if (fillType == GraphicsState.FILL || fillType == GraphicsState.FILLSTROKE) {
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, gs.getAlpha(GraphicsState.FILL)));
                    g2.setPaint(gs.getNonstrokeColor());
                    g2.fill(item.shape);
                }
                // The stroke is drawn after the fill, so it lies on top of it.
                if (fillType == GraphicsState.STROKE || fillType == GraphicsState.FILLSTROKE) {
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, gs.getAlpha(GraphicsState.STROKE)));
                    g2.setPaint(gs.getStrokeColor());
                    g2.setStroke(gs.getStroke());
                    g2.draw(item.shape);
                }
            } else if (item.image != null) {
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, gs.getAlpha(GraphicsState.FILL)));
                g2.drawImage(item.image, imageTransform(item.image, gs), null);
            } else if (item.text != null) {
                // Saved so the text matrix does not carry over to the items after it.
                final AffineTransform textTransform = g2.getTransform();
                final float size = item.font.getSize2D();
                // The font already draws at its own size, so Trm is divided by it. A Trm scaled by
                // 12 with a 12-unit font leaves scale 1. The y column is negated because glyphs
                // are drawn with y going down, while page y goes up.
                g2.transform(new AffineTransform(item.trm[0][0] / size, item.trm[0][1] / size, -item.trm[1][0] / size,
                        -item.trm[1][1] / size, item.trm[2][0], item.trm[2][1]));
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, gs.getAlpha(GraphicsState.FILL)));
                g2.setPaint(gs.getNonstrokeColor());
                g2.setFont(item.font);
                g2.drawString(item.text, 0, 0);
                g2.setTransform(textTransform);
            }
        }
        // Highlights and the annotation outline are drawn without the page's last clip or alpha.
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setClip(oldClip);
        g2.setTransform(oldTransform);
        g2.transform(pageToDevice);
        if (highlights != null) {
            g2.setColor(new Color(0, 100, 255, 80));
            for (final int[] area : highlights) {
                g2.fill(new Rectangle(area[0], area[1], area[2], area[3]));
            }
        }
        if (userAnnotation != null) {
            g2.setColor(Color.RED);
            g2.draw(userAnnotation);
        }
        // Puts back the transform the caller had; the clip was already put back above.
        g2.setTransform(oldTransform);
    }
}
