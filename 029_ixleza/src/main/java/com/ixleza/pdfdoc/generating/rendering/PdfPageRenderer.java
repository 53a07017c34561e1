/*
 * Base for the renderers that draw one page or one drawing template. It holds the text and drawing
 * surfaces that subclasses install, the global resources required at construction, and a link to a
 * parent renderer. makeDrawingTemplateRenderer lets a subclass build the nested renderer and then
 * points it at the outermost renderer, so template renderers at any depth share one root. Graphics
 * state saving and color application are left to subclasses.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.products.AtalaInternal;

public abstract class PdfPageRenderer {
    private PdfTextSurface textSurface;
    private PdfDrawingSurface drawingSurface;
    private GlobalResources globalResources;
    /**
     * Null for a top-level renderer; for a template renderer it is always the outermost one.
     */
    private PdfPageRenderer parentPageRenderer;
    private static final String message;
    static {
        message = decode("");
    }
    // Each character is XOR-ed with a key that repeats every five characters.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ keyAt(i));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    private static int keyAt(int x)
    { return (x%5)==0?57: (x%5)==1?6: (x%5)==2?63: (x%5)==3?52:27; }
    /**
     * Must return a renderer and not null, since its parent is set right after the call.
     */
    protected abstract PdfPageRenderer llMakeDrawingTemplateRenderer(
            DrawingTemplate template);
    public PdfPageRenderer makeDrawingTemplateRenderer(DrawingTemplate template)
    {
        PdfPageRenderer renderer =
            llMakeDrawingTemplateRenderer(template);
        // If page renderer P makes T1 and T1 makes T2, T1's parent is P, so T2's parent is P too,
        // not T1.
        renderer.setParentPageRenderer((getParentPageRenderer() != null) ? getParentPageRenderer() : this);        
        return renderer;
    }
    public abstract void gSave();    
    public abstract void gRestore();
    /**
     * Null is rejected, and the private setter means the resources cannot be replaced later.
     */
    public PdfPageRenderer(GlobalResources globalResources_)
    {
        if (globalResources_ == null)
        {
            throw new IllegalArgumentException(message);
        }
        setGlobalResources(globalResources_);
    }
    /**
     * Null until a subclass calls setTextSurface, and the same holds for the drawing surface.
     */
    public final PdfTextSurface getTextSurface() {
        return textSurface;
    }
    protected final void setTextSurface(PdfTextSurface textSurface_) {
        textSurface = textSurface_;
    }                
    public final PdfDrawingSurface getDrawingSurface() {
        return drawingSurface;
    }
    protected final void setDrawingSurface(PdfDrawingSurface drawingSurface_) {
        drawingSurface = drawingSurface_;
    }
    public final GlobalResources getGlobalResources() {
        return globalResources;
    }
    private final void setGlobalResources(GlobalResources globalResources_)
    {
        globalResources = globalResources_;
    }
    @AtalaInternal public abstract void applyStrokeColorToGraphics(
            PdfColor color);
    @AtalaInternal public abstract void applyFillColorToGraphics(
            PdfColor color);
    public final PdfPageRenderer getParentPageRenderer()
    {
        return parentPageRenderer;
    }
    protected final void setParentPageRenderer(
            PdfPageRenderer parentPageRenderer_)
    {
        parentPageRenderer = parentPageRenderer_;
    }    
}
