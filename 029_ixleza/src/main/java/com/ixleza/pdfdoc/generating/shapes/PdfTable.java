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
import com.ixleza.pdfdoc.midlevel.FieldNameResolver;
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
 * Represents a table of values in a PDF page.
 */
public class PdfTable implements PdfRenderable, Serializable {
    /** Requested Serialization data version. */
    private static final long serialVersionUID = 1L;

    /** Row inputs for the table:  The datasource for the table. */
    @AtalaInternal
    public PdfTableInput _tableInput = null;

    // backing store for line height
    private double lineHeight = 0.0;

    // columns in the table
    private PdfTableColumnCollection columns = new PdfTableColumnCollection();

    private transient PdfFontManager fontManager = null;
    private HashMap<String, String> resourceNames = new HashMap<String, String>();

    // The string used to split column text at line breaks.  Defaults to
    // a newline.
    private String lineSeparator = "\n";

    /** The completed rows of data stored in the table. */
    @AtalaInternal
    public ArrayList<PdfTableRow> _filledRows;

    /** Indicates that fill has been called on the table. */
    private boolean filled = false;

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

    /** Construct a PdfTable object with the given bounds, font name and font size. */
    public PdfTable(PdfBounds bounds, String fontName, double fontSize) {
        _filledRows = new ArrayList<PdfTableRow>();
        this.bounds = PdfBounds.empty();

        // set defaults for the PdfTable not specified by caller.
        setBounds(bounds);
        setFontName(fontName);
        setFontSize(fontSize);
        setBorderStyle(PdfTableBorderStyle.NONE);
        setBorderWidth(0.1);
        setBorderColor(PdfColorFactory.fromRgb(0.0, 0.0, 0.0));
        setShowColumnHeadingRow(true);
        validateFontSettings();
    }

    /** Construct a PdfTable object by copying another PdfTable object. */
    public PdfTable(PdfTable table) {
        _filledRows = new ArrayList<PdfTableRow>();
        this.bounds = PdfBounds.empty();

        setBounds(table.getBounds());
        setFontName(table.getFontName());
        setFontSize(table.getFontSize());
        getColumns().addAll(table.columns);
        setBorderColor(table.getBorderColor());
        setBorderStyle(table.getBorderStyle());
        setBorderWidth(table.getBorderWidth());
        setTextPaddingRight(table.getTextPaddingRight());
        setTextPaddingLeft(table.getTextPaddingLeft());
        setLineHeight(table.getLineHeight());
        setShowColumnHeadingRow(table.getShowColumnHeadingRow());
        validateFontSettings();
        _tableInput = table._tableInput;
    }

    /**
     * private method called from setBounds(PdfBounds value) method
     * to ensure bounds object's properties are valid.
     **/
    private void validateBounds()
    {
        if (getBounds() == null){
            throw new IllegalArgumentException(strings[11]);
        }
        if (getBounds().isEmpty()){
            throw new IllegalArgumentException(strings[9]);
        }
        if (getBounds().getWidth() < 1){
            throw new IllegalArgumentException(strings[10]);
        }
    }

    /**
     * private method called from constructors for validating font name and font size.
     */
    private void validateFontSettings()
    {
        if (getFontName() == null || getFontName().length() == 0){
            throw new IllegalArgumentException(strings[0]);
        }
        if (getFontSize() <= 0){
            throw new IllegalArgumentException(strings[1]);
        }
    }

