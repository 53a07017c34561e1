/*
 * Models a stamp markup annotation whose name comes from a PdfName2 or a setter, with its subtype
 * fixed to stamp at construction. Lookup keys are stored XOR-encoded and decoded once at class
 * load, and hasOptionalValue compares against them to decide one property's optional state.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class StampAnnotation extends MarkupAnnotation {

    /**
     * Field initializers run before the constructor body, so this value is always replaced by the
     * name passed to the PdfName2 constructor.
     */
    String name = lookupKeys[3];

    private static final String typeKey;
    private static final String[] lookupKeys = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    static {
        typeKey = decode("");
    }

    // strings are stored XOR-encoded with a five character key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with one of five key values chosen by index mod 5, so index 7
        // uses the third; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public StampAnnotation() {
        // Delegating means both constructors set the name and the stamp subtype in one place.
        this(PdfName2.fromString(lookupKeys[2]));
    }

    public StampAnnotation(PdfName2 name) {
        this.name = name.getName();
        setAnnotSubType(AnnotationSubtype.STAMP);
    }

    @Override
    protected boolean hasOptionalValue(String property, 
            Object value, FieldDescriptor desc) {
        if (property.equals(lookupKeys[0])) {
            // That property counts as optional only while the name equals this key; any other name
            // reports false.
            return name.equals(lookupKeys[1]);
        }
        return super.hasOptionalValue(property, value, desc);
    }

    @PropertySpec(flags=12)
    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        name = value;
    }


}
