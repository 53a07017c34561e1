/*
 * Wraps the object being repaired and, once at construction, resolves it to a RepairTarget chosen
 * by the object's type. Page count and repair options are then read through that target.
 * Subclasses decide in repairThisProblem whether a problem is fixed, and reportProblem turns a yes
 * into an event on the options plus an entry in the caller's resolved list.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.digitalsignatures.PdfDocumentSigner;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.ProblemEvent;
import com.ixleza.validation.ProblemList;

@AtalaInternal
public abstract class DocumentRepairContext extends
	com.ixleza.validation.RepairContext
{
	   private static final String[] strings;
	   private Object doc;
	    /**
	     * Package-visible adapter set by the constructor, which either assigns it or throws, so it
	     * is never null afterwards; every getter except getDoc delegates to it.
	     */
	    RepairTarget target;
	  
	    public DocumentRepairContext(Object doc)
	    {
	        if(doc == null)
	            throw new IllegalArgumentException(strings[0]);
	        this.doc = doc;
	        // Candidate types are tried in a fixed order: PdfDocument, then the generated
	        // document, then the signer. The first conversion that gives a non-null value fixes
	        // the target and ends the constructor.
	        PdfDocument pdfDocument = (PdfDocument)com.ixleza.internals.reflection.ReflectionUtil.as(doc, PdfDocument.class);
	        if(pdfDocument != null)
	        {
	            target = new PdfDocumentTarget(pdfDocument);
	            return;
	        }
	        PdfGeneratedDocument generatedDocument = (PdfGeneratedDocument)com.ixleza.internals.reflection.ReflectionUtil.as(doc, com.ixleza.pdfdoc.generating.PdfGeneratedDocument.class);
	        if(generatedDocument != null)
	        {
	            target = new GeneratedDocumentTarget(generatedDocument);
	            return;
	        }
	        PdfDocumentSigner signer = (PdfDocumentSigner)com.ixleza.internals.reflection.ReflectionUtil.as(doc, com.ixleza.pdfdoc.digitalsignatures.PdfDocumentSigner.class);
	        if(signer != null)
	        {
	            target = new SignerTarget(signer);
	            return;
	        } else
	        {
	            // No supported type matched, so construction fails with the runtime class name
	            // appended to the message.
	            throw new IllegalArgumentException(strings[1] + doc.getClass().getName());
	        }
	    }

	
	    public final int getPageCount()
	    {
	        return target.getPageCount();
	    }

	  
	    public final Object getDoc()
	    {
	        return doc;
	    }

	    
	    public final RepairOptions getRepairOptions()
	    {
	        return target.getRepairOptions();
	    }

	 
	    /**
	     * Returns true only when options exist and the subclass repaired the problem. In that case
	     * listeners are notified before the problem is appended to problemsResolved; a false
	     * result leaves the list untouched.
	     */
	    public final boolean reportProblem(Object element, BaseProblem problem, ProblemList problemsResolved)
	    {
	        if(element == null)
	            throw new IllegalArgumentException(strings[2]);
	        if(problem == null)
	            throw new IllegalArgumentException(strings[3]);
	        ProblemEvent event = new ProblemEvent(this, problem);
	        // Without repair options nothing can be repaired, so the call reports false without
	        // asking the subclass.
	        if(getRepairOptions() == null)
	            return false;
	        if(repairThisProblem(element, problem, getRepairOptions()))
	        {
	            getRepairOptions().fireProblemEncountered(event);
	            problemsResolved.add(problem);
	            return true;
	        } else
	        {
	            return false;
	        }
	    }

	    /**
	     * Subclass hook that attempts the fix for one problem on one element; returning true marks
	     * it as resolved.
	     */
	    protected abstract boolean repairThisProblem(Object element, BaseProblem problem, RepairOptions options);


	    static {
	        // Messages used above: index 0 for a null document, 1 as the prefix for an unsupported
	        // type, and 2 and 3 for a null element and a null problem.
	        String[] encoded = { "", "", "", "" };
	        String[] decoded = new String[encoded.length];
	        for (int index = 0; index < encoded.length; index++)
	        {
	            char[] chars = encoded[index].toCharArray();
	            int pos = 0;
	            // each character is XORed with a key that cycles over five values;
	            // the first character is decoded before the length is checked
	            do
	            {
	                int key;
	                switch (pos % 5)
	                {
	                case 0:
	                    key = 88;
	                    break;
	                case 1:
	                    key = 113;
	                    break;
	                case 2:
	                    key = 4;
	                    break;
	                case 3:
	                    key = 31;
	                    break;
	                default:
	                    key = 77;
	                    break;
	                }
	                chars[pos] = (char)(chars[pos] ^ key);
	                pos++;
	            } while (pos < chars.length);
	            decoded[index] = new String(chars).intern();
	        }
	        strings = decoded;
	    }
}
