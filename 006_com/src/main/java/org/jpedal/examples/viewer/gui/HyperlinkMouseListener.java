/*
 * Turns a Swing panel into a clickable link. On hover, the panel's cursor becomes a hand, and it
 * goes back to the default cursor when the pointer leaves; both changes happen only while
 * DisplayConfig.allowCursorChange is set. A click resolves a message key from the class's string
 * table through Messages and passes the result to BrowserLauncher.openURL. If that throws, the
 * owning SwingGUI shows a second resolved message instead. The static initializer builds the
 * two-entry table once, before any instance can read it.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.jpedal.display.DisplayConfig;
import org.jpedal.utils.BrowserLauncher;
import org.jpedal.utils.Messages;

class HyperlinkMouseListener extends MouseAdapter {
	
	/**
	 * Used only to report a failed browser launch from mouseClicked.
	 */
	final SwingGUI owner;
	/**
	 * Panel whose cursor changes on hover; the constructor does not register this listener, so the
	 * caller must add it to the panel.
	 */
	final JPanel panel;

   /**
    * Slot 0 holds the message key for the link target and slot 1 the key for the error text; both
    * go through Messages.getMessage.
    */
   private static final String[] strings;

   static {
       // decode the encoded string table
       String[] table = new String[2];
       // Each pass of the outer loop XORs every character of the current text with a key chosen by
       // its position, interns the result and stores it in the next slot; state -1 fills slot 0
       // and moves to state 0, which fills slot 1 and publishes the table.
       String[] target = table;
       int index = 0;
       String encoded = "";
       int state = -1;
       decodeLoop: while (true) {
           int currentState = state;
           char[] chars = encoded.toCharArray();
           int length = chars.length;
           int position = 0;
           int limit = length;
           char[] buffer = chars;
           int step;
           if (length <= 1) {
               step = 0;
           } else {
               step = 1;
           }
           while (true) {
               if (step == 0) {
                   char[] work = buffer;
                   int charIndex = position;
                   while (true) {
                       char ch = work[charIndex];
                       int key;
                       // The five keys repeat, so position 5 uses the same key as position 0.
                       switch (position % 5) {
                           case 0:
                               key = 64;
                               break;
                           case 1:
                               key = 31;
                               break;
                           case 2:
                               key = 47;
                               break;
                           case 3:
                               key = 79;
                               break;
                           default:
                               key = 60;
                               break;
                       }
                       work[charIndex] = (char) (ch ^ key);
                       position++;
                       if (limit != 0) {
                           break;
                       }
                       work = buffer;
                       charIndex = limit;
                   }
                   step = 1;
                   continue;
               }
               // Once position reaches the array length, every character has been transformed and
               // the buffer is turned into the stored string.
               if (limit <= position) {
                   String value = new String(buffer).intern();
                   switch (currentState) {
                       case 0:
                           target[index] = value;
                           // The static field is assigned only after both slots are filled.
                           strings = table;
                           break decodeLoop;
                       default:
                           target[index] = value;
                           target = table;
                           index = 1;
                           encoded = "";
                           state = 0;
                           continue decodeLoop;
                   }
               }
               step = 0;
           }
       }
   }

    HyperlinkMouseListener(SwingGUI owner, JPanel panel) {
   		
   		this.owner=owner;
    	this.panel=panel;
   	}

    @Override
    public void mouseEntered(MouseEvent e) {

        // When cursor changes are globally disabled, the current cursor is left as it is.
        if(DisplayConfig.allowCursorChange)
            panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if(DisplayConfig.allowCursorChange)
            panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }



    /**
     * user clicks on link - open it
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        try {
            // Any exception from the message lookup or the browser launch is caught below.
            BrowserLauncher.openURL(Messages.getMessage(strings[0]));
        } catch (Exception e1) {

            // Failure is reported through the owner instead of propagating out of the event
            // handler.
            owner.showMessage(Messages.getMessage(strings[1]));
        }
    }
   
    
			
 }
