/*
 * Holds an ordered list of actions and converts between it and the mid-level form, which is a
 * single action with a chain of following actions. The static factories build a list from the
 * destination or action of an outline item or link annotation. toMLPdfAction folds the list back
 * into one head action whose next list carries the rest. Validation walks every element and gives
 * each one a repair context derived from the context passed in. makeRepairContext builds that
 * list-level context from a document or a document repair context.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.PdfDocument;
import com.ixleza.pdfdoc.PdfDocumentRepairContext;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.Destination;
import com.ixleza.pdfdoc.midlevel.MLLinkAnnotation;
import com.ixleza.pdfdoc.midlevel.OutlineItem;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.util.ArrayList;

public class PdfActionList extends ArrayList<PdfAction> implements Validatable
{
    private static final long serialVersionUID = 1;
    
    @AtalaInternal
    static public PdfActionList fromDestOrAction(PdfDocument2 doc, Destination dest, Action action)
    {
        PdfActionList ret = new PdfActionList();
        // A destination takes precedence: when dest is non-null the action is ignored, even if the
        // destination yields no GoToView action. With both null the result is an empty list, never
        // null.
        if(dest != null)  {
            PdfGoToViewAction act = PdfGoToViewAction.fromMLPdfDestination(doc, dest);
            if(act != null)
                ret.add(act);
        }
        else if(action != null)
            PdfAction.FromMLPdfAction(doc, action, ret);
        return ret;
    }
    
    @AtalaInternal
    static public PdfActionList fromMLPdfOutlineItem(PdfDocument2 doc, OutlineItem outline)
    {
        return fromDestOrAction(doc, outline.getDest(), outline.getA());
    }
    
    @AtalaInternal
    static public PdfActionList fromMLPdfLinkAnnot(PdfDocument2 doc, MLLinkAnnotation la)
    {
        return fromDestOrAction(doc, la.getDest(), la.getA());
    }
    
    public PdfActionList()
    {
        super();
    }

    @AtalaInternal
    public Action toMLPdfAction(Catalog cat, PdfDocumentWriter writer)
    {
        try {
            // The first converted action becomes the head, and each later one is appended to the
            // head's next list, which is created on first need. For actions A, B, C the result is
            // A with next [B, C]. An empty list returns null.
            Action ret = null;
            for(PdfAction action : this) {
                Action mine = action.toMLPdfAction(cat, writer);
                if(ret == null)
                    ret = mine;
                else {
                    if(ret.getNext() == null)
                        ret.setNext(new MLActionList());
                    ret.getNext().add(mine);
                }
            }
            return ret;
        }
        catch(Exception e) {
            // Any exception raised during conversion is rethrown as a PdfException whose message
            // is a fixed prefix followed by the original message.
            throw new PdfException(__DSTRINGS[1] + e.getMessage());
        }
    }


    public RepairContext makeRepairContext(Object forObject) {
        if(forObject == null)
            throw new IllegalArgumentException("");
        // A document repair context is unwrapped to its document, so callers may pass either the
        // document or its context.
        if(forObject instanceof PdfDocumentRepairContext)
            forObject = ((PdfDocumentRepairContext) forObject).getDoc();

        // Only a PdfDocument or a PdfGeneratedDocument produces an ActionRepairContext, bound to
        // that document and to this list. Any other type is rejected with its class name.
        if((forObject instanceof PdfDocument) || (forObject instanceof PdfGeneratedDocument))
            return new ActionRepairContext(forObject, this);

        throw new IllegalArgumentException(__DSTRINGS[0] + forObject.getClass().getName());
    }

    public void validate(ProblemList problemList, RepairContext repairContext) {
        for(PdfAction pa : this) {
            // Each action turns the list-level context into its own. PdfAction's default accepts
            // only an ActionRepairContext, so the context passed here must be one, such as the
            // context makeRepairContext returns.
            pa.validate(problemList, pa.makeRepairContext(repairContext));
        }
    }

    static private final String[] __DSTRINGS;
    static {
        String []__s={"",""};
        // decode the obfuscated string table
        for(int n = 0; n < __s.length; n++) {
            char[] chars = __s[n].toCharArray();
            // The keys cycle with the character position modulo 5. Each result is interned before
            // the table is assigned to the final field.
            for(int i = 0; i < chars.length; i++) {
                int key;
                switch(i % 5) {
                    case 0: key = 124; break;
                    case 1: key = 37; break;
                    case 2: key = 72; break;
                    case 3: key = 122; break;
                    default: key = 15; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            __s[n] = new String(chars).intern();
        }
        __DSTRINGS=__s;}
}
