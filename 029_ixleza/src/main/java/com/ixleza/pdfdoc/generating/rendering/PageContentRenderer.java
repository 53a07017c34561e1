/*
 * Turns drawing calls into PDF page content by writing operators into a DeferredStreamHolder,
 * while keeping a stack of GraphicsState objects in step with the save and restore calls it
 * forwards to that holder. Fill and stroke colors are compared with the current state, so a
 * colorspace or color is written only when it changes, and the state then records the new color.
 * The refer methods check that a font, image, template or colorspace is registered in the
 * GlobalResources and map it to its name in the LocalResources, where glyph usage is also
 * recorded. A drawing template gets its own renderer that shares the global resources, writer and
 * page but has fresh local resources, its own stream holder and its own state stack.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.ColorSpaceColor;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceResource;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.midlevel.DeferredStreamHolder;
import com.ixleza.pdfdoc.midlevel.MidLevelPage;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

import java.util.Stack;

/**
 * This class does a lot of the 'heavy lifting' in the business of converting {@link DrawingTemplate}s into PDF
 * content.
 * 
 * This class also populates the {@link LocalResources} object it is given with new references to
 * fonts, images, templates and colorspaces.
 */
@AtalaInternal
public class PageContentRenderer extends PdfPageRenderer 
{
	/**
	 * Each required argument is checked right before it is stored, so a null local resources, page
	 * or writer fails with IllegalArgumentException. The stream holder is set up with five-digit
	 * precision for matrices, lines, fonts and colors.
	 */
	public PageContentRenderer(GlobalResources globalResources,
							   LocalResources  localResources, 
							   PdfDocumentWriter context,
							   MidLevelPage mlPage,
							   boolean embedContent)
	{
		super(globalResources);
		if (localResources == null) {
			throw new IllegalArgumentException(STRINGS[14]);
		}
		setLocalResources(localResources);
		if (mlPage == null) {
			throw new IllegalArgumentException(STRINGS[15]);
		}
		setMLPdfPage(mlPage);
		if (context == null) {
			throw new IllegalArgumentException(STRINGS[16]);
		}
		setContext(context);
		setDrawingSurface(new ContentStreamDrawingSurface(this));
        setTextSurface(new PageTextSurface(this));
		setGraphics(new DeferredStreamHolder());
		getGraphics().setMatrixPrecision(5);
		getGraphics().setLinePrecision(5);
		getGraphics().setFontPrecision(5);
		getGraphics().setColorPrecision(5);
		gStateStack = new Stack<GraphicsState>();
		// Seeds the stack with one default state so getGState has something to peek at before any
		// gSave; color comparisons read from this state.
		gStateStack.push(new GraphicsState());
		setEmbedGeneratedContent(embedContent);
	}

	public void drawingSurfaceBegun() {
		// nothing to do here
	}

	public void drawingSurfaceEnded() {
		// nothing to do here
	}

	public final DeferredStreamHolder getGraphics() {
		return graphics;
	}

	public final void setGraphics(DeferredStreamHolder graphics) {
		this.graphics = graphics;
	}
	
	/**
	 * Replaces only the stream holder and leaves the graphics state stack as it is, so later color
	 * checks still compare against the colors recorded before the wipe.
	 */
	public void wipeOutExistingGraphics() {
		setGraphics(new DeferredStreamHolder());
	}
		
	public GraphicsState getGState() {
		return gStateStack.peek();
	}

	/**
	 * Pushes a new GraphicsState built from the current top, so changes made after the save land
	 * on the new top and are dropped by gRestore.
	 */
	@Override
	public void gSave() {
		gStateStack.push(new GraphicsState(gStateStack.peek()));
		getGraphics().gSave();
	}

	@Override
	public void gRestore() {
		// Pops before forwarding the restore; more restores than saves empties the stack, and
		// java.util.Stack then throws EmptyStackException from pop or from peek in getGState.
		gStateStack.pop();
		getGraphics().gRestore();
	}

	
	public final LocalResources getLocalResources() {
		return localResources;
	}
	
	private final void setLocalResources(LocalResources localResources) {
		this.localResources = localResources;
 	}

	public final MidLevelPage getMLPdfPage() {
		return mlPage;
	}

	private final void setMLPdfPage(MidLevelPage mlPage) {
		this.mlPage = mlPage;
	}
	
	public final PdfDocumentWriter getContext() {
		return context;
	}

	public final void setContext(PdfDocumentWriter context) {
		this.context = context;
	}

	public final boolean getEmbedGeneratedContent() {
		return embedGeneratedContent;
	}

	public final void setEmbedGeneratedContent(boolean embedGeneratedContent) {
		this.embedGeneratedContent = embedGeneratedContent;
	}
	
