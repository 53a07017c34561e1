/*
 * Gives viewer code static guard methods, and each one throws an AssertionError carrying one entry
 * of the private MESSAGES table instead of returning. The static initializer fills that table
 * once, when the class loads, so every entry is ready before any guard can throw. It creates
 * fourteen slots, XORs each character of each entry with a key picked by its position, and interns
 * the result back into the same slot. Each of the fourteen indices 0 to 13 is used by exactly one
 * guard method, so the array length and those indices must change together. The constants and the
 * constructor hold no logic.
 */
package org.jpedal.examples.viewer.utils;

import org.jpedal.PdfDecoderInt;
import org.jpedal.examples.viewer.gui.popups.PageSetupPopup;
import org.jpedal.examples.viewer.gui.popups.ZoomPopup;
import org.jpedal.examples.viewer.gui.popups.RotatePopup;
import org.jpedal.examples.viewer.gui.popups.ThumbnailPopup;
import org.jpedal.examples.viewer.gui.popups.BookmarkPopup;
import org.jpedal.examples.viewer.gui.popups.SearchPopup;
import org.jpedal.examples.viewer.gui.popups.AnnotationPopup;
import org.jpedal.examples.viewer.gui.popups.FormPopup;
import org.jpedal.examples.viewer.gui.popups.SignaturePopup;
import org.jpedal.examples.viewer.gui.popups.ExportPopup;
import org.jpedal.examples.viewer.objects.ViewerObject;
import org.jpedal.gui.GUIFactory;
import org.jpedal.objects.FormField;

public class PopupErrors {

	public static final boolean ENABLED=true;
	
	public static final int OPTION_0=0;
	public static final int OPTION_1=1;
	public static final int OPTION_2=2;
	public static final int OPTION_3=3;
	public static final int OPTION_4=4;
	public static final int OPTION_5=5;
	public static final int OPTION_6=6;
	public static final int OPTION_7=7;
	public static final int OPTION_8=8;
	
	/**
	 * All twelve UNSET constants share the value -1, so code comparing against them cannot tell
	 * one from another by value.
	 */
	public static final int UNSET_1=-1;
	public static final int UNSET_2=-1;
	public static final int UNSET_3=-1;
	public static final int UNSET_4=-1;
	public static final int UNSET_5=-1;
	public static final int UNSET_6=-1;
	public static final int UNSET_7=-1;
	public static final int UNSET_8=-1;
	public static final int UNSET_9=-1;
	public static final int UNSET_10=-1;
	public static final int UNSET_11=-1;
	public static final int UNSET_12=-1;
	
	
	/**
	 * The constructor stores none of its arguments and has no effect beyond creating an instance.
	 */
	public PopupErrors(GUIFactory currentGUI, final String functionCalled, final PdfDecoderInt decode_pdf){
	}
	
	/**
	 * always fails - these calls should never be reached
	 * 
	 * @param functionCalled
	 */
	public static void unsupportedOperation(String functionCalled){
		
		// The functionCalled argument is ignored, so the message is the same for every caller.
		throw new AssertionError(MESSAGES[7]);
		
	}

	public static void invalidPageSetup(PageSetupPopup pageSetup) {
		
		throw new AssertionError(MESSAGES[10]);
		
	}

	public static void invalidFormPopup(int ID, FormField currentField, FormPopup formPopup) {
		
		throw new AssertionError(MESSAGES[4]);
		
	}

	public static void unsupportedFeature(String featureName) {
		
		throw new AssertionError(MESSAGES[3]);
		
	}
	
	public static void invalidSignaturePopup(int ID, FormField currentField, SignaturePopup signature) {
		
		throw new AssertionError(MESSAGES[9]);
		
	}

	public static void invalidViewerObject(ViewerObject o){
		
		throw new AssertionError(MESSAGES[13]);
		
	}

	public static void invalidExportPopup(int ID, FormField currentField, ExportPopup fileChooser) {
		
		throw new AssertionError(MESSAGES[1]);
		
	}

	public static void invalidBookmarkPopup(int ID, FormField currentField, BookmarkPopup bookmarks) {
		
		throw new AssertionError(MESSAGES[2]);
		
	}

	public static void invalidSearchPopup(int ID, FormField currentField, SearchPopup results) {
		
		throw new AssertionError(MESSAGES[11]);
		
	}

	public static void invalidZoomPopup(int ID, FormField currentField, ZoomPopup zoom) {

		throw new AssertionError(MESSAGES[12]);
		
	}

	public static void invalidRotatePopup(int ID, FormField currentField, RotatePopup rotate) {

		throw new AssertionError(MESSAGES[5]);
		
	}

	public static void invalidThumbnailPopup(int ID, FormField currentField, ThumbnailPopup thumbnails) {
		
		throw new AssertionError(MESSAGES[0]);

	}

	public static void invalidAnnotationPopup(int ID, FormField currentField, AnnotationPopup popup) {

		throw new AssertionError(MESSAGES[8]);
		
	}

	public static String unsupportedName() {

		// Declared to return a String but only throws, so no caller ever receives a value from it.
		throw new AssertionError(MESSAGES[6]);
		
	}

	/**
	 * Assigned only inside the static block below; its length must stay at least 14 because the
	 * guard methods index up to 13.
	 */
	private static final String[] MESSAGES;
	static
	{
		String temp;
		int index;
		char c;
		String ASCII;
		char[] chars;
		index=0;
		// Fourteen slots match indices 0 to 13 used by the methods above, and index advances once
		// per slot.
		String [] sArray = new String [14];
		ASCII="";
		// Each slot gets a string built from a fresh char array and interned before the transform
		// below rewrites it.
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		MESSAGES = sArray; 

		// MESSAGES and sArray are the same array, so writes in this loop replace the entries in
		// place.
		for(index = 0;index < MESSAGES.length;index++)
		{
			chars= MESSAGES[index].toCharArray();
			for(c = 0;c < chars.length;c++)
			{
				// The key repeats every five characters: for example, position 7 gives 7 % 5 = 2
				// and is XORed with 42, and position 9 falls to the default key 88. XOR with the
				// same key twice restores the original character.
				switch(c%5)
				{
				case 0 :
					chars[c]=(char)(chars[c]^29); 
					break;
				case 1 :
					chars[c]=(char)(chars[c]^25); 
					break;
				case 2 :
					chars[c]=(char)(chars[c]^42); 
					break;
				case 3 :
					chars[c]=(char)(chars[c]^110); 
					break;
				default :
					chars[c]=(char)(chars[c]^88); 
					break;
				}
			}
			// Interning again means equal results share one String instance.
			MESSAGES[index] = new String(chars).intern();
		}
	}

}
