/*
 * Turns a Java2D path into the d attribute of an SVG path element, writing each segment in
 * whichever of its relative or absolute forms gives the shorter text. The overridden moveTo,
 * lineTo, bezierCurveTo and closePath append to pathCommands. They keep the current point in
 * lastX/lastY and the previous command kind in lastCommand, and later calls read these to merge or
 * drop commands. applyGraphicsStateToPath builds an SVGShapeStyle, and canAppendShape uses it to
 * decide whether another shape may join the same path. getContent closes the element and gets the
 * style's CSS class from the shared SVGShapeStyleStore, while getSVGShapeTextStyle writes the same
 * kind of settings as inline attributes instead.
 */
package org.jpedal.render.output;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

import org.jpedal.color.PdfPaint;
import org.jpedal.objects.GraphicsState;

public class SVGShape extends OutputShape {

    /**
     * Kind of the last emitted command: Horizontal and Vertical let a following step in the same
     * direction merge into it, and Move lets a repeated move replace the previous one.
     */
    private enum Command {Horizontal, Vertical, Move, Line, BezierCurve}

    private final int windingRule;

    private final int blendMode;

    /**
     * Current point and subpath start in normalised integer units;
     * lastHorizontalOrVerticalRelativeCoord holds the step of the last h/v style command so the
     * next step can be summed into it.
     */
    private int lastX, lastY, pathStartX, pathStartY, lastHorizontalOrVerticalRelativeCoord;

    // Tracks whether this shape contains any line or curve commands.
    private boolean shapeContainsDrawCommand;

    private final float lineWidth;

    private final SVGShapeStyleStore svgShapeStyleStore;

    /**
     * Null until applyGraphicsStateToPath sets it, and left null for cmd 110 and 21610.
     */
    private SVGShapeStyle style;

    private Command lastCommand;

    private String clipPath;
    private boolean needsClip;

    /**
     * Line width, winding rule, blend mode and the style store are assigned before
     * generateShapeFromG2Data runs, so they are already set while the shape data is processed.
     */
    public SVGShape(int cmd, float scaling, Shape currentShape, GraphicsState gs, Rectangle2D cropBox, int pageRotation,
                    int pageNumber,
                    SVGShapeStyleStore svgShapeStyleStore, int decimalPlaces) {
        super(cmd, scaling, cropBox, pageRotation, pageNumber, decimalPlaces);
        lineWidth = gs.getLineWidth();

        windingRule = currentShape.getPathIterator(null).getWindingRule();
        blendMode = gs.getBMValue();

        this.svgShapeStyleStore = svgShapeStyleStore;
        generateShapeFromG2Data(currentShape, gs);
    }

    public void setClipPath(String clipPath, boolean needsClip) {
        this.clipPath = clipPath;
        this.needsClip = needsClip;
    }

    /**
     * Returns null whenever needsClip is false, even if a clip string was stored.
     */
    public String getClipPath() {
        return this.needsClip ? this.clipPath: null;
    }

    /**
     * The value 1111314299 gives null here, the same value that getStyle and getSVGShapeTextStyle
     * leave out.
     */
    public String getBlendMode() {
        return blendMode != 1111314299 ? OutputUtils.convertBlendModeToString(blendMode) : null;
    }

    /**
     * Decides whether a further shape can go into this same path element: clips must be equal
     * strings when either side needs clipping, winding rule and blend mode must match, and the
     * computed style must be equal.
     */
    public boolean canAppendShape(final Shape shape, final GraphicsState gs, final String clipPath, final boolean needsClip) {
        if (this.needsClip || needsClip) {
            if (clipPath == null || this.clipPath == null) {
                return false;
            }
            if (!clipPath.equals(this.clipPath)) {
                return false;
            }
        }

        if (windingRule != shape.getPathIterator(null).getWindingRule()
                || blendMode != gs.getBMValue()) {
            return false;
        }

        final int fillType = gs.getFillType();
        
        // Fill types 2 and 3 are the ones that give a style a fill colour in getStyle, so a filled
        // shape is never appended to an existing path.
        if (fillType == 2 || fillType == 3){
            return false;
        }

        // With no style yet, nothing is compared; otherwise every stroke and fill string must
        // match.
        return style == null || style.equals(getStyle(gs, scaling));
    }

