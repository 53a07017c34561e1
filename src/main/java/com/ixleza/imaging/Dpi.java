/*
 * Immutable horizontal and vertical resolution with its unit, convertible to dots per inch.
 */
package com.ixleza.imaging;

/**
 * A horizontal and vertical resolution in a unit.
 */
public class Dpi {
    private final double x;
    private final double y;
    private final ResolutionUnit units;

    public Dpi(double x, double y, ResolutionUnit units) {
        this.x = x;
        this.y = y;
        this.units = units;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public ResolutionUnit getUnits() {
        return units;
    }

    /** This resolution in dots per inch. */
    public Dpi toDotsPerInch() {
        // Centimetre values are multiplied by 2.54, so 118 per centimetre becomes 299.72 per inch;
        // values in any other unit, UNDEFINED included, are kept and only relabelled as inches.
        if (units == ResolutionUnit.DOTS_PER_CENTIMETERS)
            return new Dpi(x * 2.54, y * 2.54, ResolutionUnit.DOTS_PER_INCH);
        return new Dpi(x, y, ResolutionUnit.DOTS_PER_INCH);
    }

    @Override
    public String toString() {
        return x + "x" + y + " " + units;
    }
}
