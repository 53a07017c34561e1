/*
 * Describes where a go-to-view action lands: a target page, a fit mode, and up to five coordinates
 * (top, left, bottom, right, zoom) whose use depends on the mode. Each static factory builds a
 * destination for one mode, and its *Action twin also sets a zero-based indexed page and wraps the
 * result in a PdfGoToViewAction. toMLPdfDestination validates the object and converts it to the
 * mid-level Destination, resolving the page through a ClonePhase. fromMLPdfDestination goes the
 * other way: it flattens named destinations and maps PDF fit types to PdfPageFitMode.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfIndexedPageReference;
import com.ixleza.pdfdoc.ClonePhase;
import com.ixleza.pdfdoc.PdfPageFitMode;
import com.ixleza.pdfdoc.PdfPageReference;
import com.ixleza.pdfdoc.internals.NullableValue;
import com.ixleza.pdfdoc.midlevel.Destination;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.products.AtalaInternal;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Specifies details about the destination of an action.
 *
 */
public class PdfDestination
{
	private PdfPageReference page;
	/**
	 * A newly constructed destination is a point-zoom at (0, 0) with zoom 0; bottom and right stay
	 * null until a rectangle mode sets them.
	 */
	private PdfPageFitMode pageFitMode = PdfPageFitMode.POINT_ZOOM;
	private Double top = new Double(0);
	private Double left = new Double(0);
	private Double bottom;
	private Double right;
	private Double zoom = new Double(0);
	/**
	 * Message fragments for validation errors: entries 0 to 4 are passed to requireParameter as
	 * parameter names, and entries 5, 7 and 6 frame the message around the fit mode and that name.
	 */
	private static final String[] TEXT = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	// Restores the strings above, which are stored XOR-encoded.
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int i = 0;
		do
		{
			int key;
			// Each character is XORed with one of five keys chosen by its position modulo 5, so
			// positions 0, 5 and 10 share a key; the decoded string is interned.
			switch (i % 5)
			{
			case 0:
				key = 117;
				break;
			case 1:
				key = 35;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 37;
				break;
			default:
				key = 110;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}
	
	public static PdfDestination pointZoom(Point2D.Float point, double zoom)
	{
		// Only mode, top, left and zoom are set, with the point's y as top and x as left, so point
		// (72, 144) gives left 72 and top 144.
		PdfDestination result = new PdfDestination();
		result.setPageFitMode(PdfPageFitMode.POINT_ZOOM);
		result.setTop(new Double(point.getY()));
		result.setLeft(new Double(point.getX()));
		result.setZoom(new Double(zoom));
		return result;
	}
	
	public static PdfGoToViewAction pointZoomAction(int pageIndex, Point2D.Float point, double zoom)
	{
		// Each *Action factory reuses its plain factory, then names the page by index through a
		// PdfIndexedPageReference rather than by page object.
		PdfDestination dest = PdfDestination.pointZoom(point, zoom);
		dest.setPage(new PdfIndexedPageReference(pageIndex));
		return new PdfGoToViewAction(dest);
	}
	
	public static PdfDestination fitPage()
	{
		// Top, left and zoom keep their defaults of 0, and bottom and right stay null.
		PdfDestination result = new PdfDestination();
		result.setPageFitMode(PdfPageFitMode.FIT_PAGE);
		return result;
	}
	
	public static PdfGoToViewAction fitPageAction(int pageIndex)
	{
		PdfDestination dest = PdfDestination.fitPage();
		dest.setPage(new PdfIndexedPageReference(pageIndex));
		return new PdfGoToViewAction(dest);
	}
	
	public static PdfDestination fitWidth(Double top)
	{
		// The top argument may be null and is stored as given; left and zoom keep their default of
		// 0.
		PdfDestination result = new PdfDestination();
		result.setPageFitMode(PdfPageFitMode.FIT_WIDTH);
		result.setTop(top);
		return result;
	}
	
	public static PdfGoToViewAction fitWidthAction(int pageIndex, Double top)
	{
		PdfDestination dest = PdfDestination.fitWidth(top);
		dest.setPage(new PdfIndexedPageReference(pageIndex));
		return new PdfGoToViewAction(dest);
	}
	
	public static PdfDestination fitHeight(Double left)
	{
		PdfDestination result = new PdfDestination();
		result.setPageFitMode(PdfPageFitMode.FIT_HEIGHT);
		result.setLeft(left);
		return result;
	}
	
	public static PdfGoToViewAction fitHeightAction(int pageIndex, Double left)
	{
		PdfDestination dest = PdfDestination.fitHeight(left);
		dest.setPage(new PdfIndexedPageReference(pageIndex));
		return new PdfGoToViewAction(dest);
	}
	
	public static PdfDestination fitRectangle(Rectangle2D.Float rectangle)
	{
		PdfDestination result = new PdfDestination();
		result.setPageFitMode(PdfPageFitMode.FIT_RECTANGLE);
		// Top takes the rectangle's minimum y and bottom its maximum y, so a rectangle at x 10, y
		// 20, width 100, height 50 yields left 10, top 20, right 110, bottom 70.
		result.setTop(new Double(rectangle.getMinY()));
		result.setLeft(new Double(rectangle.getMinX()));
		result.setBottom(new Double(rectangle.getMaxY()));
		result.setRight(new Double(rectangle.getMaxX()));
		return result;
	}
	
	public static PdfGoToViewAction fitRectangleAction(int pageIndex, Rectangle2D.Float rectangle)
	{
		PdfDestination dest = PdfDestination.fitRectangle(rectangle);
		dest.setPage(new PdfIndexedPageReference(pageIndex));
		return new PdfGoToViewAction(dest);
	}
	
	public static PdfDestination fitBounds()
	{
		PdfDestination result = new PdfDestination();
		result.setPageFitMode(PdfPageFitMode.FIT_BOUNDS);
		return result;
	}
	
	public static PdfGoToViewAction fitBoundsAction(int pageIndex)
	{
		PdfDestination dest = PdfDestination.fitBounds();
		dest.setPage(new PdfIndexedPageReference(pageIndex));
		return new PdfGoToViewAction(dest);
	}
	
	public static PdfDestination fitBoundsWidth(Double top)
	{
		PdfDestination result = new PdfDestination();
		result.setPageFitMode(PdfPageFitMode.FIT_BOUNDS_WIDTH);
		result.setTop(top);
		return result;
	}
	
	public static PdfGoToViewAction fitBoundsWidthAction(int pageIndex, Double top)
	{
		PdfDestination dest = PdfDestination.fitBoundsWidth(top);
		dest.setPage(new PdfIndexedPageReference(pageIndex));
		return new PdfGoToViewAction(dest);
	}
	
	/**
	 * The page to navigate to
	 */
	public final PdfPageReference getPage()
	{
		return page;
	}
	
	public final void setPage(PdfPageReference page)
	{
		this.page = page;
	}
	
	/**
	 * The mode in which the page is fit
	 */
	public final PdfPageFitMode getPageFitMode()
	{
		return pageFitMode;
	}
	
	public final void setPageFitMode(PdfPageFitMode pageFitMode)
	{
		this.pageFitMode = pageFitMode;
	}
	
	/**
	 * The top coordinate of the page to display after jumping.
	 * 
	 * Valid only for FitMode.PointZoom, FitMode.FitWidth, FitMode.FitBoundsWidth, and FitMode.FitRectangle
	 */
	public final Double getTop()
	{
		return top;
	}
	
	public final void setTop(Double top)
	{
		this.top = top;
	}
	
	/**
	 * The left coordinate of the page to display after jumping.
	 * 
	 * Valid only for FitMode.PointZoom, FitMode.FitHeight, and FitMode.FitRectangle
	 */
	public final Double getLeft()
	{
		return left;
	}
	
	public final void setLeft(Double left)
	{
		this.left = left;
	}
	
	/**
	 * The bottom coordinate of the page to display after jumping.
	 * 
	 * Valid only for FitMode.FitRectangle
	 */
	public final Double getBottom()
	{
		return bottom;
	}
	
	public final void setBottom(Double bottom)
	{
		this.bottom = bottom;
	}
	
	/**
	 * The right coordinate of the page to display after jumping.
	 * 
	 * Valid only for FitMode.FitRectangle
	 */
	public final Double getRight()
	{
		return right;
	}
	
	public final void setRight(Double right)
	{
		this.right = right;
	}
	
	/**
	 * The zoom factor to use when displaying the page after jumping.
	 * 
	 * Valid only for FitMode.PointZoom
	 */
	public final Double getZoom()
	{
		return zoom;
	}
	
	public final void setZoom(Double zoom)
	{
		this.zoom = zoom;
	}

	/**
	 * Throws a PdfException naming the current fit mode and the missing parameter when value is
	 * null; otherwise it does nothing.
	 */
	private void requireParameter(String name, Object value)
	{
		if (value == null)
		{
			throw new PdfException(TEXT[5] + this.getPageFitMode().toString() + TEXT[7] + name + TEXT[6]);
		}
	}
	
	private void validate()
	{
		// A null page always fails, because requireParameter receives that same null value.
		if (this.getPage() == null)
		{
			requireParameter(TEXT[1], this.getPage());
		}
		
		// Only the rectangle mode has its coordinates checked, so other modes pass even with null
		// coordinates.
		if (this.getPageFitMode() == PdfPageFitMode.FIT_RECTANGLE)
		{
			requireParameter(TEXT[3], this.getTop());
			requireParameter(TEXT[2], this.getLeft());
			requireParameter(TEXT[4], this.getRight());
			requireParameter(TEXT[0], this.getBottom());
		}
	}
	
	@AtalaInternal
	public Destination toMLPdfDestination(ClonePhase lookup)
	{
		validate();
		
		Destination result = new Destination();
		result.setPage(lookup.get(this.getPage()));
		result.setFitMode(this.getPageFitMode().toMLFitMode());
		// All five coordinates are copied for every mode, including default values of 0 that the
		// chosen mode does not use.
		result.setTop(new NullableValue<Double>(this.getTop()));
		result.setLeft(new NullableValue<Double>(this.getLeft()));
		result.setBottom(new NullableValue<Double>(this.getBottom()));
		result.setRight(new NullableValue<Double>(this.getRight()));
		result.setZoom(new NullableValue<Double>(this.getZoom()));
		return result;
	}
	
	@AtalaInternal
	public static PdfDestination fromMLPdfDestination(PdfDocument2 document, Destination destination)
	{
		// A named destination is first resolved against the document catalog, and if flattening
		// yields null, no destination is returned.
		if (destination.getDestName() != null)
		{
			destination = destination.flattenNamedDestination(document.getCatalog());
			if (destination == null)
				return null;
		}
		
		PdfDestination result = null;
		// Each PDF fit type is mapped to its matching mode, with coordinates read through get and
		// cast to Double; any type not listed leaves result null.
		switch(destination.getFitMode())
		{
		case FIT_B:
			result = fitBounds();
			break;
		case FIT_BH:
			result = fitBoundsWidth((Double)destination.getTop().get());
			break;
		case FIT_V:
			result = fitHeight((Double)destination.getLeft().get());
			break;
		case FIT:
			result = fitPage();
			break;
		case FIT_R:
			// The rectangle is rebuilt field by field instead of through fitRectangle, which needs
			// a Rectangle2D.
			result = new PdfDestination();
			result.setPageFitMode(PdfPageFitMode.FIT_RECTANGLE);
			result.setTop((Double)destination.getTop().get());
			result.setLeft((Double)destination.getLeft().get());
			result.setBottom((Double)destination.getBottom().get());
			result.setRight((Double)destination.getRight().get());
			break;
		case FIT_H:
			result = fitWidth((Double)destination.getTop().get());
			break;
		case XYZ:
			// XYZ copies its stored top, left and zoom directly, since pointZoom takes a Point2D
			// and a primitive zoom.
			result = new PdfDestination();
			result.setPageFitMode(PdfPageFitMode.POINT_ZOOM);
			result.setTop((Double)destination.getTop().get());
			result.setLeft((Double)destination.getLeft().get());
			result.setZoom((Double)destination.getZoom().get());
			break;
		default:
			break;
		}
		
		if (result == null) return null;
		
		// The page becomes a zero-based catalog index, and a negative lookup or a missing page
		// falls back to page 0, so a destination read here always has a page for validate.
		if (destination.getPage() != null)
		{
			int pageIndex = document.getCatalog().getPageIndexFromProxy(destination.getPage());
			if (pageIndex < 0)
				pageIndex = 0;
			
			result.setPage(new PdfIndexedPageReference(pageIndex));
		}
		else
		{
			result.setPage(new PdfIndexedPageReference(0));
		}
		return result;
	}
}
