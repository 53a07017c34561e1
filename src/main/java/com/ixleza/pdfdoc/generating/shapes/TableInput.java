package com.ixleza.pdfdoc.generating.shapes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows a table is filled from, read in order over as many pages as they need. A row read
 * last on one page that did not fit there is read again first on the next page.
 */
public class TableInput implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<Object> rows = new ArrayList<Object>();
	private int next;
	private Object lastRow;

	public void addRows(Iterable<?> newRows) {
		for (Object row : newRows)
			rows.add(row);
	}

	/** The next row; at the start of a new page, the row read last before it, if any. */
	public Object getNextRow(boolean isStartOfNewPage) {
		// The repeated row does not advance next, so it is not counted as a new read.
		if (isStartOfNewPage && lastRow != null)
			return lastRow;
		// Only call this while getHasMoreRows is true; past the end, rows.get throws
		// IndexOutOfBoundsException.
		lastRow = rows.get(next++);
		return lastRow;
	}

	/** Whether rows are left that have not been read. */
	public boolean getHasMoreRows() {
		return next < rows.size();
	}
}
