/*
 * Gives each distinct SVGShapeStyle a short CSS class name and writes the CSS rules for those
 * classes. SVGShape.getContent calls getStyleClass for its style, and getSvgCssStyles later walks
 * the same stylesMap to emit one rule per stored style, in the order the names were handed out. A
 * style whose class is first requested after getSvgCssStyles runs is missing from that output.
 */
package org.jpedal.render.output;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SVGShapeStyleStore {

    /**
     * Built as a LinkedHashMap so that iteration follows insertion order.
     */
    private final HashMap<SVGShapeStyle, String> stylesMap;
    private final boolean isSinglePageDocument;

    public SVGShapeStyleStore(boolean isSinglePageDocument) {
        this.stylesMap = new LinkedHashMap<>();
        this.isSinglePageDocument = isSinglePageDocument;
    }

    /**
     * Names are 'g' plus the count of earlier styles in base 36, plus "_page" for multi-page
     * output: the third new style on page 5 becomes g2_5, and the 37th in a single-page document
     * becomes g10.
     */
    String getStyleClass(final SVGShapeStyle style, final int outputPageNumber) {
        final String pageSuffix = isSinglePageDocument ? "" : ("_" + outputPageNumber);
        // A style already stored keeps its first name, so one first seen on page 1 still gets its
        // "_1" name when reused on page 3.
        return stylesMap.computeIfAbsent(style, p -> 'g' + Integer.toString(stylesMap.size(), 36) + pageSuffix);
    }

    public static StringBuilder getSvgCssStyles(final SVGShapeStyleStore svgShapeStyleStore) {
        final StringBuilder sb = new StringBuilder();

        for (final Map.Entry<SVGShapeStyle, String> styleEntry : svgShapeStyleStore.stylesMap.entrySet()) {
            final SVGShapeStyle style = styleEntry.getKey();
            final String fillColor = style.getFillColor();
            final String fillOpacity = style.getFillOpacity();
            final String strokeColor = style.getStrokeColor();
            final String strokeDashArray = style.getStrokeDashArray();
            final String strokeDashPhase = style.getStrokeDashPhase();
            final String strokeLineCap = style.getStrokeLineCap();
            final String strokeLineJoin = style.getStrokeLineJoin();
            final String strokeMiterLimit = style.getStrokeMiterLimit();
            final String strokeOpacity = style.getStrokeOpacity();
            final String strokeWidth = style.getStrokeWidth();
            final String blendMode = style.getBlendMode();
            final String styleName = styleEntry.getValue();

            // A plain black fill with no opacity, stroke or blend mode gets no rule.
            if ("#000000".equals(fillColor) && fillOpacity == null && strokeColor == null && blendMode == null) {
                continue;
            }

            sb.append("\n.").append(styleName).append('{');
            // Fill #000000 and fill-opacity "1" are omitted, as are the SVG defaults below.
            if (!"#000000".equals(fillColor)) {
                sb.append("\nfill: ").append(fillColor).append(';');
            }
            if (fillOpacity != null && !"1".equals(fillOpacity)) {
                sb.append("\nfill-opacity: ").append(fillOpacity).append(';');
            }

            // Stroke settings are written only when a stroke colour exists, which getStyle sets
            // together with all other stroke fields.
            if (strokeColor != null) {
                sb.append("\nstroke: ").append(strokeColor).append(';');
                sb.append("\nstroke-width: ").append(strokeWidth).append(';');

                if (!"butt".equals(strokeLineCap)) {
                    sb.append("\nstroke-linecap: ").append(strokeLineCap).append(';');
                }
                if (!"miter".equals(strokeLineJoin)) {
                    sb.append("\nstroke-linejoin: ").append(strokeLineJoin).append(';');
                }
                if (!"4".equals(strokeMiterLimit) && "miter".equals(strokeLineJoin)) {
                    sb.append("\nstroke-miterlimit: ").append(strokeMiterLimit).append(';');
                }
                if (!"1".equals(strokeOpacity)) {
                    sb.append("\nstroke-opacity: ").append(strokeOpacity).append(';');
                }
                if (strokeDashArray != null) {
                    sb.append("\nstroke-dasharray: ").append(strokeDashArray).append(';');
                }
                // A dash offset of "0" is left out.
                if (!"0".equals(strokeDashPhase)) {
                    sb.append("\nstroke-dashoffset: ").append(strokeDashPhase).append(';');
                }
            }

            if (blendMode != null) {
                sb.append("\nmix-blend-mode: ").append(blendMode).append(';');
            }
            sb.append("\n}");
        }
        return sb;
    }
}
