/*
 * Turns an IOException into a PdfException whose message joins a context string with the cause's
 * message. Both methods always throw and never return normally. Since they declare no throws
 * clause, PdfException must be unchecked.
 */
package com.ixleza.pdfdoc;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

@AtalaInternal
public class PdfErrors {

    public static void exception(String str, IOException ioe)
    {
        throw new PdfException(messages[1] + str + messages[0] + ioe.getMessage());
    }

    /**
     * Uses a fixed default context taken from the class's messages.
     */
    public static void exception(IOException ioe)
    {
        exception(messages[2], ioe);
    }

    private static final String[] messages;
    // the messages are stored XOR-encoded and decoded once at class load
    static {
        String[] tmp = new String[] { "", "", "" };
        for (int t = 0; t < tmp.length; t++) {
            char[] cArr = tmp[t].toCharArray();
            int nchar = 0;
            do {
                cArr[nchar] = (char) (cArr[nchar] ^ (nchar % 5 == 0 ? 17 : (nchar % 5 == 1 ? 120 : (nchar % 5 == 2 ? 3 : (nchar % 5 == 3 ? 7 : 96)))));
                nchar++;
            } while (nchar < cArr.length);
            tmp[t] = new String(cArr).intern();
        }
        messages = tmp;
    }
}
