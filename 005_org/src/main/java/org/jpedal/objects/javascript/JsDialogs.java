/*
 * Provides static helpers that show Swing confirm, text-prompt and message dialogs, sound a beep,
 * open web links and hand a mail URI to the desktop mail client, plus instance fields for
 * application name, version, platform and a counter. Callers pass small integer codes for icon and
 * button set, which showConfirm translates to JOptionPane constants before translating the pressed
 * button back into the RESULT_ codes. Titles, button labels, layout keys, URI pieces and the
 * platform values all come from the static strings table, which the static initializer at the end
 * fills during class initialization, before any method or constructor runs. Most overloads only
 * supply null or default arguments and forward to the widest form.
 */
package org.jpedal.objects.javascript;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jpedal.parser.ParserOptions;
import org.jpedal.utils.Messages;

public class JsDialogs {
	
	/**
	 * The TYPE_ codes are the nIcon values, the OPTION_ codes the nType values, and the RESULT_
	 * codes what showConfirm returns.
	 */
	private static final int TYPE_PLAIN = 0;
	private static final int TYPE_INFO = 1;
	private static final int TYPE_WARNING = 2;
	private static final int TYPE_ERROR = 3;

	private static final int OPTION_DEFAULT = 0;
	private static final int OPTION_YES_NO = 1;
	private static final int OPTION_YES_NO_CANCEL = 2;
	private static final int OPTION_OK_CANCEL = 3;

	private static final int RESULT_YES = 1;
	private static final int RESULT_NO = 2;
	private static final int RESULT_CANCEL = 3;
	private static final int RESULT_CLOSED = 4;
	
	public static final boolean DEBUG = false;
	
	private int counter;
	
	/**
	 * Checks ParserOptions.isMac before isWindows, and any other system gets strings[27]; every
	 * branch assigns, so whatever the constructor stored in platform is replaced.
	 */
	private void initPlatform(){
        if(ParserOptions.isMac)
            platform = strings[26];
        else if(ParserOptions.isWindows)
            platform = strings[25];
        else
            platform = strings[27];
	}
	
	public static void noOp() {
	}
	
	public static void noOp(Object someArg, Object someOtherArg, Object andAnotherOne) {
	}
	
	/**
	 * Translates the caller's codes to JOptionPane constants, shows a modal dialog with no parent,
	 * and maps the JOptionPane return value back to a RESULT_ code.
	 */
	public static int showConfirm(String message, int nIcon, int nType, String cTitle)
	{
		int messageType = -1;
		// An nIcon outside 0..3 leaves messageType at -1, which is the value of
		// JOptionPane.PLAIN_MESSAGE.
		switch(nIcon) {
		case TYPE_PLAIN:
			messageType = JOptionPane.ERROR_MESSAGE;
			break;
		case TYPE_INFO:
			messageType = JOptionPane.WARNING_MESSAGE;
			break;
		case TYPE_WARNING:
			messageType = JOptionPane.QUESTION_MESSAGE;
			break;
		case TYPE_ERROR:
			messageType = JOptionPane.PLAIN_MESSAGE;
			break;
		}

		int optionType;
		// Any nType outside 0..3 takes the default branch; for example showConfirm(msg, 1) passes
		// -1 and gets OK_CANCEL_OPTION.
		switch(nType) {
		case OPTION_DEFAULT:
			optionType = JOptionPane.DEFAULT_OPTION;
			break;
		case OPTION_YES_NO:
			optionType = JOptionPane.OK_CANCEL_OPTION;
			break;
		case OPTION_YES_NO_CANCEL:
			optionType = JOptionPane.YES_NO_OPTION;
			break;
		case OPTION_OK_CANCEL:
			optionType = JOptionPane.YES_NO_CANCEL_OPTION;
			break;
		default:
			optionType = JOptionPane.OK_CANCEL_OPTION;
		}	
		
		// Unlike promptText, an empty title is replaced here as well as a null one.
		if(cTitle==null || cTitle.length()<=0)
			cTitle=strings[34];
	
			int retval = JOptionPane.showConfirmDialog(null, message, cTitle, optionType, messageType);
			
			// JOptionPane returns 0 for OK/YES, 1 for NO, 2 for CANCEL and -1 when the window is
			// closed.
			switch(retval) {
			case JOptionPane.NO_OPTION:
				retval = RESULT_CANCEL;
				break;
			case JOptionPane.CANCEL_OPTION:
				retval = RESULT_NO;
				break;
			case JOptionPane.OK_OPTION:
				// Example: nType 1 shows an OK_CANCEL_OPTION dialog, and pressing the first button
				// returns 0; optionType isn't DEFAULT_OPTION and nType is neither 2 nor 3, so the
				// result is RESULT_YES (1).
				if(optionType==JOptionPane.DEFAULT_OPTION)
					retval = RESULT_YES;
				else if(nType == OPTION_YES_NO_CANCEL || nType == OPTION_OK_CANCEL)
					retval = RESULT_CLOSED;
				else
					retval = RESULT_YES;
				break;
			case JOptionPane.CLOSED_OPTION:
				// Closing a DEFAULT_OPTION dialog still counts as RESULT_YES; closing a
				// YES_NO_OPTION dialog gives RESULT_CANCEL, and any other set gives RESULT_NO.
				if(optionType== JOptionPane.DEFAULT_OPTION)
					retval = RESULT_YES;
				else if(optionType== JOptionPane.YES_NO_OPTION)
					retval = RESULT_CANCEL;
				else
					retval = RESULT_NO;
		}		
			return retval;		

	}
	
