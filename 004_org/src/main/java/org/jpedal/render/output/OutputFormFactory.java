package org.jpedal.render.output;

import org.jpedal.objects.acroforms.GUIData;
import org.jpedal.objects.acroforms.actions.ActionHandler;
import org.jpedal.objects.acroforms.creation.GenericFormFactory;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;

public abstract class OutputFormFactory extends GenericFormFactory {

    protected OutputDisplay output;

    @Override
    public GUIData getCustomCompData() {
        return new GUIData();
    }

    /**
     * Widgets count as plain annotations only for URI, GoTo, Launch, the 1059340089 action type,
     * or page navigation Named actions; anything else stays a form.
     */
    protected static boolean allowWidgetAsNonFormsAnnotation(FormObject formObject) {
        PdfObject aData = getWidgetAction(formObject);
        if (aData != null) {
            switch (aData.getNameAsConstant(35)) {
                case 2433561: // URI
                case 390014015: // GoTo
                case 1059340089:
                case 1161711465: // Launch
                    return true;
                // Unknown Named actions fall through to default and then return false.
                case 826094930: // Named
                    switch (aData.getNameAsConstant(30)) {
                        case 1013086841: // LastPage
                        case 1046904697: // NextPage
                        case 1081306235: // PrevPage
                        case 1500740239: // FirstPage
                            return true;
                        default:
                            break;
                    }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * In widgets, the action may not be in the A key of the annotation object, but in a sub-object of the AA key.
     * The sub-objects are each an event trigger for a different event.
     */
    static PdfObject getWidgetAction(FormObject formObject) {
        // Falls back to the trigger dictionary only when no direct action exists; a direct action
        // always wins.
        PdfObject aData = formObject.getDictionary(17);
        if (aData == null) {
            aData = formObject.getDictionary(4369);
            if (aData != null) {
                aData = aData.getDictionary(20);
            }
        }
        return aData;
    }

    protected int[] getFormPosition(FormObject formObject, boolean hasBorder, int pageNumber) {
        return ElementPositioner.getFormPosition(pageData, output.getScaling(), formObject, hasBorder, pageNumber);
    }

    public ActionHandler getActionHandler() {
        return null;
    }
}
