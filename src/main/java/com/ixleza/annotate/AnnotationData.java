/*
 * Holds the geometry, orientation, shadow and colour list that every annotation kind shares, while
 * subclasses add their own data. setLocation, setTransform and setShadowOffset store copies of
 * what they are given, and getTransform, getBounds and getColors return new objects. The colour
 * list follows the shadow: setShadow takes out the old brush's colour and adds the new one, and
 * subclasses register their colours through addColor and removeColor. clone and cloneBaseData must
 * run together so a copy gets its own list and its own shadow brush.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of one annotation: where it is (location and size), how it is turned (rotation,
 * transform, mirroring), its shadow, and the colours it uses, which a renderer asks for.
 */
public abstract class AnnotationData implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private Point2D.Double location = new Point2D.Double();
    private double width;
    private double height;
    private double rotation;
    private AffineTransform transform = new AffineTransform();
    private boolean mirroredHorizontally;
    private boolean mirroredVertically;
    private AnnotationBrush shadow;
    private Point2D.Double shadowOffset;
    private List<Color> colors = new ArrayList<Color>();

    protected AnnotationData() {
    }

    @AtalaXmpProp
    public Point2D.Double getLocation() {
        return location;
    }

    public void setLocation(Point2D.Double value) {
        // Null resets the location to (0,0) instead of storing null, so getBounds never
        // dereferences a null location.
        location = value == null ? new Point2D.Double() : new Point2D.Double(value.x, value.y);
    }

    @AtalaXmpProp
    public double getWidth() {
        return width;
    }

    public void setWidth(double value) {
        width = value;
    }

    @AtalaXmpProp
    public double getHeight() {
        return height;
    }

    public void setHeight(double value) {
        height = value;
    }

    /** Location and size together. */
    public Rectangle2D.Double getBounds() {
        return new Rectangle2D.Double(location.x, location.y, width, height);
    }

    @AtalaXmpProp
    public double getRotation() {
        return rotation;
    }

    public void setRotation(double value) {
        rotation = value;
    }

    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    public void setTransform(AffineTransform value) {
        // Null becomes the identity transform, and the copy keeps later changes to the caller's
        // object from reaching this one.
        transform = value == null ? new AffineTransform() : new AffineTransform(value);
    }

    public boolean isMirroredHorizontally() {
        return mirroredHorizontally;
    }

    public boolean isMirroredVertically() {
        return mirroredVertically;
    }

    /** Sets whether the annotation is mirrored across the axis. */
    public void mirror(MirrorDirection direction, boolean mirrored) {
        if (direction == MirrorDirection.HORIZONTAL)
            mirroredHorizontally = mirrored;
        else
            mirroredVertically = mirrored;
    }

    @AtalaXmpProp
    public AnnotationBrush getShadow() {
        return shadow;
    }

    public void setShadow(AnnotationBrush value) {
        // The old shadow colour comes out before the new one goes in; List.remove drops only the
        // first equal entry, so the same colour added by another part stays listed.
        if (shadow != null)
            removeColor(shadow.getColor());
        shadow = value;
        if (value != null)
            addColor(value.getColor());
    }

    @AtalaXmpProp
    public Point2D.Double getShadowOffset() {
        return shadowOffset;
    }

    public void setShadowOffset(Point2D.Double value) {
        // Unlike location, a null offset is kept as null.
        shadowOffset = value == null ? null : new Point2D.Double(value.x, value.y);
    }

    /** The colours the annotation draws with. */
    public List<Color> getColors() {
        return new ArrayList<Color>(colors);
    }

    protected void addColor(Color color) {
        if (color != null)
            colors.add(color);
    }

    protected void removeColor(Color color) {
        colors.remove(color);
    }

    /** Copies the data of this class into dest; subclasses add theirs. */
    protected void cloneBaseData(AnnotationData dest) {
        dest.location = new Point2D.Double(location.x, location.y);
        dest.width = width;
        dest.height = height;
        dest.rotation = rotation;
        dest.transform = new AffineTransform(transform);
        dest.mirroredHorizontally = mirroredHorizontally;
        dest.mirroredVertically = mirroredVertically;
        // The brush is cloned so the copy's shadow is independent, whereas the list below holds
        // the same Color objects as the original.
        dest.shadow = shadow == null ? null : shadow.clone();
        dest.shadowOffset = shadowOffset == null ? null : new Point2D.Double(shadowOffset.x, shadowOffset.y);
        // Clearing first makes dest end with exactly this object's colours rather than its own
        // plus these.
        dest.colors.clear();
        dest.colors.addAll(colors);
    }

    @Override
    public Object clone() {
        try {
            AnnotationData copy = (AnnotationData) super.clone();
            // super.clone copies the list reference; without a fresh list here, cloneBaseData's
            // clear would run on the shared list and empty the original's colours as well.
            copy.colors = new ArrayList<Color>();
            cloneBaseData(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            // AnnotationData implements Cloneable, so super.clone does not throw for it.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int hashCode() {
        // Uses only bounds and rotation, which equals also compares, so objects equal by equals
        // get the same hash.
        return getBounds().hashCode() ^ Double.valueOf(rotation).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Objects of any two subclasses compare equal when bounds, rotation, transform and both
        // mirror flags match; shadow, colours and subclass fields are not compared.
        if (!(obj instanceof AnnotationData))
            return false;
        AnnotationData other = (AnnotationData) obj;
        return getBounds().equals(other.getBounds()) && rotation == other.rotation
                && transform.equals(other.transform) && mirroredHorizontally == other.mirroredHorizontally
                && mirroredVertically == other.mirroredVertically;
    }
}
