/*
 * Action of type THREAD with a file name and a bead target. The bead entry can arrive as a
 * dictionary, stored in bead, or as a number, stored in beadIndex. Loading picks between them by
 * the object's type, and writing prefers the bead object over the index. A beadIndex of -1 means
 * no index is set.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyInfo;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ThreadAction extends ActionBase {
    private String fileName;
    private ConfigurableObject bead;
    /**
     * -1 means unset; the writer treats only values >= 0 as an index.
     */
    private int beadIndex = -1;

    public ThreadAction() {
        super();
        // Runs after super() so every new instance starts with type THREAD.
        setS(ActionType.THREAD);
    }

    @Override
    protected void initializeProperty(PdfDocument ownerFile, String propertyName, PropertyInfo propertyState, WriteContext writeCtx,
                                      PdfObject pdfValue, boolean useNestedObjects, PdfDictionary pdfDict, XrefEntry containingObject) {
        // One property name is handled here; all others go to the base class.
        if (propertyName.equals("")) {
            AtomicReference<XrefEntry> ref = new AtomicReference<XrefEntry>(containingObject);
            PdfObject obj = ownerFile.dereferenceFileObjectIfNeeded(pdfValue, ref);
            // Switches to the xref entry of the dereferenced object, so the nested conversion
            // below resolves against it.
            containingObject = ref.get();
            if (obj.getType() == PdfObjectType.DICTIONARY) {
                // A dictionary becomes a ConfigurableObject through IntConverter.
                setB((ConfigurableObject) IntConverter.fromFilePdfObject(ownerFile, obj, ConfigurableObject.class, useNestedObjects, containingObject));
            } else if (obj.getType() == PdfObjectType.NUMBER) {
                // A number is stored as an integer index.
                setBIndex(((PdfNumber) obj).getIValue());
            } else {
                // Any other type throws, with the type name appended to typeErrorPrefix.
                throw new PdfException(typeErrorPrefix + obj.getType().toString());
            }
        } else {
            super.initializeProperty(ownerFile, propertyName, propertyState, writeCtx, pdfValue, useNestedObjects, pdfDict, containingObject);
        }
    }

    @Override
    protected boolean writeCustomProperty(String key, Object value, WriteContext writeCtx,
                                          HashMap<String, PdfWritable> pending, XrefEntry containingObject, PdfDocumentWriter pdw) throws IOException {
        boolean retVal = false;
        if (key.equals("")) {
            // Nothing is written unless a bead or an index >= 0 is present. When both are set, the
            // bead object wins; for example, with bead null and index 2, the index 2 is written as
            // a number.
            if (getB() != null || getBIndex() >= 0) {
                if (getB() != null) {
                    IntConverter.writeName(key, containingObject, pdw);
                    IntConverter.writeReferencedObject(getB(), containingObject, pdw);
                    retVal = true;
                } else {
                    retVal = IntConverter.writeNumberOptional(key, getBIndex(), containingObject, pdw, true);
                }
            } else {
                retVal = false;
            }
        } else {
            retVal = super.writeCustomProperty(key, value, writeCtx, pending, containingObject, pdw);
        }
        return retVal;
    }

    @PdfEntry(flags = 4)
    public final String getF() {
        return fileName;
    }

    public final void setF(String value) {
        fileName = value;
    }

    @PdfEntry(flags = 6)
    public final ConfigurableObject getB() {
        return bead;
    }

    public final void setB(ConfigurableObject value) {
        bead = value;
    }

    public final int getBIndex() {
        return beadIndex;
    }

    public final void setBIndex(int value) {
        beadIndex = value;
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    private static final String typeErrorPrefix = decode("");

    // Each character is XORed with a key that repeats every five characters
    private static String decode(String encoded) {
        // Same scheme as the comment above with this class's keys; for example, index 4 uses key
        // 62 and index 5 wraps back to key 43.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
