package com.ixleza.barcoding.reading;

import java.awt.Rectangle;
import java.util.EnumSet;

/**
 * Options used to read codes. Options can be applied to any barcode reader to control for which
 * symbologies to search or limit the locations to scan. Each option should be set to the value
 * that is appropriate to the input image.
 */
public class ReadOpts {

	private EnumSet<Code39Options> code39Options;
	private EnumSet<Directions> direction;
	private boolean enforceChecksum;
	private ReadingQuality readingQuality;
	// used to store rect of interest as (x, y, width, height)
	private Rectangle rectOfInterest;
	private int scanBarsToRead;
	private boolean skipAllValidation;
	private EnumSet<Symbologies> symbology;
	private float quietZoneTolerance;

	/**
	 * The default constructor.
	 */
	public ReadOpts() {
		code39Options = EnumSet.noneOf(Code39Options.class);
		direction = EnumSet.of(Directions.EAST);
		enforceChecksum = false;
		readingQuality = ReadingQuality.MOST_ACCURATE;
		rectOfInterest = new Rectangle();
		scanBarsToRead = Integer.MAX_VALUE; // read all
		skipAllValidation = false;
		symbology = EnumSet.noneOf(Symbologies.class);
		quietZoneTolerance = 1.0F;
	}

	public ReadOpts(ReadOpts toCopy) {
		// use default constructor to set defaults
		this();
		setCode39Options(toCopy.getCode39Options());
		setSymbology(toCopy.getSymbology());
		setEnforceChecksum(toCopy.getEnforceChecksum());
		setDirection(toCopy.getDirection());
		setRectOfInterest(toCopy.getRectOfInterest());
		setScanBarsToRead(toCopy.getScanBarsToRead());
		setReadingQuality(toCopy.getReadingQuality());
		setSkipAllValidation(toCopy.getSkipAllValidation());
		setQuietZoneTolerance(toCopy.getQuietZoneTolerance());
	}

	/**
	 * The options specific to code 39.
	 * @return The enabled Code 39-specific options.
	 */
	public final EnumSet<Code39Options> getCode39Options() {
		return code39Options;
	}
	/**
	 * Set the options specific to code 39.
	 * @param newOptions Code 39-specific options to enable.
	 */
	public final void setCode39Options(EnumSet<Code39Options> newOptions) {
		code39Options = EnumSet.copyOf(newOptions);
	}
	/**
	 * Set the options specific to code 39 to a single value.
	 * @param newOption The Code 39-specific option to enable.
	 */
	public final void setCode39Options(Code39Options newOption) {
		setCode39Options(EnumSet.of(newOption));
	}

	/**
	 * The direction to search for barcodes.
	 * @return A value indicating the direction or directions read barcodes.
	 */
	public final EnumSet<Directions> getDirection() {
		return direction;
	}
	/**
	 * Sets the direction or directions to read barcodes.
	 * @param newDirection Values indicating directions to prioritize when searching.
	 */
	public final void setDirection(EnumSet<Directions> newDirection) {
		direction = EnumSet.copyOf(newDirection);
	}
	/**
	 * Sets the direction to a single value.
	 * @param newDirection A value indicating the direction to search.
	 */
	public final void setDirection(Directions newDirection) {
		setDirection(EnumSet.of(newDirection));
	}

	/**
	 * When set to true, the checksum is validated before the barcode result is returned.
	 * @return Whether the checksum is checked before returning a barcode result.
	 */
	public final boolean getEnforceChecksum() {
		return enforceChecksum;
	}
	/**
	 * Sets whether the checksum is validated before returning a barcode result.
	 * @param newEnforceChecksum Whether to validate the checksum.
	 */
	public final void setEnforceChecksum(boolean newEnforceChecksum) {
		enforceChecksum = newEnforceChecksum;
	}