	public static int showConfirm(String message, int nIcon, int nType){
		return showConfirm(message, nIcon, nType, null);
	}
	
	public static int showConfirm(String message, int nIcon)
	{
		// Passes -1 so the default case picks OK_CANCEL_OPTION.
		return showConfirm(message, nIcon, -1, null);
	}

	public static int showConfirm(String message, int nIcon, int nType, String cTitle, Object someArgument, Object someOtherArgument)
	{
		return showConfirm(message, nIcon, nType, cTitle);
	}
	
	public static int showConfirm(String message, int nIcon, int nType, String cTitle, Object andAnother) {
		return showConfirm(message, nIcon, nType, cTitle);
	}
	
	/**
	 * Builds a panel holding the message, an optional second label and a text field, shows it with
	 * two custom buttons, and returns the typed text only when the first button is pressed; in
	 * every other case it returns null.
	 */
	public static String promptText(String message,String ctitle,String defaultresponse,boolean isPassword, String cLabel){
		
		String retval=null;
	
		/**
		 * BorderLayout with 5 pixel hgap
		 */
		BorderLayout grid=new BorderLayout();
		grid.setHgap(5);
		
		/**
		 * main panel
		 */
		JPanel gp=new JPanel(grid);
		JLabel label=new JLabel(message);

		/**
		 * pick type
		 */
		JTextField text;
	    // JPasswordField extends JTextField, so one variable serves both kinds and getText works
	    // on either.
	    if(isPassword)
	    	text=new JPasswordField();
	    else
	    	text=new JTextField();
	    
	    /**
	     * set new default text
	     */
		if(defaultresponse!=null)
			text.setText(defaultresponse);
		
		/**
		 * set title
		 */
		if(ctitle==null)
			ctitle=strings[30];	
		
		/**
		 * add data and layout
		 */
		gp.add(label,strings[29]);
		// The extra label only goes in when cLabel is given, in its own layout region.
		if(cLabel!=null)
			gp.add(new JLabel(cLabel),strings[33]);
		gp.add(text,strings[32]);
				
		/**
		 * labels for the two buttons
		 */
	    String[] options = {strings[31],strings[28]};

		//custom title and custom options
		int result = JOptionPane.showOptionDialog(null, //Component parentComponent
		                gp,//Object message
		                ctitle,//String title
		                JOptionPane.YES_NO_CANCEL_OPTION,//int optionType
		                JOptionPane.PLAIN_MESSAGE,//int messageType
		                null,//Icon icon
		                options,//Object[] options
		                options[0]//Object initialValue
		);
		
		// With custom options showOptionDialog returns the index of the pressed button, and
		// OK_OPTION is 0, the index of options[0]; the second button (1) or closing the window
		// (-1) leaves retval null.
		if(result==JOptionPane.OK_OPTION)
			retval=text.getText();
		
		return retval;
	}
	
	public static String promptText(String message,String ctitle,String defaultresponse,boolean isPassword){
		return promptText(message, ctitle, defaultresponse, isPassword, null);
	}
	
