/*
 * Holds a PDF document's viewer and print preferences as typed fields. Each field is read through
 * a getter marked @PdfProperty with flags, and later entries also carry a version. Most enum,
 * string and int properties have a static default method that returns the value the field starts
 * with. Only the non-full-screen page mode is checked on set: it must be one of the four modes in
 * pageModes.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.Arrays;
import java.util.List;

@AtalaInternal
/**
 * \class ViewerPreferences
 * \brief Container for settings for viewer in application that displays the
 *	PDF. This can include printing.
 */
public class ViewerPreferences extends DictCodec {

	/**
	 * The six boolean flags start false and have no default method.
	 */
	private boolean hideToolbar;
	private boolean hideMenubar;
	private boolean hideWindowUI;
	private boolean fitWindow;
	private boolean centerWindow;
	private boolean displayDocTitle;

	/**
	 * Index 0 supplies the default print scaling and index 1 the prefix of the invalid page mode
	 * message.
	 */
	private static final String[] STRINGS;

	static {
		// masked string table, unmasked with a repeating five-value XOR
		String[] table = { "", "" };
		for (int n = 0; n < table.length; n++) {
			char[] chars = table[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 79;
					break;
				case 3:
					mask = 48;
					break;
				default:
					mask = 83;
					break;
				}
				chars[i] = (char)(chars[i] ^ mask);
			}
			table[n] = new String(chars).intern();
		}
		STRINGS = table;
	}

	/**
	 * The six boolean getters use flags = 4, while the enum and string getters use flags = 12.
	 */
	@PdfProperty(flags = 4)
	public final boolean getHideToolbar() {
		return hideToolbar;
	}
	
	public final void setHideToolbar(boolean value) {
		hideToolbar = value;
	}
		
	@PdfProperty(flags = 4)
	public final boolean getHideMenubar() {
		return hideMenubar;
	}
	
	public final void setHideMenubar(boolean value) {
		hideMenubar = value;
	}
	
	@PdfProperty(flags = 4)
	public final boolean getHideWindowUI() {
		return hideWindowUI;
	}
	
	public final void setHideWindowUI(boolean value) {
		hideWindowUI = value;
	}
	
	@PdfProperty(flags = 4)
	public final boolean getFitWindow() {
		return fitWindow;
	}
	
	public final void setFitWindow(boolean value) {
		fitWindow = value;
	}
	
	@PdfProperty(flags = 4)
	public final boolean getCenterWindow() {
		return centerWindow;
	}
	
	public final void setCenterWindow(boolean value) {
		centerWindow = value;
	}
	
	@PdfProperty(flags = 4)
	public final boolean getDisplayDocTitle() {
		return displayDocTitle;
	}
	
	public final void setDisplayDocTitle(boolean value) {
		displayDocTitle = value;
	}
	
		// used for validation
	private static PageMode[] pageModes;
	/**
	 * A list view over pageModes, so validatePageMode can use indexOf, which compares with equals.
	 */
	private static List<PageMode> pageModeList;

	static {
		pageModes = new PageMode[]{
			PageMode.USE_NONE,
			PageMode.USE_OUTLINES,
			PageMode.USE_THUMBS,
			PageMode.USE_OC
		};
		pageModeList = Arrays.asList(pageModes);
	}
	/**
	 * A null page_mode is not found, and the message then calls toString on it, so null raises
	 * NullPointerException instead of IllegalArgumentException.
	 */
	private static PageMode validatePageMode(PageMode page_mode) {
		if (pageModeList.indexOf(page_mode) < 0) {
			throw new IllegalArgumentException(
				STRINGS[1] + page_mode.toString());
		}
		return page_mode;
	}
	
	private PageMode nonFullScreenPageMode = PageMode.USE_NONE;

	@PdfProperty(flags = 12)
	public final PageMode getNonFullScreenPageMode()
	{
		return nonFullScreenPageMode;
	}
		
	public final void setNonFullScreenPageMode(PageMode value)
	{
		// Validation runs before the assignment, so a rejected value leaves the previous mode in
		// place.
		nonFullScreenPageMode = validatePageMode(value);
	}
	
	/**
	 * Returns USE_NONE, the same value the field starts with.
	 */
	public static PageMode defaultNonFullScreenPageMode()
	{
		return PageMode.USE_NONE;
	}
	
	private MLReadingOrder direction = MLReadingOrder.L2R;

	/**
	 * The version attribute rises through the later properties: 1.3 here, 1.4 for the four box
	 * settings, 1.6 for print scaling and 1.7 for the print options.
	 */
	@PdfProperty(flags = 12,
		version = 1.3)
	public final MLReadingOrder getDirection()
	{
		return direction;
	}
	
	public final void setDirection(MLReadingOrder value)
	{
		// Unlike the page mode, no check is made here, so any value including null is stored.
		direction = value;
	}
	
	public static MLReadingOrder defaultDirection()
	{
		return MLReadingOrder.L2R;
	}
	
	/**
	 * viewArea, viewClip, printArea and printClip are separate fields, and each starts at
	 * CROP_BOX.
	 */
	private MLViewBox viewArea = MLViewBox.CROP_BOX;

	@PdfProperty(flags = 12,
		version = 1.4)
	public final MLViewBox getViewArea()
	{
		return viewArea;
	}
	
	public final void setViewArea(MLViewBox value)
	{
		viewArea = value;
	}
	
	public static MLViewBox defaultViewArea()
	{
		return MLViewBox.CROP_BOX;
	}
	
	private MLViewBox viewClip = MLViewBox.CROP_BOX;

	@PdfProperty(flags = 12,
		version = 1.4)
	public final MLViewBox getViewClip()
	{
		return viewClip;
	}
	
	public final void setViewClip(MLViewBox value)
	{
		viewClip = value;
	}
	
	public static MLViewBox defaultViewClip()
	{
		return MLViewBox.CROP_BOX;
	}
	
	private MLViewBox printArea = MLViewBox.CROP_BOX;

	@PdfProperty(flags = 12,
		version = 1.4)
	public final MLViewBox getPrintArea()
	{
		return printArea;
	}
	
	public final void setPrintArea(MLViewBox value)
	{
		printArea = value;
	}
	
	public static MLViewBox defaultPrintArea()
	{
		return MLViewBox.CROP_BOX;
	}
	
	private MLViewBox printClip = MLViewBox.CROP_BOX;

	@PdfProperty(flags = 12,
		version = 1.4)
	public final MLViewBox getPrintClip()
	{
		return printClip;
	}
	
	public final void setPrintClip(MLViewBox value)
	{
		printClip = value;
	}
	
	public static MLViewBox defaultPrintClip()
	{
		return MLViewBox.CROP_BOX;
	}
	
	/**
	 * Calling defaultPrintScaling here works because the static block that fills STRINGS has run
	 * before any instance is built.
	 */
	private String printScaling = defaultPrintScaling();

	@PdfProperty(flags = 12,
		version = 1.6)
	public final String getPrintScaling()
	{
		return printScaling;
	}
	
	public final void setPrintScaling(String value)
	{
		printScaling = value;
	}
	
	/**
	 * Each new instance starts with this same interned string from the table.
	 */
	public static String defaultPrintScaling()
	{
		return STRINGS[0];
	}
	
	private MLDuplexMode duplex = MLDuplexMode.SIMPLEX;

	@PdfProperty(flags = 12,
		version = 1.7)
	public final MLDuplexMode getDuplex()
	{
		return duplex;
	}
	
	public final void setDuplex(MLDuplexMode value)
	{
		duplex = value;
	}
	
	public static MLDuplexMode defaultDuplex()
	{
		return MLDuplexMode.SIMPLEX;
	}
	
	private boolean pickTrayByPdfSize;

	@PdfProperty(flags = 4,
		version = 1.7)
	public final boolean getPickTrayByPDFSize()
	{
		return pickTrayByPdfSize;
	}
	
	public final void setPickTrayByPDFSize(boolean value)
	{
		pickTrayByPdfSize = value;
	}
	
	/**
	 * Null until set; the getter returns the stored array itself, so a caller's changes to it show
	 * through.
	 */
	private int[] printPageRange;

	@PdfProperty(flags = 4,
		version = 1.7)
	public final int[] getPrintPageRange()
	{
		return printPageRange;
	}
	
	public final void setPrintPageRange(int[] value)
	{
		// Keeps the caller's array reference rather than a copy.
		printPageRange = value;
	}
	
	private int numCopies;

	@PdfProperty(flags = 4,
		version = 1.7)
	public final int getNumCopies()
	{
		return numCopies;
	}
	
	public final void setNumCopies(int value)
	{
		numCopies = value;
	}
	
	public static int defaultNumCopies()
	{
		// A fixed value, independent of the numCopies field.
		return 1;
	}
}
