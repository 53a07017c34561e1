/*
 * Writes a PDF page's drawing operations into a ContentGraphics buffer and keeps a stack of
 * GraphicsState objects whose depth follows the buffer's save/restore nesting. Before content can
 * name a font, image, template or color space, the refer methods check the name in the shared
 * GlobalResources and map it to a page-local name through LocalResources, where font glyph use is
 * also recorded. Fill and stroke requests are compared with the colors held by the top
 * GraphicsState, and operators are written only when the color space or channel values change.
 * Drawing templates get their own renderer, which shares the global resources, writer and page but
 * has fresh local resources.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.ReflectionUtils;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorValue;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceResource;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.midlevel.ContentGraphics;
import com.ixleza.pdfdoc.midlevel.MLPdfPage;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

import java.util.Stack;

@AtalaInternal
public class ResourcePageRenderer extends PdfPageRenderer {

	/**
	 * Both constants wrap every local name returned by referenceName, whichever branch it takes.
	 */
	private static final String   emptyPrefix                                      = "";
	private static final String   emptySuffix                                      = "";

	/**
	 * Receives the content operators; wipeOutExistingGraphics swaps in a new instance, so anything
	 * written to the old one is no longer reachable through this renderer.
	 */
	private ContentGraphics graphics;
	
	private LocalResources localResources;
	private MLPdfPage mlPdfPage;
	private PdfDocumentWriter context;
	private boolean embedGeneratedContent;
	/**
	 * The constructor seeds one base state, so getGState can peek before any gSave has been
	 * called.
	 */
	private Stack<GraphicsState> gStateStack;


	/**
	 * Arguments are checked in order (local resources, page, writer), and the first null one
	 * throws IllegalArgumentException before any surface or graphics buffer is built.
	 */
	public ResourcePageRenderer(GlobalResources globalResources, LocalResources localResources, PdfDocumentWriter context, MLPdfPage mlPdfPage, boolean embedGeneratedContent) {
		super(globalResources);
		
		if (localResources == null) {
			throw new IllegalArgumentException(messages[7]);
		}
		setLocalResources(localResources);

		if (mlPdfPage == null) {
			throw new IllegalArgumentException(messages[6]);
		}
		setMLPdfPage(mlPdfPage);
		
		if (context == null) {
			throw new IllegalArgumentException(messages[5]);
		}
		setContext(context);
		
		PageDrawingSurface pageDrawingSurface = new PageDrawingSurface(this);
		setDrawingSurface(pageDrawingSurface);
		
		TextSurface textSurface = new TextSurface(this);
		setTextSurface(textSurface);
		
		this.setGraphics(new ContentGraphics());
		// The four number-writing settings all get the same precision of 5, so matrix, line, font
		// and color values are written to the same precision.
		getGraphics().setMatrixPrecision(5);
		getGraphics().setLinePrecision(5);
		getGraphics().setFontPrecision(5);
		getGraphics().setColorPrecision(5);
		
		this.gStateStack = new Stack<GraphicsState>();
		gStateStack.push(new GraphicsState());
		
		setEmbedGeneratedContent(embedGeneratedContent);
	}

	
	/**
	 * Both branches build the same string, so the result does not depend on isTemplate.
	 */
	private String referenceName(String localResourceName, boolean isTemplate) {
		if (isTemplate) {
			return emptyPrefix + localResourceName + emptySuffix;
		}
		return emptyPrefix + localResourceName + emptySuffix;
	}
	
	@AtalaInternal
	public String referToFont(String globalResourceName, boolean isTemplate) {
		if (!getGlobalResources().getFonts().contains(globalResourceName)) {
			throw new PdfException(messages[11] + globalResourceName + messages[12]);
		}
		String localResourceName = getLocalResources().getFonts().localResourceNameForGlobalResource(globalResourceName, getGlobalResources());
		return referenceName(localResourceName, isTemplate);
	}

	@AtalaInternal
	public String referToImage(String imageResourceName) {
		if (!getGlobalResources().getImages().contains(imageResourceName)) {
			throw new PdfException(messages[3] + imageResourceName + messages[4]);
		}
		
		PdfImageResource resource = getGlobalResources().getImages().get(imageResourceName);
		String localName = getLocalResources().getImages().localResourceNameForGlobalResource(imageResourceName, getGlobalResources());
		return localName;
	}
	
	@AtalaInternal
	String referToTemplate(String templateResourceName) {
		if (!getGlobalResources().getTemplates().contains(templateResourceName)) {
			throw new PdfException(messages[8] + templateResourceName + messages[9]);
		}
		
		PdfTemplateResource resource = getGlobalResources().getTemplates().get(templateResourceName);
		String localName = getLocalResources().getTemplates().localResourceNameForGlobalResource(templateResourceName, getGlobalResources());
		return localName;
	}
	
	@AtalaInternal
	public String referToColorSpace(String colorSpaceName) {
		if (colorSpaceName == null) {
			return null;
		}
		
		if (!getGlobalResources().getColorSpaces().contains(colorSpaceName)) {
			throw new PdfException(messages[0] + colorSpaceName + messages[1]);
		}
		
		PdfColorSpaceResource resource = getGlobalResources().getColorSpaces().get(colorSpaceName);
		
		String localName = getLocalResources().getColorSpaces().localResourceNameForGlobalResource(colorSpaceName, getGlobalResources());
		return localName;
	}
	
	@AtalaInternal
	public boolean isUnicodeLocalFontName(String localFontName) {
		return localFontName.startsWith("");
	}

	@AtalaInternal
	public String reportGlobalCharactersUsed(String globalFontResourceName, String text) {
		boolean isTemplate = getTextSurface().textIsUnicode(text) || isUnicodeLocalFontName(getGState().getLocalFontName());
		String localFontName = getLocalResources().getFonts().localResourceNameForGlobalResource(globalFontResourceName, getGlobalResources());
		
		for (int i = 0; i < text.length(); i++) {
			recordGlyphUsage(localFontName, text.charAt(i));
		}
		
		return referenceName(localFontName, isTemplate);
	}

	private void recordGlyphUsage(String localFontName, char c) {
		getLocalResources().getFonts().getGlyphUsage(localFontName).add(c);
	}
	
	@Override
	public void gSave() {
		// Pushes a copy of the top state, so changes made after the save leave the saved state
		// untouched; the push must stay paired with graphics.gSave so that stack depth and buffer
		// nesting match.
		gStateStack.push(new GraphicsState(gStateStack.peek()));
		getGraphics().gSave();
	}

	@Override
	public void gRestore() {
		// Each call must follow an earlier gSave: if the base state is popped, the stack is empty
		// and the next getGState peek throws EmptyStackException.
		gStateStack.pop();
		getGraphics().gRestore();
	}

	/**
	 * No-op hooks: this renderer does no setup or teardown around a drawing surface.
	 */
	public void drawingSurfaceBegun() {
	}

	public void drawingSurfaceEnded() {
	}

	public final ContentGraphics getGraphics() {
		return graphics;
	}

	public final void setGraphics(ContentGraphics graphics) {
		this.graphics = graphics;
	}
	
	public void wipeOutExistingGraphics() {
		this.setGraphics(new ContentGraphics());
	}
	
	/**
	 * Colors read here decide whether applyFillColorToGraphics and applyStrokeColorToGraphics
	 * write anything at all.
	 */
	public GraphicsState getGState() {
		return gStateStack.peek();
	}
	
	public final LocalResources getLocalResources() {
		return localResources;
	}
	
	private final void setLocalResources(LocalResources localResources) {
		this.localResources = localResources;
	}
	
	public final MLPdfPage getMLPdfPage() {
		return mlPdfPage;
	}
	
	private final void setMLPdfPage(MLPdfPage mlPdfPage) {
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

	// ---- Color operations ----
	
	private boolean colorSpaceDiffers(PdfColorValue c1, PdfColorValue c2) {
		// When either color names a color space resource, the two colors are compared by that
		// name. Otherwise their device color spaces are compared with !=.
		if ((c1.getColorSpaceResourceName() != null) || (c2.getColorSpaceResourceName() != null)) {
			return !c1.getColorSpaceResourceName().equals(c2.getColorSpaceResourceName());
		} else {
			return c1.getColorSpace() != c2.getColorSpace();
		}
	}
	
	private void applyColorSpace(PdfColorValue color, boolean stroke) {
		// Resource-named spaces are written by their page-local name; colors without a resource
		// name use their device color space directly.
		String localResourceName = referToColorSpace(color.getColorSpaceResourceName());
		if (localResourceName != null) {
			getGraphics().setColorSpace(localResourceName, stroke);
		} else {
			getGraphics().setColorSpace(color.getColorSpace(), stroke);
		}
	}
	
	private boolean colorChannelsDiffer(PdfColorValue color1, PdfColorValue color2) {
		return channelsDiffer(color1.getChannels(), color2.getChannels());
	}
	
	@Override
	public void applyFillColorToGraphics(PdfColor color) {
		if (color == null) {
			throw new IllegalArgumentException(messages[15]);
		}
		
		// A null result is treated as a color that is not a PdfColorValue and is reported with its
		// class name.
		PdfColorValue colorValue = (PdfColorValue) ReflectionUtils.as(color, PdfColorValue.class);
		
		if (colorValue == null) {
			throw new PdfException(String.format(messages[16], color.getClass().getName()));
		}
		
		// Example: the fill is DeviceRGB (0,0,0) and the request is DeviceRGB (1,0,0). The
		// channels differ, so the color is written and stored. The later space and channel checks
		// then compare against the stored copy, find no difference, and write nothing more.
		if (colorValue.isDeviceColorSpace() && (!getGState().getFillColor().isDeviceColorSpace() || colorChannelsDiffer(colorValue, getGState().getFillColor()))) {
			applyFillColor(colorValue);
		}
		
		// The color space is written before the color, because under the PDF standard setting a
		// color space resets the current color to that space's initial value.
		if (colorSpaceDiffers(colorValue, getGState().getFillColor())) {
			applyColorSpace(colorValue, false);
			applyFillColor(colorValue);
			return;
		}
		
		if (colorChannelsDiffer(colorValue, getGState().getFillColor())) {
			applyFillColor(colorValue);
		}
	}

	private void applyFillColor(PdfColorValue colorValue) {
		// A new PdfColorValue is stored rather than the caller's instance, so the comparisons
		// above run against this new object.
		getGState().setFillColor(new PdfColorValue(colorValue));
		boolean isDeviceColorSpace = colorValue.isDeviceColorSpace();
		
		// The channel count picks the operator overload: device spaces use the plain setColor
		// forms, other spaces use setColor1, setColor3 or setColor4. Any other count, such as 2,
		// throws PdfException after the state has already been updated.
		switch (colorValue.getChannels().length) {

		case 1: 
			if (isDeviceColorSpace) {
				getGraphics().setColor(colorValue.getChannels()[0]);
			} else {
				getGraphics().setColor1(colorValue.getChannels()[0]);
			}
			break;
		case 3: 
			if (isDeviceColorSpace) {
				getGraphics().setColor(colorValue.getChannels()[0], colorValue.getChannels()[1], colorValue.getChannels()[2]);
			} else {
				getGraphics().setColor3(colorValue.getChannels()[0], colorValue.getChannels()[1], colorValue.getChannels()[2]);
			}				
			break;
		case 4: 
			if (isDeviceColorSpace) {
				getGraphics().setColor(colorValue.getChannels()[0], colorValue.getChannels()[1], colorValue.getChannels()[2], colorValue.getChannels()[3]);
			} else {
				getGraphics().setColor4(colorValue.getChannels()[0], colorValue.getChannels()[1], colorValue.getChannels()[2], colorValue.getChannels()[3]);
			}
			break;
		default:
			throw new PdfException(messages[2]);
		}
	}

	@Override
	public void applyStrokeColorToGraphics(PdfColor color) {
		if (color == null) {
			throw new IllegalArgumentException(messages[13]);
		}
		
		PdfColorValue colorValue = (PdfColorValue) ReflectionUtils.as(color, PdfColorValue.class);
		
		if (colorValue == null) {
			throw new PdfException(String.format(messages[14], color.getClass().getName()));
		}

		// An unchanged device color returns here, so nothing is written. Example: the stroke is
		// DeviceGray (0.5) and the request is DeviceGray (0.5).
		if (colorValue.isDeviceColorSpace() && getGState().getStrokeColor().isDeviceColorSpace() && !colorChannelsDiffer(colorValue, getGState().getStrokeColor())) {
			return;
		}
		
		// Any changed device color is written directly, without a separate color space step.
		if (colorValue.isDeviceColorSpace()) {
			applyStrokeColor(colorValue);
			return;
		}
		
		if (colorSpaceDiffers(colorValue, getGState().getStrokeColor())) {
			applyColorSpace(colorValue, true);
			applyStrokeColor(colorValue);
			return;
		}
		
		if (colorChannelsDiffer(colorValue, getGState().getStrokeColor())) {
			applyStrokeColor(colorValue);
		}
	}
	
	/**
	 * Channels are compared with exact double equality, so 0.1+0.2 and 0.3 count as different and
	 * cause a write. Arrays of different lengths always differ.
	 */
	private boolean channelsDiffer(double[] channels, double[] channels2) {
		if (channels.length != channels2.length) {
			return true;
		}
		for (int i = 0; i < channels2.length; ++i) {
			if (channels[i] != channels2[i]) {
				return true;
			}
		}
		return false;
	}
	
	private void applyStrokeColor(PdfColorValue colorValue) {
		// As with fill, the stored state is updated before the switch, so a failing channel count
		// leaves it changed.
		getGState().setStrokeColor(new PdfColorValue(colorValue));

		boolean isDeviceColorSpace = colorValue.isDeviceColorSpace();
		
		switch (colorValue.getChannels().length) {
		case 1: 
			if (isDeviceColorSpace) {
				getGraphics().setStrokeColor(colorValue.getChannels()[0]);
			} else {
				getGraphics().setStrokeColor1(colorValue.getChannels()[0]);
			}
			break;
		case 3: 
			if (isDeviceColorSpace) {
				getGraphics().setStrokeColor(colorValue.getChannels()[0], colorValue.getChannels()[1], colorValue.getChannels()[2]);
			} else {
				getGraphics().setStrokeColor3(colorValue.getChannels()[0], colorValue.getChannels()[1], colorValue.getChannels()[2]);
			}
			break;
		case 4: 
			if (isDeviceColorSpace) {
				getGraphics().setStrokeColor(colorValue.getChannels()[0], colorValue.getChannels()[1], colorValue.getChannels()[2], colorValue.getChannels()[3]);
			} else {
				getGraphics().setStrokeColor4(colorValue.getChannels()[0], colorValue.getChannels()[1], colorValue.getChannels()[2], colorValue.getChannels()[3]);
			}
			break;
		default:
			throw new PdfException(messages[10]);
		}
	}
	
	// ---- Drawing template embedding ----

	@Override
	protected PdfPageRenderer llMakeDrawingTemplateRenderer(DrawingTemplate drawingTemplate) {
		// The template's local resources share the document resource map and are built from the
		// template's import info. The nested renderer gets the same global resources, writer, page
		// and embed flag.
		LocalResources localResources = new LocalResources(getLocalResources().getDocumentResourceMap(), drawingTemplate.getImportResourceInfo());
		return new ResourcePageRenderer(this.getGlobalResources(), localResources, getContext(), getMLPdfPage(), getEmbedGeneratedContent());
	}
	

	/**
	 * Holds the 17 message texts read by the exceptions above, each chosen by array index.
	 */
	private static final String[] messages;
	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", ""
		};
		// Each entry is rebuilt one char at a time, with the key chosen by its position modulo 5.
		String[] temp = new String[17];
		for (int i = 0; i < temp.length; i++) {
			char[] arrayOfChar = encoded[i].toCharArray();
			int k = 0;
			// each character is XORed with a rotating five-value key; the first character is always decoded
			do {
				int n = arrayOfChar[k];
				switch (k % 5) {
				case 0:
					n ^= 0x32;
					break;
				case 1:
					n ^= 0x6C;
					break;
				case 2:
					n ^= 0x4F;
					break;
				case 3:
					n ^= 0x1F;
					break;
				default:
					n ^= 0x59;
				}
				arrayOfChar[k] = (char) n;
				++k;
			} while (k < arrayOfChar.length);
			// Interning keeps one pooled instance of each built text.
			temp[i] = new String(arrayOfChar).intern();
		}
		messages = temp;
	}

}
