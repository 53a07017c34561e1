package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;

import java.util.List;

/**
 * Runs a series of RenderOperations. As the RenderOperations perform their
 * functions, it keeps track of the current rendering style that should be used
 * for shapes it renders. The current style is any last style that was set.
 * From these two functions come the name of the class: it runs a series
 * of rendering operations. Each RenderOperation is handed the
 * PdfPageRenderer together with this runner and calls on the renderer
 * as needed to implement its functionality.
 *
 */
class OperationRunner {
    private List<RenderOperation> operations;
    PdfTextStyle currentStyle;
    
    // Exception messages, stored in encoded form.
    private static final String[] MESSAGES = {
        decode(""),
        decode(""),
        decode(""),
    };
    
    
    
    /**
     * Constructs an OperationRunner from the given list of operations and
     * initial style.
     *
     * @param operations  the list of operations to run.
     * @param initialStyle  the style which is used until an operation changes
     *                      it.
     * @throws java.lang.IllegalArgumentException  if the operations list or
     *                                             initial style are null.
     */
    public OperationRunner(List<RenderOperation> operations, 
                           PdfTextStyle initialStyle) {
        if (operations == null) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        if (initialStyle == null) {
            throw new IllegalArgumentException(MESSAGES[0]);
        }
        this.operations = operations;
        currentStyle = initialStyle;
    }
    
    
    
    /**
     * Gets the current style.
     *
     * @return the current style.
     */
    public final PdfTextStyle getCurrentStyle() {
        return currentStyle;
    }
    
    
    
    /**
     * Sets the current style.
     *
     * @param newStyle  the new style to use.
     * @throws java.lang.IllegalArgumentException  if the new style is null.
     */
    public final void setCurrentStyle(PdfTextStyle newStyle) {
        if (newStyle == null) {
            throw new IllegalArgumentException(MESSAGES[2]);
        }
        
        // we keep an internal copy of this PdfTextStyle rather than the
        // caller's instance.
        currentStyle = new PdfTextStyle(newStyle);
    }
    
    
    
    /**
     * Runs the list of operations.
     *
     * @param renderer  the PdfPageRenderer to render with.
     */
    public void run(PdfPageRenderer renderer) {
        for (RenderOperation operation : operations) {
            operation.perform(renderer, this);
        }
    }
    
    
    
    /**
     * Decodes a stored string by XOR-ing each char with a repeating key.
     */
    private static String decode(String encoded) {
        int[] key = {39, 21, 109, 15, 14};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }
    
}
