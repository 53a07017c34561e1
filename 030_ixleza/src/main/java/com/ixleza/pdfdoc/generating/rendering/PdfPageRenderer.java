package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.products.AtalaInternal;

/**
 * Abstract base class for page renderers. A page renderer gives access to the text and
 * drawing surfaces of a page and to the document's global resources.
 */
public abstract class PdfPageRenderer {
	private PdfTextSurface textSurface;
	private PdfDrawingSurface drawingSurface;
    private GlobalResources globalResources;
    private PdfPageRenderer parentPageRenderer;
    
    /**
     * Constructor for <tt>this</tt>.
     * @param globalResources the global resources for this {@link PdfPageRenderer}.
     */
    public PdfPageRenderer(GlobalResources globalResources) {
        if (globalResources == null)
            throw new IllegalArgumentException(errorMessage);

        setGlobalResources(globalResources);
    }
    public abstract void gSave();

    public abstract void gRestore();
    
    public final PdfTextSurface getTextSurface() {
        return this.textSurface;
    }
    
    protected final void setTextSurface(PdfTextSurface textSurface) {
        this.textSurface = textSurface;
    }
    
    public final PdfDrawingSurface getDrawingSurface() {
    	return this.drawingSurface;
    }

    protected final void setDrawingSurface(PdfDrawingSurface value) {
        this.drawingSurface = value;
    }
    
    public final GlobalResources getGlobalResources() {
        return this.globalResources;
    }
    
    private final void setGlobalResources(GlobalResources globalResources) {
        this.globalResources = globalResources;
    }

    /**
     * Applies the given color as the stroking color. This is an internal call; 
     * users should never call this method directly.
     * @param stroking The <tt>PdfColor</tt> to make the new stroking color.
     */
    @AtalaInternal
    public abstract void applyStrokeColorToGraphics(PdfColor stroking);
    /**
     * Applies the given color as the fill color. This is an internal call; 
     * users should never call this method directly.
     * @param fill The <tt>PdfColor</tt> to make the new fill color.
     */
    @AtalaInternal
    public abstract void applyFillColorToGraphics(PdfColor fill);
    
    public final PdfPageRenderer getParentPageRenderer() {
    	return this.parentPageRenderer;
    }
    
    protected final void setParentPageRenderer(PdfPageRenderer parentPageRenderer) {
    	this.parentPageRenderer = parentPageRenderer;
    }

    /**
     * Makes a renderer for the given drawing template. Its parent is this renderer's
     * parent, or this renderer if it has none.
     * @param template the template to make a renderer for
     * @return the new renderer
     */
	public PdfPageRenderer makeDrawingTemplateRenderer(DrawingTemplate template) {
		PdfPageRenderer newly = this.llMakeDrawingTemplateRenderer(template);
		newly.setParentPageRenderer(getParentPageRenderer() != null? getParentPageRenderer() : this);
		return newly;
	}
	
	protected abstract PdfPageRenderer llMakeDrawingTemplateRenderer(DrawingTemplate template);
	 
    private static final String errorMessage; 
    
    static 
    {
        String s = decode("");
        errorMessage = s;
    }

    // Strings are stored XOR-scrambled with a repeating five-value key.
    private static String decode(String encoded) {
        char[] digits = encoded.toCharArray();
        for (int i = 0; i < digits.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 107;
                    break;
            }
            digits[i] = (char) (digits[i] ^ key);
        }
        return new String(digits).intern();
    }
}
