/*
 * Turns low-level drawing calls into PDF content-stream operators for one page, while tracking the
 * graphics state and the resources that page uses. The constructor wires the renderer to its
 * drawing and text surfaces and to a fresh ContentStream. Drawing code then calls the referTo
 * methods to map global resource names to page-local names, and calls the color methods. Those
 * compare the request against the RenderState on top of stateStack and skip the write when the
 * color space and channels already match. gSave and gRestore must be called in pairs so the stack
 * stays in step with the stream's save/restore nesting, and templates get a renderer of their own.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.AbstractPdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceResource;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.midlevel.ContentStream;
import com.ixleza.pdfdoc.midlevel.MidLevelPage;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.util.Stack;

/**
 * This class renders low-level drawing operations that
 * arrive at the drawingSurface and turns them into PDF
 * drawing instructions and writing them to the drawingSurface
 * of a PdfPage.
 */
@AtalaInternal
public class PageContentRenderer extends PdfPageRenderer {
	
	/**
	 * Prepended by applyPrefix and tested by isUnicodeLocalFontName, so all local font names this
	 * class returns pass through it.
	 */
	private static final String emptyPrefix = "";
	private static final String emptySuffix = "";

	/**
	 * Receives every operator this renderer emits; replaced wholesale by wipeOutExistingGraphics.
	 */
	private ContentStream graphics;

	/**
     * This Stack contains the graphics state
     */
	private Stack<RenderState> stateStack;

    /**
     * This local resources object holds information about what resources
     * are used on an overall basis (main model symbol tables, resource
     * maps) as well as information about resources used in this low-level
     * "image" of the page (glyph usage tables).
     */
	private LocalResources localResources;
	
    /**
     * Reference to the mid-level PDF page.
     */
	private MidLevelPage mlPdfPage;

	/**
	 * Passed on unchanged to template renderers created by llMakeDrawingTemplateRenderer.
	 */
	private PdfDocumentWriter context;
	
	/**
	 * Only stored here and copied into template renderers, so nested templates inherit the page's
	 * setting.
	 */
	private boolean embedGeneratedContent;
	
	public PageContentRenderer(GlobalResources globalResources,
									LocalResources localResources,
									PdfDocumentWriter context,
									MidLevelPage mlPdfPage,
									boolean embedGeneratedContent)
	{
		// The superclass receives only the global resources; everything page-specific is validated
		// and stored below.
		super(globalResources);
		
		// The arguments are checked in a fixed order (local resources, page, context), and each
		// null one throws IllegalArgumentException before any later field is set.
		if (localResources == null)
			throw new IllegalArgumentException(lookupStrings[4]);
        try {
			setLocalResources(localResources);
			if (mlPdfPage == null)
				throw new IllegalArgumentException(lookupStrings[3]);
		} catch (IllegalArgumentException e) {
			throw e;
		}
        try {
			setMLPdfPage(mlPdfPage);
			if (context == null)
				throw new IllegalArgumentException(lookupStrings[2]);
		} catch (IllegalArgumentException e) {
			throw e;
		}
		
		setContext(context);
		// The surfaces receive this renderer, so the fields set above must already hold their
		// values by the time the surfaces are built.
		this.setDrawingSurface(new GraphicsDrawingSurface(this));
		this.setTextSurface(new PageTextSurface(this));
        this.setGraphics(new ContentStream());

        // limit the number precision used in the graphics state
        getGraphics().setMatrixPrecision(5);
        // All four number kinds are limited to 5 digits of precision, which keeps the stream
        // compact at the cost of exactness beyond that.
        getGraphics().setLinePrecision(5);
        getGraphics().setFontPrecision(5);
        getGraphics().setColorPrecision(5);

		this.stateStack = new Stack<RenderState>();
		// Seeding the stack with a default state lets getGState and the color comparisons work
		// before any gSave, and means one unpaired gRestore empties it, after which peek throws
		// EmptyStackException.
		stateStack.push(new RenderState());
		this.setEmbedGeneratedContent(embedGeneratedContent);
	}

    /**
     * Both branches build the same result, so the flag does not change what is returned.
     */
    private String applyPrefix(String x, boolean isUnicodeLocalFontName) {
		
    	try {
			if (isUnicodeLocalFontName)
				return emptyPrefix + x;
		} catch (IllegalArgumentException e) {
			throw e;
		}
        return emptyPrefix + x;
    }