	/**
	 * When neither color names a colorspace resource, the built-in colorspaces are compared by
	 * reference; otherwise the resource names are compared with equals, so two colors naming the
	 * same resource count as the same colorspace even if their channels differ.
	 */
	private boolean hasDifferentColorSpace(ColorSpaceColor lhs, ColorSpaceColor rhs) {
		if ((lhs.getColorSpaceResourceName() == null) && (rhs.getColorSpaceResourceName() == null)) {
			return(lhs.getColorSpace() != rhs.getColorSpace());
		}
		return !lhs.getColorSpaceResourceName().equals(rhs.getColorSpaceResourceName());
	}
		
	/**
	 * A null resource name gives a null from referToColorSpace, which selects the built-in
	 * colorspace overload; otherwise the page-local resource name is written.
	 */
	private void applyColorSpace(ColorSpaceColor fillColor, boolean isStroke) {
		String colorSpaceResourceName = referToColorSpace(fillColor.getColorSpaceResourceName());
		if (colorSpaceResourceName != null) {
			getGraphics().setColorSpace(colorSpaceResourceName, isStroke);
		} else {
			getGraphics().setColorSpace(fillColor.getColorSpace(), isStroke);
		}
	}
	
	private boolean hasDifferentChannels(ColorSpaceColor lhs, ColorSpaceColor rhs) {
		return channelsDiffer(lhs.getChannels(), rhs.getChannels());
	}
		
	@Override
	public void applyFillColorToGraphics(PdfColor fillColor) {
		if (fillColor == null) {
			throw new IllegalArgumentException(STRINGS[3]);
		}
		// ReflectionUtil.as gives null for colors that are not ColorSpaceColor, and that case
		// becomes a PdfException naming the actual class.
		ColorSpaceColor csColor = (ColorSpaceColor) ReflectionUtil.as(fillColor, ColorSpaceColor.class);
		if (csColor == null) {
			throw new PdfException(String.format(STRINGS[2], fillColor.getClass().getName()));
		}
		
		// a changed device color is set directly, without defining a colorspace
		if (csColor.isDeviceColorSpace()
		 && (!getGState().getFillColor().isDeviceColorSpace()
		  || hasDifferentChannels(csColor, getGState().getFillColor()))) {
			// applyFillColor records the new color in the graphics state, so the comparisons below
			// run against the updated state and not against the old fill color.
			applyFillColor(csColor);
		}
		// A change of colorspace writes the colorspace first and then the color, because the color
		// values are read in the colorspace that is currently set.
		if (hasDifferentColorSpace(csColor, getGState().getFillColor())) {
	        applyColorSpace(csColor, false);
	        applyFillColor(csColor);
	    } else if (hasDifferentChannels(csColor, getGState().getFillColor())) {
	        applyFillColor(csColor);
	    }
	}
	
    private void applyFillColor(ColorSpaceColor fillColor) {
	    // Records the color in the current graphics state before writing it, so the next call to
	    // applyFillColorToGraphics compares against this color.
	    getGState().setFillColor(new ColorSpaceColor(fillColor));
	    boolean isDeviceColorSpace = fillColor.isDeviceColorSpace();
	    // The channel count picks the operator: 1, 3 or 4 channels go to the device overloads of
	    // setColor or to setColor1, setColor3 or setColor4 for other colorspaces; any other count,
	    // such as 2 or 0, throws PdfException.
	    switch (fillColor.getChannels().length) {
	        case 1:
	    	    if (isDeviceColorSpace) {
	    		    getGraphics().setColor(fillColor.getChannels()[0]);
	    	    } else {
	    		    getGraphics().setColor1(fillColor.getChannels()[0]);
	    	    }
	        	break;
	        case 3:
	    	    if (isDeviceColorSpace) {
	    		    getGraphics().setColor(fillColor.getChannels()[0], fillColor.getChannels()[1], fillColor.getChannels()[2]);
	    	    } else {
	    		    getGraphics().setColor3(fillColor.getChannels()[0], fillColor.getChannels()[1], fillColor.getChannels()[2]);
	    	    }
	            break;
	        case 4:
	    	    if (isDeviceColorSpace) {
	    		    getGraphics().setColor(fillColor.getChannels()[0], fillColor.getChannels()[1], fillColor.getChannels()[2], fillColor.getChannels()[3]);
	    	    } else {
	    		    getGraphics().setColor4(fillColor.getChannels()[0], fillColor.getChannels()[1], fillColor.getChannels()[2], fillColor.getChannels()[3]);
	    	    }
	            break;
	        default:
	        	throw new PdfException(STRINGS[6]);
	    }
	}

