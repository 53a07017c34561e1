/*
 * Settings dictionary holding a list of field names and an Action. The constructor sets its
 * version value from a string decoded once at class load.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class FormFieldsDictionary extends PdfSettingsDictionary {
    private String[] fields;
    private Action action;
    private static final String text;
    
    public FormFieldsDictionary() {
        setV(text);
    }
    
    @PdfProperty(flags=8)
    public final Action getAction() {
        return action;
    }
    
    public void setAction(Action a) {
        action = a;
    }

    @PdfProperty(flags=4)
    public final String[] getFields() {
        return fields;
    }
    
    public void setFields(String[] n) {
        fields = n;
    }
    
    static {
        // decode the version string
        char[] c = ("").toCharArray();
        // Each character is XOR-ed with a key that cycles every five positions.
        for (int i = 0; i < ((c.length > 1) ? c.length : 1); i++) {
            c[i] ^= ((i % 5 == 0) ? 0x5a : (i % 5 == 1) ? 0x30 : (i % 5 == 2) ? 0x72 : (i % 5 == 3) ? 0x10 : 0xc);
        }
        text = new String(c).intern();
    }
}
