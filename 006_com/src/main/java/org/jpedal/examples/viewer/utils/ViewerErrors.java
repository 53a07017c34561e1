/*
 * Static failure helpers for the viewer, each throwing an AssertionError that carries one fixed
 * entry of a message table decoded when the class loads. ENABLED is a true compile-time constant,
 * so every helper throws on every call. No parameter is read, so the message depends only on which
 * helper is called, and each helper uses its own index. The constructor likewise ignores its
 * arguments.
 */
package org.jpedal.examples.viewer.utils;

import org.jpedal.PdfDecoder2;
import org.jpedal.gui.ViewerGui;
import org.jpedal.objects.ObjectStore;
import org.jpedal.examples.viewer.objects.ViewerObject;
import org.jpedal.examples.viewer.gui.popups.PageSizePopup;
import org.jpedal.examples.viewer.gui.popups.ZoomPopup;
import org.jpedal.examples.viewer.gui.popups.RotationPopup;
import org.jpedal.examples.viewer.gui.popups.ScalingPopup;
import org.jpedal.examples.viewer.gui.popups.ColourPopup;
import org.jpedal.examples.viewer.gui.popups.BorderPopup;
import org.jpedal.examples.viewer.gui.popups.FontPopup;
import org.jpedal.examples.viewer.gui.popups.PrintRangePopup;
import org.jpedal.examples.viewer.gui.popups.WatermarkPopup;
import org.jpedal.examples.viewer.gui.popups.NavigationPopup;

public class ViewerErrors{

/**
 * Every helper tests this flag, and as a true constant it makes each throw always happen.
 */
public static final boolean ENABLED=true; 
	
	/**
	 * Each MODE_n equals n.
	 */
	public static final int MODE_0=0,MODE_1=1,MODE_2=2,MODE_3=3,MODE_4=4,MODE_5=5,MODE_6=6,MODE_7=7,MODE_8=8;

	/**
	 * Every UNSET_ constant is -1.
	 */
	public static final int UNSET_K = -1, UNSET_L = -1, UNSET_M = -1, UNSET_N = -1, UNSET_O = -1, UNSET_P = -1, UNSET_Q = -1, UNSET_R = -1, UNSET_S = -1, UNSET_T = -1, UNSET_U = -1, UNSET_V = -1;

	/**
	 * Fourteen entries, indexes 0 to 13, and each index is used by exactly one helper below.
	 */
	private static final String[] messages;

	static {
		messages = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
	}

	/** undo the character masking on stored text */
	private static String decode(String text) {
		// Same cycling XOR as PrintManager's decode, but with different masks, so the two
		// functions are not interchangeable.
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 19;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 46;
					break;
				default:
					mask = 112;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
	
	/**
	 * All three arguments are ignored, and construction has no effect.
	 */
	public ViewerErrors(ViewerGui gui, String text,PdfDecoder2 decoder) {
	}
	
    public static void failWithText(String text) {
        if(ENABLED){
            // The text argument is not part of the error; only messages[1] is used.
            throw new AssertionError(messages[1]);
        }
    }    
	
    public static void failPageSizePopup(PageSizePopup page_sizePopup) {
    	if(ENABLED)
    		throw new AssertionError(messages[11]);
	}

	/**
	 * which, objectStore and the popup are not read, so any values give the same message.
	 */
	public static void failPrintRangePopup(int which, ObjectStore objectStore,PrintRangePopup printDialog) {
    	if(ENABLED)
    		throw new AssertionError(messages[0]);
	}

	public static void failWithMessage(String message) {
		if(ENABLED)
            throw new AssertionError(messages[6]);
	}

	public static void failWatermarkPopup(int which, ObjectStore objectStore,WatermarkPopup printDialog) {
		if(ENABLED)
    		throw new AssertionError(messages[3]);
	}
	
	public static void failViewerObject(ViewerObject p) {
		if(ENABLED)
    		throw new AssertionError(messages[5]);
	}

	public static void failNavigationPopup(int which, ObjectStore objectStore,NavigationPopup navigationPopup) {
		if(ENABLED)
    		throw new AssertionError(messages[4]);
	}

	public static void failColourPopup(int which, ObjectStore objectStore,ColourPopup colourPopup) {
		if(ENABLED)
    		throw new AssertionError(messages[13]);
	}

	public static void failBorderPopup(int which, ObjectStore objectStore,BorderPopup borderPopup2) {
    	if(ENABLED)
    		throw new AssertionError(messages[2]);
	}

	public static void failZoomPopup(int which, ObjectStore objectStore,ZoomPopup zoomPopup) {
		if(ENABLED)
    		throw new AssertionError(messages[12]);
	}

	public static void failRotationPopup(int which, ObjectStore objectStore,RotationPopup rotationPopup) {
		if(ENABLED)
    		throw new AssertionError(messages[9]);
	}

	public static void failScalingPopup(int which, ObjectStore objectStore,ScalingPopup scalingPopup) {
		if(ENABLED)
    		throw new AssertionError(messages[8]);
	}

	public static void failFontPopup(int which, ObjectStore objectStore,FontPopup fontPopup) {
		if(ENABLED)
    		throw new AssertionError(messages[7]);
	}

	/**
	 * The return keeps the compiler satisfied: Java treats an if on a constant as possibly false,
	 * so the method needs a normal exit path even though the throw always happens.
	 */
	public static String failForValue() {
		if(ENABLED)
    		throw new AssertionError(messages[10]);
	return "";
	}
}
