package com.ixleza.pdfdoc;

/// <summary>
/// The exception thrown when an error is encountered while attempting to read a PDF document.
/// </summary>
public class PdfParseException extends PdfException {
	private static final long serialVersionUID = 1L;
    
	/** Constructor with no other information*/
	public PdfParseException() {
        super(strings);
    }
        
    /** Standard constructor with a message.
     * @param msg A msg explaining the exception. 
     */
    public PdfParseException(String msg) {
        super(msg);
    }
       
    private final static String strings;
    
    static {
        strings = decode("");
    }

    // Decodes the string constant; the first character is processed before the length is checked.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 9; break;
                case 1: key = 9; break;
                case 2: key = 77; break;
                case 3: key = 111; break;
                default: key = 8; break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
