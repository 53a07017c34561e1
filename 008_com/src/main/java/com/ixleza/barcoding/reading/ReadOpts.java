package com.ixleza.barcoding.reading;

import java.awt.Rectangle;
import java.util.EnumSet;

/**
 * Represents reading options for the barcode reader
 */
public class ReadOpts {

  private EnumSet<Code39Options> code39Options;
  private EnumSet<Directions> direction;
  private boolean enforceChecksum;
  private ReadingQuality readingQuality;
  private java.awt.Rectangle rectOfInterest;
  private int scanBarsToRead;
  private boolean skipAllValidation;
  private EnumSet<Symbologies> symbology;
  private float quietZoneTolerance;

  public final EnumSet<Code39Options> getCode39Options() {
	return code39Options;
  }

  public final void setCode39Options(EnumSet<Code39Options> value) {
    code39Options = EnumSet.copyOf(value);
  }

  public final void setCode39Options(Code39Options value) {
    EnumSet<Code39Options> tempVar = EnumSet.noneOf(Code39Options.class);
    tempVar.add(value);
    code39Options = tempVar;
  }

  /**
   * Gets or sets a value that indicates the direction in which the reader
   * will scan the barcode.
   */
  public final EnumSet<Directions> getDirection() {
	return direction;
  }

  public final void setDirection(EnumSet<Directions> value) {
	direction = EnumSet.copyOf(value);
  }

  public final void setDirection(Directions value) {
    EnumSet<Directions> tempVar = EnumSet.noneOf(Directions.class);
    tempVar.add(value);
	direction = tempVar;
  }

  /**
   * Gets or sets a value that indicates whether the checksum is enforced.
   */
  public final boolean getEnforceChecksum() {
	return enforceChecksum;
  }

  public final void setEnforceChecksum(boolean value) {
	enforceChecksum = value;
  }

  /**
   * Gets or sets a value that indicates how exhaustive the algorithm will be when searching for barcodes.
   */
  public final ReadingQuality getReadingQuality() {
	return readingQuality;
  }

  public final void setReadingQuality(ReadingQuality value) {
	readingQuality = value;
  }

  /**
   * Gets or sets a rectangle that indicates the area of the image to scan for barcodes.
   */
  public final java.awt.Rectangle getRectOfInterest() {
	return rectOfInterest;
  }

  public final void setRectOfInterest(java.awt.Rectangle value) {
	rectOfInterest = (Rectangle) value.clone();
  }

  /**
   * Indicates the number of scan bars to read.
   */
  public final int getScanBarsToRead() {
	return scanBarsToRead;
  }

  public final void setScanBarsToRead(int value) {
	scanBarsToRead = value;
  }

  /**
   * Gets or sets a value that indicates whether the validations specified by the symbology standard being read
   * need to be performed.
   */
  public final boolean getSkipAllValidation() {
	return skipAllValidation;
  }

  public final void setSkipAllValidation(boolean value) {
	skipAllValidation = value;
  }

  /**
   * Gets or sets the symbologies that will be used in the recognition process.
   */
  public final EnumSet<Symbologies> getSymbology() {
	return symbology;
  }

  public final void setSymbology(EnumSet<Symbologies> value) {
    symbology = EnumSet.copyOf(value);
  }

  public final void setSymbology(Symbologies value) {
    EnumSet<Symbologies> tempVar = EnumSet.noneOf(Symbologies.class);
    tempVar.add(value);
	symbology = tempVar;
  }

  /**
   * Gets or sets the quiet zone tolerance.
   * This value must be between 0 and 1, inclusive.
   */
  public final float getQuietZoneTolerance() {
    return quietZoneTolerance;
  }

  public final void setQuietZoneTolerance(float value) {
    try {
      if (isValidTolerance(value))
        quietZoneTolerance = value;
      else
        throw new IllegalArgumentException(toleranceMessage);
    }
    catch (IllegalArgumentException ex) {
      throw ex;
    }

  }

  private boolean isValidTolerance(float testValue) {
    return (testValue >= 0 && testValue <= 1);
  }

  /**
   * Initializes a new instance of the ReadOpts class with default values.
   */
  public ReadOpts() {
	code39Options = EnumSet.noneOf(Code39Options.class);
	direction = EnumSet.of(Directions.EAST);
	enforceChecksum = false;
	readingQuality = ReadingQuality.MOST_ACCURATE;
	rectOfInterest = new Rectangle();
	scanBarsToRead = Integer.MAX_VALUE;
	skipAllValidation = false;
	symbology = EnumSet.noneOf(Symbologies.class);
	quietZoneTolerance = 1.0F;
  }

  /**
   * Clone constructor
   */
  public ReadOpts(ReadOpts options) {
    this();

    setCode39Options(options.getCode39Options());
    setSymbology(options.getSymbology());
    setEnforceChecksum(options.getEnforceChecksum());
    setDirection(options.getDirection());
    setRectOfInterest(options.getRectOfInterest());
    setScanBarsToRead(options.getScanBarsToRead());
    setReadingQuality(options.getReadingQuality());
    setSkipAllValidation(options.getSkipAllValidation());
    setQuietZoneTolerance(options.getQuietZoneTolerance());
  }

  // XORs each character with a key chosen by its position modulo 5
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 64;
          break;
        case 1:
          key = 10;
          break;
        case 2:
          key = 106;
          break;
        case 3:
          key = 31;
          break;
        default:
          key = 64;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  // message for an out-of-range quiet zone tolerance, stored obfuscated
  private final static String toleranceMessage = decode("");
}