    /**
     * Lays out the rows of the table, using the given font manager.
     * @param fontManager font manager to use to register fonts
     */
    public void fill(PdfFontManager fontManager)
    {
        PdfPoint p;
        // Validation
        if(fontManager == null) {
            throw new IllegalArgumentException(strings[6]);
        }

        if(_tableInput == null) {
            throw new IllegalArgumentException(strings[8]);
        }

        if(columns == null || columns.size() == 0) {
            throw new IllegalArgumentException(strings[7]);
        }

        filled = true;
        this.fontManager = fontManager;

        setActualHeight(0);

        try {
            p = new PdfPoint(getBounds().getLeft(), getBounds().getTop());
            if (isPointBelowBounds(p)) {
                return;
            }

            PdfTableColumnCollection tableCols = columns.calculateColumnWidths(getBounds().getWidth());
            double totalColWidth = tableCols.totalColumnWidths();

            PdfTableRow row;

            if (getShowColumnHeadingRow()) {
                row = createHeaderRow(fontManager, p, tableCols, totalColWidth);

                if (isRowOutOfBounds(p, row.getHeight())) {
                    return;
                }

                _filledRows.add(row);
                setActualHeight(getActualHeight() + row.getHeight());
                p = nextRowOrigin(p, row.getHeight());
            }

            Object curData = null;
            boolean isStartOfNewPage = true;

            do {
                curData = _tableInput.getNextRow(isStartOfNewPage);
                isStartOfNewPage = false;

                row = createDataRow(curData, fontManager, p, tableCols, totalColWidth);

                if (isRowOutOfBounds(p, row.getHeight())) {
                    return;
                }

                _filledRows.add(row);
                setActualHeight(getActualHeight() + row.getHeight());
                p = nextRowOrigin(p, row.getHeight());
            } while (_tableInput.getHasMoreRows());
        }
        catch(IllegalArgumentException e) {
            throw e;
        }
    }

    private PdfTableRow createDataRow(Object curData, PdfFontManager fontManager, PdfPoint origin,
                                      PdfTableColumnCollection tableCols, double totalColWidth)
    {
        PdfTableRow row = new PdfTableRow(this, totalColWidth, getFontName(), getFontSize(), fontManager);
        row.setColumns(tableCols);

        // set row data
        Object[] rowData = getRowData(curData);
        row.setRowData(rowData);

        row.setBorderStyle(getBorderStyle());
        row.setBorderWidth(getBorderWidth());
        row.setBorderColor(getBorderColor());
        row.setTextPaddingLeft(getTextPaddingLeft());
        row.setTextPaddingRight(getTextPaddingRight());
        row.setHeight(computeRowHeight(rowData, tableCols));
        row.setLocation(origin);
        return row;
    }

