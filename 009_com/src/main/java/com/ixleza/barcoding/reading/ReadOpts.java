package com.ixleza.barcoding.reading;

import java.awt.Rectangle;
import java.util.EnumSet;

/**
* stores all of the user options for the barcode reader.
* The user options are:
*
*<ul>
*<li>symbology</li>
*<li>checksum enforced</li>
*<li>direction</li>
*<li>area of interest</li>
*<li>scan bars to read</li>
*<li>reading quality</li>
*<li>code 39 options</li>
*<li>bypass validation</li>
*</ul>
*
*/

public class ReadOpts {

    public ReadOpts() {
        // set defaults
        symbology = EnumSet.noneOf(Symbologies.class);
        code39Options = EnumSet.noneOf(Code39Options.class);
        direction = EnumSet.of(Directions.EAST);
        enforceChecksum = false;
        readingQuality = ReadingQuality.MOST_ACCURATE;
        rectOfInterest = new Rectangle();
        scanBarsToRead = Integer.MAX_VALUE;
        skipAllValidation = false;
        quietZoneTolerance = 1.0f;
    }

    public ReadOpts(ReadOpts other) {
        this();

        this.setSymbology(other.getSymbology());
        this.setEnforceChecksum(other.getEnforceChecksum());
        this.setDirection(other.getDirection());
        this.setRectOfInterest(other.getRectOfInterest());
        this.setScanBarsToRead(other.getScanBarsToRead());
        this.setReadingQuality(other.getReadingQuality());
        this.setSkipAllValidation(other.getSkipAllValidation());
        this.setQuietZoneTolerance(other.getQuietZoneTolerance());
        this.setCode39Options(other.getCode39Options());
    }

    // getters

    public final EnumSet<Code39Options> getCode39Options() {
        return code39Options;
    }

    public final EnumSet<Directions> getDirection() {
        return direction;
    }

    /**
     * returns whether or not checksums will be enforced for symbologies that
     * support them
     * 
     * @return checksum enforcement
     */
    public final boolean getEnforceChecksum() {
        return enforceChecksum;
    }

    /**
     * Returns ReadingQuality enum identifying reading quality
     * @return the actual ReadingQuality constant
     */
    public final ReadingQuality getReadingQuality() {
        return readingQuality;
    }

    /**
     * Retrieves the rectangular area of interest.
     * @return Rectangle of interest
     */
    public final Rectangle getRectOfInterest() {
        return this.rectOfInterest;
    }

    /**
     * Returns the number of scan bars that will be read.
     * 
     * @return number of scan bars
     */
    public final int getScanBarsToRead() {
        return scanBarsToRead;
    }

    /**
     * Returns whether or not barcode validations are being skipped
     * @return validation skip;
     */
    public final boolean getSkipAllValidation() {
        return skipAllValidation;
    }

    /**
     * returns the symbologies that the barcode reader will search for.  if no
     * symbologies are selected, the result is an empty set.
     *
     * @return symbologies being searched for
     */
    public final EnumSet<Symbologies> getSymbology() {
        return symbology;
    }

    /**
     * returns the tolerance used for searching for and validating the quiet zone during
     * barcode reading
     *
     * @return quiet zone tolerance 0.0 - 1.0
     */
    public final float getQuietZoneTolerance() {
        return this.quietZoneTolerance;
    }

    // setters

    /**
     * sets the Code 39 options
     * 
     * @param code39Opts set of Code39Options
     */
    public final void setCode39Options(EnumSet<Code39Options> code39Opts) {
        this.code39Options = EnumSet.copyOf(code39Opts);
    }

    /**
     * sets the Code 39 options
     * 
     * @param instance one member of the Code39Options enum
     */
    public final void setCode39Options(Code39Options instance) {
        this.setCode39Options(EnumSet.of(instance));
    }

    /**
     * sets the scanning direction.
     * 
     * @param directions directions that will be scanned
     */
    public final void setDirection(EnumSet<Directions> directions) {
        this.direction = EnumSet.copyOf(directions);
    }

    /**
     * sets the scanning direction.
     * 
     * @param direction direction that will be scanned
     */
    public final void setDirection(Directions direction) {
        this.setDirection(EnumSet.of(direction));
    }

    /**
     * if a barcode reading is found, sets whether or not the barcode reader
     * will verify the checksum, if one exists.
     * 
     * @param enforceChecksum boolean whether or not mod checking is enabled.
     */
    public final void setEnforceChecksum(boolean enforceChecksum) {
        this.enforceChecksum = enforceChecksum;
    }

    /**
     * sets the reading quality
     * 
     * @param readingQuality constant of ReadingQuality enum identifying
     *            reading quality
     */
    public final void setReadingQuality(ReadingQuality readingQuality) {
        this.readingQuality = readingQuality;
    }

    /**
     * sets the area of interest.
     * 
     * @param rectOfInterest rectangle specifying area of interest.
     */
    public final void setRectOfInterest(Rectangle rectOfInterest) {
        this.rectOfInterest = (Rectangle) rectOfInterest.clone();
    }

    /**
     * sets the number of scan bars to read.
     * 
     * @param scanBarsToRead number of scanBars to read.
     */
    public final void setScanBarsToRead(int scanBarsToRead) {
        this.scanBarsToRead = scanBarsToRead;
    }

    /**
     * sets whether or not barcode validations are being skipped
     * @param skipValidation boolean whether or not to skip sanity checks
     */
    public final void setSkipAllValidation(boolean skipValidation) {
        this.skipAllValidation = skipValidation;
    }

    /**
    * sets the symbology/ies that the barcode reader will search for.
    * By default, no symbologies are selected.
    *
    * @param symbologies set of symbologies to scan
    */
    public final void setSymbology(EnumSet<Symbologies> symbologies) {
        // need to copy so that the ref cannot effect the symbology field 
        this.symbology = EnumSet.copyOf(symbologies);
    }

    /**
    * sets the symbology that the barcode reader will search for.
    * By default, no symbologies are selected.
    *
    * @param symbology symbology to scan
    */
    public final void setSymbology(Symbologies symbology) {
        this.setSymbology(EnumSet.of(symbology));
    }
    
    /**
     * @param quietZoneTolerance sets the tolerance that will be used
     * to find/validate the barcode's quiet zone; value from 0.0 to 1.0
     * 
     * @throws IllegalArgumentException
     */
    public final void setQuietZoneTolerance(float quietZoneTolerance) throws IllegalArgumentException {
        if (isQuietZoneValid(quietZoneTolerance)) {
            this.quietZoneTolerance = quietZoneTolerance;
        } else {
            throw new IllegalArgumentException(TOLERANCE_ERROR);
        }
    }
    
    /**
     * Checks if the passed in tolerance is valid 
     * @param tol
     * @return true if the tol is valid
     */
    private boolean isQuietZoneValid(float tol) {
        return (tol >= 0.0f && tol <= 1.0f);
    }

    /**
     * Reverses the XOR encoding of a stored string literal.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 96;
                    break;
                default:
                    mask = 26;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    // message of the exception thrown for an invalid quiet zone tolerance
    private static final String TOLERANCE_ERROR = decode("");

    // data members	
    private EnumSet<Code39Options> code39Options;
    private EnumSet<Directions> direction;
    private boolean enforceChecksum;
    private ReadingQuality readingQuality;
    private Rectangle rectOfInterest;
    private int scanBarsToRead;
    private boolean skipAllValidation;
    private EnumSet<Symbologies> symbology;
    // quiet zone tolerance
    private float quietZoneTolerance;
}
