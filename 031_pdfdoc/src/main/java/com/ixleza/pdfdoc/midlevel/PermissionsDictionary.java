/*
 * Settings dictionary carrying one integer of permission bits, starting at 2, with a version value
 * set in the constructor from a string decoded at class load.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class PermissionsDictionary extends PdfSettingsDictionary {
    private int permissions = 2;
    private static final String text;
    
    public PermissionsDictionary() {
        setV(text);
    }
    
    @Override
    protected boolean hasOptionalValue(String propName, Object ourVal, PropertyInfo pInfo) {
        // this entry never counts as an optional value
        if (propName.equals("")) {
            return false;
        }
        else {
            return super.hasOptionalValue(propName, ourVal, pInfo);
        }
    }
        
    @PdfProperty(flags=4)
    public final int getP() {
        return permissions;
    }
    
    public void setP(int permBits) {
        permissions = permBits;
    }
    
    static {
        // decode the version string
        char[] c = ("").toCharArray();
        for (int i = 0; i < ((c.length > 1) ? c.length : 1); i++) {
            c[i] ^= ((i % 5 == 0) ? 0x14 : (i % 5 == 1) ? 0x67 : (i % 5 == 2) ? 0xa : (i % 5 == 3) ? 0x50 : 0x6f);
        }
        text = new String(c).intern();
    }
    
}
