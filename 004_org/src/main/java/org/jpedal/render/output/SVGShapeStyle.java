/*
 * Holds a shape's SVG paint settings as ready-formatted strings, where null means the setting is
 * not set. SVGShape builds instances in getStyle and compares them in canAppendShape.
 * SVGShapeStyleStore uses them as map keys, so that shapes with identical settings share one CSS
 * class, and for that reason equals and hashCode cover all eleven fields.
 */
package org.jpedal.render.output;

import java.util.Objects;

/**
 * All fields are final with no setters, so an instance's hash cannot change while it is a map key.
 */
class SVGShapeStyle {

    private final String fillColor;
    private final String fillOpacity;
    private final String strokeDashArray;
    private final String strokeDashPhase;
    private final String strokeWidth;
    private final String strokeMiterLimit;
    private final String strokeLineCap;
    private final String strokeLineJoin;
    private final String strokeColor;
    private final String strokeOpacity;
    private final String blendMode;

    /**
     * Parameter order differs from field order (strokeColor third, strokeWidth and blendMode
     * last), and getStyle passes its arguments in this order, so both places must change together.
     */
    SVGShapeStyle(String fillColor, String fillOpacity, String strokeColor,
                  String strokeDashArray, String strokeDashPhase, String strokeLineCap, String strokeLineJoin,
                  String strokeMiterLimit, String strokeOpacity, String strokeWidth, String blendMode) {
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
        this.strokeColor = strokeColor;
        this.strokeDashArray = strokeDashArray;
        this.strokeDashPhase = strokeDashPhase;
        this.strokeLineCap = strokeLineCap;
        this.strokeLineJoin = strokeLineJoin;
        this.strokeMiterLimit = strokeMiterLimit;
        this.strokeOpacity = strokeOpacity;
        this.strokeWidth = strokeWidth;
        this.blendMode = blendMode;
    }

    public String getFillColor() {
        return fillColor;
    }

    public String getFillOpacity() {
        return fillOpacity;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    String getStrokeDashArray() {
        return strokeDashArray;
    }

    String getStrokeDashPhase() {
        return strokeDashPhase;
    }

    String getStrokeLineCap() {
        return strokeLineCap;
    }

    String getStrokeLineJoin() {
        return strokeLineJoin;
    }

    String getStrokeMiterLimit() {
        return strokeMiterLimit;
    }

    String getStrokeOpacity() {
        return strokeOpacity;
    }

    String getStrokeWidth() {
        return strokeWidth;
    }

    String getBlendMode() {
        return blendMode;
    }

    /**
     * Fields are compared with Objects.equals, so two nulls match; the exact class check means an
     * instance of a subclass is never equal to a plain one.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final SVGShapeStyle style = (SVGShapeStyle) o;
        return Objects.equals(fillColor, style.fillColor) &&
                Objects.equals(fillOpacity, style.fillOpacity) &&
                Objects.equals(strokeDashArray, style.strokeDashArray) &&
                Objects.equals(strokeDashPhase, style.strokeDashPhase) &&
                Objects.equals(strokeWidth, style.strokeWidth) &&
                Objects.equals(strokeMiterLimit, style.strokeMiterLimit) &&
                Objects.equals(strokeLineCap, style.strokeLineCap) &&
                Objects.equals(strokeLineJoin, style.strokeLineJoin) &&
                Objects.equals(strokeColor, style.strokeColor) &&
                Objects.equals(strokeOpacity, style.strokeOpacity) &&
                Objects.equals(blendMode, style.blendMode);
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, counting null as 0, so
     * equal styles always hash alike.
     */
    @Override
    public int hashCode() {
        int result = fillColor != null ? fillColor.hashCode() : 0;
        result = 31 * result + (fillOpacity != null ? fillOpacity.hashCode() : 0);
        result = 31 * result + (strokeDashArray != null ? strokeDashArray.hashCode() : 0);
        result = 31 * result + (strokeDashPhase != null ? strokeDashPhase.hashCode() : 0);
        result = 31 * result + (strokeWidth != null ? strokeWidth.hashCode() : 0);
        result = 31 * result + (strokeMiterLimit != null ? strokeMiterLimit.hashCode() : 0);
        result = 31 * result + (strokeLineCap != null ? strokeLineCap.hashCode() : 0);
        result = 31 * result + (strokeLineJoin != null ? strokeLineJoin.hashCode() : 0);
        result = 31 * result + (strokeColor != null ? strokeColor.hashCode() : 0);
        result = 31 * result + (strokeOpacity != null ? strokeOpacity.hashCode() : 0);
        result = 31 * result + (blendMode != null ? blendMode.hashCode() : 0);
        return result;
    }
}