    /**
     * Resets the current point to 0,0 so relative coordinates after clearing are measured from the
     * origin, and clears lastCommand so no merge reaches back into removed commands.
     */
    @Override
    protected void clearCommands() {
        pathCommands.clear();
        lastX = 0;
        lastY = 0;
        lastCommand = null;
    }

    /**
     * Subtracts the current point from each x,y pair, so the array must have even length; for a
     * curve all three points become relative to the same start point, as SVG relative c commands
     * expect.
     */
    private int[] getRelativeCoords(final int[] absoluteCoords) {
        final int[] relativeCoords = new int[absoluteCoords.length];
        for (int i = 0; i < absoluteCoords.length; i+=2) {
            relativeCoords[i] = absoluteCoords[i] - lastX;
            relativeCoords[i+1] = absoluteCoords[i+1] - lastY;
        }
        return relativeCoords;
    }

    /**
     * Emits a v/V command for a step where x is unchanged (lineTo calls this when the relative x
     * is zero). If the previous command also came from here with a step of the same sign, it is
     * removed and the steps are summed: steps 5 then 3 become one step of 8, while 5 then -3 stay
     * separate because their sum would lose the part drawn past the end point.
     */
    private void doHorizontal(final int absoluteCoord, int relativeCoord) {

        if ((lastCommand == Command.Horizontal) && (lastHorizontalOrVerticalRelativeCoord < 0) == (relativeCoord < 0)) {
            pathCommands.remove(pathCommands.size() - 1);
            relativeCoord += lastHorizontalOrVerticalRelativeCoord;
        }
          
        final String absolute = convertNormalisedCoordToOutputString(absoluteCoord);
        final String relative = convertNormalisedCoordToOutputString(relativeCoord);
        
        // On equal length the absolute form is chosen.
        if (relative.length() < absolute.length()) {
            pathCommands.add('v' + relative);
        } else {
            pathCommands.add('V' + absolute);
        }

        lastCommand = Command.Horizontal;
        lastHorizontalOrVerticalRelativeCoord = relativeCoord;
    }

    /**
     * Emits an h/H command for a step where y is unchanged, with the same same-sign merging rule
     * as doHorizontal.
     */
    private void doVertical(final int absoluteCoord,  int relativeCoord) {

        if ((lastCommand == Command.Vertical) && (lastHorizontalOrVerticalRelativeCoord < 0) == (relativeCoord < 0)) {
            pathCommands.remove(pathCommands.size() - 1);
            relativeCoord += lastHorizontalOrVerticalRelativeCoord;
        }
          
        final String absolute = convertNormalisedCoordToOutputString(absoluteCoord);
        final String relative = convertNormalisedCoordToOutputString(relativeCoord);
        
        if (relative.length() < absolute.length()) {
            pathCommands.add('h' + relative);
        } else {
            pathCommands.add('H' + absolute);
        }

        lastCommand = Command.Vertical;
        lastHorizontalOrVerticalRelativeCoord = relativeCoord;
    }

    /**
     * Adds a straight segment, routing axis-aligned steps to the shorter single-coordinate
     * commands.
     */
    @Override
    protected void lineTo(final double[] originalAbsoluteCoords) {
        final int[] absoluteCoords = normaliseCoords(originalAbsoluteCoords, 2);
        final int[] relativeCoords = getRelativeCoords(absoluteCoords);

        // A zero-length segment is kept only directly after a move when the line width is at least
        // 1; any other segment that ends at the current point is dropped.
        if (lastCommand == Command.Move && lineWidth >= 1 || lastX != absoluteCoords[0] || lastY != absoluteCoords[1]) {
            // A kept zero-length segment has relative x of 0 and so is written through
            // doHorizontal.
            if (relativeCoords[0] == 0) {
                doHorizontal(absoluteCoords[1], relativeCoords[1]);
            } else if (relativeCoords[1] == 0) {
                doVertical(absoluteCoords[0], relativeCoords[0]);
            } else {
                final StringBuilder absolute = convertNormalisedCoordsToOutputString(absoluteCoords);
                final StringBuilder relative = convertNormalisedCoordsToOutputString(relativeCoords);

                if (relative.length() < absolute.length()) {
                    pathCommands.add('l' + relative.toString());
                } else {
                    pathCommands.add('L' + absolute.toString());
                }

                lastCommand = Command.Line;
            }

            // The current point moves only when a command was actually written.
            lastX = absoluteCoords[0];
            lastY = absoluteCoords[1];
            shapeContainsDrawCommand = true;
        }
    }

