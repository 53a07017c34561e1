/*
 * Models a destination dictionary whose subtype the constructor sets to THREAD, with a file
 * specification string and a bead. The bead is kept either as a dictionary object or as a numeric
 * index. The read path accepts whichever form the file holds. The write path prefers the
 * dictionary, falls back to a non-negative index, and otherwise omits the entry; beadIndex starts
 * at -1 to mean no index.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ThreadTarget extends DestinationDictionary {

	/**
	 * New instances start with the THREAD subtype, so callers do not need to set it.
	 */
	public ThreadTarget()
	{
		this.setS(ActionSubtype.THREAD);
	}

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
        // Allow this to be either an index or reference.
        if (filePdfPropertyName.equals(""))
        {
            // Dereferencing may replace the security handler, so the updated one is copied back
            // and used to build the bead dictionary below.
            AtomicReference<SecurityHandler> r = new AtomicReference<SecurityHandler>(securityHandler);
            filePdfObject = filePdfDocument.dereferenceFileObjectIfNeeded(filePdfObject, r);
            securityHandler = r.get();

            // A dictionary becomes the bead object and a number becomes the bead index; any other
            // type throws, with the message string followed by the type found.
            if (filePdfObject.getType() == FilePdfObjectType.DICTIONARY)
                this.setB((PdfDictionaryObject)PdfObject.fromFilePdfObject(filePdfDocument, filePdfObject, PdfDictionaryObject.class, isIndirect, securityHandler));
            else if (filePdfObject.getType() == FilePdfObjectType.NUMBER)
                this.setBIndex(((FilePdfNumber)filePdfObject).getIValue());
            else
                throw new PdfException(strings + filePdfObject.getType().toString());
        } 
        else 
        {
            // Names other than the bead property keep the base class behaviour.
            super.initializeProperty(filePdfDocument, filePdfPropertyName, info, propertyInfo, filePdfObject, isIndirect, fromFilePdfDict, securityHandler);
        }
    }    
    
    @Override
    protected boolean writeCustomProperty(String name, Object value, PdfPropertyInfo info, HashMap<String, IndirectReference> indirectReferences, SecurityHandler securityHandler, PdfDocumentWriter stream) throws IOException
    {
        if (name.equals(""))
        {
            // The dictionary form wins: if both are set, only the reference is written and the
            // index is ignored.
            if (this.getB() != null)
            {
                PdfObject.writeName(name, securityHandler, stream);
                PdfObject.writeReferencedObject(this.getB(), securityHandler, stream);
                return true;
            }
            else if (this.getBIndex() < 0)
                return false; // no bead
            else
                return PdfObject.writeNumberOptional(name, this.getBIndex(), securityHandler, stream, true);
        }
        else
            return super.writeCustomProperty(name, value, info, indirectReferences, securityHandler, stream);
    }

    @PdfProperty(flags = 4)
    public final String getF()
    {
        return this.fileSpec;
    }

    public final void setF(String value)
    {
        this.fileSpec = value;
    }
    
    private String fileSpec;

    /**
     * Written back as a reference to the bead object rather than inline.
     */
    @PdfProperty(flags = 6)
    public final PdfDictionaryObject getB()
    {
        return this.bead;
    }

    public final void setB(PdfDictionaryObject value)
    {
        this.bead = value;
    }

    private PdfDictionaryObject bead;

    /**
     * Not annotated as a PDF property, so it is read and written only through the custom bead
     * handling above.
     */
    public final int getBIndex()
    {
        return this.beadIndex;
    }
    
    public final void setBIndex(int value)
    {
        this.beadIndex = value;
    }

    /**
     * Starts at -1 so that an object never given an index writes no bead entry.
     */
    private int beadIndex = -1;

    /**
     * Filled once at class load and used as the prefix of the unsupported-type exception message.
     */
    private static final String strings;

    // Decodes the message string.
    static {
        char[] chars = ""
                .toCharArray();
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
        // Converts one character per pass, XORing it with a key chosen by position modulo 5, until
        // pos reaches the length, then interns the result and stores it.
        while (true) {
            if (state == 0) {
                char[] work = buffer;
                int at = pos;
                while (true) {
                    char ch = work[at];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 97;
                            break;
                        case 1:
                            key = 89;
                            break;
                        case 2:
                            key = 107;
                            break;
                        case 3:
                            key = 40;
                            break;
                        default:
                            key = 58;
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
            if ((limit = limit) <= pos) {
                String value = new String(buffer).intern();
                int end = limit;
                strings = value;
                break;
            }
            state = 0;
        }
    }
    
}
