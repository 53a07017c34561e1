package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontResource;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.ReflectionHelper;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renderable table of data.
 */
public class PdfTable implements PdfRenderable, Serializable {
	/**
	 * Data storage for the table contents 
	 */
	public @AtalaInternal TableInput _tableInput = null;
	
	private static final long serialVersionUID = 1L;
	private double lineHeight = 0.0;
	private PdfTableColumnCollection columns;
	private transient PdfFontManager fontManager;
	private HashMap<String, String> resourceNames;
	private String lineSeparator; 
	
	/**
	 * Data storage for rows that have been completely filed by row data
	 */
	@AtalaInternal
	public ArrayList<TableRow> _filledRows;
	private boolean filled;
	private PdfBounds bounds;
	private boolean showColumnHeadingRow;
	private double actualHeight;
	private String name;
	private double borderWidth;
	private String fontName;
	private String headerFontName;
	private double fontSize;
	private double textPaddingLeft;
	private double textPaddingRight;
	private PdfColor borderColor;
	private PdfTableBorderStyle borderStyle;
	
	/**
	 * Initializes a new instance of the <see cref="PdfTable"/> class.
	 *
	 * @param bounds         Bounds to draw the table within.
	 * @param fontName       Name of the font to draw table text with.
	 * @param fontSize       Size to draw the table font.
	 */
	public PdfTable(PdfBounds bounds, String fontName, double fontSize) {
		filled = false;
		resourceNames = new HashMap<String, String>();
		columns = new PdfTableColumnCollection();
		lineSeparator = "\n";
		_tableInput = null;
		_filledRows = new ArrayList<TableRow>();
		fontManager = null;
		this.bounds = PdfBounds.empty();
		setBounds(bounds);
		setFontName(fontName);
		setFontSize(fontSize);
		setBorderStyle(PdfTableBorderStyle.NONE);
		setBorderWidth(0.1);	
		setBorderColor(PdfColorFactory.fromRgb(0.0, 0.0, 0.0));
		setShowColumnHeadingRow(true);
		validateFontSettings();
	}
	
	/**
	 * Initializes a new instance of the <see cref="PdfTable"/> class.
	 *
	 * @param table Table to copy the settings.
	 */
	public PdfTable(PdfTable table ) {
		filled = false;
		resourceNames = new HashMap<String, String>();
		columns = new PdfTableColumnCollection();
		lineSeparator = "\n";
		_tableInput = null;
		_filledRows = new ArrayList<TableRow>();
		fontManager = null;
		bounds = PdfBounds.empty();
	    setBounds( table.getBounds() );
	    setFontName( table.getFontName() );
	    setFontSize( table.getFontSize() );
	    getColumns().addAll( table.columns);
	    setBorderColor( table.getBorderColor() );
	    setBorderStyle( table.getBorderStyle() );
	    setBorderWidth( table.getBorderWidth() );
	    setTextPaddingRight( table.getTextPaddingRight() );
	    setTextPaddingLeft( table.getTextPaddingLeft() );
	    setLineHeight( table.getLineHeight() );
	    setShowColumnHeadingRow( table.getShowColumnHeadingRow() );
	    validateFontSettings() ;
	    _tableInput = table._tableInput;
	}

	private void validateBounds() {
		if (getBounds() == null) {
			throw new IllegalArgumentException(lookupStrings[17]);
		}
		if (getBounds().isEmpty()) {
			throw new IllegalArgumentException(lookupStrings[18]);
		}
		if (getBounds().getWidth() < 1) {
			throw new IllegalArgumentException(lookupStrings[16]);
		}
	}

	private void validateFontSettings() {
		if ((getFontName() == null) || (getFontName().length() == 0)) {
			throw new IllegalArgumentException(lookupStrings[15]);
		}
		if (getFontSize() <= 0) {
			throw new IllegalArgumentException(lookupStrings[14]);
		}
	}

	/**
	 * Fills the table from the given data. Premodifies the data such that it is ready to be rendered.
	 *
	 * @param fontManager Font manager to draw with.
	 */
	public void fill(PdfFontManager fontManager) {
		if (fontManager == null) {
			throw new IllegalArgumentException(lookupStrings[1]);
		}
		if (_tableInput == null) {
			throw new IllegalArgumentException(lookupStrings[2]);
		}
		if ((columns == null) || (columns.size() == 0)) {
			throw new IllegalArgumentException(lookupStrings[0]);
		}
		filled = true;
		this.fontManager = fontManager;
		setActualHeight(0.0);
		// set first row origin.
		PdfPoint point = new PdfPoint(getBounds().getLeft(), getBounds().getTop());
		if (isBelowBottom(point)) {
			return;
		}
		PdfTableColumnCollection widths = columns.calculateColumnWidths(getBounds().getWidth());
		double width = widths.totalColumnWidths();
		if (getShowColumnHeadingRow() == true) {
			TableRow headingRow = createHeaderRow(fontManager, point, widths, width);
			if (wouldOverflow(point, headingRow.getHeight())) {
				return;
			}
			_filledRows.add(headingRow);
			setActualHeight(getActualHeight() + headingRow.getHeight());
			point = nextPoint(point, headingRow.getHeight());
		}
		Object rowData = null;
		boolean firstRow = true;
		do {
			rowData = _tableInput.getNextRow(firstRow);
			firstRow = false;
			TableRow row = createDataRow(rowData, fontManager, point, widths, width);
			if (wouldOverflow(point, row.getHeight())) {
				return;
			}
			_filledRows.add(row);
			setActualHeight(getActualHeight() + row.getHeight());
			point = nextPoint(point, row.getHeight());
		} while (_tableInput.getHasMoreRows());
		
	}

