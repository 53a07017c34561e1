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
import com.ixleza.pdfdoc.midlevel.MethodNameResolver;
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
 * Generates a PDF table of rows per page. Supports paging easily. Meant to handle large tables automatically break down over multiple pages.
 */
public class PdfTable implements PdfRenderable, Serializable
{
    @AtalaInternal
    public TableInput _tableInput = null;
    
    private static final long serialVersionUID = 1L;
    private double lineHeight = 0.0D;
    private PdfTableColumnCollection columns = new PdfTableColumnCollection();
	private transient PdfFontManager fontManager = null;
	private HashMap<String, String> resourceNames = new HashMap<String, String>();
	private String lineSeparator = "\n";
	@AtalaInternal
	public ArrayList<FilledRow> _filledRows = new ArrayList<FilledRow>();
	private boolean filled = false;
	private PdfBounds bounds = PdfBounds.empty();
	
	
	public PdfTable(PdfBounds bounds, String fontName, double fontSize)
	{
		this.setBounds(bounds);
		this.setFontName(fontName);
		this.setFontSize(fontSize);
		this.setBorderStyle(PdfTableBorderStyle.NONE);
		this.setBorderWidth(0.1D);
		this.setBorderColor(PdfColorFactory.fromRgb(0.0D, 0.0D, 0.0D)); // default to black
		this.setShowColumnHeadingRow(true);
		
		this.validateFontSettings();
	}

	public PdfTable(PdfTable srcTable)
	{
		this.setBounds(srcTable.getBounds());
		this.setFontName(srcTable.getFontName());
		this.setFontSize(srcTable.getFontSize());
		this.getColumns().addAll(srcTable.columns);
		this.setBorderColor(srcTable.getBorderColor());
		this.setBorderStyle(srcTable.getBorderStyle());
		this.setBorderWidth(srcTable.getBorderWidth());
		this.setTextPaddingRight(srcTable.getTextPaddingRight());
		this.setTextPaddingLeft(srcTable.getTextPaddingLeft());
		this.setLineHeight(srcTable.getLineHeight());
		this.setShowColumnHeadingRow(srcTable.getShowColumnHeadingRow());

		this.validateFontSettings();
		
		this._tableInput = srcTable._tableInput;
	}

	private void validateBounds()
	{
        if(getBounds() == null) throw new IllegalArgumentException(strings[10]);
        if(getBounds().isEmpty()) throw new IllegalArgumentException(strings[11]);
        if(getBounds().getWidth() < 1.0D) throw new IllegalArgumentException(strings[9]);
	}

	private void validateFontSettings()
	{
        if((getFontName() == null) || (getFontName().length() == 0)) throw new IllegalArgumentException(strings[8]);
        if(getFontSize() <= 0.0D) throw new IllegalArgumentException(strings[7]);
	}

	public void fill(PdfFontManager fontManager)
	{
        if(fontManager == null) throw new IllegalArgumentException(strings[16]);
        if(_tableInput == null) throw new IllegalArgumentException(strings[17]);
        if((this.columns == null) || (this.columns.size() == 0)) throw new IllegalArgumentException(strings[15]);
        this.filled = true;
        
        this.fontManager = fontManager;
        
		// the actual height will be computed as we go
		this.setActualHeight(0.0D);

		// x/y offset to apply in drawing rows
		PdfPoint offset = new PdfPoint(getBounds().getLeft(), getBounds().getTop());

		// nothing fits if the top is already below the bottom
		if(isBelowBottom(offset)) return;
		
		// fit the column widths to the width of the bounds
		PdfTableColumnCollection tempColumns = this.columns.calculateColumnWidths(this.getBounds().getWidth());

		// total width
		double overallWidth = tempColumns.totalColumnWidths();
		
		// the heading row, if shown, comes first
		if(this.getShowColumnHeadingRow())
		{
			// add heading row at the current offset
			FilledRow headerRow = createHeaderRow(fontManager, offset, tempColumns, overallWidth);
			
			if(wouldOverflowBottom(offset, headerRow.getHeight())) return;
			this._filledRows.add(headerRow);
			this.setActualHeight(this.getActualHeight() + headerRow.getHeight());
			offset = advancePoint(offset, headerRow.getHeight());
		}
		
		// only the 1st row read in the do/while is flagged
		boolean isFirstRow = true;
		
		// must loop at least once, in order to at least attempt a row
		Object currentRow = null;
		do
		{
			currentRow = _tableInput.getNextRow(isFirstRow);
			
			FilledRow currentFilledRow = createDataRow(currentRow, fontManager, offset, tempColumns, overallWidth);
			
			if(wouldOverflowBottom(offset, currentFilledRow.getHeight())) return;
			this._filledRows.add(currentFilledRow);
			this.setActualHeight(this.getActualHeight() + currentFilledRow.getHeight());
			offset = advancePoint(offset, currentFilledRow.getHeight());
			isFirstRow = false;
		}
		while ((this._tableInput.getHasMoreRows()));
	}
	
