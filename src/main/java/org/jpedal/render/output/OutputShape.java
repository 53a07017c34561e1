package org.jpedal.render.output;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jpedal.objects.GraphicsState;

/**
 * A page path turned into output path commands. Points arrive in page units (origin bottom left)
 * and are normalised to whole numbers of output units: moved to the crop box, turned with the
 * page, flipped so y runs down, scaled, and times 10 to the power of the decimal places.
 */
public abstract class OutputShape {

    protected final int cmd;
    protected final float scaling;
    protected final int pageNumber;
    protected final List<String> pathCommands = new ArrayList<>();

    private final Rectangle2D cropBox;
    private final int pageRotation;
    private final int decimalPlaces;
    private final int factor;

    protected OutputShape(final int cmd, final float scaling, final Rectangle2D cropBox, final int pageRotation,
                          final int pageNumber, final int decimalPlaces) {
        this.cmd = cmd;
        this.scaling = scaling;
        this.cropBox = cropBox;
        this.pageRotation = pageRotation;
        this.pageNumber = pageNumber;
        this.decimalPlaces = decimalPlaces;
        // 10 to the power of decimalPlaces: 2 places give 100 and 0 give 1. Past 9 places the cast
        // stops at Integer.MAX_VALUE.
        this.factor = (int) Math.pow(10, decimalPlaces);
    }

    protected abstract void clearCommands();

    protected abstract void moveTo(double[] coords);

    protected abstract void lineTo(double[] coords);

    /** a cubic curve: two control points then the end point */
    protected abstract void bezierCurveTo(double[] coords);

    protected abstract void closePath();

    protected abstract void applyGraphicsStateToPath(GraphicsState gs);

    public abstract boolean containsDrawCommands();

    /** adds the shape's segments to the path, then takes the style from gs */
    protected void generateShapeFromG2Data(final Shape shape, final GraphicsState gs) {
        final PathIterator it = shape.getPathIterator(null);
        final double[] coords = new double[6];
        // A curve that comes before any moveto starts from 0,0.
        double lastX = 0, lastY = 0;
        while (!it.isDone()) {
            switch (it.currentSegment(coords)) {
                case PathIterator.SEG_MOVETO:
                    moveTo(new double[]{coords[0], coords[1]});
                    lastX = coords[0];
                    lastY = coords[1];
                    break;
                case PathIterator.SEG_LINETO:
                    lineTo(new double[]{coords[0], coords[1]});
                    lastX = coords[0];
                    lastY = coords[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    // the same curve as a cubic: control points two thirds of the way to the quad one
                    bezierCurveTo(new double[]{lastX + 2 * (coords[0] - lastX) / 3, lastY + 2 * (coords[1] - lastY) / 3,
                            coords[2] + 2 * (coords[0] - coords[2]) / 3, coords[3] + 2 * (coords[1] - coords[3]) / 3,
                            coords[2], coords[3]});
                    lastX = coords[2];
                    lastY = coords[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    bezierCurveTo(new double[]{coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]});
                    lastX = coords[4];
                    lastY = coords[5];
                    break;
                case PathIterator.SEG_CLOSE:
                    closePath();
                    break;
                default:
                    break;
            }
            it.next();
        }
        // The style is applied once all segments are in. appendShape applies it again with the
        // added shape's state.
        applyGraphicsStateToPath(gs);
    }

    /** adds another shape to this path (the caller has checked it may share the style) */
    public void appendShape(final Shape shape, final GraphicsState gs) {
        generateShapeFromG2Data(shape, gs);
    }

    /** the first count values of coords, as output units times the decimal factor */
    protected int[] normaliseCoords(final double[] coords, final int count) {
        // count is the number of values, not points, so it must be even; 4 means two points.
        final int[] result = new int[count];
        final double width = cropBox.getWidth();
        final double height = cropBox.getHeight();
        for (int i = 0; i < count; i += 2) {
            final double x = coords[i] - cropBox.getX();
            final double y = coords[i + 1] - cropBox.getY();
            final double outX;
            final double outY;
            // At rotation 0, with crop box 0,0,612,792, scaling 1 and one decimal place, 100,700
            // gives 1000,920. At 90 it gives 7000,1000. Any rotation other than 90, 180 or 270 is
            // treated as 0.
            switch (pageRotation) {
                case 90:
                    outX = y;
                    outY = x;
                    break;
                case 180:
                    outX = width - x;
                    outY = y;
                    break;
                case 270:
                    outX = height - y;
                    outY = width - x;
                    break;
                default:
                    outX = x;
                    outY = height - y;
                    break;
            }
            result[i] = (int) Math.round(outX * scaling * factor);
            result[i + 1] = (int) Math.round(outY * scaling * factor);
        }
        return result;
    }

    /** 1234 with one decimal place gives "123.4", 1230 gives "123" */
    protected String convertNormalisedCoordToOutputString(final int coord) {
        if (decimalPlaces == 0 || coord % factor == 0) {
            return String.valueOf(coord / factor);
        }
        // The sign is kept apart so values between -1 and 0 keep it: -5 with one place gives
        // "-0.5".
        final String sign = coord < 0 ? "-" : "";
        final int abs = Math.abs(coord);
        // Adding factor pads with leading zeros, then the first digit is dropped. 1205 with two
        // places gives "05", so 12.05. Trailing zeros go, so 1250 gives 12.5.
        String fraction = String.valueOf(abs % factor + factor).substring(1);
        while (fraction.endsWith("0")) {
            fraction = fraction.substring(0, fraction.length() - 1);
        }
        return sign + abs / factor + '.' + fraction;
    }

    /** x,y pairs separated by spaces, e.g. "10,20 30,40" */
    protected StringBuilder convertNormalisedCoordsToOutputString(final int[] coords) {
        final StringBuilder sb = new StringBuilder();
        // coords must hold whole x,y pairs.
        for (int i = 0; i < coords.length; i += 2) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(convertNormalisedCoordToOutputString(coords[i])).append(',').append(convertNormalisedCoordToOutputString(coords[i + 1]));
        }
        return sb;
    }

    /**
     * CAP_BUTT and any unknown cap give "butt". The names are the SVG stroke-linecap values.
     */
    protected static String determineLineCap(final BasicStroke stroke) {
        switch (stroke.getEndCap()) {
            case BasicStroke.CAP_ROUND:
                return "round";
            case BasicStroke.CAP_SQUARE:
                return "square";
            default:
                return "butt";
        }
    }

    /**
     * JOIN_MITER and any unknown join give "miter", as in SVG stroke-linejoin.
     */
    protected static String determineLineJoin(final BasicStroke stroke) {
        switch (stroke.getLineJoin()) {
            case BasicStroke.JOIN_ROUND:
                return "round";
            case BasicStroke.JOIN_BEVEL:
                return "bevel";
            default:
                return "miter";
        }
    }
}