	public static String promptText(String cMsg, String cTitle, String cDefault){
		return promptText(cMsg, cTitle, cDefault, false);
	}
	
	public static String promptText(String cMsg, String cTitle){
		return promptText(cMsg, cTitle, null);		
	}
	
	public static String promptText(String cMsg){
		return promptText(cMsg, null);
	}
	

	/**
	 * Returns the raw JOptionPane value, not a RESULT_ code.
	 */
	public static int showMessage(String message){
		return JOptionPane.showConfirmDialog(null, message,strings[21], JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
	}

	public String appName;

	public String appVersion;

	public int maxLength;

	/**
	 * platform we are on
	 */
	public String platform;

	
	public static void beep2(){
		Toolkit.getDefaultToolkit().beep();
	}
	
	public static void beep3(int type){
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Sets defaults from the table, with maxLength fixed at 10, then lets initPlatform choose
	 * platform; counter stays 0.
	 */
	public JsDialogs() {
		this.appName=strings[46];
		this.appVersion=strings[44];
		this.maxLength=10;
		this.platform = strings[45];
		
		initPlatform();
		 
	}

	/**
	 * Same as the no-argument constructor but starts the counter at the given value and takes its
	 * defaults from other table entries.
	 */
	public JsDialogs(int counter) {
		this.counter = counter;
		this.appName=strings[22];
		this.appVersion=strings[23];
		this.maxLength=10;
		this.platform = strings[24];

		initPlatform();
	}
	
	/**
	 * Post-increment: returns the current value and then advances, so a counter of 0 yields 0 and
	 * then 1; past Integer.MAX_VALUE it wraps to a negative value.
	 */
	public int nextCounter() {
		return counter++;
	}
	
	public void resetCounter() {
		counter = 0;
	}

	/**
	 * A malformed string makes URI.create throw IllegalArgumentException, which is caught and
	 * printed.
	 */
	public static void openUrl(String cUrl)
	{
		try {
			URI uri = URI.create(cUrl);
			String scheme = uri.getScheme();
			// Only http and https, in any letter case, reach the browser; any other scheme, or a
			// URI with none, does nothing.
			if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
				Desktop.getDesktop().browse(uri);
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Forwards to the one-argument form; bAccurateTrust takes no part.
	 */
	public static void openUrl(String cUrl, boolean bAccurateTrust)
	{
		openUrl(cUrl);
	}
	
	public static void noOp(String[] array)
	{
	}

	/**
	 * Builds a URI string from table pieces plus the recipients, subject and body, and passes it
	 * to the system mail handler; bUI takes no part.
	 */
	public static void sendMail(boolean bUI, String cTo, String cCc, String cBcc, String cSubject, String cMsg)
	{
		System.out.println(strings[37]);
			
		// A null or empty recipient ends the call after the log line and before any desktop check.
		if(cTo == null) return;
		if(cTo.isEmpty()) return;
		
        try {
        	// When the platform has no Desktop or no MAIL action, the user sees the table message
        	// instead and nothing is sent.
        	if(!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
        		showMessage(strings[39]);
        		return;
        	}
		
        	// Semicolon-separated lists become comma-separated before they go into the URI.
        	cTo=cTo.replace(';',',');
            
            // Addresses aren't percent-encoded, so a space in one makes URI.create throw
            // IllegalArgumentException, which the catch prints.
            String cStr = strings[40] + cTo;

            
            boolean bAnd = false;
            if(cCc != null && cCc.isEmpty() == false)
            {
            	bAnd = true;
            	cStr+=(bAnd ? "" : "");
            	cCc = cCc.replace(';', ',');
            	cStr+=strings[41] + cCc;
            }
            
            if(cBcc != null && cBcc.isEmpty() == false)
            {
            	cStr+=(bAnd ? "" : ""); 
            	bAnd = true;
            	cBcc = cBcc.replace(';', ',');
            	cStr+=(strings[36] + cBcc);
            }
            
            if(cSubject != null && cSubject.isEmpty() == false)
            {
            	cStr+=(bAnd ? "" : ""); 
            	bAnd = true;
            	// URLEncoder writes a space as '+' and a literal '+' as %2B, so the replace only
            	// touches encoded spaces: "a b+c" encodes to "a+b%2Bc" and only the first '+' is
            	// replaced. The UTF-8 encoding error is an IOException and is caught below.
            	cSubject = URLEncoder.encode(cSubject, "UTF-8").replace("+", strings[38]);
            	cStr+=(strings[43] + cSubject);
            }
            
            if(cMsg != null && cMsg.isEmpty() == false)
            {
            	cStr+=(bAnd ? "" : ""); 
            	bAnd = true;
            	cMsg = URLEncoder.encode(cMsg, "UTF-8").replace("+", strings[35]);
            	cStr+=(strings[42] + cMsg);
            }
            
        	URI uri = URI.create(cStr);
            Desktop.getDesktop().mail(uri);
       } catch (IOException | IllegalArgumentException e) { 
    	   e.printStackTrace();
       }

	}
	
	public static void sendMail(boolean bUI, String cTo, String cCc, String cBcc, String cSubject)
	{
		sendMail(bUI, cTo, cCc, cBcc, cSubject, null);
	}

	public static void sendMail(boolean bUI, String cTo, String cCc, String cBcc)
	{
		sendMail(bUI, cTo, cCc, cBcc, null, null);
	}
	
	public static void sendMail(boolean bUI, String cTo, String cCc)
	{
		sendMail(bUI, cTo, cCc, null, null, null);
	}
	
	public static void sendMail(boolean bUI, String cTo)
	{
		sendMail(bUI, cTo, null, null, null, null);
	}
	
	/**
	 * Prints a table line and the simple class name; someObj must not be null.
	 */
	public static void printClassName(Object someObj)
	{
		System.out.println(strings[47]);
		System.out.println(someObj.getClass().getSimpleName());
	}
	
	/**
	 * looks up the message matching cCHEventValue when cFormChar is the expected format
	 * 
	 * @return the message in double quotes, or an empty quoted string if nothing matches
	 */
	public static String quoteMapped(String cFormChar, String cCHEventValue){
	
		String mapped = "";

		if(cFormChar.equals(strings[12])){
		
			// Branches only run when cFormChar equals strings[12], and cFormChar must not be null;
			// the first matching value wins, and a match on strings[15] returns strings[17] at
			// once, without quotes or a Messages lookup.
			if(cCHEventValue.equals(strings[13]))
				mapped= Messages.getMessage(strings[2]);
			else if(cCHEventValue.equals(strings[7]))
				mapped= Messages.getMessage(strings[5]);
			else if(cCHEventValue.equals(strings[16]))
				mapped= Messages.getMessage(strings[14]);
			else if(cCHEventValue.equals(strings[3]))
				mapped= Messages.getMessage(strings[9]);
			else if(cCHEventValue.equals(strings[1]))
				mapped=Messages.getMessage(strings[0]);
			else if(cCHEventValue.equals(strings[19]))
				mapped=Messages.getMessage(strings[4]);
			else if(cCHEventValue.equals(strings[20]))
				mapped=Messages.getMessage(strings[18]);
			else if(cCHEventValue.equals(strings[8]))
				mapped=Messages.getMessage(strings[11]);
			else if(cCHEventValue.equals(strings[15]))
				return(strings[17]);
			else if(cCHEventValue.equals(strings[10]))
				mapped=Messages.getMessage(strings[6]);
		}
		
		// The result is always wrapped in double quotes, so no match gives a string of just two
		// quote characters.
		return '"'+mapped+'"';
	}

	/**
	 * Filled in full by the static block that follows; index 0 is written first and index 47 last.
	 */
	private static final String[] strings = new String[48];
	static {
		int i = 0;
		String s = "";
		// decodes the string table, each character XORed with a key picked by its position
		decode:
		for (int tweak = -1;; tweak++) {
			// Each pass rewrites the current s in place from the last character to the first.
			char[] array = s.toCharArray();
			int len;
			for (len = array.length; --len >= 0;) {
				char cipher = array[len];
				char decoded;
				switch (len % 5) {
				case 0:
					decoded = 121;
					break;
				case 1:
					decoded = 99;
					break;
				case 2:
					decoded = 5;
					break;
				case 3:
					decoded = 68;
					break;
				default:
					decoded = 7;
					break;
				}
				array[len] = (char) (cipher ^ decoded);
			}
			// intern makes equal table entries share one String instance.
			s = new String(array).intern();

			// tweak starts at -1, so the first pass takes the default branch, stores index 0 and
			// sets i to 1; after that, pass k stores index k + 1. There are 48 passes in total.
			switch (tweak) {
			case 0:
				strings[i] = s;
				i = 2;
				s = "";
				break;
			case 1:
				strings[i] = s;
				i = 3;
				s = "";
				break;
			case 2:
				strings[i] = s;
				i = 4;
				s = "";
				break;
			case 3:
				strings[i] = s;
				i = 5;
				s = "";
				break;
			case 4:
				strings[i] = s;
				i = 6;
				s = "";
				break;
			case 5:
				strings[i] = s;
				i = 7;
				s = "";
				break;
			case 6:
				strings[i] = s;
				i = 8;
				s = "";
				break;
			case 7:
				strings[i] = s;
				i = 9;
				s = "";
				break;
			case 8:
				strings[i] = s;
				i = 10;
				s = "";
				break;
			case 9:
				strings[i] = s;
				i = 11;
				s = "";
				break;
			case 10:
				strings[i] = s;
				i = 12;
				s = "";
				break;
			case 11:
				strings[i] = s;
				i = 13;
				s = "";
				break;
			case 12:
				strings[i] = s;
				i = 14;
				s = "";
				break;
			case 13:
				strings[i] = s;
				i = 15;
				s = "";
				break;
			case 14:
				strings[i] = s;
				i = 16;
				s = "";
				break;
			case 15:
				strings[i] = s;
				i = 17;
				s = "";
				break;
			case 16:
				strings[i] = s;
				i = 18;
				s = "";
				break;
			case 17:
				strings[i] = s;
				i = 19;
				s = "";
				break;
			case 18:
				strings[i] = s;
				i = 20;
				s = "";
				break;
			case 19:
				strings[i] = s;
				i = 21;
				s = "";
				break;
			case 20:
				strings[i] = s;
				i = 22;
				s = "";
				break;
			case 21:
				strings[i] = s;
				i = 23;
				s = "";
				break;
			case 22:
				strings[i] = s;
				i = 24;
				s = "";
				break;
			case 23:
				strings[i] = s;
				i = 25;
				s = "";
				break;
			case 24:
				strings[i] = s;
				i = 26;
				s = "";
				break;
			case 25:
				strings[i] = s;
				i = 27;
				s = "";
				break;
			case 26:
				strings[i] = s;
				i = 28;
				s = "";
				break;
			case 27:
				strings[i] = s;
				i = 29;
				s = "";
				break;
			case 28:
				strings[i] = s;
				i = 30;
				s = "";
				break;
			case 29:
				strings[i] = s;
				i = 31;
				s = "";
				break;
			case 30:
				strings[i] = s;
				i = 32;
				s = "";
				break;
			case 31:
				strings[i] = s;
				i = 33;
				s = "";
				break;
			case 32:
				strings[i] = s;
				i = 34;
				s = "";
				break;
			case 33:
				strings[i] = s;
				i = 35;
				s = "";
				break;
			case 34:
				strings[i] = s;
				i = 36;
				s = "";
				break;
			case 35:
				strings[i] = s;
				i = 37;
				s = "";
				break;
			case 36:
				strings[i] = s;
				i = 38;
				s = "";
				break;
			case 37:
				strings[i] = s;
				i = 39;
				s = "";
				break;
			case 38:
				strings[i] = s;
				i = 40;
				s = "";
				break;
			case 39:
				strings[i] = s;
				i = 41;
				s = "";
				break;
			case 40:
				strings[i] = s;
				i = 42;
				s = "";
				break;
			case 41:
				strings[i] = s;
				i = 43;
				s = "";
				break;
			case 42:
				strings[i] = s;
				i = 44;
				s = "";
				break;
			case 43:
				strings[i] = s;
				i = 45;
				s = "";
				break;
			case 44:
				strings[i] = s;
				i = 46;
				s = "";
				break;
			case 45:
				strings[i] = s;
				i = 47;
				s = "";
				break;
			case 46:
				strings[i] = s;
				// Stores index 47 and leaves the endless outer loop through the label.
				break decode;
			default:
				strings[i] = s;
				i = 1;
				s = "";
			}
		}
	}

}
