/*
 * Base action that can chain follow-up actions. performAction runs this action's own step and then
 * each PdfAction2 in the next list, depth first, with a per-instance flag that stops re-entry so
 * cyclic chains end. On load, the property matched by lookupKeys[2] is read as a single dictionary
 * or an array, and each element is parsed into a PdfAction2 and stored through setNext. On write,
 * the property matched by lookupKeys[0] emits the chain as an array of references. Error messages
 * are built from the decoded lookup keys.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyInfo;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.ObjectList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class PdfAction2 extends ConfigurableObject {

    @SuppressWarnings({"HardCodedStringLiteral"})
    private static final String[] lookupKeys;
    
    static {
        // Six keys, decoded once when the class is initialized.
        String[] s = new String[]{
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
        lookupKeys = s;
    }

    // Each character is XORed with a key that repeats every five characters
    private static String decode(String encoded) {
        // Same scheme as the comment above, with this class's own keys; for example, index 3 uses
        // key 41 and index 8 also uses key 41.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * May hold entries that are not PdfAction2; performAction skips them.
     */
    private ObjectList next;
    ActionType actionType;

    public final void performAction(PdfDocument ownerFile) {
        // Guards against cycles: if A chains to B and B chains back to A, the second call on A
        // returns at once.
        if (performing) return;
        try {
            performing = true;
            // This action's own step runs before the chained ones, which then run in list order.
            llPerformAction(ownerFile);
            // perform any subsequent actions
            if(getNext() != null) {
                for (Object sa : getNext())
                    if (sa instanceof PdfAction2)
                        ((PdfAction2) sa).performAction(ownerFile);
            }
        } finally {
            // Resetting in finally lets the action run again later even if a chained action threw.
            performing = false;
        }
    }

    /**
     * Does nothing by default; subclasses put their behaviour here.
     */
    protected void llPerformAction(PdfDocument ownerFile) {
    }

    @Override
    protected void initializeProperty(PdfDocument ownerFile, String propertyName, PropertyInfo propertyState, WriteContext writeCtx,
                                      PdfObject pdfValue, boolean useNestedObjects, PdfDictionary pdfDict, XrefEntry containingObject) {
        if (propertyName.equals(lookupKeys[2])) {
            // A single action dictionary is wrapped in an array
            PdfObject obj = ownerFile.dereferenceFileObjectIfNeeded(pdfValue, new AtomicReference<XrefEntry>(containingObject));
            // A lone dictionary is wrapped so that both forms go through the same loop.
            if (obj.getType() == PdfObjectType.DICTIONARY)
                obj = new PdfArray(new PdfObject[]{obj});
            if (obj instanceof PdfArray) {
                PdfArray array = (PdfArray) obj;
                ObjectList al = new ObjectList();
                for (int i = 0; i < array.length(); ++i)
                    al.add(parseAction(ownerFile, containingObject, array.get(i)));
                setNext(al);
            } else {
                // Any other type after dereferencing throws, with the type name appended to the
                // message.
                throw new PdfException(lookupKeys[1] + obj.getType().toString());
            }
        } else {
            super.initializeProperty(ownerFile, propertyName, propertyState, writeCtx, pdfValue, useNestedObjects, pdfDict, containingObject);
        }
    }

    /**
     * Dereferences the value, requires a dictionary, and builds it with PdfAction2 as the expected
     * class. It passes the xref entry left in ref after dereferencing, and throws if the result is
     * null or not a PdfAction2, using lookupKeys[4] in the message for the null case.
     */
    private PdfAction2 parseAction(PdfDocument ownerFile, XrefEntry containingObject, PdfObject pdfValue) {
        AtomicReference<XrefEntry> ref = new AtomicReference<XrefEntry>(containingObject);
        PdfObject obj = ownerFile.dereferenceFileObjectIfNeeded(pdfValue, ref);
        if (obj.getType() != PdfObjectType.DICTIONARY)
            throw new PdfException(lookupKeys[5] + obj.getType().toString());
        ConfigurableObject parsed = ConfigurableObject.fromFilePdfDict(ownerFile, (PdfDictionary) obj, PdfAction2.class, ref.get());
        if (!(parsed instanceof PdfAction2))
            throw new PdfException(lookupKeys[3] + (parsed == null ? lookupKeys[4] : parsed.getClass().getName()));
        return (PdfAction2) parsed;
    }

    @Override
    protected boolean writeCustomProperty(String key, Object value, WriteContext writeCtx,
                                          HashMap<String, PdfWritable> pending, XrefEntry containingObject, PdfDocumentWriter pdw) throws IOException {
        boolean retVal = false;
        if (key.equals(lookupKeys[0])) {
            // the chained actions are written as an array of references
            if (getNext() != null && getNext().size() != 0) {
                IntConverter.writeName(key, containingObject, pdw);
                IntConverter.writeArrayOfReferences(getNext(), containingObject, pdw);
                retVal = true;
            } else {
                retVal = false;
            }
        } else {
            retVal = super.writeCustomProperty(key, value, writeCtx, pending, containingObject, pdw);
        }
        return retVal;
    }

    private boolean performing;

    @PdfEntry(flags = 8)
    public final AnnotationType getType() {
        // Always reports ACTION; there is no setter.
        return AnnotationType.ACTION;
    }

    @PdfEntry(flags = 12)
    public final ActionType getS() {
        return actionType;
    }

    public final void setS(ActionType value) {
        actionType = value;
    }

    @PdfEntry(flags = 6, version = 1.2)
    public final ObjectList getNext() {
        return next;
    }

    public final void setNext(ObjectList value) {
        next = value;
    }
}
