package com.ixleza.pdfdoc.generating.shapes;

import java.io.Serializable;

/**
 * A column of a table: the key its cells are read by from each row (a map key, or the name of a
 * getter), the heading shown, and its width in points (scaled to fit the table's bounds).
 */
public class PdfTableColumn implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String key;
	private final String displayText;
	/**
	 * The width is relative. calculateColumnWidths scales it, so widths 1 and 3 become a quarter
	 * and three quarters of the table.
	 */
	private final double width;

	public PdfTableColumn(String key, String displayText, double width) {
		this.key = key;
		this.displayText = displayText;
		this.width = width;
	}

	public final String getKey() {
		return key;
	}

	public final String getDisplayText() {
		return displayText;
	}

	public final double getWidth() {
		return width;
	}
}
