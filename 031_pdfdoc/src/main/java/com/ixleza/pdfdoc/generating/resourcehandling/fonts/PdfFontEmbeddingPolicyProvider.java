package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * Defines a class that provides policy for font embedding restrictions.
 *
 */
public interface PdfFontEmbeddingPolicyProvider 
{

    /**
     * Provide the embedding policy for the font.
     * @param font  The font
     * @param permission    The embedding permission
     * @return  The desired embedding policy for the font.
     */
    PdfFontEmbeddingPolicy providePolicy(PdfFontResource font, PdfFontEmbeddingPermission permission); 

}
