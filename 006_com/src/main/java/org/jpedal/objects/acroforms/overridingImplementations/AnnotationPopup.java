/*
 * Builds a small undecorated Swing internal frame that shows a PDF annotation's popup content,
 * with a coloured header above a word-wrapped body. The constructor reads colour, modification
 * date, subject, title and body text from the annotation and its parent object. It then lays out
 * two text areas and attaches listeners. The header acts as a drag handle. The body is hidden when
 * focus is lost and shown again when the frame is activated, so the popup collapses to its header.
 */
package org.jpedal.objects.acroforms.overridingImplementations;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;

/**
 * class to create popup annotation. It has two parts, header and body
 */
public class AnnotationPopup extends JInternalFrame {

	private static final long serialVersionUID = 796302916236391896L;

	JTextArea headerArea;
	JTextArea bodyArea;

	/**
	 * Field objects are read from here and from its parent; a null parent makes the constructor
	 * return early, leaving the text areas null and no listeners attached.
	 */
	final FormObject annotation;

	/**
	 * Last drag point in header coordinates; it starts at (0,0) and is updated only by drag
	 * events.
	 */
	final Point origin = new Point(0, 0);

	/**
	 * convert annotation into Swing JInternalframe annotationPopup which can
	 * have 2 parts, header and body
	 * 
	 * @param annot
	 */
	public AnnotationPopup(final FormObject annot, final int inset) {

		annotation = annot;

		final PdfObject objID = annotation.getParentObject();

		if (objID == null) {
			return;
		}

		Color col = null;

		// get colour if present
		float[] flt = annot.getFloatArray(19);
		// Colour lookup falls back from the annotation to its parent, then to yellow given in the
		// 0-255 scale.
		if (flt == null) {
			flt = objID.getFloatArray(19);
		}
		if (flt == null) {
			flt = new float[] { 255, 255, 0 };
		}

		// get date if present
		String modDate = objID.getStringValue(29);

		// reformat date
		StringBuffer dateToDisplay = null;
		if (modDate != null) {

			dateToDisplay = new StringBuffer(modDate);
			// Assumes two leading prefix characters followed by fourteen digits. A pattern like
			// D:YYYYMMDDHHmmSS is traced through these inserts and deletes to DD/MM/YYYY HH:mm:SS
			// with a trailing space.
			dateToDisplay.delete(0, 2);
			dateToDisplay.insert(10, ':');
			dateToDisplay.insert(13, ':');
			dateToDisplay.insert(16, ' ');
			// swap yy
			final String yy = dateToDisplay.substring(0, 4);
			final String dd = dateToDisplay.substring(6, 8);
			dateToDisplay.delete(6, 8);
			dateToDisplay.delete(0, 4);
			dateToDisplay.insert(0, dd);
			dateToDisplay.insert(4, yy);
			// now add slashes
			dateToDisplay.insert(2, '/');
			dateToDisplay.insert(5, '/');
			dateToDisplay.insert(10, ' ');
		}

		// get subject and title if present
		final String subjValue = objID.getStringValue(591737402);
		String titleValue = annotation.getStringValue(36);
		if (titleValue == null) {
			titleValue = "";
		}

		// assemble strings for header
		String headerString = "";
		if (subjValue != null) {
			headerString += subjValue + '\t';
		}
		if (dateToDisplay != null) {
			headerString += dateToDisplay;
		}
		// The header is the subject plus a tab, then the date, then a new line and the title,
		// which becomes empty when absent.
		headerString += '\n' + titleValue;

		String bodyString = objID.getStringValue(1216184967);
		if (bodyString == null) {
			bodyString = "";
		}

		// Carriage returns (char 13) become newlines so the JTextArea breaks lines on them.
		if (bodyString.indexOf(13) != -1) {
			bodyString = bodyString.replaceAll("\r", "\n");
		}

		// values above 1 are in the 0-255 range
		if (flt != null) {
			// If any component exceeds 1, the array is taken as 0-255 integers; otherwise it uses
			// the float constructor with its 0-1 range.
			if ((flt[0] > 1) || (flt[1] > 1) || (flt[2] > 1)) {
				col = new Color((int) flt[0], (int) flt[1], (int) flt[2]);
			} else {
				col = new Color(flt[0], flt[1], flt[2]);
			}
		}

		if (col != null) {
			setBorder(BorderFactory.createLineBorder(col));
		}

		// remove title bar
		((BasicInternalFrameUI) getUI()).setNorthPane(null);

		final BorderLayout layout1 = new BorderLayout();

		setLayout(layout1);

		// set values
		headerArea = new JTextArea(headerString);
		headerArea.setEditable(false);

		if (col != null) {
			headerArea.setBackground(col);
		}

		// The entries of strings serve as BorderLayout constraints for header and body placement.
		add(headerArea, strings[1]);

		bodyArea = new JTextArea(bodyString);
		bodyArea.setWrapStyleWord(true);
		bodyArea.setLineWrap(true);

		add(bodyArea, strings[0]);

		// make fonts slightly smaller
		final Font oldFont = headerArea.getFont();
		// The header uses the annotation's text size minus one and the body uses it minus two,
		// each keeping the area's existing font name and style.
		final int size = (int) annot.getTextSize();
		headerArea.setFont(new Font(oldFont.getName(), oldFont.getStyle(),
				size - 1));

		final Font oldFont2 = bodyArea.getFont();
		bodyArea.setFont(new Font(oldFont2.getName(), oldFont2.getStyle(),
				size - 2));

		final MouseMotionHandler handler = new MouseMotionHandler();
		headerArea.addMouseMotionListener(handler);

		this.addFocusListener(new FocusHandler());

		this.addInternalFrameListener(new FrameListener());

	}

