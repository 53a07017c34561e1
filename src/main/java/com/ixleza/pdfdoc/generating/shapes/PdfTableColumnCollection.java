package com.ixleza.pdfdoc.generating.shapes;

import java.util.ArrayList;

/**
 * The columns of a table, in order.
 */
public class PdfTableColumnCollection extends ArrayList<PdfTableColumn> {
	private static final long serialVersionUID = 1L;

	/** The sum of the widths of the columns. */
	public double totalColumnWidths() {
		double total = 0.0;
		for (PdfTableColumn column : this)
			total += column.getWidth();
		return total;
	}

	/**
	 * The columns with their widths scaled so that together they are the given width; columns
	 * without widths share it equally.
	 */
	public PdfTableColumnCollection calculateColumnWidths(double overallWidth) {
		// A new collection is returned, and this one keeps its widths.
		PdfTableColumnCollection result = new PdfTableColumnCollection();
		double total = totalColumnWidths();
		for (PdfTableColumn column : this) {
			// Widths 1 and 3 over 200 give 50 and 150. Equal shares apply only when all widths sum
			// to zero; otherwise a zero width stays zero. An empty collection never reaches the
			// division.
			double width = total > 0.0 ? column.getWidth() * overallWidth / total : overallWidth / size();
			result.add(new PdfTableColumn(column.getKey(), column.getDisplayText(), width));
		}
		return result;
	}
}