    /**
     * Writes a q/Q command. The caller passes the quadratic control point and the end point.
     */
    private void doCubicBezierCurve(
            final int[] absoluteCoords,
            final int[] relativeCoords) {
        final StringBuilder absolute = convertNormalisedCoordsToOutputString(absoluteCoords);
        final StringBuilder relative = convertNormalisedCoordsToOutputString(relativeCoords);

        if (relative.length() < absolute.length()) {
            pathCommands.add('q' + relative.toString());
        } else {
            pathCommands.add('Q' + absolute.toString());
        }
    }

    /**
     * Adds a cubic curve, or a line when both control points sit on the current point.
     */
    @Override
    protected void bezierCurveTo(final double[] originalAbsoluteCoords) {
        final int[] absoluteCoords = normaliseCoords(originalAbsoluteCoords, 6);
        final int[] relativeCoords = getRelativeCoords(absoluteCoords);

        // With both control points on the start point, the curve is written as a line to the end
        // point, or dropped entirely when the end point also equals the start.
        if (relativeCoords[0] == 0 && relativeCoords[1] == 0
                && relativeCoords[2] == 0 && relativeCoords[3] == 0) {
            if (relativeCoords[4] != 0 || relativeCoords[5] != 0) {
                lineTo(new double[] {originalAbsoluteCoords[4], originalAbsoluteCoords[5]});
            }
            return;
        }

        // If the cubic is exactly a quadratic, the curve is written in the shorter q/Q form using
        // the quadratic control point.
        final int qx2 = 3 * absoluteCoords[0] - lastX, qy2 = 3 * absoluteCoords[1] - lastY;
        // A cubic P0,P1,P2,P3 equals a quadratic with control Q when 3*P1-P0 and 3*P2-P3 both
        // equal 2*Q. For example, from 0,0 with points 2,4 4,4 6,0: 3*2-0=6 and 3*4-6=6, 3*4-0=12
        // and 3*4-0=12, so Q is 3,6.
        if (qx2 == 3 * absoluteCoords[2] - absoluteCoords[4] && qy2 == 3 * absoluteCoords[3] - absoluteCoords[5]
                && qx2 % 2 == 0 && qy2 % 2 == 0) {
            // The even checks above make these halves exact integers.
            final int[] quad = {qx2 / 2, qy2 / 2, absoluteCoords[4], absoluteCoords[5]};
            doCubicBezierCurve(
                    quad,
                    getRelativeCoords(quad));
        } else {
            final StringBuilder absolute = convertNormalisedCoordsToOutputString(absoluteCoords);
            final StringBuilder relative = convertNormalisedCoordsToOutputString(relativeCoords);

            if (relative.length() < absolute.length()) {
                pathCommands.add('c' + relative.toString());
            } else {
                pathCommands.add('C' + absolute.toString());
            }
        }

        lastX = absoluteCoords[4];
        lastY = absoluteCoords[5];
        shapeContainsDrawCommand = true;
        lastCommand = Command.BezierCurve;
    }

    /**
     * Starts a new subpath and records its start for closePath.
     */
    @Override
    protected void moveTo(final double[] originalAbsoluteCoords) {

        final int[] absoluteCoords = normaliseCoords(originalAbsoluteCoords,2);
        final int[] relativeCoords = getRelativeCoords(absoluteCoords);

        final StringBuilder absolute = convertNormalisedCoordsToOutputString(absoluteCoords);
        final StringBuilder relative = convertNormalisedCoordsToOutputString(relativeCoords);

        boolean forceAbsolute = false;
        // Consecutive moves collapse into one. The relative text was measured from the dropped
        // move's point, so the replacement is forced absolute.
        if (lastCommand == Command.Move) {
            pathCommands.remove(pathCommands.size() - 1);
            forceAbsolute = true;
        }

        if (forceAbsolute || relative.length() >= absolute.length()) {
            pathCommands.add('M' + absolute.toString());
        } else {
            pathCommands.add('m' + relative.toString());
        }

        lastX = absoluteCoords[0];
        lastY = absoluteCoords[1];
        pathStartX = lastX;
        pathStartY = lastY;
        lastCommand = Command.Move;
    }


