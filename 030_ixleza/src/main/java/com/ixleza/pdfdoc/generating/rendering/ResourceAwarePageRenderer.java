package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.Reflection;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.ResolvedColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceResource;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.midlevel.DeferredStreamHolder;
import com.ixleza.pdfdoc.midlevel.MLPdfPage;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

import java.util.Stack;

/**
 * Internal implementation of PdfPageRenderer.  This uses a PageDrawingSurface and a TextSurface
 * to implement the drawing operations and text operations, and ties together:
 * <ul>
 * <li>{@link DeferredStreamHolder} - The recorded graphics operations</li>
 * <li>{@link GlobalResources} - Information about resources known in the global space</li>
 * <li>{@link LocalResources} - Local (document or template) resource names for the global resources</li>
 * <li>{@link GraphicsState} - Describing the state of the virtual graphics engine at a given time</li>
 * <li>{@link MLPdfPage} - The page being rendered</li> 
 * </ul>
 *
 */
@AtalaInternal
public class ResourceAwarePageRenderer extends PdfPageRenderer {
	/**
	 * The graphics operations being recorded by this renderer
	 */
	private DeferredStreamHolder graphics;
	/**
	 * The current graphics state, and a stack of saved and restored graphics states
	 */
	private Stack<GraphicsState> gStateStack;
    /**
     * A collection of "local" resource information - information about resources in the
     * local ID space
     */
	private LocalResources localResources;
	/**
	 * The page being rendered
	 */
	private MLPdfPage mlPdfPage;
	/**
	 * The document writer that owns the page being rendered
	 */
	private PdfDocumentWriter context;
	/**
	 * Whether to embed the graphics this renderer generates into the page's content stream.
	 */
	private boolean embedGeneratedContent;
	/**
	 * Empty string "prefix" for a PDF "name"
	 * 
	 */
	private static final String emptyPrefix = "";

	/**
	 * empty string "suffix" for a PDF "name"
	 * 
	 */
	private static final String emptySuffix = "";