	private FilledRow createDataRow(Object currentRow, PdfFontManager fontManager, PdfPoint offset, PdfTableColumnCollection tableColumns, double overallWidth)
	{
		FilledRow currentFilledRow = new FilledRow(this, overallWidth, getFontName(), getFontSize(), fontManager);
		currentFilledRow.setColumns(tableColumns);
		Object[] rawCellData = getRowData(currentRow);
		currentFilledRow.setRowData(rawCellData);
		currentFilledRow.setBorderStyle(this.getBorderStyle());
		currentFilledRow.setBorderWidth(this.getBorderWidth());
		currentFilledRow.setBorderColor(this.getBorderColor());
		currentFilledRow.setTextPaddingLeft(this.getTextPaddingLeft());
		currentFilledRow.setTextPaddingRight(this.getTextPaddingRight());
		currentFilledRow.setHeight(calculateRowHeight(rawCellData, tableColumns));
		currentFilledRow.setLocation(offset);
		return currentFilledRow;
	}
	
	@AtalaInternal
	public Object[] getRowData(Object currentRow)
	{
		ArrayList<Object> dataArray = new ArrayList<Object>();
		if(currentRow instanceof HashMap)
		{
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hashedRow = (HashMap<String, Object>)currentRow;
			for (PdfTableColumn column : this.columns) {
				if(!hashedRow.containsKey(column.getKey())) throw new IllegalArgumentException(strings[2] + column.getKey());
				dataArray.add(hashedRow.get(column.getKey()));
			}
		}
		else
		{
			Class<?> currentRowType = currentRow.getClass();
			for (PdfTableColumn column : this.columns) {
				Method getMethod = null;
				
				try
				{
					getMethod = currentRowType.getMethod(MethodNameResolver.resolve((strings[5] + column.getKey()), currentRowType, new Class[0]), new Class[0]);
				}
				catch (NoSuchMethodException localNoSuchMethodException) {
				}
				if(getMethod == null) throw new IllegalArgumentException(strings[6] + column.getKey());
				
				Object cellData = null;
				try
				{
					cellData = getMethod.invoke(currentRow, new Object[0]);
				}
				catch (IllegalAccessException illegalAccess)
				{
					throw new IllegalArgumentException(strings[1] + column.getKey());
				}
				catch (IllegalArgumentException illegalArg)
				{
					throw new IllegalArgumentException(strings[4] + column.getKey());
				}
				catch (InvocationTargetException invocationTarget)
				{
					throw new IllegalArgumentException(strings[3] + column.getKey());
				}
				
				dataArray.add(cellData);
			}
		}
		return dataArray.toArray();
	}

