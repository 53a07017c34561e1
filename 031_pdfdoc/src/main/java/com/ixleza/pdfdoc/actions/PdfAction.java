/*
 * Defines the base for document actions that can be validated, and converts mid-level actions into
 * this layer's action objects. FromMLPdfAction picks a converter by the action's exact runtime
 * class, and each converter appends its results to the list it is given. Subclasses supply the
 * reverse conversion through toMLPdfAction. Validation goes through validate, which delegates to
 * the overridable llValidate hook, using a repair context checked by makeRepairContext.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.DestinationDict;
import com.ixleza.pdfdoc.midlevel.HideAction;
import com.ixleza.pdfdoc.midlevel.JavaScriptAction;
import com.ixleza.pdfdoc.midlevel.MLSoundAction;
import com.ixleza.pdfdoc.midlevel.MLURIAction;
import com.ixleza.pdfdoc.midlevel.NamedAction;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.ResetFormAction;
import com.ixleza.pdfdoc.midlevel.SubmitFormAction;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

public abstract class PdfAction implements Validatable
{

    public PdfAction() {
    }

    @AtalaInternal
    public static void FromMLPdfAction(PdfDocument2 doc, Action action, PdfActionList actionList) {
        // The branches compare exact classes rather than using instanceof, so a subclass of a
        // listed type matches no branch. An action whose class matches none of them adds nothing
        // to the list.
        Class cls = action.getClass();
        if(cls == DestinationDict.class)
            PdfGoToViewAction.fromMLPdfGotoAction(doc, (DestinationDict)action, actionList);
        else if(cls == MLURIAction.class)
            PdfURIAction.fromMLPdfURIAction(doc, (MLURIAction)action, actionList);
        else if(cls == JavaScriptAction.class)
            PdfJavaScriptAction.fromMLPdfJavaScriptAction(doc, (JavaScriptAction)action, actionList);
        else if(cls == MLSoundAction.class)
            PdfSoundAction.fromMLPdfSoundAction(doc, (MLSoundAction)action, actionList);
        else if(cls == HideAction.class)
            PdfShowHideAction.fromMLPdfHideAction(doc, (HideAction)action, actionList);
        else if(cls == NamedAction.class)
            PdfNamedAction.fromMLPdfNamedAction(doc, (NamedAction)action, actionList);
        else if(cls == SubmitFormAction.class)
            PdfSubmitFormAction.fromMLPdfSubmitFormAction(doc, (SubmitFormAction)action, actionList);
        else if(cls == ResetFormAction.class)
            PdfResetFormAction.fromMLPdfResetFormAction(doc, (ResetFormAction)action, actionList);
    }

    public abstract PdfActionType getActionType();

    @AtalaInternal
    public abstract Action toMLPdfAction(Catalog cat, PdfDocumentWriter writer);

    /**
     * Accepts only a context that is already an ActionRepairContext and returns that same object.
     * PdfActionList.validate hands its own context to this method for each element.
     */
    public RepairContext makeRepairContext(Object forObject) {
        if(forObject == null)
            throw new IllegalArgumentException("");
        if(forObject instanceof ActionRepairContext)
            return (ActionRepairContext) forObject;

        // Any other non-null type is rejected, with its class name appended to the message prefix.
        throw new IllegalArgumentException(prefix + forObject.getClass().getName());
    }

    public void validate(ProblemList problemList, RepairContext repairContext) {
        llValidate(problemList, repairContext);
    }

    /**
     * Empty by default, so validate records no problems unless a subclass overrides this hook.
     */
    protected void llValidate(ProblemList problemList, RepairContext repairContext) {
    }

    static private final String prefix;
    static {
        // decode the obfuscated message prefix
        char[] chars = "".toCharArray();
        // The key cycles with the character position modulo 5: positions 0 and 5 use the first
        // key, 1 and 6 the second, and so on.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0: key = 72; break;
                case 1: key = 40; break;
                case 2: key = 87; break;
                case 3: key = 104; break;
                default: key = 9; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();}
}
