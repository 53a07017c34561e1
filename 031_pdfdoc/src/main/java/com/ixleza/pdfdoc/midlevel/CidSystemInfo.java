/*
 * Carries the registry, ordering and supplement of a CID system info dictionary as three plain
 * properties, with a factory for one fixed preset.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class CidSystemInfo extends DictCodec {
    private String registry;
    private String ordering;
    private int supplement;
    private static final String[] strings;

    /**
     * Leaves both strings null and the supplement at 0 until they are set.
     */
    public CidSystemInfo(){
    }
    
    public CidSystemInfo(String reg, String order, int suppNum) {
        registry = reg;
        ordering = order;
        supplement = suppNum;
    }

    @PdfProperty
    public final String getRegistry() {
        return registry;
    }
    public final void setRegistry(String val) {
        registry = val;
    }

    @PdfProperty
    public final String getOrdering() {
        return ordering;
    }
    public final void setOrdering(String val) {
        ordering = val;
    }
    
    @PdfProperty
    public final int getSupplement() {
        return supplement;
    }
    public final void setSupplement(int val) {
        supplement = val;
    }
    
    /**
     * Builds a new instance on each call, so a caller may change it without affecting others. The
     * supplement is fixed at 0 and both strings come from the table.
     */
    public static CidSystemInfo getUCS() {
        CidSystemInfo ucs = new CidSystemInfo(strings[1], strings[0], 0);
        return ucs;
    }
    
    static {
        // decode the string table
        String[] encoded = { "", "" };
        // Entries are decoded by XOR with a five-value key that cycles by position, then interned.
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            for (int i = 0; i < ((c.length > 1) ? c.length : 1); i++) {
                c[i] ^= ((i % 5 == 0) ? 0x12 : (i % 5 == 1) ? 0x12 : (i % 5 == 2) ? 0x39 : (i % 5 == 3) ? 0x66 : 0x1b);
            }
            strings[n] = new String(c).intern();
        }
    }
}
