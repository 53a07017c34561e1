/*
 * Adds widget-annotation state to the base form-field table: position and size, page rotation,
 * plain and CMYK colors, text appearance, border, hidden and locked flags, and JavaScript run on
 * value change. One constructor takes a snapshot from a live widget. The HashMap constructor
 * rebuilds the table from parsed JSON, turning the nested text and border objects into their own
 * hashtable types. ImportInto first applies the base properties, then the widget ones. It picks
 * the CMYK or plain color string according to the type of the color the widget already holds.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.imaging.webcontrols.JSON;
import com.ixleza.pdfdoc.actions.PdfActionType;
import com.ixleza.pdfdoc.actions.PdfJavaScriptAction;
import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;
import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

abstract class WidgetFieldData extends FormFieldData {

    private static final long serialVersionUID = 1L;

    /**
     * Only these two keys are set inline; every other key here is assigned in the static block.
     */
    public static String LeftField = "";
    public static String TopField = "";
    public static String WidthField;
    public static String HeightField;
    public static String ColorField;
    public static String CmykColorField;
    public static String BackgroundColorField;
    public static String CmykBackgroundColorField;
    public static String TextField;
    public static String BorderField;
    public static String HiddenField;
    public static String LockedField;
    public static String RotationField;
    public static String EventsField;
    public static String OnValueChangeField;

    static {
        WidthField = decode("");
        HeightField = decode("");
        ColorField = decode("");
        CmykColorField = decode("");
        BackgroundColorField = decode("");
        CmykBackgroundColorField = decode("");
        TextField = decode("");
        BorderField = decode("");
        HiddenField = decode("");
        LockedField = decode("");
        RotationField = decode("");
        EventsField = decode("");
        OnValueChangeField = decode("");
    }

    // Unmasks a stored key name by xor-ing each character with a five-step mask.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 125;
                    break;
                default:
                    mask = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    protected WidgetFieldData(PdfForm ownerForm, GlobalResources resources, BaseWidgetAnnotation widget) {
        super(ownerForm, resources, (FormElement)widget);

        Rectangle2D rc = GetRectangleForResolution(widget);

        // Left and top are the rectangle's minimum x and y from GetRectangleForResolution, not the
        // widget's raw bounds.
        put(LeftField, rc.getMinX());
        put(TopField, rc.getMinY());
        put(WidthField, rc.getWidth());
        put(HeightField, rc.getHeight());
        // Rotation comes from the page that holds the widget, not from the widget itself.
        put(RotationField, widget.getParentPage().getRotation().getValue());
        put(ColorField, ColorToString(widget.getColor()));
        // The cast helper gives null when the color is not a PdfCmykColor, and that null is what
        // CmykColorToString receives. The plain color string is stored either way.
        PdfCmykColor cmykColor = (PdfCmykColor) com.ixleza.internals.reflection.ReflectionUtil.as((Object) widget.getColor(), PdfCmykColor.class);
        put(CmykColorField, CmykColorToString(cmykColor));
        put(BackgroundColorField, ColorToString(widget.getBackgroundColor()));
        cmykColor = (PdfCmykColor) com.ixleza.internals.reflection.ReflectionUtil.as((Object) widget.getBackgroundColor(), PdfCmykColor.class);
        put(CmykBackgroundColorField, CmykColorToString(cmykColor));
        // The text appearance combines the widget's own default appearance with the form-wide
        // default, the widget bounds and the shared font resources.
        PdfTextAppearanceHashtable pth = new PdfTextAppearanceHashtable(widget.getDefaultTextAppearance(), ownerForm.getDefaultAppearance(), widget.getBounds(), (PdfResourceManager) resources.getFonts());
        put(TextField, pth);

        BorderHashtable border = new BorderHashtable(widget.getBorderColor(), widget.getBorderStyle(), widget.getBorder());
        put(BorderField, border);
        put(HiddenField, widget.getHidden());
        put(LockedField, widget.getLocked());

        ArrayList<Object> events = new ArrayList<Object>();
        // Each value-changing action is cast to PdfJavaScriptAction before its type is checked,
        // and only JavaScript actions are kept, with whitespace stripped from their code.
        for (int d = 0; d < widget.getAdditionalActions().getOnFieldValueChanging().size(); d++) {
            if (((PdfJavaScriptAction)widget.getAdditionalActions().getOnFieldValueChanging().get(d)).getActionType() == PdfActionType.JAVA_SCRIPT)
                events.add(stripWhitespace(((PdfJavaScriptAction)widget.getAdditionalActions().getOnFieldValueChanging().get(d)).getCode()));
        }
        // The events entry is added only when at least one script was found, so a missing entry
        // means there are no scripts.
        if (events.size() > 0) {
            Hashtable ht = new Hashtable();
            ht.put(OnValueChangeField, events);
            put(EventsField, ht);
        }
    }

    /**
     * Whitespace outside quotes is removed. The scan runs right to left, so deleting the character
     * at d never shifts a character that has yet to be checked.
     */
    private String stripWhitespace(String str) {

        StringBuilder output = new StringBuilder(str);

        Boolean betweenDQuotes = false, betweenSQuotes = false;
        for (int d = output.length() - 1; d >= 0; d--) {
            // A quote that follows a backslash does not switch the quoted state. For example, a =
            // "b c" becomes a="b c": the space inside the quotes stays, and the two spaces outside
            // are removed.
            if (output.charAt(d) == '\"')
                betweenDQuotes = (d != 0 && output.charAt(d - 1) == '\\') ? betweenDQuotes : !betweenDQuotes;
            else if (output.charAt(d) == '\'')
                betweenSQuotes = (d != 0 && output.charAt(d - 1) == '\\') ? betweenSQuotes : !betweenSQuotes;
            else if (betweenDQuotes == false && betweenSQuotes == false && Character.isWhitespace(output.charAt(d))) {
                output.delete(d, d + 1);
            }
        }
        return output.toString();
    }

    protected WidgetFieldData(HashMap list) {
        // Every entry goes through ImportDictionaryEntry, so nested objects are converted before
        // ImportInto reads them.
        super(list);
        for (Object key : list.keySet()) {
            ImportDictionaryEntry(
                    new DictionaryEntry((String) key, list.get(key)));
        }
    }

    @Override
    public void ImportInto(PdfForm form, FormElement element, GlobalResources resources)
            throws IOException {
        super.ImportInto(form, element, resources);
        BaseWidgetAnnotation widget =
                (BaseWidgetAnnotation) com.ixleza.internals.reflection.ReflectionUtil.as((Object) element,
                                              BaseWidgetAnnotation.class);
        // If the element is not a widget annotation, only the base properties from super are
        // applied.
        if (widget != null) {
            BorderHashtable bh = (BorderHashtable) get(BorderField);
            try {
                // The widget's current border style and width are passed in, and the border color
                // read back from the table is then set on the widget.
                bh.ImportInto(null, widget.getBorderStyle(), widget.getBorder());
                widget.setBorderColor(bh.getBorderColor());
                try {
                    // The stored CMYK string is used only when the widget already holds a color of
                    // exactly class PdfCmykColor. A subclass, a null color or any other color type
                    // falls back to the plain string.
                    if (widget.getColor() == null || widget.getColor().getClass() != PdfCmykColor.class) {
                        widget.setColor(StringToColor(getString(ColorField)));
                    } else {
                        widget.setColor(
                            StringToCmykColor(getString(CmykColorField)));
                    }
                } catch (IOException ex) {
                    throw ex;
                }


                try {
                    if (widget.getBackgroundColor() == null || widget.getBackgroundColor().getClass() != PdfCmykColor.class) {
                        widget.setBackgroundColor(StringToColor(getString(BackgroundColorField)));
                    } else {
                        widget.setBackgroundColor(StringToCmykColor(getString(CmykBackgroundColorField)));
                    }
                } catch (IOException ex) {
                    throw ex;
                }

                PdfTextAppearanceHashtable pth = (PdfTextAppearanceHashtable) (Object) get(TextField);
                PdfTextAppearance appearance = widget.getDefaultTextAppearance();
                // The AtomicReference works as an out parameter, so pth.ImportInto can replace the
                // appearance object. Whatever it leaves there is written back to the widget.
                AtomicReference<PdfTextAppearance> ref = new AtomicReference<PdfTextAppearance>(appearance);
                pth.ImportInto(ref, resources.getFonts());
                widget.setDefaultTextAppearance(ref.get());


                widget.setHidden(getBoolean(HiddenField));
                widget.setLocked(getBoolean(LockedField));
            } catch (IOException ex) {
                throw ex;
            }
        }
    }

    protected void ImportDictionaryEntry(DictionaryEntry pair) {
        // The text and border values must be JSON.JsonObject instances, or the cast throws
        // ClassCastException. Converting them here is what lets the casts to
        // PdfTextAppearanceHashtable and BorderHashtable in ImportInto succeed. All other keys are
        // stored unchanged.
        if (TextField.equals(pair.Key)) {
            HashMap dict = JSON.JsonObject.class.cast(pair.Value).getHashMap();
            put((Object) pair.Key,
                new PdfTextAppearanceHashtable(dict));
        } else if (BorderField.equals(pair.Key)) {
            HashMap dict = JSON.JsonObject.class.cast(pair.Value).getHashMap();
            put((Object) pair.Key, new BorderHashtable(dict));
        } else
            put((Object) pair.Key, pair.Value);
    }
}