    /**
     * Writes Z unless the subpath has only a move.
     */
    @Override
    protected void closePath() {
        if (lastCommand != Command.Move) {
            pathCommands.add("Z");
            // After Z the current point returns to the subpath start, so later relative
            // coordinates are measured from there; clearing lastCommand stops an h/v merge across
            // the Z.
            lastX = pathStartX;
            lastY = pathStartY;
            lastCommand = null;
        }
    }

    @Override
    protected void applyGraphicsStateToPath(final GraphicsState gs) {
      // Shapes with cmd 110 or 21610 get no style, and getContent writes no class for them either.
      if(cmd!=110 && cmd!=21610){
        style = getStyle(gs, scaling);
      }
    }

    /**
     * Fill types 2 and 3 set a fill colour and opacity, other types write fill "none"; types 1 and
     * 3 also set every stroke setting. Settings not set stay null, which getSvgCssStyles treats as
     * absent.
     */
    private static SVGShapeStyle getStyle(final GraphicsState gs, final float scaling) {
        String fillColor = null;
        String fillOpacity = null;
        String strokeColor = null;
        String strokeDashArray = null;
        String strokeDashPhase = null;
        String strokeLineCap = null;
        String strokeLineJoin = null;
        String strokeMiterLimit = null;
        String strokeOpacity = null;
        String strokeWidth = null;
        String blendMode = null;

        final int fillType = gs.getFillType();

        if (fillType == 2
                || fillType == 3) {

            fillColor = OutputUtils.convertRGBtoHex(gs.getNonstrokeColor().getRGB());
            fillOpacity = OutputUtils.round2DP(gs.getAlpha(2));
        } else {
            fillColor = "none";
        }

        if (fillType == 1
                || fillType == 3) {

            final BasicStroke stroke = (BasicStroke) gs.getStroke();
            strokeDashArray = calculateOutputStrokeDashArray(stroke.getDashArray(), scaling);
            strokeDashPhase = OutputUtils.round1DP(stroke.getDashPhase() * scaling);
            strokeWidth = calculateOutputLineWidth(gs, scaling);
            strokeMiterLimit = OutputUtils.round3DP(stroke.getMiterLimit());
            strokeLineCap = determineLineCap(stroke);
            strokeLineJoin = determineLineJoin(stroke);
            strokeColor = OutputUtils.convertRGBtoHex(gs.getStrokeColor().getRGB());
            strokeOpacity = OutputUtils.round2DP(gs.getAlpha(1));
        }

        final int BM = gs.getBMValue();
        if (BM != 1111314299) {
            blendMode = OutputUtils.convertBlendModeToString(BM);
        }

        return new SVGShapeStyle(fillColor, fillOpacity, strokeColor, strokeDashArray, strokeDashPhase,
                strokeLineCap, strokeLineJoin, strokeMiterLimit, strokeOpacity, strokeWidth, blendMode);
    }

    /**
     * Each entry is scaled and cast after adding 0.99, so 2.5 at scaling 1.5 gives 3.75+0.99=4.74,
     * hence 4. The entries are joined by commas, and the last character is cut off to drop the
     * trailing comma.
     */
    private static String calculateOutputStrokeDashArray(float[] dashArray, final float scaling) {
        if (dashArray == null) {
            return null;
        }
        final StringBuilder output = new StringBuilder();
        for (final float f : dashArray) {
            output.append((int) (f * scaling + 0.99)).append(',');
        }
        return output.substring(0, output.length() - 1);
    }

    /**
     * Widths under 0.1 are raised to 0.1 before scaling, so a width of 0 at scaling 2 is written
     * as 0.2.
     */
    private static String calculateOutputLineWidth(final GraphicsState gs, final float scaling) {
        float lineWidth = gs.getCTMAdjustedLineWidth();
        final float MIN_LW = 0.1f;
        if (lineWidth < MIN_LW) {
            lineWidth = MIN_LW;
        }

        lineWidth *= scaling;
        return OutputUtils.round3DP(lineWidth);
    }