	private TableRow createDataRow(Object rowData, PdfFontManager fontManager, PdfPoint point, PdfTableColumnCollection widths, double width) {
		TableRow row = new TableRow(this, width, getFontName(), getFontSize(), fontManager);
		row.setColumns(widths);
		Object[] data = getRowData(rowData);
		row.setRowData(data);
		row.setBorderStyle(getBorderStyle());
		row.setBorderWidth(getBorderWidth());
		row.setBorderColor(getBorderColor());
		row.setTextPaddingLeft(getTextPaddingLeft());
		row.setTextPaddingRight(getTextPaddingRight());
		row.setHeight(calculateRowHeight(data, widths));
		row.setLocation(point);
		return row;
	}

	@AtalaInternal public Object[] getRowData(Object rowData) {
		ArrayList<Object> strings = new ArrayList<Object>();
		if (rowData instanceof HashMap<?,?>) {
			HashMap<String, Object> map = (HashMap<String, Object>) rowData;
			for (PdfTableColumn column : columns) {
				if (map.containsKey(column.getKey()) == false) {
					throw new IllegalArgumentException(lookupStrings[6] + column.getKey());
				}
				Object data = map.get(column.getKey());
				strings.add(data);
			}
		}
		else {
			Method getter = null;
			Class<?> t = rowData.getClass();
			for (PdfTableColumn column : columns) {
				Method info = null;
				try {
					Class<?>[] parameterTypes = new Class[0];
					String methodName = ReflectionHelper.resolveMethodName(lookupStrings[8] + column.getKey(), t, parameterTypes);
					info = t.getMethod(methodName, parameterTypes);
				}
				catch (NoSuchMethodException e) {
				}
				if (info == null) {
					throw new IllegalArgumentException(lookupStrings[9] + column.getKey());
				}
				getter = info;
				Object data = null;
				try {
					data = getter.invoke(rowData);
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException(
							lookupStrings[5] + column.getKey());
				} catch (IllegalArgumentException e) {
					throw new IllegalArgumentException(lookupStrings[7] + column.getKey());
				} catch (InvocationTargetException e) {
					throw new IllegalArgumentException(lookupStrings[4] + column.getKey());
				} 
				strings.add(data);
			}
		}
		return strings.toArray();
	}

	/**
	 * Renders the table to the given page renderer.
	 *
	 * @param renderer Renderer that will draw the page.
	 */
	@Override
	public void render(PdfPageRenderer renderer) {
		if (filled == false) {
			throw new PdfException(lookupStrings[13]);
		}
		if (( _filledRows == null) || (_filledRows.size() == 0)) {
			return;
		}
		PdfTableGridLines grid = new PdfTableGridLines(_filledRows.get(0).getColumns(),
				getBorderStyle(), getBounds(), getBorderColor(), getBorderWidth());
		grid.drawTopGridLine(renderer, _filledRows.get(0));
		double height = 0.0;
		for (TableRow row : _filledRows) {
			row.render(renderer);
			grid.drawRowHorizontalGridLines(renderer, row);
			height += row.getHeight();
		}
		grid.drawBottomGridLine(renderer, _filledRows.get(_filledRows.size() - 1));
		if (getBorderStyle() != PdfTableBorderStyle.NONE) {
			TableRow lastRow = _filledRows.get(_filledRows.size() - 1);
			PdfBounds vertical = new PdfBounds(getBounds().getLeft(),
					lastRow.getLocation().getY() - lastRow.getHeight(), 0.0, height);
			PdfTableGridLines verticalGrid = new PdfTableGridLines(lastRow.getColumns(), getBorderStyle(),
					vertical, getBorderColor(), getBorderWidth());
			verticalGrid.render(renderer);
		}
	}

