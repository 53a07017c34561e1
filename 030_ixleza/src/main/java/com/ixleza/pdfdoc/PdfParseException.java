package com.ixleza.pdfdoc;

/**
 * Represents an exception encountered while parsing a PDF document.
 *
 */
public class PdfParseException extends PdfException
{
    private static final long serialVersionUID = 1L;
    
    // The default message is stored XOR-encoded and decoded once when the class loads.
    private static final String MESSAGE = decode("");
    
    private static String decode(String encoded)
    {
        int[] key = {125, 25, 7, 72, 114};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
    
    public PdfParseException()
    {
        super(MESSAGE);
    }
	
    public PdfParseException(String message)
    {
        super(message);	
    }
}