	/**
	 * Qualify a name that was read in from local
	 *
	 * @param name name which was previously read
	 * @param isUnicode is this a unicode name
	 * @return qualified name
	 * @throws IllegalArgumentException if a parameter is not valid
	 */
	private String qualifyName(String name, boolean isUnicode)
	{
		try
		{
			String qualifier = emptyPrefix;
			if (isUnicode)
			{
				qualifier += emptySuffix;
			}
			return qualifier + name;
		}
		catch(IllegalArgumentException e)
		{
			throw e;
		}
	}
	/**
	 * Ensure that a font exists in the global space and then report the
	 * "local" (document) font name (reference) for such a font
	 * @param fontName the name of the font in global space
	 * @param isUnicode is this a unicode font
	 * @return A local font name to use in graphics generation
	 */
	@AtalaInternal
	public String referToFont(String fontName, boolean isUnicode)
	{
		try
		{
			// First, make sure that the font exists in the global space
			// for the current page...
			if (!getGlobalResources().getFonts().contains(fontName))
			{
				throw new PdfException(strings[8] + fontName
						+ strings[9]);
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		// Then return our known "local" name for the global font resource
		String localName = getLocalResources().getFonts()
				.localResourceNameForGlobalResource(fontName, getGlobalResources());
		localName = qualifyName(localName, isUnicode);
		return localName;
	}
	
	/**
	 * Make sure an image exists in our global space, and then return an appropriate local
	 * reference to that image.
	 * @param imageResourceName global image resource name to refer to
	 * @return A local image name to use in graphics generation
	 * @throws PdfException if the image name referenced is not found in the global space
	 */
	@AtalaInternal
	public String referToImage(String imageResourceName)
	{
		try
		{
			if (!getGlobalResources().getImages().contains(imageResourceName))
			{
				throw new PdfException(strings[3] + imageResourceName
						+ strings[4]);
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		// Grab the image object
		PdfImageResource image = getGlobalResources().getImages().get(imageResourceName);
		// And find the local mapping
		return getLocalResources().getImages()
				.localResourceNameForGlobalResource(imageResourceName,getGlobalResources());
	}
	/**
	 * Make sure a template exists in our global space, and then return the
	 * local reference to that template.
	 * @param templateResourceName Global template resource name
	 * @return Local reference to the requested template
	 * @throws PdfException if the template name referenced is not found in the global space
	 */
	@AtalaInternal
	String referToTemplate(String templateResourceName)
	{
		try
		{
			if (!getGlobalResources().getTemplates().contains(
					templateResourceName))
			{
				throw new PdfException(strings[6]
						+ templateResourceName + strings[5]);
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		// Grab the template object
		PdfTemplateResource template = getGlobalResources().getTemplates().get(templateResourceName);
		// Grab our local mapping for it
		String localTemplateResourceName = getLocalResources().getTemplates()
				.localResourceNameForGlobalResource(templateResourceName,getGlobalResources());
		return localTemplateResourceName;
	}
	/**
	 * Make sure a color space exists in our global space, and then return the
	 * local reference to that color space.
	 * @param colorSpaceResourceName Global color space resource name
	 * @return Reference to a color space resource - null if the given
	 * resource name is null
	 * @throws PdfException if the color space name referenced is not found in the global space
	 */
	@AtalaInternal
	public String referToColorSpace(String colorSpaceResourceName)
	{
		try
		{
			if(colorSpaceResourceName == null)
			{
				return null;
			}
				if(!getGlobalResources().getColorSpaces().contains(colorSpaceResourceName))
				{
					throw new PdfException(strings[0]+colorSpaceResourceName+strings[1]);
				}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		// Grab the colorspace object
		PdfColorSpaceResource colorSpace = getGlobalResources().getColorSpaces().get(colorSpaceResourceName);
		// Grab our local mapping for it
		String localColorSpaceResourceName=
		getLocalResources().getColorSpaces().localResourceNameForGlobalResource(colorSpaceResourceName,getGlobalResources());
		return localColorSpaceResourceName;
	}
	/**
	 * Given the name of a local font, is this font name referring to a Unicode
	 * font
	 * @param localName local font name
	 * @return true if the name carries the Unicode prefix
	 */
	@AtalaInternal
	public boolean isUnicodeLocalFontName(String localName)
	{
		return localName.startsWith(emptyPrefix);
	}
	/**
	 * <p>Call this before making a call to rendered text for a given page,
	 * and you'll tell the system to record all glyph (character) usage
	 * for the specified font.</p>
	 * @param globalFontName the name of the font resource in global space to
	 * (eventually) use to paint characters
	 * @param textToRender Text we'll eventually render
	 * @return local font name to use in graphics operations
	 */
	@AtalaInternal
	public String reportGlobalCharactersUsed(String globalFontName, String textToRender)
	{
		boolean isUnicode = false;
		try
		{
			isUnicode = getTextSurface().textIsUnicode(textToRender);
			if (!isUnicode && isUnicodeLocalFontName(getGState().getLocalFontName()))
			{
				isUnicode = true;
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		// First, make sure we'll get the appropriate local font name...
		String resourceName = getLocalResources().getFonts().localResourceNameForGlobalResource(globalFontName, getGlobalResources());
		// Then go through the text to be rendered and "note" that we'll
		// need to eventually make sure these characters end up in the
		// final product somehow
		for (int i = 0; i < textToRender.length(); ++i)
		{
			char renderChar = textToRender.charAt(i);
			recordGlyphUsage(resourceName, renderChar);
		}
		return qualifyName(resourceName, isUnicode);
	}
		/**
		 * Log some glyph usage - or, remember that we'll eventually need
		 * to make sure a given glyph actually makes it to the target
		 * output device via the content stream somehow
		 * @param resourceName Name of font that includes glyph
		 * @param character character that was used
		 */
		private void recordGlyphUsage(String resourceName, char character)
		{
			getLocalResources().getFonts().getGlyphUsage(resourceName).add(character);
		}
	/**
	 * gSave puts a copy of the current graphics state onto the stack
	 */
	@Override
	public void gSave()
	{
		// We just make a snapshot copy
		gStateStack.push(new GraphicsState(gStateStack.peek()));
		getGraphics().gSave();
	}

	/**
	 * gRestore removes a copy of the graphics state from the stack
	 */
	@Override
	public void gRestore()
	{
		gStateStack.pop();
		getGraphics().gRestore();
	}
	/**
	 * This is called when a drawing surface begins
	 */
	public void drawingSurfaceBegun()
	{
	}
	/**
	 * This is called when a drawing surface ends
	 */
	public void drawingSurfaceEnded()
	{
	}
	/**
	 * This is the accumulated monitored graphics system.  The graphics system
	 * is used to record and remember what happened over a series of Graphics
	 * calls, such it might be saved off into a PDF page structure
	 * @return the graphics
	 */
	public final DeferredStreamHolder getGraphics()
	{
		return graphics;
	}
	/**
	 * This is the accumulated monitored graphics system.  The graphics system
	 * is used to record and remember what happened over a series of Graphics
	 * calls, such it might be saved off into a PDF page structure
	 * @param graphics the graphics to set
	 */
	public final void setGraphics(DeferredStreamHolder graphics)
	{
		this.graphics = graphics;
	}

	/**
	 * Replaces the recorded graphics with a fresh, empty recorder
	 */
	public void wipeOutExistingGraphics()
	{
		setGraphics(new DeferredStreamHolder());
	}

	/**
	 * @return the current graphics state
	 */
	public GraphicsState getGState()
	{
		return gStateStack.peek();
	}
	
	public ResourceAwarePageRenderer(GlobalResources globalResources,
			LocalResources localResources, PdfDocumentWriter writer,
			MLPdfPage mlPdfPage, boolean embedGeneratedContent)
	{
		super(globalResources);
		try
		{
			if (localResources == null)
			{
				throw new IllegalArgumentException(strings[16]);
			}
			setLocalResources(localResources);
			try
			{
				if (mlPdfPage == null)
				{
					throw new IllegalArgumentException(strings[15]);
				}
			}
			catch(IllegalArgumentException iae)
			{
				throw iae;
			}
			setMLPdfPage(mlPdfPage);
			try
			{
				if (writer == null)
				{
					throw new IllegalArgumentException(strings[14]);
				}

			}
			catch(IllegalArgumentException iae)
			{
				throw iae;
			}
			setContext(writer);
			setDrawingSurface(new PageDrawingSurface(this));
			setTextSurface(new TextSurface(this));
			setGraphics(new DeferredStreamHolder());
			getGraphics().setMatrixPrecision(5);
			getGraphics().setLinePrecision(5);
			getGraphics().setFontPrecision(5);
			getGraphics().setColorPrecision(5);
			gStateStack = new Stack<GraphicsState>();
			gStateStack.push(new GraphicsState());
			setEmbedGeneratedContent(embedGeneratedContent);
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
	}
	/**
	 * The local resource table - this may include all page resources,
	 * or, when drawing a template, may be only those resources the template
	 * may need
	 * @return the local resources
	 */
	public final LocalResources getLocalResources() {
		return localResources;
	}
	/**
	 * The local resource table - this may include all page resources,
	 * or, when drawing a template, may be only those resources the template
	 * may need
	 * @param localResources the local resources to set
	 */
	private final void setLocalResources(LocalResources localResources) {
		this.localResources = localResources;
	}
	/**
	 * The MLPdfPage is the "page" this content is going to (via the surface
	 * methods).
	 * @return the mlPdfPage
	 */
	public final MLPdfPage getMLPdfPage() {
		return mlPdfPage;
	}
	/**
	 * The MLPdfPage is the "page" this content is going to (via the surface
	 * methods).
	 * @param mlPdfPage the mlPdfPage to set
	 */
	private final void setMLPdfPage(MLPdfPage mlPdfPage) {
		this.mlPdfPage = mlPdfPage;
	}

	public final PdfDocumentWriter getContext()
	{
		return context;
	}

	public final void setContext(PdfDocumentWriter writer)
	{
		this.context = writer;
	}
	/**
	 * Get whether or not generated content should be embedded right in the content stream
	 * @return the embedGeneratedContent flag
	 */
	public final boolean getEmbedGeneratedContent() {
		return embedGeneratedContent;
	}

	/**
	 * Set whether or not generated content should be embedded right in the content stream
	 * @param embedGeneratedContent the embedGeneratedContent flag to set
	 */
	public final void setEmbedGeneratedContent(boolean embedGeneratedContent) {
		this.embedGeneratedContent = embedGeneratedContent;
	}
	/**
	 * Determine if there is a change in color that will require a
	 * color space instruction add to the accumulated "graphics stuff"
	 * @param lastColor first color to compare
	 * @param thisColor second color to compare
	 * @return Answer to the question posed
	 */
	private boolean differsInColorSpace(ResolvedColor lastColor, ResolvedColor thisColor)
	{
		try
		{
			if (lastColor.getColorSpaceResourceName() != null)
			{
				if (thisColor.getColorSpaceResourceName() != null)
				{
					// Have different "custom" color spaces - easy test
					return !(lastColor.getColorSpaceResourceName().equals(thisColor.getColorSpaceResourceName()));
				}
				return true;
			}
			if (thisColor.getColorSpaceResourceName() != null)
			{
				return true;
			}
			// Both names are null - compare the color spaces themselves
			return (lastColor.getColorSpace() != thisColor.getColorSpace());
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
	}
	/**
	 * Applies the color space part of the given color
	 * @param color color to apply the color space (or colorspace
	 * resource reference) to the graphics system
	 * @param strokeColor true to select the stroke color, otherwise
	 * it selects the fill color
	 */
	private void applyColorSpace(ResolvedColor color, boolean strokeColor)
	{
		// This takes care of looking up the local resource mapping - if
		// we were supplied a colorSpaceResourceName
		String fillColorSpaceResource = referToColorSpace(color.getColorSpaceResourceName());
		if (fillColorSpaceResource != null)
		{
			getGraphics().setColorSpace(fillColorSpaceResource, strokeColor);
			return;
		}
		getGraphics().setColorSpace(color.getColorSpace(), strokeColor);
	}
	/**
	 * Determine if there is a change in color that will require a
	 * color instruction add to the accumulated "graphics stuff"
	 * @param lastColor first color to compare
	 * @param thisColor second color to compare
	 * @return Answer to the question posed
	 */
	private boolean differsInChannels(ResolvedColor lastColor, ResolvedColor thisColor)
	{
		return channelsDiffer(lastColor.getChannels(), thisColor.getChannels());
	}
	/**
	 * Apply a PDFColor as the Fill attribute for the drawing surface
	 * @param fillColor PDF color to apply as a fill color
	 * @throws PdfException if the color passed in is of "unknown" type
	 */
	@Override
	public void applyFillColorToGraphics(PdfColor fillColor)
	{
		try
		{
			if (fillColor == null)
			{
				throw new IllegalArgumentException(strings[12]);
			}   
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		ResolvedColor thisColor = (ResolvedColor) Reflection.as(fillColor, ResolvedColor.class);
		try
		{
			if (thisColor == null)
			{
				throw new PdfException(java.lang.String.format(strings[13], fillColor.getClass().getName()));
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		try
		{
			if (thisColor.isDeviceColorSpace())
			{
				try
				{
					// Device colors only need their channels applied when they change;
					// the color space checks below still run afterwards
					if (!((getGState().getFillColor().isDeviceColorSpace()) && (!
							differsInChannels(thisColor, getGState().getFillColor()))))
					{
						applyFillColorChannels(thisColor);
					}
				}
				catch(IllegalArgumentException iae)
				{
					throw iae;
				}
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		try
		{
			if(differsInColorSpace(thisColor, getGState().getFillColor()))
			{
				// Select the new color space before setting the color
				applyColorSpace(thisColor, false);
				// Apply any channel information needed
				applyFillColorChannels(thisColor);
				return;
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		try
		{
			// If the graphics state and the color are the same, then there's
			// no point in adding color instructions...
			if (differsInChannels(thisColor, getGState().getFillColor()))
			{
				applyFillColorChannels(thisColor);
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
	}
	/**
	 * Records the color as the current fill color and adds the color
	 * instruction for its channels
	 * @param fillColor Color to apply to accumulated set of graphics operations
	 * @throws PdfException if the number of channels in the color given cannot be expressed by
	 * the renderer
	 */
	private void applyFillColorChannels(ResolvedColor fillColor)
	{
		// Clone the color, and hold it as the current color state
		getGState().setFillColor(new ResolvedColor(fillColor));
		boolean isDefaultColorSpace = fillColor.isDeviceColorSpace();
		switch (fillColor.getChannels().length)
		{
		case 4:
			if (isDefaultColorSpace)
			{
				getGraphics().setColor(fillColor.getChannels()[0],
						fillColor.getChannels()[1], 
						fillColor.getChannels()[2],
						fillColor.getChannels()[3]);
			}
			else
			{
				getGraphics().setColor4(fillColor.getChannels()[0],
						fillColor.getChannels()[1], 
						fillColor.getChannels()[2],
						fillColor.getChannels()[3]);
			}
			break;
		case 1:
			if (isDefaultColorSpace)
			{
				getGraphics().setColor(fillColor.getChannels()[0]);
			}
			else
			{
				getGraphics().setColor1(fillColor.getChannels()[0]);
			}
			break;
		case 3:
			if (isDefaultColorSpace)
			{
				getGraphics().setColor(fillColor.getChannels()[0],
						fillColor.getChannels()[1], 
						fillColor.getChannels()[2]);
			}
			else
			{
				getGraphics().setColor3(fillColor.getChannels()[0],
						fillColor.getChannels()[1], 
						fillColor.getChannels()[2]);
			}
			break;
		default:
			throw new PdfException(strings[2]);
		}
	}

	/**
	 * Apply a PDFColor as the Stroke attribute for the drawing surface
	 * @param strokeColor PDF color to apply as a stroke color
	 * @throws PdfException if the color passed in is of "unknown" type
	 */
	@Override
	public void applyStrokeColorToGraphics(PdfColor strokeColor)
	{
		try
		{
			if (strokeColor == null)
			{
				throw new IllegalArgumentException(strings[11]);
			}   
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		ResolvedColor thisColor = (ResolvedColor) Reflection.as(strokeColor, ResolvedColor.class);
		try
		{
			if (thisColor == null)
			{
				throw new PdfException(java.lang.String.format(strings[10], strokeColor.getClass().getName()));
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		try
		{
			if (thisColor.isDeviceColorSpace())
			{
				try
				{
					if ((getGState().getStrokeColor().isDeviceColorSpace()) && (!
							differsInChannels(thisColor, getGState().getStrokeColor())))
					{
						return;
					}
				}
				catch(IllegalArgumentException iae)
				{
					throw iae;
				}
				applyStrokeColorChannels(thisColor);
				return;
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		try
		{
			if(differsInColorSpace(thisColor, getGState().getStrokeColor()))
			{
				// Select the new color space before setting the color
				applyColorSpace(thisColor, true);
				// Apply any channel information needed
				applyStrokeColorChannels(thisColor);
				return;
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		try
		{
			// If the graphics state and the color are the same, then there's
			// no point in adding color instructions...
			if (differsInChannels(thisColor, getGState().getStrokeColor()))
			{
				applyStrokeColorChannels(thisColor);
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
	}
	/**
	 * Compares two collections of channels in a color.
	 * @param channels1 first channel values
	 * @param channels2 second channel values
	 * @return True if the channels are different;
	 * false if they're actually the same, element-wise.
	 */
	private boolean channelsDiffer(double[] channels1, double[] channels2)
	{
		try
		{
			if (channels1.length != channels2.length)
			{
				return true;
			}
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		for (int i = 0; i < channels2.length; ++i)
		{
			if (channels1[i] != channels2[i])
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Records the color as the current stroke color and adds the color
	 * instruction for its channels
	 * @param strokeColor Color to apply to accumulated set of graphics operations
	 * @throws PdfException if the number of channels in the color given cannot be expressed by
	 * the renderer
	 */
	private void applyStrokeColorChannels(ResolvedColor strokeColor)
	{
		// Clone the color, and hold it as the current color state
		getGState().setStrokeColor(new ResolvedColor(strokeColor));
		boolean isDefaultColorSpace = strokeColor.isDeviceColorSpace();
		switch (strokeColor.getChannels().length)
		{
		case 4:
			if (isDefaultColorSpace)
			{
				getGraphics().setStrokeColor(strokeColor.getChannels()[0],
						strokeColor.getChannels()[1], 
						strokeColor.getChannels()[2],
						strokeColor.getChannels()[3]);
			}
			else
			{
				getGraphics().setStrokeColor4(strokeColor.getChannels()[0],
						strokeColor.getChannels()[1], 
						strokeColor.getChannels()[2],
						strokeColor.getChannels()[3]);
			}
			break;
		case 1:
			if (isDefaultColorSpace)
			{
				getGraphics().setStrokeColor(strokeColor.getChannels()[0]);
			}
			else
			{
				getGraphics().setStrokeColor1(strokeColor.getChannels()[0]);
			}
			break;
		case 3:
			if (isDefaultColorSpace)
			{
				getGraphics().setStrokeColor(strokeColor.getChannels()[0],
						strokeColor.getChannels()[1], 
						strokeColor.getChannels()[2]);
			}
			else
			{
				getGraphics().setStrokeColor3(strokeColor.getChannels()[0],
						strokeColor.getChannels()[1], 
						strokeColor.getChannels()[2]);
			}
			break;
		default:
			throw new PdfException(strings[7]);
		}
	}
	/**
	 * llMakeDrawingTemplateRenderer makes a ResourceAwarePageRenderer for
	 * a DrawingTemplate, working on the template's own local resources
	 * @param outputTemplate template to render into
	 * @return the new renderer
	 */
	@Override
	protected PdfPageRenderer llMakeDrawingTemplateRenderer(
			DrawingTemplate outputTemplate) 
	{
		// The local resources for this template start out from the current
		// document's resource map, together with the template's imported
		// resource information
		LocalResources localResources = new LocalResources(
				getLocalResources().getDocumentResourceMap(), 
				outputTemplate.getImportResourceInfo());		
		// The actual new page renderer...
		ResourceAwarePageRenderer annotationPageRenderer = 
			new ResourceAwarePageRenderer(
					this.getGlobalResources(),
					localResources, 
					this.getContext(), 
					this.getMLPdfPage(), 
					this.getEmbedGeneratedContent());
		return annotationPageRenderer;
	}

	private static final String[] strings;
	static {
		String[] t = new String[17];
		t[0] = "";
		t[1] = "";
		t[2] = "";
		t[3] = "";
		t[4] = "";
		t[5] = "";
		t[6] = "";
		t[7] = "";
		t[8] = "";
		t[9] = "";
		t[10] = "";
		t[11] = "";
		t[12] = "";
		t[13] = "";
		t[14] = "";
		t[15] = "";
		t[16] = "";
		strings = t;
	}
}