	/**
	 * Gets the line spacing used by this table.
	 *
	 * @param fontManager Font manager to draw the table.
	 * @param fontName    Name of the table font.
	 * @param fontSize    Size of the table font.
	 * @return Line spacing at which the table will be drawn.
	 */
	@AtalaInternal
	public double getLineSpacing(PdfFontManager fontManager, String fontName, double fontSize) {
		String resourceName = getResourceName(fontName);
		PdfFontResource fontResource = getFontResource(fontManager, resourceName);
		return (fontSize * (fontResource.getMetrics().getLeading() + fontResource.getMetrics().getAscent()) / 1000) - ((fontSize * fontResource.getMetrics().getDescent() / 1000));
	}

	private PdfFontResource getFontResource(PdfFontManager fontManager, String resourceName) {
		PdfFontResource fontResource = fontManager.get(resourceName);
		return fontResource;
	}

	private PdfPoint nextPoint(PdfPoint point, double rowHeight) {
		return new PdfPoint(getBounds().getLeft(), point.getY() - rowHeight);
	}

	private boolean isBelowBottom(PdfPoint point) {
		return (point.getY() < getBounds().getBottom()) ? true : false;
	}

	private boolean wouldOverflow(PdfPoint point, double height) {
		return ((point.getY() - height) < getBounds().getBottom()) ? true : false;
	}

	private int countWrappedLines(String string, double width) {
		int numberOfLines = 0;
		String resourceName = getResourceName(getFontName());
		PdfFontResource font = getFontResource(fontManager, resourceName);
		PdfPoint textSize = font.getMetrics().measureText( getFontSize(), string);
		double lines = textSize.getX() / width;
		if (lines >= 1.0) {
			numberOfLines = (int) Math.floor( lines);
		}
		return numberOfLines;
	}

	private double calculateRowHeight(Object[] data, PdfTableColumnCollection widths) {
		int numberOfLines = 0;
		int currentColumn = 0;
		for (currentColumn = 0; currentColumn < data.length; currentColumn++) {
			int nlines = getNumberOfLinesForText(data[currentColumn] == null ? "" : data[currentColumn].toString(), widths.get(currentColumn).getWidth());
			if (nlines > numberOfLines) {
				numberOfLines = nlines;
			}
		}
		return (getLineHeight() * (numberOfLines + 1));
	}