	@Override
	public void render(PdfPageRenderer renderer)
	{
        if(!this.filled) throw new PdfException(strings[0]);
        if((this._filledRows == null) || (this._filledRows.size() == 0)) return;
        PdfTableGridLines tableGridLines = new PdfTableGridLines(this._filledRows.get(0).getColumns(), this.getBorderStyle(), this.getBounds(), this.getBorderColor(), this.getBorderWidth());
        tableGridLines.drawTopGridLine(renderer, this._filledRows.get(0));
        double runningHeight = 0.0D;
		for (FilledRow currentRow : this._filledRows) {
			currentRow.render(renderer);
			tableGridLines.drawRowHorizontalGridLines(renderer, currentRow);
			runningHeight += currentRow.getHeight();
		}

		FilledRow previousRow = this._filledRows.get(this._filledRows.size() - 1);

		// finish with the bottom grid line
		tableGridLines.drawBottomGridLine(renderer, previousRow);

		// draw the grid lines spanning the height of all filled rows
		if(this.getBorderStyle() != PdfTableBorderStyle.NONE)
		{
			PdfBounds verticalBounds = new PdfBounds(this.getBounds().getLeft(), previousRow.getLocation().getY() - (previousRow.getHeight()), 0.0D, runningHeight);
			PdfTableGridLines verticalGridLine = new PdfTableGridLines(previousRow.getColumns(), this.getBorderStyle(), verticalBounds, this.getBorderColor(), this.getBorderWidth());
			verticalGridLine.render(renderer);
		}
	}
	
	@AtalaInternal
	public double getLineSpacing(PdfFontManager fontManager, String fontName, double pointSize) {
		PdfFontResource resource = getFontResource(fontManager, getResourceName(fontName));

		return ((resource.getMetrics().getLeading() + resource.getMetrics().getAscent()) * pointSize / 1000.0)
			- (pointSize * resource.getMetrics().getDescent()) / 1000.0;
	}

	private PdfFontResource getFontResource(PdfFontManager fontManager, String name) {
		return fontManager.get(name);
	}

	private PdfPoint advancePoint(PdfPoint offset, double height)
	{
		return new PdfPoint(this.getBounds().getLeft(), offset.getY() - height);
	}

	private boolean isBelowBottom(PdfPoint offset)
	{
		if(offset.getY() < getBounds().getBottom()) return true;
		return false;
	}

	private boolean wouldOverflowBottom(PdfPoint offset, double height)
	{
		if(offset.getY() - height < getBounds().getBottom()) return true;
		return false;
	}

	private int wrapText(String originText, double boundsWidth)
	{
		// measure the text width in the table font
		double stringWidth = getFontResource(this.fontManager, getResourceName(this.getFontName())).getMetrics().measureText(getFontSize(), originText).getX();

		// reduce the string width to units measured in cell widths
		double boxesUsed = stringWidth / boundsWidth;

		// how many whole cell boxes did we find?
		if (boxesUsed >= 1D)
		{
			double est = Math.floor(boxesUsed);
			return (int) est;
		}

		return 0;
	}

	private double calculateRowHeight(Object[] rowValues, PdfTableColumnCollection tableColumns)
	{
		// how many lines does this row need?
		int lineMax = 0;
		
		// if another cell in the row requires more lines, set the number to the longest 
		for (int colIndex = 0; colIndex < rowValues.length; colIndex++)
		{
			int numberOfLines = getNumberOfLinesForText(rowValues[colIndex] == null ? "" : rowValues[colIndex].toString(), tableColumns.get(colIndex).getWidth());
			if (numberOfLines > lineMax) lineMax = numberOfLines;
		}

		// the first line plus 1 per added line of the tallest cell
		return this.getLineHeight() * (++lineMax);
	}
	
	private static final String[] strings;