	/**
	 * The quality of reads that the reader will find.
	 * @return A value indicating the quality of reads that the reader will return.
	 */
	public final ReadingQuality getReadingQuality() {
		return readingQuality;
	}
	/**
	 * Sets the quality of reads that the reader will find.
	 * @param newReadingQuality The quality of reads that the reader will find.
	 */
	public final void setReadingQuality(ReadingQuality newReadingQuality) {
		readingQuality = newReadingQuality;
	}

	/**
	 * The portion of the image to search for barcodes.
	 */
	public final Rectangle getRectOfInterest() {
		return rectOfInterest;
	}
	/**
	 * Sets the portion of the image to search for barcodes. A copy of the given
	 * rectangle is stored.
	 * @param newRectOfInterest A rectangle representing
	 * the area of the image to search.
	 */
	public final void setRectOfInterest(Rectangle newRectOfInterest) {
		rectOfInterest = (Rectangle)newRectOfInterest.clone();
	}

	/**
	 * The number of scan bars to read to validate a barcode.
	 * @return The number of scan bars to read to validate a barcode.
	 */
	public final int getScanBarsToRead() {
		return scanBarsToRead;
	}
	/**
	 * Sets the number of scan bars to read to validate a barcode.
	 * @param newScanBarsToRead The number of scan bars to read to validate a barcode.
	 */
	public final void setScanBarsToRead(int newScanBarsToRead) {
		scanBarsToRead = newScanBarsToRead;
	}

	/**
	 * Whether to skip all validation checks when determining whether the data read identifies a valid 
	 * barcode.
	 * @return Whether to skip additional validation such as matching against known 
	 * character sets, checksum, etc.
	 */
	public final boolean getSkipAllValidation() {
		return skipAllValidation;
	}
	/**
	 * Sets whether to skip all validation checks when determining whether the data read identifies a valid
	 * barcode.
	 * @param newSkipAllValidation Whether to skip additional validation such as matching against known 
	 * character sets, checksum, etc.
	 */
	public final void setSkipAllValidation(boolean newSkipAllValidation) {
		skipAllValidation = newSkipAllValidation;
	}

	/**
	 * The selected symbologies to read.
	 * @return A value indicating what barcode symbologies will be read.
	 */
	public final EnumSet<Symbologies> getSymbology() {
		return symbology;
	}
	/**
	 * Sets the symbologies to read.
	 * @param newSymbology Values indicating the symbology to look for.
	 */
	public final void setSymbology(EnumSet<Symbologies> newSymbology) {
		symbology = EnumSet.copyOf(newSymbology);
	}
	/**
	 * Sets the symbology to read.
	 * @param newSymbology A value indicating the symbology to read.
	 */
	public final void setSymbology(Symbologies newSymbology) {
		setSymbology(EnumSet.of(newSymbology));
	}

	/**
	 * A value indicating the size of the quietzone to require around barcodes.
	 * @return A value between 0 and 1.
	 */
	public final float getQuietZoneTolerance() {
		return quietZoneTolerance;
	}
	
	private static final String quietZoneMessage = decode("");
	/**
	 * Sets a value indicating the size of the quietzone to require around barcodes.
	 * @param newQuietZoneTolerance A value between 0 and 1.
	 * @throws IllegalArgumentException if the value lies outside 0 to 1.
	 */
	public final void setQuietZoneTolerance(float newQuietZoneTolerance) {
			if (!isValidTolerance(newQuietZoneTolerance)) throw new IllegalArgumentException(quietZoneMessage);
			quietZoneTolerance = newQuietZoneTolerance;		
	}
	
	private boolean isValidTolerance(float newQuietZoneTolerance){
		return newQuietZoneTolerance >= 0 && newQuietZoneTolerance <= 1;
	}

	// reverses the character masking applied to the stored message text
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			chars[index] = unmask(chars[index], index);
		}
		return new String(chars).intern();
	}

	private static char unmask(char c, int index) {
		switch (index % 5) {
			case 0:
				return (char) (c ^ 43);
			case 1:
				return (char) (c ^ 39);
			case 2:
				return (char) (c ^ 21);
			case 3:
				return (char) (c ^ 38);
			default:
				return (char) (c ^ 114);
		}
	}
}
