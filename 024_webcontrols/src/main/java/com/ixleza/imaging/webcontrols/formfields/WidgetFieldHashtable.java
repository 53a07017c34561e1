/*
 * Extends the form-field map with a widget's geometry, rotation, colors, text appearance, border,
 * hidden and locked flags, and value-change JavaScript, and restores them onto a
 * BaseWidgetAnnotation. The annotation constructor reads a live widget and nests a
 * PdfTextAppearanceHashtable under TextField and a BorderHashtable under BorderField. The HashMap
 * constructor rebuilds the same nesting from parsed JSON through ImportDictionaryEntry. ImportInto
 * first lets the base class restore the name and flags, then applies the border, colors, text
 * appearance and visibility. Each color is kept both as a plain string and as a CMYK string, so
 * the import can choose by the field's current color class.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.imaging.webcontrols.JSON.JsonObject;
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

abstract class WidgetFieldHashtable extends FormFieldHashtable 
{

	private static final long serialVersionUID = 1L;

	public static String LeftField = "";
	public static String TopField = "";
	public static String WidthField = "";
	public static String HeightField = "";
	public static String ColorField = "";
	public static String CmykColorField = "";
	public static String BackgroundColorField = "";
	public static String CmykBackgroundColorField = "";
	public static String TextField = "";
	public static String BorderField = "";
	public static String HiddenField = "";
	public static String LockedField = "";
	public static String RotationField = "";
	public static String EventsField = "";
	public static String OnValueChangeField = "";

	protected WidgetFieldHashtable(PdfForm form, GlobalResources resources, BaseWidgetAnnotation formField) 
	{
		super(form, resources, formField);
		// Position and size come from GetRectangleForResolution. The text appearance below is
		// given the raw getBounds() instead.
		Rectangle2D bounds = GetRectangleForResolution(formField);
		this.put(LeftField, bounds.getMinX());
		this.put(TopField, bounds.getMinY());
		this.put(WidthField, bounds.getWidth());
		this.put(HeightField, bounds.getHeight());
		// The rotation stored is that of the page holding the widget, not of the widget itself.
		this.put(RotationField, formField.getParentPage().getRotation().getValue());
		
		// Both a generic and a CMYK rendering of the color are stored, so ImportInto can pick the
		// one matching the field's color class.
		this.put(ColorField, ColorToString(formField.getColor()));
		PdfCmykColor cmykColor = (PdfCmykColor)com.ixleza.internals.reflection.a.as(formField.getColor(),PdfCmykColor.class);
		this.put(CmykColorField,CmykColorToString(cmykColor));
		String backgroundColor = ColorToString(formField.getBackgroundColor());
		this.put(BackgroundColorField,backgroundColor);
		cmykColor = (PdfCmykColor)com.ixleza.internals.reflection.a.as(formField.getBackgroundColor(),PdfCmykColor.class);
		this.put(CmykBackgroundColorField, CmykColorToString(cmykColor));
		PdfTextAppearanceHashtable textHash = new PdfTextAppearanceHashtable(formField.getDefaultTextAppearance(),form.getDefaultAppearance(),formField.getBounds(),(PdfResourceManager)resources.getFonts());
		this.put(TextField, textHash);
		BorderHashtable borderHash = new BorderHashtable(formField.getBorderColor(),formField.getBorderStyle(),formField.getBorder());
		this.put(BorderField, borderHash);
		this.put(HiddenField, formField.getHidden());
		this.put(LockedField, formField.getLocked());
		// Only actions whose type is JAVA_SCRIPT contribute. Each script is stored with its
		// unquoted whitespace removed.
		ArrayList<String> jsExpressions = new ArrayList<String>();
		for (int i = 0; i < formField.getAdditionalActions().getOnFieldValueChanging().size(); i++)
		{
			if (((PdfJavaScriptAction)formField.getAdditionalActions().getOnFieldValueChanging().get(i)).getActionType() == PdfActionType.JAVA_SCRIPT)
			{
				jsExpressions.add(stripWhitespace(((PdfJavaScriptAction)formField.getAdditionalActions().getOnFieldValueChanging().get(i)).getCode()));
			}
		}
		// EventsField is written only when at least one script was found, so a field without such
		// actions has no events entry.
		if (jsExpressions.size() > 0)
		{
			Hashtable<String, ArrayList<String>> eventHash = new Hashtable<String, ArrayList<String>>();
			eventHash.put(WidgetFieldHashtable.OnValueChangeField, jsExpressions);
			this.put(EventsField, eventHash);
		}
	}
	
    protected WidgetFieldHashtable(HashMap<String, Object> data) {
    	// super(data) stores nothing, so every key, including the base-class keys, is copied here
    	// by ImportDictionaryEntry.
    	super(data);
    	
    	
        for (String dataKey : data.keySet()) {
            ImportDictionaryEntry(new DictionaryEntry(dataKey, data.get(dataKey)));
        }
	}
	
	@Override
	public void ImportInto(PdfForm form, FormElement formField, GlobalResources resources) throws IOException 
	{
		// Runs first, so the name and the required and read-only flags are set before the widget
		// properties.
		super.ImportInto(form, formField, resources);
		BaseWidgetAnnotation widgetField = (BaseWidgetAnnotation) com.ixleza.internals.reflection.a.as(formField,BaseWidgetAnnotation.class);
		if (widgetField != null)
		{
			BorderHashtable borderHash = (BorderHashtable)this.get(BorderField);
			try
			{
				// The widget's current border style and border objects are passed to the border
				// map. The border color is then read back from the map and set on its own.
				borderHash.ImportInto(null, widgetField.getBorderStyle(), widgetField.getBorder());
				widgetField.setBorderColor(borderHash.getBorderColor());
				// The CMYK string is used only when the field's current color has exactly the
				// class PdfCmykColor. A null color, or a color of any other class including a
				// subclass, takes the plain string.
				if (widgetField.getColor() != null && widgetField.getColor().getClass() == PdfCmykColor.class)
				{
					widgetField.setColor(StringToCmykColor(this.getString(CmykColorField)));
				}
				else
				{
					widgetField.setColor(StringToColor(this.getString(ColorField)));
				}
				if (widgetField.getBackgroundColor() != null && widgetField.getBackgroundColor().getClass() == PdfCmykColor.class)
				{
					widgetField.setBackgroundColor(StringToCmykColor(this.getString(CmykBackgroundColorField)));
				}
				else
				{
					widgetField.setBackgroundColor(StringToColor(this.getString(BackgroundColorField)));
				}
				PdfTextAppearanceHashtable textHash = (PdfTextAppearanceHashtable)this.get(TextField);
				
				// The AtomicReference lets ImportInto swap in a different appearance object, and
				// whatever it holds afterwards is set on the widget.
				AtomicReference<PdfTextAppearance> appearance = new AtomicReference<PdfTextAppearance>(widgetField.getDefaultTextAppearance());
				textHash.ImportInto(appearance,resources.getFonts());
				widgetField.setDefaultTextAppearance(appearance.get());
				widgetField.setHidden(this.getBoolean(HiddenField));
				widgetField.setLocked(this.getBoolean(LockedField));
			}
			catch (IOException ex)
			{
				throw ex;
			}
			
		}
	}

	// Removes whitespace that is not inside single- or double-quoted strings
	private String stripWhitespace(String contents)
	{
		// Walks from the end, so deleting a character never shifts the indexes still to be
		// visited. For example, a = 'x y' ; becomes a='x y'; and the quoted space is kept.
		StringBuilder source = new StringBuilder(contents);
		Boolean isQuoted = false;
		Boolean isApostrophe = false;
		for (int i = source.length() -1; i >= 0; i--)
		{
			if (source.charAt(i) == '"')
			{
				// A quote preceded by a backslash does not toggle the state. The backslash test
				// reads the character before the quote, which the backward walk has not visited
				// yet.
				if (i == 0 || source.charAt(i - 1) != '\\')
					isQuoted = !isQuoted;
			}
			else if (source.charAt(i) == '\'')
			{
				if (i == 0 || source.charAt(i - 1) != '\\')
					isApostrophe = !isApostrophe;
			}
			else if (!isQuoted && !isApostrophe && Character.isWhitespace(source.charAt(i)))
			{
				source.delete(i, i + 1);
			}
		}
		return source.toString();
	}
	
    /**
     * TextField and BorderField values arrive as JsonObject and are wrapped in their hashtable
     * types, matching what the annotation constructor stores. Every other value is stored exactly
     * as parsed.
     */
    protected void ImportDictionaryEntry(DictionaryEntry entry) {
        if (TextField.equals(entry.Key)) {
        	HashMap<String, Object> childData = ((JsonObject)entry.Value).getHashMap();
            this.put(entry.Key, new PdfTextAppearanceHashtable(childData));
        } else if (BorderField.equals(entry.Key)) {
        	JsonObject objectData = (JsonObject)entry.Value;
        	HashMap<String, Object> childData = objectData.getHashMap();
        	
            this.put(entry.Key, new BorderHashtable(childData));
        } else {
            this.put(entry.Key, entry.Value);
        }
    }

}