    @AtalaInternal
    public String referToFont(String localFontName, boolean isUnicodeLocalFontName)
    {
    	try {
			// An unknown global font name raises PdfException instead of silently creating a local
			// entry.
			if (!getGlobalResources().getFonts().contains(localFontName))
			    throw new PdfException(lookupStrings[10]+localFontName+lookupStrings[11]);
		} catch (IllegalArgumentException e) {
			throw e;
		}
        
        // The local resource table supplies the page-local name for the global font, and the
        // result is then passed through applyPrefix.
        return applyPrefix(getLocalResources().getFonts().localResourceNameForGlobalResource(localFontName, getGlobalResources()), isUnicodeLocalFontName);
    }
	
	@AtalaInternal
	public String referToImage(String x)
	{
		// Same pattern as referToFont: the name must exist among the global images before it is
		// mapped to a page-local name.
		if (!getGlobalResources().getImages().contains(x)) {
			throw new PdfException(lookupStrings[5]
					+ x + lookupStrings[6]);
		}

		PdfImageResource res = getGlobalResources().getImages().get(x);

		return getLocalResources().getImages()
				.localResourceNameForGlobalResource(x, getGlobalResources());
	}

	@AtalaInternal
	String referToTemplate(String x)
	{
		// Templates follow the same lookup rule, and a missing global entry raises PdfException.
		if (!getGlobalResources().getTemplates().contains(x)) {
			throw new PdfException(lookupStrings[8]
					+ x + lookupStrings[7]);
		}

		PdfTemplateResource res = getGlobalResources().getTemplates().get(x);

		return getLocalResources().getTemplates()
				.localResourceNameForGlobalResource(x, getGlobalResources());
	}

