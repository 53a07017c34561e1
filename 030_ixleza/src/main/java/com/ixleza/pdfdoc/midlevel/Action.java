/*
 * Models an action dictionary that can carry a chain of follow-up actions in its next list.
 * Reading goes through initializeProperty: one property name from the string table is intercepted,
 * a lone dictionary or an array is resolved, and each element is turned into an Action by
 * readNextAction, while all other names go to the base class. Running goes through performAction,
 * which calls the overridable llPerformAction and then walks the chain recursively. Writing goes
 * through writeCustomProperty, which emits the chain as an array of references only when it is
 * non-empty.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This is the type for PDF Action dictionaries.
 */
@AtalaInternal
public class Action extends PdfDictionaryObject {

    /**
     * Hook that performAction calls before the chained actions; the base version does nothing, so
     * a subclass overrides it to carry out its own effect.
     */
    protected void llPerformAction(FilePdfDocument filePdfDocument)
    {
    }

    /**
     * Runs this action first and then each chained entry in list order, depth first, so a child's
     * own chain finishes before the next sibling starts; entries that are not Action instances are
     * skipped.
     */
    public final void performAction(FilePdfDocument filePdfDocument)
    {
        // If a chain loops back to an action that is still running, the repeated call returns at
        // once, which stops endless recursion.
        if (performing)
            return;

        performing = true;
        try 
        {
            llPerformAction(filePdfDocument);
            
            if (this.getNext() != null)
            {
                for (Object action : this.getNext())
                {
                    if (action instanceof Action)
                        ((Action)action).performAction(filePdfDocument);
                }
            }
        }
        finally
        {
            // Cleared in finally so that an exception from a subclass or a chained action does not
            // leave this instance permanently marked and unable to run again.
            performing = false;
        }
    }

    /**
     * Per-instance re-entry guard; it is true only while performAction is running on this object.
     */
    private boolean performing;

    @Override
    protected void initializeProperty(FilePdfDocument filePdfDocument,
    		String filePdfPropertyName,
    		com.ixleza.internals.reflection.MemberInfo info, 
    		PdfPropertyInfo propertyInfo,
    		FilePdfObject filePdfObject, 
    		boolean isIndirect, 
    		FilePdfDict fromFilePdfDict,
    		SecurityHandler securityHandler)
    {
        // The next-action entry may be a reference, a single dictionary or an array, so it is
        // first resolved and then normalised.
        if (filePdfPropertyName.equals(strings[1]))
        {
            // Could be a singular
            filePdfObject = filePdfDocument.dereferenceFileObjectIfNeeded(filePdfObject, new AtomicReference<SecurityHandler>(securityHandler));
            // A lone dictionary is wrapped in a one-element array so both forms go through the
            // same loop below.
            if (filePdfObject.getType() == FilePdfObjectType.DICTIONARY)
                filePdfObject = new FilePdfArray(new FilePdfObject[] { filePdfObject });

            // Any other type, such as a number or name, is rejected with a PdfException whose
            // message ends with the type found.
            if (!(filePdfObject instanceof FilePdfArray))
                throw new PdfException(strings[0] + filePdfObject.getType().toString());

            FilePdfArray array = (FilePdfArray)filePdfObject;
            com.ixleza.pdfdoc.internals.PdfObjectList next = new com.ixleza.pdfdoc.internals.PdfObjectList();
            // Elements are converted in file order; if any element fails, the exception escapes
            // before setNext runs, so the previous list is kept.
            for (int i = 0; i < array.length();i++)
                next.add(this.readNextAction(filePdfDocument, securityHandler, array.get(i)));
            this.setNext(next);
        } 
        else 
        {
            super.initializeProperty(filePdfDocument, filePdfPropertyName, info, propertyInfo, 
                    filePdfObject, isIndirect, fromFilePdfDict, securityHandler);
        }
    }

