/*
 * Holds a document's viewer and print preferences as typed fields. Each getter is a PdfProperty,
 * most with a version attribute, and many properties have a static default method.
 * setNonFullScreenPageMode is the only setter that checks its argument, against a list of page
 * modes built at the end of the static initializer.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.Arrays;
import java.util.List;

/**
 * <p>This class represents /ViewerPreferences in MidLevel.</p>
 * 
 */
@AtalaInternal
public class ViewerPreferences extends ConfigurableObject
{
	/**
	 * The six window and toolbar flags start false, Java's default for an unset boolean.
	 */
	private boolean hideToolbar;
	private boolean hideMenubar;
	private boolean hideWindowUI;
	private boolean fitWindow;
	private boolean centerWindow;
	private boolean displayDocTitle;
	/**
	 * These initializers give the same values that defaultNonFullScreenPageMode, defaultDirection,
	 * defaultViewArea and the other matching default methods return.
	 */
	private PageMode nonFullScreenPageMode = PageMode.USE_NONE;
	private MLReadingOrder direction = MLReadingOrder.L2R;
	private MLViewBox viewArea = MLViewBox.CROP_BOX;
	private MLViewBox viewClip = MLViewBox.CROP_BOX;
	private MLViewBox printArea = MLViewBox.CROP_BOX;
	private MLViewBox printClip = MLViewBox.CROP_BOX;
	/**
	 * This initializer runs for each new instance and reads the static string table, which the
	 * static initializer has already filled by then.
	 */
	private String printScaling = defaultPrintScaling();
	private MLDuplexMode duplex = MLDuplexMode.SIMPLEX;
	private boolean pickTrayByPDFSize;
	/**
	 * Null until a range is set.
	 */
	private int[] printPageRange;
	private int numCopies;

	
	@PdfProperty(flags=4)
	public final boolean getHideToolbar() {	return hideToolbar; }
	
	public final void setHideToolbar(boolean value) { hideToolbar = value; }

	
	@PdfProperty(flags=4)
	public final boolean getHideMenubar() { return hideMenubar;	}
	
	public final void setHideMenubar(boolean value) { hideMenubar = value; }
	
	
	@PdfProperty(flags=4)
	public final boolean getHideWindowUI() { return hideWindowUI; }
	
	public final void setHideWindowUI(boolean value) { hideWindowUI = value; }
	
	
	@PdfProperty(flags=4)
	public final boolean getFitWindow() { return fitWindow; }
	
	public final void setFitWindow(boolean value) { fitWindow = value; }
	
	@PdfProperty(flags=4)
	public final boolean getCenterWindow() { return centerWindow; }
	
	public final void setCenterWindow(boolean value) { centerWindow = value; }
	
	
	@PdfProperty(flags=4)
	public final boolean getDisplayDocTitle() { return displayDocTitle; }
	
	public final void setDisplayDocTitle(boolean value) { displayDocTitle = value; }
	
	
	/**
	 * The four modes listed in the static initializer, the only ones setNonFullScreenPageMode
	 * accepts.
	 */
	private static PageMode[] pageModes;
	
	/**
	 * A fixed-size List view over pageModes, built last in the static initializer so that
	 * validatePageMode can search it with indexOf.
	 */
	private static List<PageMode> validPageModes;
	/**
	 * Membership is tested with indexOf, which compares by equals. The value is returned so that
	 * the setter can validate and assign in one expression.
	 */
	private static PageMode validatePageMode(PageMode value)
	{
		if(validPageModes.indexOf(value) < 0)
			throw new IllegalArgumentException(strings[0] + value.toString());
		return value;
	}
	
	@PdfProperty(flags=12)
	public final PageMode getNonFullScreenPageMode() { return nonFullScreenPageMode; }
	
	/**
	 * A rejected mode throws before the assignment, so the previous value stays. For example,
	 * USE_OUTLINES is accepted, while any PageMode outside the four listed ones throws
	 * IllegalArgumentException.
	 */
	public final void setNonFullScreenPageMode(PageMode value)
	{
		nonFullScreenPageMode = validatePageMode(value);
	}
	
	public static PageMode defaultNonFullScreenPageMode() { return PageMode.USE_NONE; }
	
	
	@PdfProperty(version=1.3, flags=12)
	public final MLReadingOrder getDirection() { return direction; }
	