	@AtalaInternal
	public String referToColorSpace(String x)
	{
		try {
			// A null name means the color uses a device color space, and applyColorSpace relies on
			// this null to choose the device overload.
			if (x == null)
				return null;
		} catch (IllegalArgumentException e) {
			throw e;
		}

        try {
			if (!getGlobalResources().getColorSpaces().contains(x)) {
				throw new PdfException(lookupStrings[12] + x
						+ lookupStrings[13]);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}

        PdfColorSpaceResource res = getGlobalResources().getColorSpaces().get(x);

		// A named space that is registered globally is translated into the name this page's
		// resource dictionary uses.
		return getLocalResources().getColorSpaces()
				.localResourceNameForGlobalResource(x, getGlobalResources());
	}

    @AtalaInternal
    public boolean isUnicodeLocalFontName(String localFontName) {		
		// True when the local name begins with the prefix constant that applyPrefix adds.
		return localFontName.startsWith(emptyPrefix);
    }

    @AtalaInternal
    public String reportGlobalCharactersUsed(String globalFontName, String textUsed) {
		// Text is treated as Unicode if either the text surface says so or the font currently
		// selected in the graphics state carries the prefix.
		boolean unicodeFont = getTextSurface().textIsUnicode(textUsed) || isUnicodeLocalFontName(getGState().getLocalFontName());
		String localFontKey = getLocalResources().getFonts().localResourceNameForGlobalResource(globalFontName, getGlobalResources());
		// Each character is recorded separately: for "Ab", 'A' and 'b' are added to the usage set
		// of the local font. Empty text records nothing but still returns the name.
		for (int kk = 0; kk < textUsed.length(); kk++) {
			recordGlyphUsage(localFontKey, textUsed.charAt(kk));
		}
		return applyPrefix(localFontKey, unicodeFont);
    }

	private void recordGlyphUsage(String localFontKey, char ch) {
		// The glyph usage for the local font key is gathered here.
		getLocalResources().getFonts().getGlyphUsage(localFontKey).add(ch);
	}

	@Override
	public void gSave()
	{
        // The new top is built from the current top, so color changes after a save are compared
        // against the inherited colors and then discarded on restore.
        stateStack.push(new RenderState(stateStack.peek()));
		getGraphics().gSave();
	}


	@Override
	public void gRestore()
	{
        // The tracked state is popped together with the stream's restore, so any colors set since
        // the matching gSave are forgotten and will be rewritten when next requested.
        stateStack.pop();
		getGraphics().gRestore();
	}

	public void drawingSurfaceBegun() {
	}

	public void drawingSurfaceEnded() {
	}

	public final ContentStream getGraphics() {
		return graphics;
	}

	public final void setGraphics(ContentStream graphics) {
		this.graphics = graphics;
	}

	public void wipeOutExistingGraphics() {
        // Everything written so far is dropped; the state stack is left as it is.
        setGraphics(new ContentStream());
	}


	public RenderState getGState() {
		// The current state is always the top of the stack.
		return stateStack.peek();
	}

	public final LocalResources getLocalResources() {
		return localResources;
	}

    private final void setLocalResources(LocalResources localResources) {
		this.localResources = localResources;
	}

	public final MidLevelPage getMLPdfPage() {
		return mlPdfPage;
	}

	private final void setMLPdfPage(MidLevelPage mlPdfPage) {
		this.mlPdfPage = mlPdfPage;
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
	
    private boolean colorSpaceDiffers(AbstractPdfColor c0, AbstractPdfColor c1) {
		
    	try {
			// When both colors lack a resource name, they are device colors, and their color space
			// values are compared directly.
			if (c0.getColorSpaceResourceName() == null && c1.getColorSpaceResourceName() == null)
				return c0.getColorSpace() != c1.getColorSpace(); // device CS
			return !c0.getColorSpaceResourceName().equals(c1.getColorSpaceResourceName());
		} catch (IllegalArgumentException e) {
			throw e;
		}
    }

	private void applyColorSpace(AbstractPdfColor c0, boolean stroke) {
		
		// Returns null for device colors, which selects the second branch below.
		String csRef = referToColorSpace(c0.getColorSpaceResourceName());
		
		try {
			if (csRef != null)
				getGraphics().setColorSpace(csRef, stroke);
			else
				getGraphics().setColorSpace(c0.getColorSpace(), stroke);
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

    private boolean channelsDiffer(AbstractPdfColor c0, AbstractPdfColor c1) {
        // Delegates to arraysDiffer, so colors with different channel counts always count as
        // different.
        return arraysDiffer(c0.getChannels(), c1.getChannels());
    }

	@Override
    public void applyFillColorToGraphics(PdfColor color) {
    	
    	try {
			if (color == null)
				throw new IllegalArgumentException(lookupStrings[15]);			
		} catch (IllegalArgumentException e) {
			throw e;
		}

        // The cast helper returns null for a PdfColor that is not an AbstractPdfColor, and that
        // case is reported as a PdfException naming the actual class.
        AbstractPdfColor colorAbstract = (AbstractPdfColor) ReflectionUtil.as(color, AbstractPdfColor.class);
        
        try {
			if (colorAbstract == null) {
				throw new PdfException(String.format(lookupStrings[16], color.getClass().getName()));
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}

        try {
			if (colorAbstract.isDeviceColorSpace()) {
			    // a device color is written unless the current device fill color has the same channels
			    if (!getGState().getFillColor().isDeviceColorSpace() || channelsDiffer(colorAbstract, getGState().getFillColor()))
			        applyFillColor(colorAbstract);
			}

			// only write in the fill color if the color spaces are different
			if (colorSpaceDiffers(colorAbstract, getGState().getFillColor())) {
			    // The color space has to be written before the color, because the color operator's
			    // channels are read in the space that is currently set.
			    applyColorSpace(colorAbstract, false);
			    applyFillColor(colorAbstract);
			}
			else {
			    // color space is the same, so check that the channels are different
			    if (channelsDiffer(colorAbstract, getGState().getFillColor()))
			        applyFillColor(colorAbstract);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	private void applyFillColor(AbstractPdfColor color) {
        
		// The tracked state takes a new AbstractPdfColor built from the argument, so later changes
		// to the caller's object do not affect comparisons.
		getGState().setFillColor(new AbstractPdfColor(color));

        boolean deviceColorSpace = color.isDeviceColorSpace();
        
        try{
			// The channel count picks the operator: for example, device channels {0.2, 0.4, 0.6}
			// go to setColor(r, g, b), while a named space with three channels uses setColor3. Any
			// count other than 1, 3 or 4 throws PdfException.
			switch (color.getChannels().length) {
			case 1:
			    if (deviceColorSpace)
			        getGraphics().setColor(color.getChannels()[0]);
			    else
			        getGraphics().setColor1(color.getChannels()[0]);
			    break;
			case 3:
			    if (deviceColorSpace)
			        getGraphics().setColor(color.getChannels()[0], color.getChannels()[1], color.getChannels()[2]);
			    else
			        getGraphics().setColor3(color.getChannels()[0], color.getChannels()[1], color.getChannels()[2]);
			    break;
			case 4:
			    if (deviceColorSpace)
			        getGraphics().setColor(color.getChannels()[0], color.getChannels()[1], color.getChannels()[2], color.getChannels()[3]);
			    else
			        getGraphics().setColor4(color.getChannels()[0], color.getChannels()[1], color.getChannels()[2], color.getChannels()[3]);
			    break;
			default:
			    throw new PdfException(lookupStrings[9]);
			}
    	}catch(IllegalArgumentException ex) {
    		throw ex;
		}
    }

	@Override
    public void applyStrokeColorToGraphics(PdfColor color) {
    
    	try {
			if (color == null)
				throw new IllegalArgumentException(lookupStrings[1]);
		} catch (IllegalArgumentException e) {
			throw e;
		}
		
        AbstractPdfColor colorAbstract = (AbstractPdfColor) ReflectionUtil.as(color, AbstractPdfColor.class);
        
        try {
			if (colorAbstract == null)
				throw new PdfException(String.format(lookupStrings[0], color.getClass().getName()));			
    	} catch (IllegalArgumentException e) {
			throw e;
		}

        try {
			if (colorAbstract.isDeviceColorSpace()) {
			    // a device color is written unless the current device stroke color has the same channels
			    if (!getGState().getStrokeColor().isDeviceColorSpace() || channelsDiffer(colorAbstract, getGState().getStrokeColor()))
			        applyStrokeColor(colorAbstract);
			    // Device stroke colors end here, so the color space comparison below applies only
			    // to named color spaces.
			    return;
			}

			// check that the color spaces are different
			if (colorSpaceDiffers(colorAbstract, getGState().getStrokeColor())) {
			    // Same ordering as for fill: the space first, then the color values in that space.
			    applyColorSpace(colorAbstract, true);
			    applyStrokeColor(colorAbstract);
			}
			else {
			    // color space is the same, so check that the channels are different
			    if (channelsDiffer(colorAbstract, getGState().getStrokeColor()))
			        applyStrokeColor(colorAbstract);
			}
		} catch (IllegalArgumentException e1) {
			throw e1;
		}
	}

    private boolean arraysDiffer(double[] start, double[] end) {
        
    	try {
			// Arrays of different length differ without any element being compared.
			if (start.length != end.length)
			    return true;
		} catch (IllegalArgumentException e1) {
			throw e1;
		}

        try {
			// Elements are compared exactly with !=, so {1, 0, 0} against {1, 0, 0.5} differs at
			// index 2. A NaN channel never equals itself, so such a color is always rewritten.
			for (int i = 0; i < end.length; i++) {
				if (start[i] != end[i])
				    return true;
			}
		} catch (IllegalArgumentException e1) {
			throw e1;
		}

        return false;
    }

	private void applyStrokeColor(AbstractPdfColor color) {
        
		// Mirrors applyFillColor: the state is updated from the new color before the stroke
		// operator is chosen by channel count.
		getGState().setStrokeColor(new AbstractPdfColor(color));

        boolean deviceColorSpace = color.isDeviceColorSpace();

        try {		
			switch (color.getChannels().length) {
			case 1:
			    if (deviceColorSpace)
			        getGraphics().setStrokeColor(color.getChannels()[0]);
			    else
			        getGraphics().setStrokeColor1(color.getChannels()[0]);
			    break;
			case 3:
			    if (deviceColorSpace)
			        getGraphics().setStrokeColor(color.getChannels()[0], color.getChannels()[1], color.getChannels()[2]);
			    else
			        getGraphics().setStrokeColor3(color.getChannels()[0], color.getChannels()[1], color.getChannels()[2]);
			    break;
			case 4:
			    if (deviceColorSpace)
			        getGraphics().setStrokeColor(color.getChannels()[0], color.getChannels()[1], color.getChannels()[2], color.getChannels()[3]);
			    else
			        getGraphics().setStrokeColor4(color.getChannels()[0], color.getChannels()[1], color.getChannels()[2], color.getChannels()[3]);
			    break;
			default:
			    throw new PdfException(lookupStrings[14]);
			}
		} catch (IllegalArgumentException e1) {
			throw e1;
		}
	}
	
	@Override
	protected PdfPageRenderer llMakeDrawingTemplateRenderer(DrawingTemplate template) {
		// The template gets its own LocalResources, which share the document resource map but
		// carry the template's import information. Its resource names and glyph usage are
		// therefore tracked apart from the page's.
		LocalResources lr = new LocalResources(getLocalResources().getDocumentResourceMap(), template.getImportResourceInfo());
		// A new renderer means a separate ContentStream and state stack, while the global
		// resources, writer context, page and embed flag are reused.
		return new PageContentRenderer(getGlobalResources(), lr, getContext(), getMLPdfPage(), getEmbedGeneratedContent());
	}
	
	/**
	 * Message texts indexed by the exception sites above; filled once at class initialization.
	 */
	private static final String[] lookupStrings;
	
	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		lookupStrings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			// Every entry passes through decode in order, so each index in lookupStrings matches
			// the same index in encoded.
			lookupStrings[n] = decode(encoded[n]);
		}
	}
	
	/**
     * XORs every character with a key that repeats every five characters.
     */
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key is selected by position modulo 5, so characters five positions apart use the
			// same key.
			switch (i % 5) {
			case 0:
				key = 44;
				break;
			case 1:
				key = 38;
				break;
			case 2:
				key = 36;
				break;
			case 3:
				key = 93;
				break;
			default:
				key = 102;
				break;
			}
			// XOR with the same key reverses itself, so applying decode to its own output gives
			// back the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the canonical String instance for the decoded text.
		return new String(chars).intern();
	}
}