    /**
     * Resolves one chain element and builds it as an Action. The holder passes on a security
     * handler that dereferencing may replace. A null result or a result of another class raises
     * PdfException, and the message names that class or uses a fixed text for null.
     */
    private com.ixleza.pdfdoc.midlevel.Action readNextAction(FilePdfDocument filePdfDocument, 
    		SecurityHandler securityHandler,
    		FilePdfObject filePdfObject)
    {
        AtomicReference<SecurityHandler> r = new AtomicReference<SecurityHandler>(securityHandler);
        filePdfObject = filePdfDocument.dereferenceFileObjectIfNeeded(filePdfObject, r);

        if (filePdfObject.getType() != FilePdfObjectType.DICTIONARY)
            throw new PdfException(strings[5] + filePdfObject.getType().toString());

        PdfDictionaryObject obj = PdfDictionaryObject.fromFilePdfDict(filePdfDocument, (FilePdfDict)filePdfObject, com.ixleza.pdfdoc.midlevel.Action.class, r.get());
        if (!(obj instanceof Action))
            throw new PdfException(strings[3] + ((obj == null) ? strings[4] : obj.getClass().getName()));
        return (Action)obj;
    }

    @Override
    protected boolean writeCustomProperty(String name, Object value, PdfPropertyInfo info, HashMap<String, IndirectReference> indirectReferences, SecurityHandler securityHandler, PdfDocumentWriter stream) throws IOException
    {
        boolean handled = true;
        // Only the chained-actions property is handled here; all other names are delegated to the
        // base class.
        if (name.equals(strings[2]))
        {
            // A null or empty list reports the property as not handled, so no empty array is
            // emitted; a single action is still written as a one-element array.
            if ((this.getNext() != null) && (this.getNext().size() > 0))
            {
                PdfObject.writeName(name, securityHandler, stream);
                PdfObject.writeArrayOfReferences(this.getNext(), securityHandler, stream);
            }
            else
                handled = false;
        }
        else 
        {
            handled = super.writeCustomProperty(name, value, info, indirectReferences, securityHandler, stream);
        }
        return handled;
    }

    
    /**
     * The Type value is the constant ACTION and cannot be set.
     */
    @PdfProperty(flags = 8)
    public final ObjectKind getType()
    {
        return ObjectKind.ACTION;
    }
    
    @PdfProperty(flags = 12)
    public final ActionSubtype getS()
    {
        return this.subtype;
    }
    public final void setS(ActionSubtype value)
    {
        this.subtype = value;
    }
    /**
     * Package-private, so other classes in this package can read or set the subtype without going
     * through setS.
     */
    ActionSubtype subtype;

    @PdfProperty(flags = 6, version = 1.2)

    public final com.ixleza.pdfdoc.internals.PdfObjectList getNext()
    {
        return this.next;
    }

    public final void setNext(com.ixleza.pdfdoc.internals.PdfObjectList value)
    {
        this.next = value;
    }

    /**
     * May be null; both performAction and writeCustomProperty check for that before using it.
     */
    private com.ixleza.pdfdoc.internals.PdfObjectList next;

    /**
     * Six entries filled once at class load: indexes 1 and 2 are compared with property names, and
     * 0, 3, 4 and 5 prefix exception messages.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        // Each outer pass decodes one encoded literal into buffer and then stores it; the case
        // sequence starting at -1 fills indexes 0 through 5 in order.
        outer: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The XOR key cycles through five values chosen by the character's
                        // position modulo 5, and each inner pass handles one character.
                        switch (pos % 5) {
                            case 0:
                                key = 97;
                                break;
                            case 1:
                                key = 111;
                                break;
                            case 2:
                                key = 37;
                                break;
                            case 3:
                                key = 34;
                                break;
                            default:
                                key = 102;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                // Once pos has reached the length, every character is converted, so the result is
                // interned and stored at the current index.
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int end = limit;
                    switch (currentCase) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            nextCase = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            // The table is published to the static field only after the last
                            // entry, index 5, is stored.
                            strings = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }
    
}
