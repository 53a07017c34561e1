package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid lines of a table: the line above the first row, the line below each row, and the
 * vertical lines at the column edges over a height. A table without borders draws none.
 */
class PdfTableGridLines {
	private final PdfTableColumnCollection columns;
	private final PdfTableBorderStyle borderStyle;
	private final PdfBounds bounds;
	private final PdfColor color;
	private final double width;

	PdfTableGridLines(PdfTableColumnCollection columns, PdfTableBorderStyle borderStyle, PdfBounds bounds,
			PdfColor color, double width) {
		this.columns = columns;
		this.borderStyle = borderStyle;
		this.bounds = bounds;
		this.color = color;
		this.width = width;
	}

	void drawTopGridLine(PdfPageRenderer renderer, FilledRow row) {
		// The row's location is its top left corner, so this line is drawn along its top edge.
		drawHorizontal(renderer, row.getLocation().getY());
	}

	void drawRowHorizontalGridLines(PdfPageRenderer renderer, FilledRow row) {
		// The bottom edge of the row is its top y minus its height.
		drawHorizontal(renderer, row.getLocation().getY() - row.getHeight());
	}

	void drawBottomGridLine(PdfPageRenderer renderer, FilledRow row) {
		drawHorizontal(renderer, row.getLocation().getY() - row.getHeight());
	}

	/** The vertical lines at the left edge and after each column, over the height of the bounds. */
	void render(PdfPageRenderer renderer) {
		// Any style other than NONE draws the full grid.
		if (borderStyle == PdfTableBorderStyle.NONE)
			return;
		List<PdfPathOperation> path = new ArrayList<PdfPathOperation>();
		// Lines fall at the left edge, then at cumulative widths: from left 10 with widths 50 and
		// 150, at 10, 60 and 210. The columns should already be scaled to the bounds, or the last
		// line falls outside them.
		double x = bounds.getLeft();
		path.add(PdfPathOperation.moveTo(x, bounds.getBottom()));
		path.add(PdfPathOperation.lineTo(x, bounds.getTop()));
		for (PdfTableColumn column : columns) {
			x += column.getWidth();
			// Each line is its own subpath, so a single stroke draws them all unconnected.
			path.add(PdfPathOperation.moveTo(x, bounds.getBottom()));
			path.add(PdfPathOperation.lineTo(x, bounds.getTop()));
		}
		stroke(renderer, path);
	}

	private void drawHorizontal(PdfPageRenderer renderer, double y) {
		if (borderStyle == PdfTableBorderStyle.NONE)
			return;
		List<PdfPathOperation> path = new ArrayList<PdfPathOperation>();
		path.add(PdfPathOperation.moveTo(bounds.getLeft(), y));
		// Horizontal lines span the column widths, not the bounds width, so they end at the last
		// vertical line.
		path.add(PdfPathOperation.lineTo(bounds.getLeft() + columns.totalColumnWidths(), y));
		stroke(renderer, path);
	}

	private void stroke(PdfPageRenderer renderer, List<PdfPathOperation> path) {
		PdfDrawingSurface surface = renderer.getDrawingSurface();
		surface.begin();
		surface.addPath(path);
		surface.stroke(new PdfLineStyle(width), color);
		surface.end();
	}
}
