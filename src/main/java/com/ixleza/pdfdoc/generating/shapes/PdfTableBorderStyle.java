package com.ixleza.pdfdoc.generating.shapes;

/**
 * Which lines a table draws: none, or the grid of all row and column lines with the outline.
 */
public enum PdfTableBorderStyle {
	/**
	 * With NONE, every grid line method of a table draws nothing.
	 */
	NONE, GRID
}