	@Override
	public void applyStrokeColorToGraphics(PdfColor strokeColor) {
		if (strokeColor == null) {
			throw new IllegalArgumentException(STRINGS[7]);
		}
		ColorSpaceColor csColor = (ColorSpaceColor) ReflectionUtil.as(strokeColor, ColorSpaceColor.class);
		if (csColor == null) {
			throw new PdfException(String.format(STRINGS[8], strokeColor.getClass().getName()));
		}
		
		// if working in device color -and- has not changed, do nothing
		if (csColor.isDeviceColorSpace()) {
			if (getGState().getStrokeColor().isDeviceColorSpace()
			 && !hasDifferentChannels(csColor, getGState().getStrokeColor())) {
				return;
			}
			// a changed device color is set directly, without defining a colorspace
			applyStrokeColor(csColor);
			return;
		}

		// else determine what needs to be done to change colorspace, color, etc.
	    if (hasDifferentColorSpace(csColor, getGState().getStrokeColor())) {
	    	applyColorSpace(csColor, true);
	   	    applyStrokeColor(csColor);
	    } else if (hasDifferentChannels(csColor, getGState().getStrokeColor())) {
	        applyStrokeColor(csColor);
	    }
	}
	
	/**
	 * Compares exactly, with no tolerance: {1, 0, 0} against {1, 0, 0} gives false, {1, 0, 0}
	 * against {1, 0} gives true on length alone, and a NaN channel always counts as different.
	 */
	private boolean channelsDiffer(double[] lhs, double[] rhs) {
		if (lhs.length != rhs.length) {
			return true;
		}
		for (int ii = 0; ii < rhs.length; ii++) {
			if (lhs[ii] != rhs[ii]) {
				return true;
			}
		}
		return false;
	}
	
    private void applyStrokeColor(ColorSpaceColor strokeColor) {
	    // Updates the current state's stroke color first so the early-return checks in
	    // applyStrokeColorToGraphics see it next time.
	    getGState().setStrokeColor(new ColorSpaceColor(strokeColor));
	    boolean isDeviceColorSpace = strokeColor.isDeviceColorSpace();
	    // Same dispatch as for fill: 1, 3 or 4 channels choose the device or the numbered stroke
	    // operator, and any other count throws PdfException.
	    switch (strokeColor.getChannels().length) {
	    case 1:
	    	if (isDeviceColorSpace) {
	    		getGraphics().setStrokeColor(strokeColor.getChannels()[0]);
	    	} else {
	    		getGraphics().setStrokeColor1(strokeColor.getChannels()[0]);
	    	}
	    	break;
	    case 3:
	    	if (isDeviceColorSpace) {
	    		getGraphics().setStrokeColor(strokeColor.getChannels()[0], strokeColor.getChannels()[1], strokeColor.getChannels()[2]);
	    	} else {
	    		getGraphics().setStrokeColor3(strokeColor.getChannels()[0], strokeColor.getChannels()[1], strokeColor.getChannels()[2]);
	    	}
	        break;
		case 4:
			if (isDeviceColorSpace) {
				getGraphics().setStrokeColor(strokeColor.getChannels()[0], strokeColor.getChannels()[1], strokeColor.getChannels()[2], strokeColor.getChannels()[3]);
			} else {
				getGraphics().setStrokeColor4(strokeColor.getChannels()[0], strokeColor.getChannels()[1], strokeColor.getChannels()[2], strokeColor.getChannels()[3]);
			}
			break;
	    default:
	    	throw new PdfException(STRINGS[13]);
	    }
    }

	private String qualifyResourceName(String resourceNameInSystemFonts, boolean isUnicodeResource) {
			return (isUnicodeResource ? "" : "") + resourceNameInSystemFonts;
	}

	// don't external call - public for now
	@AtalaInternal
    public String referToFont(String fontName, boolean perhapsAnsi)
    {
    	// A font must already be registered globally; the local lookup then gives the name the
    	// page's resources use for it.
    	if (!getGlobalResources().getFonts().contains(fontName)) {
    		throw new PdfException(STRINGS[12] + fontName + STRINGS[11]);
    	}
    	String referencedFontName = getLocalResources().getFonts().localResourceNameForGlobalResource(fontName, getGlobalResources());
    	
    	String result = qualifyResourceName(referencedFontName, perhapsAnsi);
    	return result;
    }

    // don't external call - public for now
    @AtalaInternal
    public String referToImage(String imageName)
    {
    	// Images not registered in the global resources are rejected with PdfException before any
    	// local name is made.
    	if (!getGlobalResources().getImages().contains(imageName)) {
    		throw new PdfException(STRINGS[10] + imageName + STRINGS[9]);
    	}
    	PdfImageResource imgUseResource = getGlobalResources().getImages().get(imageName);
    	String referencedImageName = getLocalResources().getImages().localResourceNameForGlobalResource(imageName, getGlobalResources());
    	return referencedImageName;
    }