    @Override
    public boolean containsDrawCommands() {
        return shapeContainsDrawCommand;
    }

    /**
     * Builds the attribute text of the path element from the collected commands.
     */
    public String getContent() {

        // A trailing move draws nothing.
        if (lastCommand == Command.Move) {
            // Remove last move command as unnecessary.
            pathCommands.remove(pathCommands.size() - 1);
            lastCommand = null;
        }

        final int size = pathCommands.size();
        // Capacity assumes about 15 characters per command.
        final StringBuilder result = new StringBuilder(size * 15);
        if (this.windingRule == PathIterator.WIND_EVEN_ODD) {
            result.append("fill-rule=\"evenodd\" ");
        }
        result.append("d=\"");
        for (final String s : pathCommands) {
            result.append(s);
        }
        result.append('"');
        // cmd 110 closes the element with no class, cmd 21610 gets neither a class nor a closing
        // "/>", and every other cmd gets the class looked up for its style.
        if (cmd == 110) {
            result.append("/>");
        } else if(cmd!=21610){
          result.append(" class=\"").append(svgShapeStyleStore.getStyleClass(style, pageNumber))
            .append("\"/>");
        }
        
        return result.toString();
    }


    /**
     * Writes fill, stroke and blend mode as inline attributes, each with a trailing space; values
     * equal to the SVG defaults (opacity 1, butt caps, miter joins, miter limit 4) are left out.
     */
    public static String getSVGShapeTextStyle(final GraphicsState gs, final float scaling) {

        final StringBuilder style = new StringBuilder();
        final int fillType = gs.getFillType();

        if (fillType == 2
                || fillType == 3) {

            final PdfPaint col = gs.getNonstrokeColor();
            style.append("fill=\"").append(OutputUtils.convertRGBtoHex(col.getRGB())).append("\" ");
            final String fillOpacity = OutputUtils.round2DP(gs.getAlpha(2));
            if (!"1".equals(fillOpacity)) {
                style.append("fill-opacity=\"").append(fillOpacity).append("\" ");
            }
        } else {
            style.append("fill=\"none\" ");
        }

        if (fillType == 1
                || fillType == 3) {

            style.append("stroke=\"").append(OutputUtils.convertRGBtoHex(gs.getStrokeColor().getRGB())).append("\" ");
            final BasicStroke stroke = (BasicStroke) gs.getStroke();
            // Uses the stroke's own line width times scaling, without the CTM adjustment and 0.1
            // minimum that shape styles apply.
            final String strokeWidth = OutputUtils.round3DP(stroke.getLineWidth() * scaling);
            style.append("stroke-width=\"").append(strokeWidth).append("\" ");

            final String strokeLineCap = determineLineCap(stroke);
            if (!"butt".equals(strokeLineCap)) {
                style.append("stroke-linecap=\"").append(strokeLineCap).append("\" ");
            }

            final String strokeLineJoin = determineLineJoin(stroke);
            if (!"miter".equals(strokeLineJoin)) {
                style.append("stroke-linejoin=\"").append(strokeLineJoin).append("\" ");
            }

            final String strokeMiterLimit = OutputUtils.round3DP(stroke.getMiterLimit());
            // The miter limit only affects miter joins, so it is written only for them.
            if (!"4".equals(strokeMiterLimit) && "miter".equals(strokeLineJoin)) {
                style.append("stroke-miterlimit=\"").append(strokeMiterLimit).append("\" ");
            }

            final String strokeOpacity = OutputUtils.round2DP(gs.getAlpha(1));
            if (!"1".equals(strokeOpacity)) {
                style.append("stroke-opacity=\"").append(strokeOpacity).append("\" ");
            }
        }

        final int BM = gs.getBMValue();
        if (BM != 1111314299) {
            style.append("style=\"mix-blend-mode:").append(OutputUtils.convertBlendModeToString(BM)).append(";\" ");
        }
        
        return style.toString();
    }
}