	class FocusHandler implements FocusListener {

		@Override
		public void focusGained(final FocusEvent e) {
		}

		@Override
		public void focusLost(final FocusEvent e) {
			bodyArea.setVisible(false);
			AnnotationPopup.this.repaint();
		}
	}

	private class MouseMotionHandler extends MouseMotionAdapter {
		@Override
		public void mouseDragged(final MouseEvent e) {

			final Point current = e.getPoint();
			// The frame moves by the pointer's offset from the previous drag point. The first drag
			// at (5,3) therefore shifts it by (5,3), since origin starts at zero.
			final int x = (int) getLocation().getX() + (current.x - origin.x);
			final int y = (int) getLocation().getY() + (current.y - origin.y);
			setLocation(x, y);

			origin.setLocation(current);
		}
	}

	private class FrameListener extends InternalFrameAdapter {

		@Override
		public void internalFrameActivated(final InternalFrameEvent event) {
			bodyArea.setVisible(true);
			AnnotationPopup.this.repaint();
		}

		@Override
		public void internalFrameDeactivated(final InternalFrameEvent event) {}

		@Override
		public void internalFrameDeiconified(final InternalFrameEvent event) {}

		@Override
		public void internalFrameIconified(final InternalFrameEvent event) {
			System.out.println("iconified");
		}

		@Override
		public void internalFrameOpened(final InternalFrameEvent event) {
			System.out.println("opened");
		}

	}

	@Override
	public void setFont(final Font font) {
		super.setFont(font);
		// smaller
		final int size = font.getSize();
		if (headerArea != null) {
			headerArea.setFont(headerArea.getFont().deriveFont(size - 1f));
		}
		if ((bodyArea != null) && (headerArea != null)) {
			bodyArea.setFont(headerArea.getFont().deriveFont(size - 2f));
		}
	}

	/**
	 * Filled once at class load by the static block below, before any constructor reads it.
	 */
	private static final String[] strings;

	// decode the xor-obfuscated strings
	static {
		final String[] encoded = { "", "" };
		final String[] s = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			final char[] chars = encoded[n].toCharArray();
			int i = 0;
			do {
				final int key;
				switch (i % 5) {
				case 0: key = 46; break;
				case 1: key = 34; break;
				case 2: key = 67; break;
				case 3: key = 40; break;
				default: key = 46; break;
				}
				chars[i] = (char) (chars[i] ^ key);
				i++;
			} while (i < chars.length);
			s[n] = new String(chars).intern();
		}
		strings = s;
	}
}