	private static final String[] lookupStrings;
	// Strings are stored XOR-encoded and decoded once when the class loads.
	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", ""
		};
		lookupStrings = new String[19];
		for (int index = 0; index < lookupStrings.length; index++) {
			lookupStrings[index] = decode(encoded[index]);
		}
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 54;
					break;
				case 1:
					key = 100;
					break;
				case 2:
					key = 72;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static int countLineBreaks(String input) {
		int count = 0;
		String pattern = lookupStrings[3];
		Pattern p = null;
		p = Pattern.compile(pattern);
		Matcher m = p.matcher(input);
		while (m.find()) {
			count++;
		}
		return count;
	}

	@AtalaInternal
	public int getNumberOfLinesForText(String text, double width) {
		String separatedText = text;
		int totalLines = 0;
		int breaks = countLineBreaks( text);
		if (breaks > 0) {
			String[] lines = text.split(lineSeparator);
			int i = 0;
			for (i = 0; i < lines.length; i++) {
				int wrappedLines = countWrappedLines(lines[i], width);
				totalLines += wrappedLines;
			}
			totalLines += breaks;
		}
		else {
			totalLines += countWrappedLines( separatedText, width);
		}
		return totalLines;
	}

	private TableRow createHeaderRow(PdfFontManager fontManager, PdfPoint point, PdfTableColumnCollection widths, double width) {
		TableRow row = new TableRow( this, width, getFontName(), getFontSize(), fontManager);
		row.setColumns( widths);
		ArrayList<Object> headings = new ArrayList<Object>();
		for (PdfTableColumn column : widths) {
			headings.add(column.getDisplayText());
		}
		String fontName = (getHeaderFontName() != null) ? getHeaderFontName() : getFontName() + lookupStrings[10];
		// registers the header font with the font manager
		getResourceName(fontName);
		row.setFontSize(getFontSize());
		row.setFontName(fontName);
		row.setRowData(headings.toArray());
		row.setBorderStyle( getBorderStyle());
		row.setBorderWidth( getBorderWidth());
		row.setBorderColor( getBorderColor());
		row.setTextPaddingLeft( getTextPaddingLeft());
		row.setTextPaddingRight( getTextPaddingRight());
		row.setHeight( calculateRowHeight(headings.toArray(), widths));
		row.setLocation(point);
		return row;
	}

	/**
	 * Adds a collection of rows to the table.
	 *
	 * @param rows Rows to add to the table.
	 */
	public void addRows(Iterable<?> rows) {
		if (rows == null) {
			throw new IllegalArgumentException();
		}
		if (_tableInput == null) {
			_tableInput = new TableInput();
		}
		_tableInput.addRows( rows);
	}

	/**
	 * Gets or sets a value indicating whether to show the column heading row.
	 *
	 * @value <c>true</c> to show the column heading row; otherwise <c>false</c>.
	 */
	public final boolean getShowColumnHeadingRow() {
		return this.showColumnHeadingRow;
	}
	public final void setShowColumnHeadingRow(boolean value) {
		this.showColumnHeadingRow = value;
	}

	/**
	 * @value <c>true</c> if this instance has more rows; otherwise, <c>false</c>.
	 */
	public final boolean getHasMoreRows() {
		return _tableInput.getHasMoreRows();
	}

	/**
	 * Gets height of the table after it has been filled.
	 *
	 * @value Table height, if it was rendered.
	 */
	public final double getActualHeight() {
		return this.actualHeight;
	}
	public final void setActualHeight(double value) {
		this.actualHeight = value;
	}

	/**
	 * Gets or sets the name of this shape, if any.
	 *
	 * @value Name of this shape.
	 */
	@Override
	public String getName() {
		return this.name;
	}
	@Override
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets or sets bounds of the table.
	 *
	 * @value Bounds of the table.
	 */
	public final PdfBounds getBounds() {
		return this.bounds;
	}

	public final void setBounds(PdfBounds value) {
		this.bounds = value;
		validateBounds();
	}

	/**
	 * Gets the table columns.
	 *
	 * @value Table columns.
	 */
	public final PdfTableColumnCollection getColumns() {
		return columns;
	}

	/**
	 * Gets or sets height of one table line.
	 *
	 * @value Height of one table line.
	 */
	public final double getLineHeight() {
		if (this.lineHeight == 0.0) {
			if (fontManager != null) {
				if ((getFontName() != null) && (getFontName().length() != 0)) {
					if ((getFontSize() > 0.0)) {
						this.lineHeight = getLineSpacing(fontManager, getFontName(),
								getFontSize());
					}
				}
			}
		}
		return this.lineHeight;
	}
	public final void setLineHeight(double value) {
		this.lineHeight = value;
	}

	/**
	 * Gets or sets the width of the table border.
	 *
	 * @value Table border width.
	 */
	public final double getBorderWidth() {
		return borderWidth;
	}
	public final void setBorderWidth(double value) {
		borderWidth = value;
	}

	/**
	 * Gets the name of the font used to draw the table contents.
	 *
	 * @value Name of the font to draw the table contents.
	 */
	public final String getFontName() {
		return this.fontName;
	}
	public final void setFontName(String value) {
		this.fontName = value;
	}

	/**
	 * Gets the name used for the header row, if different from the font name.
	 *
	 * @value Optional name used for the header row.
	 */
	public final String getHeaderFontName() {
		return this.headerFontName;
	}
	public final void setHeaderFontName(String value) {
		this.headerFontName = value;
	}

	/**
	 * Gets the size with which to draw the font.
	 *
	 * @value Size with which to draw the font.
	 */
	public final double getFontSize() {
		return fontSize;
	}
	public final void setFontSize(double value) {
		fontSize = value;
	}

	/**
	 * Gets the left padding between the cell borders an the text.
	 *
	 * @value Padding between the cell borders and the text.
	 */
	public final double getTextPaddingLeft() {
		return textPaddingLeft;
	}
	public final void setTextPaddingLeft(double value) {
		textPaddingLeft = value;
	}

	/**
	 * Gets the right padding between the cell borders and the text.
	 *
	 * @value Padding between the cell borders and the text.
	 */
	public final double getTextPaddingRight() {
		return textPaddingRight;
	}
	public final void setTextPaddingRight(double value) {
		textPaddingRight = value;
	}

	/**
	 * Gets or sets color with which to draw the table border.
	 *
	 * @value Table border color.
	 */
	public final PdfColor getBorderColor() {
		return borderColor;
	}
	public final void setBorderColor(PdfColor value) {
		borderColor = value;
	}

	/**
	 * Gets or sets style with which to draw the table borders.
	 *
	 * @value Table border style.
	 */
	public final PdfTableBorderStyle getBorderStyle() {
		return borderStyle;
	}
	public final void setBorderStyle(PdfTableBorderStyle value) {
		borderStyle = value;
	}

	@AtalaInternal
	public String getResourceName(String fontName) {
		if (fontManager == null) {
			throw new IllegalArgumentException(lookupStrings[11]);
		}
		String resourceName = resourceNames.get( fontName);
		if (resourceName != null) {
			return resourceName;
		}
		try {
			resourceName = fontManager.addFromFontName(fontName);
		} catch (IOException e) {
			throw new IllegalArgumentException(lookupStrings[12] + fontName);
		}
		resourceNames.put(fontName, resourceName);
		return resourceName;
	}
}
