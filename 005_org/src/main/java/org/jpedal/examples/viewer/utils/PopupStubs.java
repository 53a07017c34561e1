/*
 * Supplies static stubs that each throw an AssertionError carrying one entry of errorStrings, plus
 * fixed view mode and unset constants. The message array is filled during class initialisation by
 * running decode over each masked literal, so the first stub call triggers that step. Each of the
 * fourteen stubs reads a different index of the fourteen-entry array, so changing an index or the
 * array length means keeping them in step. No stub returns normally.
 */
package org.jpedal.examples.viewer.utils;

import org.jpedal.PdfDecoder2;
import org.jpedal.examples.viewer.gui.popups.BookmarkDialog;
import org.jpedal.examples.viewer.gui.popups.FindDialog;
import org.jpedal.examples.viewer.gui.popups.PageDialog;
import org.jpedal.examples.viewer.gui.popups.PropertiesDialog;
import org.jpedal.examples.viewer.gui.popups.RotateDialog;
import org.jpedal.examples.viewer.gui.popups.ScaleDialog;
import org.jpedal.examples.viewer.gui.popups.SearchDialog;
import org.jpedal.examples.viewer.gui.popups.SignatureDialog;
import org.jpedal.examples.viewer.gui.popups.ThumbnailDialog;
import org.jpedal.examples.viewer.gui.popups.ZoomDialog;
import org.jpedal.examples.viewer.objects.ViewerObject;
import org.jpedal.gui.ViewerGui;
import org.jpedal.objects.PdfObject;

public class PopupStubs {


	/**
	 * The constructor ignores all three arguments and sets nothing, since every member of the
	 * class is static.
	 */
	public PopupStubs(ViewerGui currentGUI, String defaultPrinter, PdfDecoder2 decodePdf) {}

	//stubs for unsupported features; each one always throws
	public static void unsupportedString(String string) { throw new AssertionError(errorStrings[1]); }

	public static void unsupportedZoom(ZoomDialog zoomDialog) {throw new AssertionError(errorStrings[11]);}

	public static void unsupportedProperties(final int page, final PdfObject pdfObject, PropertiesDialog propertiesDialog){throw new AssertionError(errorStrings[0]);}

	public static void unsupportedLookup(String file){ throw new AssertionError(errorStrings[6]); }

	public static void unsupportedSearch(final int page, final PdfObject pdfObject, SearchDialog searchDialog){throw new AssertionError(errorStrings[3]);}

	public static void unsupportedObject(ViewerObject viewerObject){throw new AssertionError(errorStrings[5]);}

	public static void unsupportedSignature(final int page, final PdfObject pdfObject, SignatureDialog signatureDialog){ throw new AssertionError(errorStrings[4]); }

	public static void unsupportedPage(int page, PdfObject pdfObject, PageDialog pageDialog){throw new AssertionError(errorStrings[13]);}

	public static void unsupportedBookmark(int page, PdfObject pdfObject, BookmarkDialog bookmarkDialog){throw new AssertionError(errorStrings[2]);}

	public static void unsupportedRotate(int page, PdfObject pdfObject, RotateDialog rotateDialog) { throw new AssertionError(errorStrings[12]); }

	public static void unsupportedScale(int page, PdfObject pdfObject, ScaleDialog scaleDialog) {throw new AssertionError(errorStrings[10]);}

	public static void unsupportedFind(int page, PdfObject pdfObject, FindDialog findDialog){throw new AssertionError(errorStrings[8]);}

	public static void unsupportedThumbnail(int page, PdfObject pdfObject, ThumbnailDialog thumbnailDialog){throw new AssertionError(errorStrings[7]);}

	/**
	 * Although declared to return a String, it throws before any return, so callers never receive
	 * a value.
	 */
	public static String unsupportedDefault(){ throw new AssertionError(errorStrings[9]); }

	//STATIC VALUES AND STRINGS

	/** Default view mode flag */
	public final static boolean VIEW_MODE_DEFAULT = true;
	/** View mode values */
	public final static int MODE_NONE = 0;
	/**
	 * Each mode value equals its position in the sequence, from MODE_NONE at 0 up to MODE_EIGHT at
	 * 8.
	 */
	public final static int MODE_SINGLE = 1;
	public final static int MODE_DOUBLE = 2;
	public final static int MODE_THREE = 3;
	public final static int MODE_FOUR = 4;
	public final static int MODE_FIVE = 5;
	public final static int MODE_SIX = 6;
	public final static int MODE_SEVEN = 7;
	public final static int MODE_EIGHT = 8;

	/** Unset values, all -1 */
	public final static int UNSET_FIRST = -1;

	/**
	 * Like UNSET_FIRST, every unset constant is -1, so comparing a value against any one of them
	 * gives the same result.
	 */
	public final static int UNSET_SECOND = -1;

	public final static int UNSET_THIRD = -1;

	public final static int UNSET_FOURTH = -1;

	public final static int UNSET_FIFTH = -1;

	public final static int UNSET_SIXTH = -1;

	public final static int UNSET_SEVENTH = -1;

	public final static int UNSET_EIGHTH = -1;

	public final static int UNSET_NINTH = -1;

	public final static int UNSET_TENTH = -1;

	public final static int UNSET_ELEVENTH = -1;

	public final static int UNSET_TWELFTH = -1;

	/** Masked message texts, decoded when the class loads. */
	private static final String[] errorStrings = {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

	/**
	 * Reverses the XOR masking of a message text.
	 */
	private static String decode(final String masked) {
		// Working on a char array lets each position be changed in place before a single String is
		// built at the end.
		final char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			// The key cycles through five values by position. For example, index 7 gives 7 % 5 = 2
			// and so key 78, while index 10 starts the cycle again at key 116.
			switch (i % 5) {
			case 0:
				key = 116;
				break;
			case 1:
				key = 26;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 117;
				break;
			default:
				key = 81;
				break;
			}
			// XOR with the same key undoes itself, so passing a decoded text through this routine
			// yields the masked form again. The int result of the XOR is cast back to char.
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled instance, so equal message texts share one String object.
		return new String(chars).intern();
	}

}
