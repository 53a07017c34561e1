/*
 * Draws the text of one table row. The caller sets columns, row data, padding and location before
 * calling render. render resolves the font through the table's resource name and the font manager,
 * then walks the cells left to right, advancing x by each column's width. It wraps each cell's
 * text by measured width and draws the lines downward, one line height apart.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontMetrics;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a filled table: the text of its cells, placed from the row's top left corner, each
 * cell's text broken into lines that fit its column.
 */
public class FilledRow implements Serializable {
	private static final long serialVersionUID = 1L;
	private final PdfTable table;
	private final double overallWidth;
	private transient PdfFontManager fontManager;
	private String fontName;
	private double fontSize;
	private PdfTableColumnCollection columns;
	private Object[] rowData;
	private PdfTableBorderStyle borderStyle;
	private double borderWidth;
	private PdfColor borderColor;
	private double textPaddingLeft;
	private double textPaddingRight;
	private double height;
	private PdfPoint location;

	public FilledRow(PdfTable table, double overallWidth, String fontName, double fontSize, PdfFontManager fontManager) {
		this.table = table;
		this.overallWidth = overallWidth;
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.fontManager = fontManager;
	}

	/** Draws the text of each cell, line by line from the top of the row. */
	public void render(PdfPageRenderer renderer) {
		String resourceName = table.getResourceName(fontName);
		PdfFontMetrics metrics = fontManager.get(resourceName).getMetrics();
		double lineHeight = table.getLineHeight();
		// Descent is per 1000 text units and is scaled to the font size. For example, -200 at size
		// 10 gives -2, so the baseline sits 2 above the line bottom and descenders stay inside the
		// line.
		double descent = metrics.getDescent() * fontSize / 1000.0;
		double x = location.getX();
		// Cells beyond either the row data or the column count are skipped, so a short data row
		// leaves its trailing columns empty.
		for (int i = 0; i < rowData.length && i < columns.size(); i++) {
			double cellWidth = columns.get(i).getWidth();
			double textWidth = cellWidth - textPaddingLeft - textPaddingRight;
			// The first line's bottom is one line height below location's y, which makes location
			// the row's upper left corner.
			double lineBottom = location.getY() - lineHeight;
			for (String line : breakLines(rowData[i] == null ? "" : rowData[i].toString(), metrics, textWidth)) {
				// Empty lines draw nothing but still use up a line height, so blank lines in the
				// text keep their space.
				if (line.length() > 0)
					renderer.getTextSurface().drawText(resourceName, fontSize, x + textPaddingLeft, lineBottom - descent,
							line, null);
				lineBottom -= lineHeight;
			}
			x += cellWidth;
		}
	}

	/** The lines of a text: its own line breaks, and breaks where a line would be wider than the cell. */
	private List<String> breakLines(String text, PdfFontMetrics metrics, double width) {
		List<String> lines = new ArrayList<String>();
		// The -1 limit keeps trailing empty strings, so a text ending in a newline yields a final
		// empty line.
		for (String paragraph : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < paragraph.length(); i++) {
				line.append(paragraph.charAt(i));
				// The first character always stays on the line. When the line grows too wide, it
				// is cut after the last space before the new character, a space at index 0 not
				// counting; with no such space, it is cut just before the new character. For
				// example, if "ab cd" fits but "ab cde" does not, the space at 2 gives a cut at 3:
				// "ab" is emitted and "cde" carries on.
				if (line.length() > 1 && metrics.measureText(fontSize, line.toString()).getX() > width) {
					int breakAt = line.lastIndexOf(" ", line.length() - 2);
					int cut = breakAt > 0 ? breakAt + 1 : line.length() - 1;
					lines.add(line.substring(0, cut).trim());
					line.delete(0, cut);
				}
			}
			lines.add(line.toString());
		}
		return lines;
	}

	public final PdfTableColumnCollection getColumns() {
		return columns;
	}

	public final void setColumns(PdfTableColumnCollection value) {
		columns = value;
	}

	public final void setRowData(Object[] value) {
		rowData = value;
	}

	public final void setFontName(String value) {
		fontName = value;
	}

	public final void setFontSize(double value) {
		fontSize = value;
	}

	public final void setBorderStyle(PdfTableBorderStyle value) {
		borderStyle = value;
	}

	public final void setBorderWidth(double value) {
		borderWidth = value;
	}

	public final void setBorderColor(PdfColor value) {
		borderColor = value;
	}

	public final void setTextPaddingLeft(double value) {
		textPaddingLeft = value;
	}

	public final void setTextPaddingRight(double value) {
		textPaddingRight = value;
	}

	public final double getHeight() {
		return height;
	}

	public final void setHeight(double value) {
		height = value;
	}

	public final PdfPoint getLocation() {
		return location;
	}

	public final void setLocation(PdfPoint value) {
		location = value;
	}
}
