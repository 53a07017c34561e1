package com.ixleza.pdfdoc;

/**
 * Parse exception related to PDF.
 */
public class PdfParseException extends PdfException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new exception with a default message.
	 */
	public PdfParseException() {
		super(PdfParseException.message);
	}

	/**
	 * Constructs a new exception with the given message.
	 */
    public PdfParseException(String message) {
        super(message);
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
                    n = 113;
                    break;
                case 1:
                    n = 37;
                    break;
                case 2:
                    n = 105;
                    break;
                case 3:
                    n = 95;
                    break;
                default:
                    n = 44;
                    break;
            }
            ca[k] = (char) (ca[k] ^ n);
            k++;
        }
        while (k < ca.length);
        
        message = new String(ca).intern();
    }
}
