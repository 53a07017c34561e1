/*
 * Turns an IOException into a PdfException, which must be unchecked since neither method declares
 * it, with a message joining a call name and the cause's message.
 */
package com.ixleza.pdfdoc;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

@AtalaInternal
public class PdfErrors {

    private static final String[] messages;
    
    /**
     * Never returns normally. The message is messages[1], the called name, messages[0], then the
     * cause's message; a null cause message is appended as the text null.
     */
    public static void exception(String  called, IOException from) {
        throw new PdfException(PdfErrors.messages[1] + called + PdfErrors.messages[0] + from.getMessage());
    }

    public static void exception(IOException from) {
        // Supplies messages[2] as the call name for callers that give none.
        exception(PdfErrors.messages[2], from);
    }
    
    static {
        // Filled once at class initialization, so every exception call sees the whole array.
        String[] messageSet = new String[3];
        messageSet[0] = decode("");
        messageSet[1] = decode("");
        messageSet[2] = decode("");
        messages = messageSet;
    }

    // Decodes a message string stored in obfuscated form.
    private static String decode(String encoded) {
        char[] cbuf = encoded.toCharArray();
        int i = 0, n = cbuf.length;
        while (i < n) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 21;
                    break;
            }
            cbuf[i] = (char) (cbuf[i] ^ key);
            i = i + 1;
        }
        return new String(cbuf).intern();
    }
}