	public final void setDirection(MLReadingOrder value) { direction = value; }
	
	public static MLReadingOrder defaultDirection() { return MLReadingOrder.L2R; }
	
	
	@PdfProperty(version=1.4, flags=12)
	public final MLViewBox getViewArea() { return viewArea; }
	
	public final void setViewArea(MLViewBox value) { viewArea = value; }
	
	public static MLViewBox defaultViewArea() { return MLViewBox.CROP_BOX; }
	
	
	@PdfProperty(version=1.4, flags=12)
	public final MLViewBox getViewClip() { return viewClip; }
	
	public final void setViewClip(MLViewBox value) { viewClip = value; }
	
	public static MLViewBox defaultViewClip() { return MLViewBox.CROP_BOX; }
	
	
	@PdfProperty(version=1.4, flags=12)
	public final MLViewBox getPrintArea() { return printArea; }
	
	public final void setPrintArea(MLViewBox value) { printArea = value; }
	
	public static MLViewBox defaultPrintArea() { return MLViewBox.CROP_BOX; }
	
	
	@PdfProperty(version=1.4, flags=12)
	public final MLViewBox getPrintClip() { return printClip; }
	
	public final void setPrintClip(MLViewBox value) { printClip = value; }
	
	public static MLViewBox defaultPrintClip() { return MLViewBox.CROP_BOX; }
	
	
	@PdfProperty(version=1.6, flags=12)
	public final String getPrintScaling() { return printScaling; }
	
	
	/**
	 * Any string is stored as given, including null; no check is made against defaultPrintScaling
	 * or any other value.
	 */
	public final void setPrintScaling(String value) { printScaling = value; }
	
	
	public static String defaultPrintScaling() { return strings[1]; }
	
	
	@PdfProperty(version=1.7, flags=12)
	public final MLDuplexMode getDuplex() { return duplex; }

	
	public final void setDuplex(MLDuplexMode value) { duplex = value; }
	
	public static MLDuplexMode defaultDuplex() { return MLDuplexMode.SIMPLEX; }
	
	@PdfProperty(version=1.7, flags=4)
	public final boolean getPickTrayByPDFSize() { return pickTrayByPDFSize; }
	
	public final void setPickTrayByPDFSize(boolean value) { pickTrayByPDFSize = value; }
	
	/**
	 * Returns the stored array itself, so changes a caller makes to it also change this object's
	 * range.
	 */
	@PdfProperty(version=1.7, flags=4)
	public final int[] getPrintPageRange() { return printPageRange; }
	
	/**
	 * Stores the caller's array reference as it is, without copying it.
	 */
	public final void setPrintPageRange(int[] value) { printPageRange = value; }
	
	
	@PdfProperty(version=1.7, flags=4)
	public final int getNumCopies() { return numCopies; }
	
	public final void setNumCopies(int value) { numCopies = value; }
	
	
	public static int defaultNumCopies() { return 1; }
	
	//
	// Strings
	//

	private static final String[] strings;
	// decodes the string table, then sets up the valid page modes
	static
	{
		String[] strs = new String[2];
		int index = 0;
		String temp = "";
		int offset = -1;
		decode:
		while (true)
		{
			String value = temp;
			int identifier = offset;
			char[] chars = value.toCharArray();
			int len = chars.length;
			int i = 0;
			while (true)
			{
				int key;
				switch (i % 5)
				{
				case 0:
					key = 40;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 111;
					break;
				}
				chars[i] = (char)(chars[i] ^ key);
				i++;
				if (i >= len) break;
			}
			String deob = new String(chars).intern();
			switch (identifier)
			{
			case 0:
				temp = deob;
				strs[index] = temp;
				break decode;
			default:
				temp = deob;
				strs[index] = temp;
				index = 1;
				temp = "";
				offset = 0;
				break;
			}
		}
		strings = strs;
		// Runs after the string table is filled, so that validPageModes exists before any setter
		// can call validatePageMode.
		pageModes = new PageMode[] { PageMode.USE_NONE, PageMode.USE_OUTLINES, PageMode.USE_THUMBS, PageMode.USE_OC };
		validPageModes = Arrays.asList(pageModes);
	}
}
