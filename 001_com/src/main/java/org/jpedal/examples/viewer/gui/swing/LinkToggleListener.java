/*
 * Toggles the search pane's advanced options on each click of the link area and restyles the link
 * label while the mouse is over it. The expanded flag and the current caption text are shared by
 * the three active handlers: a click flips the state and replaces the caption, and the hover
 * handlers reuse whatever caption the last click set. Press and release events are ignored.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.jpedal.display.DisplayOptions;
import org.jpedal.utils.TextLookup;

class LinkToggleListener implements MouseListener {

    final SearchPane owner;
    /**
     * Starts false, so the first click takes the show branch; it is flipped only after the chosen
     * branch has run.
     */
    boolean expanded;

    /**
     * The caption built into every label; it starts as the raw label at index 9 and, after the
     * first click, holds a message looked up through TextLookup.
     */
    String text;

    LinkToggleListener( SearchPane searchPane1 ) {
        owner = searchPane1;
        text = linkLabels[9];
    }

    @Override
    public void mouseEntered( final MouseEvent e ) {
        if ( DisplayOptions.allowCursorChange ) {
              // The hand cursor is shown only when the display options allow cursor changes; the
              // label text below is updated either way.
              owner.linkArea.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
        }

        // The caption appears twice, on either side of '>', between the prefix and suffix labels.
        owner.linkLabel.setText( linkLabels[8] + text + '>' + text + linkLabels[7] );
    }

    @Override
    public void mouseExited( final MouseEvent e ) {
        if ( DisplayOptions.allowCursorChange ) {
              owner.linkArea.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
        }

        owner.linkLabel.setText( linkLabels[6] + text );
    }

    @Override
    public void mouseClicked( final MouseEvent e ) {
        // While expanded, a click collapses: it looks up the shorter caption and hides the
        // advanced options panel.
        if ( expanded ) {
            text = TextLookup.getMessage(linkLabels[0]);
            owner.linkLabel.setText( linkLabels[1] + text + '>' + text + linkLabels[5] );
            owner.advancedOptions.setVisible( false );
        } else {
            text = TextLookup.getMessage(linkLabels[2]);
            owner.linkLabel.setText( linkLabels[4] + text + '>' + text + linkLabels[3] );
            owner.advancedOptions.setVisible( true );

        }

        // Flipped after the branch, so each branch acts on the state the click started from.
        expanded = !expanded;
    }

    @Override
    public void mousePressed( final MouseEvent e ) {
    }
    @Override
    public void mouseReleased( final MouseEvent e ) {
    }

    /**
     * Decoded once when the class loads; the handlers index into it directly.
     */
    private static final String[] linkLabels;

    static {
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
        linkLabels = new String[encoded.length];
        for ( int n = 0; n < encoded.length; n++ ) {
            linkLabels[n] = decode( encoded[n] );
        }
    }

    /**
     * reverses the XOR applied to the stored strings
     */
    private static String decode( final String value ) {
        final char[] chars = value.toCharArray();
        for ( int n = 0; n < chars.length; n++ ) {
            final int key;
            // The key is chosen by character position modulo 5, so it repeats every five
            // characters; for example position 7 gives 7 % 5 = 2 and key 115.
            switch ( n % 5 ) {
                case 0: key = 101; break;
                case 1: key = 40; break;
                case 2: key = 115; break;
                case 3: key = 64; break;
                default: key = 123; break;
            }
            chars[n] = (char) ( chars[n] ^ key );
        }
        // Interning lets equal decoded strings share one instance.
        return new String( chars ).intern();
    }
}
