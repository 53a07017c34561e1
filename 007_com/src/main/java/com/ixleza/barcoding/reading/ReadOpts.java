/*
 * Holds the settings for one barcode read, and each setter that takes a set or a rectangle keeps
 * its own copy of the argument. The single-value overloads wrap their value in a one-element set
 * and pass it to the set version. Callers therefore cannot change these settings afterwards
 * through the object they passed in. The copy constructor builds a new instance by calling the
 * same setters, so it copies and checks values in the same way.
 */
package com.ixleza.barcoding.reading;

import java.awt.Rectangle;
import java.util.EnumSet;

public class ReadOpts {

    public final EnumSet<Code39Options> getCode39Options() {
        return code39Options;
    }

    public final void setCode39Options(EnumSet<Code39Options> value) {
        // EnumSet.copyOf throws NullPointerException on a null argument. An empty set is accepted
        // and leaves no Code 39 options selected.
        code39Options = EnumSet.copyOf(value);
    }

    public final void setCode39Options(Code39Options value) {
        setCode39Options(EnumSet.of(value));
    }

    private EnumSet<Code39Options> code39Options = EnumSet
            .noneOf(Code39Options.class);

    public final EnumSet<Directions> getDirection() {
        return direction;
    }

    public final void setDirection(EnumSet<Directions> value) {
        direction = EnumSet.copyOf(value);
    }

    public final void setDirection(Directions value) {
        setDirection(EnumSet.of(value));
    }

    /**
     * A new instance starts with a one-element set that holds only EAST.
     */
    private EnumSet<Directions> direction = EnumSet.of(Directions.EAST);

    public final boolean getEnforceChecksum() {
        return enforceChecksum;
    }

    public final void setEnforceChecksum(boolean value) {
        enforceChecksum = value;
    }

    private boolean enforceChecksum = false;

    public final ReadingQuality getReadingQuality() {
        return readingQuality;
    }

    public final void setReadingQuality(ReadingQuality value) {
        readingQuality = value;
    }

    private ReadingQuality readingQuality = ReadingQuality.MOST_ACCURATE;

    public final Rectangle getRectOfInterest() {
        return rectOfInterest;
    }

    public final void setRectOfInterest(Rectangle value) {
        // Cloning gives this instance its own Rectangle. A null value throws NullPointerException
        // here.
        rectOfInterest = (Rectangle) value.clone();
    }

    /**
     * The default is an empty Rectangle at 0,0 with zero width and height.
     */
    private Rectangle rectOfInterest = new Rectangle();

    public final int getScanBarsToRead() {
        return scanBarsToRead;
    }

    public final void setScanBarsToRead(int value) {
        scanBarsToRead = value;
    }

    /**
     * The default is Integer.MAX_VALUE, and the setter stores any int without checking it.
     */
    private int scanBarsToRead = Integer.MAX_VALUE;

    public final boolean getSkipAllValidation() {
        return skipAllValidation;
    }

    public final void setSkipAllValidation(boolean value) {
        skipAllValidation = value;
    }

    private boolean skipAllValidation = false;

    public final EnumSet<Symbologies> getSymbology() {
        return symbology;
    }

    public final void setSymbology(EnumSet<Symbologies> value) {
        symbology = EnumSet.copyOf(value);
    }

    public final void setSymbology(Symbologies value) {
        setSymbology(EnumSet.of(value));
    }

    /**
     * A new instance starts with no symbologies selected.
     */
    private EnumSet<Symbologies> symbology = EnumSet
            .noneOf(Symbologies.class);

    public final float getQuietZoneTolerance() {
        return quietZoneTolerance;
    }

    public final void setQuietZoneTolerance(float value) {
        // The value is stored only if isQuietZoneValid accepts it. Otherwise the field keeps its
        // old value and IllegalArgumentException is thrown with quietZoneError.
        try {
            if (isQuietZoneValid(value))
                quietZoneTolerance = value;
            else
                throw new IllegalArgumentException(
                        quietZoneError);
        } catch (RuntimeException ex) {
            throw ex;
        }
    }

    /**
     * The default 1.0 is the upper bound of the range the setter accepts.
     */
    private float quietZoneTolerance = 1.0f;

    private static final String quietZoneError = decode("");

    private boolean isQuietZoneValid(float percentage) {
        boolean ret = true;
        // Accepts the closed range 0 to 1. For example, 0.5 and 1.0 pass, while 1.01 and -0.1
        // fail. NaN also fails, because every comparison with NaN is false.
        if (!(percentage >= 0 && percentage <= 1.0f))
            ret = false;
        return ret;

    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 28;
                    break;
            }
            // XOR with the same key restores the original character, so one routine both masks and
            // unmasks.
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern returns the pooled String instance for text with equal contents.
        return new String(chars).intern();
    }

    public ReadOpts() {

    }

    /**
     * Copies every option from optsIn through the setters, so the sets and the rectangle are
     * copied and the tolerance is checked again. A null optsIn throws NullPointerException.
     */
    public ReadOpts(ReadOpts optsIn) {
        this();
        setCode39Options(optsIn.getCode39Options());
        setSymbology(optsIn.getSymbology());
        setEnforceChecksum(optsIn.getEnforceChecksum());
        setDirection(optsIn.getDirection());
        setRectOfInterest(optsIn.getRectOfInterest());
        setScanBarsToRead(optsIn.getScanBarsToRead());
        setReadingQuality(optsIn.getReadingQuality());
        setSkipAllValidation(optsIn.getSkipAllValidation());
        // The source's tolerance is either the default or a value that passed the range check, so
        // this call does not throw.
        setQuietZoneTolerance(optsIn.getQuietZoneTolerance());
    }

}