    @AtalaInternal
    public Object[] getRowData(Object data)
    {
        ArrayList<Object> rowData = new ArrayList<Object>();
        // row data is specified using a HashMap
        if(data instanceof HashMap) {

            HashMap<?, ?> dataDictionary = (HashMap<?, ?>)data;
            for(PdfTableColumn col : columns) {
                // if the names in the dictionary are not the same, this will throw an exception.
                if(!dataDictionary.containsKey(col.getKey())) {
                    throw new IllegalArgumentException(strings[14] + col.getKey());
                }
                rowData.add(dataDictionary.get(col.getKey()));
            }
        }

            // row data is specified by the object's methods
        else {
            // column key must map to public instance method
            Class<?> type = data.getClass();

            for(PdfTableColumn col : columns) {
                Method info = null;
                try {
                    Class<?>[] dataTypes = new Class<?>[0];
                    info = type.getMethod(FieldNameResolver.resolveMethodName(strings[13] + col.getKey(), type, dataTypes), dataTypes);
                }
                catch(NoSuchMethodException e){}

                if (info == null) {
                    throw new IllegalArgumentException(strings[12] + col.getKey());
                }

                Object value = null;
                try {
                    value = info.invoke(data);
                }
                catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(strings[16] + col.getKey());
                }
                catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(strings[17] + col.getKey());
                }
                catch (InvocationTargetException e) {
                    throw new IllegalArgumentException(strings[15] + col.getKey());
                }

                rowData.add(value);
            }
        }
        return rowData.toArray();
    }

    @Override
    public void render(PdfPageRenderer context)
    {
        // Validation
        if(!filled){
            throw new PdfException(strings[4]);
        }

        if(_filledRows == null || _filledRows.size() == 0){
            return;
        }

        PdfTableGridLines gridLines = null;
        // top line
        gridLines = new PdfTableGridLines(_filledRows.get(0).getColumns(),
                getBorderStyle(), getBounds(), getBorderColor(), getBorderWidth());
        gridLines.drawTopGridLine(context, _filledRows.get(0));

        double totalHeight = 0;
        // rows
        for(PdfTableRow row : _filledRows) {
            row.render(context);
            gridLines.drawRowHorizontalGridLines(context, row);
            totalHeight += row.getHeight();
        }
        // bottom line
        gridLines.drawBottomGridLine(context, _filledRows.get(_filledRows.size() - 1));

        // side lines
        if (getBorderStyle() != PdfTableBorderStyle.NONE) {
            PdfTableRow lastRow = _filledRows.get(_filledRows.size() - 1);
            PdfBounds gridLinesBounds = new PdfBounds(getBounds().getLeft(), lastRow.getLocation().getY() - lastRow.getHeight(), 0, totalHeight);
            gridLines = new PdfTableGridLines(lastRow.getColumns(),
                    getBorderStyle(), gridLinesBounds, getBorderColor(), getBorderWidth());
            gridLines.render(context);
        }
    }

    /** Get the line spacing for the given font and size. */
    @AtalaInternal
    public double getLineSpacing(PdfFontManager fontManager, String fontName, double fontSize)
    {
        PdfFontResource font = getFontResource(fontManager, getResourceName(fontName));
        return (((font.getMetrics().getLeading() + font.getMetrics().getAscent()) * fontSize) / 1000) -
                (fontSize * font.getMetrics().getDescent()) / 1000;
    }

    private PdfFontResource getFontResource(PdfFontManager fontManager, String fontName)
    {
        return fontManager.get(fontName);
    }

    /**
     * Find the origin of the next row, given the origin of the current row.
     * Subtracts the height of the current row from the origin's y coordinate and returns a
     * new PdfPoint.
     */
    private PdfPoint nextRowOrigin(PdfPoint currentRowOrigin, double currentRowHeight) {
        return new PdfPoint(getBounds().getLeft(), currentRowOrigin.getY() - currentRowHeight);
    }

    /**
     * Determines if the given point is below the bounds of the table.
     */
    private boolean isPointBelowBounds(PdfPoint point) {
        if (point.getY() < getBounds().getBottom())
            return true;

        return false;
    }

    /**
     * Determines if the row defined by the combination of rowOrigin and rowHeight is
     * outside the bounds of the table.
     */
    private boolean isRowOutOfBounds(PdfPoint rowOrigin, double rowHeight) {
        if (rowOrigin.getY() - rowHeight < getBounds().getBottom())
            return true;

        return false;
    }

    /**
     * Counts how many additional lines 'text' needs when wrapped to a width.
     */
    private int countLinesInWidth(String text, double width) {
        double fullWidth = getFontResource(fontManager, getResourceName(getFontName())).getMetrics().measureText(getFontSize(), text).getX();

        double ratio = fullWidth / width;
        if (ratio < 1)
            return 0;

        return (int)Math.floor(ratio);
    }

    /**
     * Returns the height of the row containing rowData's data.
     */
    private double computeRowHeight(Object[] rowData, PdfTableColumnCollection cols) {
        // Answer is just the max of the height needed for each cell, the row needs to be as tall as the tallest cell.

        int maxLineCount = 0;

        for (int i = 0; i < rowData.length; i++) {
            int curLineCount = getNumberOfLinesForText(rowData[i] == null ? "" : rowData[i].toString(), cols.get(i).getWidth());
            if (curLineCount > maxLineCount)
                maxLineCount = curLineCount;
        }

        return getLineHeight() * (maxLineCount + 1);
    }

    private static int countLineBreaks(String text) {
        Pattern pattern = Pattern.compile(strings[5]);
        Matcher matcher = pattern.matcher(text);
        int count = 0;
        while (matcher.find())
            count++;
        return count;
    }

    /**
     * Gets the number of lines that the given text will need when placed in
     * a table column of the given cell width.  It takes into account
     * the line separator to account for line breaks.
     */
    @AtalaInternal
    public int getNumberOfLinesForText(String text, double cellWidth) {
        int lineBreakCount = countLineBreaks(text);

        int lineCount = 0;
        if (lineBreakCount > 0) {
            String[] outputArray = text.split(lineSeparator);
            for (String aVlaue : outputArray) {
                lineCount += countLinesInWidth(aVlaue, cellWidth);
            }
        }
        else {
            lineCount += countLinesInWidth(text, cellWidth);
        }

        return lineBreakCount + lineCount;
    }

    private PdfTableRow createHeaderRow(PdfFontManager fontManager, PdfPoint origin,
                                        PdfTableColumnCollection tableCols, double totalColWidth)
    {
        PdfTableRow row = new PdfTableRow(this, totalColWidth, getFontName(), getFontSize(), fontManager);
        row.setColumns(tableCols);

        ArrayList<Object> headingRowData = new ArrayList<Object>();
        for(PdfTableColumn col : tableCols) {
            headingRowData.add(col.getDisplayText());
        }

        String fontName;

        try {
            fontName = getHeaderFontName() != null ? getHeaderFontName() : getFontName() + strings[18];
        } catch (IllegalArgumentException e) {
            throw e;
        }

        // registers the header font with the font manager
        getResourceName(fontName);
        row.setFontSize(getFontSize());
        row.setFontName(fontName);
        row.setRowData(headingRowData.toArray());
        row.setBorderStyle(getBorderStyle());
        row.setBorderWidth(getBorderWidth());
        row.setBorderColor(getBorderColor());
        row.setTextPaddingLeft(getTextPaddingLeft());
        row.setTextPaddingRight(getTextPaddingRight());
        row.setHeight(computeRowHeight(headingRowData.toArray(), tableCols));
        row.setLocation(origin);
        return row;
    }

    /**
     * Adds rows of data to the list of rows that will be displayed when the
     * table is filled.
     * @param rows the rows of data -- either HashMaps keyed by column key or
     *             objects with public instance methods returning the
     *             data appropriate for each column.
     */
    public void addRows(Iterable<?> rows) {
        if (rows == null)
            throw new IllegalArgumentException();

        if (_tableInput == null)
            _tableInput = new PdfTableInput();

        _tableInput.addRows(rows);
    }
    /** Indicates whether the table's display column names should be displayed at the top of the table. */
    public final boolean getShowColumnHeadingRow()
    {
        return showColumnHeadingRow;
    }

    public final void setShowColumnHeadingRow(boolean value)
    {
        showColumnHeadingRow = value;
    }

    /** Indicates whether the table has rows of data left that have not yet been filled. */
    public final boolean getHasMoreRows() { return _tableInput.getHasMoreRows(); }

    public final double getActualHeight(){
        return actualHeight;
    }
    public final void setActualHeight(double value){
        actualHeight = value;
    }

    /**
     * Gets name of the rendering object in the context of the
     * current rendering operation.
     * @return name of rendering object
     */
    @Override
    public String getName()
    {
        return name;
    }
    /**
     * Sets name of the rendering object in the context of the
     * current rendering operation.
     * @param value name of rendering object
     */
    @Override
    public void setName(String value)
    {
        name = value;
    }

    final public PdfBounds getBounds()
    {
        return bounds;
    }
    final public void setBounds(PdfBounds value)
    {
        bounds = value;
        //validate bounds
        validateBounds();
    }

    final public PdfTableColumnCollection getColumns()
    {
        return columns;
    }

    final public double getLineHeight()
    {
        if (lineHeight == 0)
        {
            if(fontManager != null && getFontName() != null && !(getFontName().length() == 0) && getFontSize() > 0)
            {

                lineHeight = getLineSpacing(fontManager, getFontName(), getFontSize());
            }
        }
        return lineHeight;
    }
    final public void setLineHeight(double value)
    {
        lineHeight = value;
    }

    /**
     * Gets the width of the table border
     */
    final public double getBorderWidth()
    {
        return borderWidth;
    }
    /*
     * Sets the width of the table border
     */
    final public void setBorderWidth(double value)
    {
        borderWidth = value;
    }

    final public String getFontName()
    {
        return fontName;
    }
    final public void setFontName(String value)
    {
        fontName = value;
    }

    final public String getHeaderFontName() {
        return headerFontName;
    }
    final public void setHeaderFontName(String value) {
        headerFontName = value;
    }

    final public double getFontSize()
    {
        return fontSize;
    }
    final public void setFontSize(double value)
    {
        fontSize = value;
    }


    final public double getTextPaddingLeft()
    {
        return textPaddingLeft;
    }
    final public void setTextPaddingLeft(double value)
    {
        textPaddingLeft = value;
    }

    final public double getTextPaddingRight()
    {
        return textPaddingRight;
    }
    final public void setTextPaddingRight(double value)
    {
        textPaddingRight = value;
    }

    final public PdfColor getBorderColor()
    {
        return borderColor;
    }
    final public void setBorderColor(PdfColor value)
    {
        borderColor = value;
    }

    final public PdfTableBorderStyle getBorderStyle()
    {
        return borderStyle;
    }
    final public void setBorderStyle(PdfTableBorderStyle value)
    {
        borderStyle = value;
    }

    /** Add the given font to the list of resources registered with the font manager. */
    @AtalaInternal
    public String getResourceName(String fontName)
    {
        if(fontManager == null) {
            throw new IllegalArgumentException(strings[3]);
        }
        String resourceName = resourceNames.get(fontName);
        if (resourceName != null)
            return resourceName;
        try {
            resourceName = fontManager.addFromFontName(fontName);
        }
        catch (IOException e) {
            throw new IllegalArgumentException(strings[2] + fontName);
        }
        resourceNames.put(fontName, resourceName);
        return resourceName;
    }

    private static final String[] strings;
    // decodes the table of message strings, one entry per pass
    static {
        String[] decodedStrings = new String[19];
        int decodedStringIndex = 0;
        int decodingState = -1;
        String currentString = "";
        decoding:
        while (true) {
            int state = decodingState;
            char[] data = currentString.toCharArray();
            int dataLength = data.length;
            int charIndex = 0;
            do {
                int keyVal = -1;
                char dataCharAtIndex = data[charIndex];
                int keyIndex = charIndex % 5;
                switch (keyIndex) {
                    case 0:
                        keyVal = 118;
                        break;
                    case 1:
                        keyVal = 53;
                        break;
                    case 2:
                        keyVal = 43;
                        break;
                    case 3:
                        keyVal = 2;
                        break;
                    default:
                        keyVal = 19;
                        break;
                }
                char decodedCharAtIndex = (char)(dataCharAtIndex ^ keyVal);
                data[charIndex] = decodedCharAtIndex;
                charIndex++;
            } while (charIndex < dataLength);
            String decodedString = (new String(data)).intern();
            decodedStrings[decodedStringIndex] = decodedString;
            switch (state) {
                case 0:
                    decodedStringIndex = 2;
                    currentString = "";
                    decodingState = 1;
                    continue;
                case 1:
                    decodedStringIndex = 3;
                    currentString = "";
                    decodingState = 2;
                    continue;
                case 2:
                    decodedStringIndex = 4;
                    currentString = "";
                    decodingState = 3;
                    continue;
                case 3:
                    decodedStringIndex = 5;
                    currentString = "";
                    decodingState = 4;
                    continue;
                case 4:
                    decodedStringIndex = 6;
                    currentString = "";
                    decodingState = 5;
                    continue;
                case 5:
                    decodedStringIndex = 7;
                    currentString = "";
                    decodingState = 6;
                    continue;
                case 6:
                    decodedStringIndex = 8;
                    currentString = "";
                    decodingState = 7;
                    continue;
                case 7:
                    decodedStringIndex = 9;
                    currentString = "";
                    decodingState = 8;
                    continue;
                case 8:
                    decodedStringIndex = 10;
                    currentString = "";
                    decodingState = 9;
                    continue;
                case 9:
                    decodedStringIndex = 11;
                    currentString = "";
                    decodingState = 10;
                    continue;
                case 10:
                    decodedStringIndex = 12;
                    currentString = "";
                    decodingState = 11;
                    continue;
                case 11:
                    decodedStringIndex = 13;
                    currentString = "";
                    decodingState = 12;
                    continue;
                case 12:
                    decodedStringIndex = 14;
                    currentString = "";
                    decodingState = 13;
                    continue;
                case 13:
                    decodedStringIndex = 15;
                    currentString = "";
                    decodingState = 14;
                    continue;
                case 14:
                    decodedStringIndex = 16;
                    currentString = "";
                    decodingState = 15;
                    continue;
                case 15:
                    decodedStringIndex = 17;
                    currentString = "";
                    decodingState = 16;
                    continue;
                case 16:
                    decodedStringIndex = 18;
                    currentString = "";
                    decodingState = 17;
                    continue;
                case 17:
                    break decoding;
                default:
                    decodedStringIndex = 1;
                    currentString = "";
                    decodingState = 0;
                    continue;
            }
        }
        strings = decodedStrings;
    }
}