	static {
		String[] encoded = {
"zJE$5\u0006v0\u001C$.IG*\u001D\u001D:E@\\\u0001E",
"zJE$5\u0006{=\u0019s6HSn\tO\u0017s6EOd\u001D",
"zJE$5\u0006{=\u0019v6EO*\u0013G{z",
"zJE$5\u0006v6DAh\u001D\u0015>Q",
"zJE$5\u0006{=\r*=@Fn\u0017T{z",
"zJE$5\u0006t5QQ*4T",
"zJE$5\u0006t5QQ*4W",
"zJE$5\u0006i:GEu\u001D\u001E8my\u0004I\u0004\"my\u0019\u0019\u0004)$L[,\u001D\u001E8m",
"zJE$5\u0006i:GEu\u001D\u001E8my\u0004I\u0004\",K\u0005h\u0010\u001990J\u0005h\u0003H#1G\u0016d",
"yKD-6R|7\u001A\u0019 .A]cRC\f`\u0001VQ",
"zJE$5\u0006s>\u001D\r|7ND=3\u000F]*&]GE",
"zJE$5\u0006\u007f>LJb\u0015\u0017>\u0010*&UG{zL\f{z\u001C\r:=@Un'CJ^",
"zJE$5\u0006o0w",
"yKD-6R\u007f,\u0014\u001A.#I\fd\"\f\\\"\u000F\u0018\"kELu,H\u001F{?",
"zJE$5\u0006t\"\u001CGq4CA3\u0013",
"zJE$5\u0006v0\u001C[{66_~=",
"t8e,sFdA\tip|PlB^(Sb`d|RoG^8Ss\"|G=Z$=I\u001DV\u000EH_U>z6E\u0017k qDp",
"yKD-6R\u007f9\u001A\u001D:?AE.\b^\u001D\u000E\u001A:>E@k4@R\u0001O",
"kJDc/"
		};
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			strings[index] = decode(encoded[index]);
		}
	}

	// undoes the XOR masking of the message strings
	private static String decode(String value)
	{
		char[] chars = value.toCharArray();
		for (int charIndex = 0; charIndex < chars.length; charIndex++)
		{
			int mask;
			switch (charIndex % 5)
			{
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 84;
					break;
				case 3:
					mask = 123;
					break;
				default:
					mask = 90;
					break;
			}
			chars[charIndex] = (char) (chars[charIndex] ^ mask);
		}
		return new String(chars).intern();
	}
	
	private static int countLineBreaks(String value)
	{
		Pattern NEWLINE_MATCHER = Pattern.compile(strings[18]);
		Matcher matcher = NEWLINE_MATCHER.matcher(value);
		int lineCount = 0;
		while (matcher.find())
		{
			lineCount++;
		}
		return lineCount;
	}
	
	@AtalaInternal
	public int getNumberOfLinesForText(String value, double cellWidth)
	{
		int totalLines = 0;
		// see if there are any line breaks first
		int breakLines = countLineBreaks(value);
		if (breakLines > 0)
		{
			// compute the wrapped lines of each part and add the number of line breaks as the additional base height lines
			String[] linesSplit = value.split(this.lineSeparator);
			for (String cellLine : linesSplit) {
				totalLines += wrapText(cellLine, cellWidth);
			}
		}
		else
		{
			totalLines += wrapText(value, cellWidth);
		}
		
		// note that the count excludes the first line...having 0 line breaks would still result with a single line.
		return breakLines + totalLines;
	}
	
	private FilledRow createHeaderRow(PdfFontManager fontManager, PdfPoint offset, PdfTableColumnCollection tableColumns, double overallWidth)
	{
		FilledRow currentFilledRow = new FilledRow(this, overallWidth, getFontName(), getFontSize(), fontManager);
		currentFilledRow.setColumns(tableColumns);
	
		ArrayList<Object> headingRowData = new ArrayList<Object>();
		for (PdfTableColumn column : tableColumns) {
			headingRowData.add(column.getDisplayText());
		}
		
		// either use the header specific font or derive one from the regular font
		String headerFontName = getHeaderFontName() != null ? getHeaderFontName() : getFontName() + strings[12];
		// registers the header font with the font manager
		getResourceName(headerFontName);

		currentFilledRow.setFontSize(getFontSize());
		currentFilledRow.setFontName(headerFontName);
		currentFilledRow.setRowData(headingRowData.toArray());
		currentFilledRow.setBorderStyle(this.getBorderStyle());
		currentFilledRow.setBorderWidth(this.getBorderWidth());
		currentFilledRow.setBorderColor(this.getBorderColor());
		currentFilledRow.setTextPaddingLeft(this.getTextPaddingLeft());
		currentFilledRow.setTextPaddingRight(this.getTextPaddingRight());
		
		// height for heading row is calculated using same technique as data rows
		currentFilledRow.setHeight(calculateRowHeight(headingRowData.toArray(), tableColumns));
		currentFilledRow.setLocation(offset);
		return currentFilledRow;
	}

	public void addRows(Iterable<?> rows)
	{
		if(rows == null) throw new IllegalArgumentException();
		if(_tableInput == null) _tableInput = new TableInput();
		_tableInput.addRows(rows);
	}
	

   private boolean showColumnHeadingRow;
   public final boolean getShowColumnHeadingRow()
   {
      return showColumnHeadingRow;
   }
   public final void setShowColumnHeadingRow(boolean newShowColumnHeadingRow)
   {
      showColumnHeadingRow = newShowColumnHeadingRow;
   }

   public final boolean getHasMoreRows()
   {
      return _tableInput.getHasMoreRows();
   }


   private double actualHeight;
   public final double getActualHeight()
   {
      return actualHeight;
   }
   public final void setActualHeight(double newActualHeight)
   {
      actualHeight = newActualHeight;
   }

   private String name;
   @Override
   public String getName()
   {
       return name;
   }
   @Override
   public void setName(String newName)
   {
       name = newName;
   }

   public final PdfBounds getBounds()
   {
       return bounds;
   }
   public final void setBounds(PdfBounds newBounds)
   {
	   bounds = newBounds;
	   validateBounds();
   }

   public final PdfTableColumnCollection getColumns()
   {
      return columns;
   }
   
   public final double getLineHeight()
   {
      if (lineHeight == 0.0D && fontManager != null && getFontName() != null && getFontName().length() != 0 && getFontSize() > 0.0D)
      {
    	  lineHeight = getLineSpacing(fontManager, getFontName(), getFontSize());
      }
      
      return this.lineHeight;
   }
   public final void setLineHeight(double newLineHeight)
   {
      this.lineHeight = newLineHeight;
   }

   private double borderWidth;
   public final double getBorderWidth()
   {
      return borderWidth;
   }
   public final void setBorderWidth(double newBorderWidth)
   {
      borderWidth = newBorderWidth;
   }

   private String fontName;
   public final String getFontName()
   {
      return fontName;
   }
   public final void setFontName(String newFontName)
   {
      fontName = newFontName;
   }

   private String headerFontName;
   public final String getHeaderFontName()
   {
      return headerFontName;
   }
   public final void setHeaderFontName(String newHeaderFontName)
   {
      headerFontName = newHeaderFontName;
   }

   private double fontSize;
   public final double getFontSize()
   {
      return fontSize;
   }
   public final void setFontSize(double newFontSize)
   {
      fontSize = newFontSize;
   }

   private double textPaddingLeft;
   public final double getTextPaddingLeft()
   {
      return textPaddingLeft;
   }
   public final void setTextPaddingLeft(double newTextPaddingLeft)
   {
      textPaddingLeft = newTextPaddingLeft;
   }

   private double textPaddingRight;
   public final double getTextPaddingRight()
   {
      return textPaddingRight;
   }
   public final void setTextPaddingRight(double newTextPaddingRight)
   {
      textPaddingRight = newTextPaddingRight;
   }

   private PdfColor borderColor;
   public final PdfColor getBorderColor()
   {
      return borderColor;
   }
   public final void setBorderColor(PdfColor newBorderColor)
   {
      borderColor = newBorderColor;
   }
   
   private PdfTableBorderStyle borderStyle;
   public final PdfTableBorderStyle getBorderStyle()
   {
      return borderStyle;
   }
   public final void setBorderStyle(PdfTableBorderStyle newBorderStyle)
   {
	   borderStyle = newBorderStyle;
   }

   @AtalaInternal
   public String getResourceName(String fontName)
   {
	   if(fontManager == null) throw new IllegalArgumentException(strings[13]);
      
      String resourceName = this.resourceNames.get(fontName);
      
      if(resourceName != null) return resourceName;
      
      try
      {
         resourceName = fontManager.addFromFontName(fontName);
      }
      catch(IOException ex)
      {
         throw new IllegalArgumentException(strings[14] + fontName);
      }
      this.resourceNames.put(fontName, resourceName);
      
      return resourceName;
   }
}