    @AtalaInternal
    String referToTemplate(String templateName)
    {
    	// Same rule for templates: a template must be registered globally before a page-local name
    	// is looked up.
    	if (!getGlobalResources().getTemplates().contains(templateName)) {
    		throw new PdfException(STRINGS[1] + templateName + STRINGS[0]);
    	}
    	PdfTemplateResource templateUseResource = getGlobalResources().getTemplates().get(templateName);
    	String referencedTemplateName = getLocalResources().getTemplates().localResourceNameForGlobalResource(templateName, getGlobalResources());
    	return referencedTemplateName;
    }

    @Override
    protected PdfPageRenderer llMakeDrawingTemplateRenderer(DrawingTemplate t)
    {
    	// The template's local resources are built from the page's document resource map plus the
    	// template's own import info, so names inside the template are resolved apart from the
    	// page's names. The new renderer shares the global resources, writer, page and embed flag,
    	// while its constructor gives it a new stream holder and state stack.
    	LocalResources effectiveLocalResources = new LocalResources(this.getLocalResources().getDocumentResourceMap(), t.getImportResourceInfo());
    	PageContentRenderer templateRenderer = new PageContentRenderer(this.getGlobalResources(), effectiveLocalResources, this.getContext(), this.getMLPdfPage(), this.getEmbedGeneratedContent());
    	return templateRenderer;
    }

    // don't external call - public for now
    @AtalaInternal
    public String referToColorSpace(String colorSpaceResourceName)
    {
    	// Null stands for a built-in colorspace and is passed back as null, which applyColorSpace
    	// uses to pick the built-in overload.
    	if (colorSpaceResourceName == null) {
    		return null; // 'built-in' colorspace like DeviceRGB
    	}
    	if (!getGlobalResources().getColorSpaces().contains(colorSpaceResourceName)) {
    		throw new PdfException(STRINGS[4] + colorSpaceResourceName + STRINGS[5]);
    	}
    	PdfColorSpaceResource useResource = getGlobalResources().getColorSpaces().get(colorSpaceResourceName);
    	String cachedResourceName = getLocalResources().getColorSpaces().localResourceNameForGlobalResource(colorSpaceResourceName, getGlobalResources());
    	return cachedResourceName;
    }

	@AtalaInternal
	public boolean isUnicodeLocalFontName(String localFontName) {
		return localFontName.startsWith("");
	}

	/**
	 * Usage is kept per local font resource name, one char at a time.
	 */
	private void recordGlyphUsage(String localFontResourceName, char textCharAsUnicode) {
    	getLocalResources().getFonts().getGlyphUsage(localFontResourceName).add(textCharAsUnicode);
	}

    // don't external call - public for now
	@AtalaInternal
	public String reportGlobalCharactersUsed(String fontName, String text) {
		// Text counts as unicode if the text surface says so or the current local font name does.
		// Unlike referToFont, there is no check here that the font is registered globally.
		boolean isUnicodeLocalFontName = getTextSurface().textIsUnicode(text) || isUnicodeLocalFontName(getGState().getLocalFontName());
    	String referencedFontName = getLocalResources().getFonts().localResourceNameForGlobalResource(fontName, getGlobalResources());
		int textLength = text.length();
		// Each UTF-16 char is recorded on its own, so a character outside the Basic Multilingual
		// Plane is recorded as its two surrogate chars. Empty text records nothing but still
		// resolves and returns the font's name.
		for (int ii = 0; ii < textLength; ii++) {
			recordGlyphUsage(referencedFontName, text.charAt(ii));
		}
		String result = qualifyResourceName(referencedFontName, isUnicodeLocalFontName);
		return result;
	}

	// encoded literals, decoded once when the class is loaded
	private static String decode(String encoded) {
		// Each char is XORed with a key that cycles over five values by position (index 0 uses
		// keyFor(0), index 5 uses it again); the result is interned.
		char[] chars = encoded.toCharArray();
		for (int ii = 0; ii < chars.length; ii++) {
			chars[ii] = (char) (chars[ii] ^ keyFor(ii));
		}
		return new String(chars).intern();
	}

	private static int keyFor(int index) {
		switch (index % 5) {
		case 0:
			return 56;
		case 1:
			return 116;
		case 2:
			return 108;
		case 3:
			return 58;
		default:
			return 52;
		}
	}
    
    /**
     * Receives every operator this renderer writes; it is replaced wholesale by setGraphics and by
     * wipeOutExistingGraphics.
     */
    private DeferredStreamHolder graphics;
    /**
     * Top of the stack is the current state that the color checks read and update; it is never
     * empty unless more restores than saves are made.
     */
    private Stack<GraphicsState> gStateStack;
	private LocalResources localResources;
	private MidLevelPage mlPage;
	private PdfDocumentWriter context;
	private boolean embedGeneratedContent;
	private static final String prefix = ""; 
	private static final String suffix = ""; 
	/**
	 * Messages for the exceptions thrown above, indexed by position; built once when the class is
	 * loaded.
	 */
	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode("")
	};

}
