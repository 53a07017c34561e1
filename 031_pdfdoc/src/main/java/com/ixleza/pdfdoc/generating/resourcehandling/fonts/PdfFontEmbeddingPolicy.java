package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * Font-by-font configuration of the action taken for font embedding 
 * permissions
 *
 */
public class PdfFontEmbeddingPolicy 
{

    private PdfFontEmbeddingAction action;
    private RuntimeException exceptionToThrow;
    
    /**
     * Creates a policy with the given action and no exception to throw
     * @param action    Action to perform for the font's embedding 
     *                      permission.
     * @see PdfFontEmbeddingAction
     */
    public PdfFontEmbeddingPolicy(PdfFontEmbeddingAction action) 
    {
        this(action, null);
    }
    
    /**
     * Create a policy with the given action and exception to throw
     * @param action The action to take for the font's embedding permission.
     * @param toThrow   (Optional) The exception to throw.
     */
    public PdfFontEmbeddingPolicy(PdfFontEmbeddingAction action, RuntimeException toThrow)
    {
        setAction(action);
        setExceptionToThrow(toThrow);
    }

    /**
     * Get the action to take.
     * @return The action to take.
     */
    public final PdfFontEmbeddingAction getAction() 
    {
        return this.action;
    }

    /**
     * Set the action to take
     * 
     * @param action
     *            The action to take.
     */
    public final void setAction(PdfFontEmbeddingAction action) 
    {
        this.action = action;
    }

    /**
     * Get the exception to throw
     * 
     * @return The exception to throw
     */
    public final RuntimeException getExceptionToThrow() 
    {
        return this.exceptionToThrow;
    }

    /**
     * Set the exception to throw
     * 
     * @param exceptionToThrow
     *            The exception to throw.
     */
    public final void setExceptionToThrow(RuntimeException exceptionToThrow) 
    {
        this.exceptionToThrow = exceptionToThrow;
    }

}
