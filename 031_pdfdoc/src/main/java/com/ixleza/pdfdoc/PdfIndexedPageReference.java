package com.ixleza.pdfdoc;

/**
 * A page reference that is a number that could be used as an index into an array or list of pages.
 */
public class PdfIndexedPageReference extends PdfPageReference {
	@Override
	public PdfPageReferenceType getReferenceType() {
        return PdfPageReferenceType.INDEXED;
	}
    
    /**
     * Constructs a new <code>PdfIndexedPageReference</code> object.
     * @param pageIndex An index of value greater or equal than zero.
     */
    public PdfIndexedPageReference(int pageIndex) {
        this.setPageIndex(pageIndex);
    }

	private int pageIndex;
	/**
     * An index of value greater or equal than zero.
	 */
	public final int getPageIndex() 
    {
		return pageIndex;
	}
    /**
     * An index of value greater or equal than zero.
     */
	public final void setPageIndex(int value) 
    {
		if (value < 0)
            throw new IllegalArgumentException(PdfIndexedPageReference.message);
		pageIndex = value;
	}

    private static final String message;
    
    static
    {
        char[] ca = "".toCharArray();
        int k = 0;
        // each character is XORed with a five-value rotating key
        do
        {
            int n;
            switch (k % 5)
            {
                case 0:
                    n = 32;
                    break;
                case 1:
                    n = 112;
                    break;
                case 2:
                    n = 32;
                    break;
                case 3:
                    n = 120;
                    break;
                default:
                    n = 67;
                    break;
            }
            ca[k] = (char) (ca[k] ^ n);
            k++;
        }
        while (k < ca.length);
        
        message = new String(ca).intern();
    }
}
