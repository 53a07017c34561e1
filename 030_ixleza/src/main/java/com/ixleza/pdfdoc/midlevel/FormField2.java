package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ReflectedProperty;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * The base class for all form fields, typically sub-classed.
 *
 */
@AtalaInternal
public class FormField2 extends AnnotationObject
{
    /**
     * The appearance characteristics object for this field.
     */
    private AppearanceCharacteristics appearance;
    /**
     * The form field type
     */
    private FieldType fieldType;
    /**
     * The highlighting mode for this field.
     */
    private HighlightMode highlightMode = defaultH();
    /**
     * The parent field in a hierarchy.
     */
    private ConfigurableObject parent;
    /**
     * The name of the field.
     */
    private String fieldName;
    /**
     * The field name that is used in pop-up tips.
     */
    private String alternateName;
    /**
     * The text to be used in the text mark-up if that option is active
     * for a particular annotation.
     */
    private String textMarkup;
    /**
     * The flags for this form field.
     */
    private EnumSet<FieldFlag> flags = defaultFf();
    /**
     * The default appearance content stream for this form
     * field.
     */
    private String defaultAppearance;
    /**
     * The default style for rich text forms on this form field.
     */
    private String defaultStyle;
    /**
     * The justification to be used on this form field.
     */
    private Quadding quadding;
    /**
     * The rich value string as XML.
     */
    private String richValue;
    /**
     * The rich value stream.
     */
    private PdfObject2 richValueStream;

    private static final String[] TEXTS;

    // Each string is stored XOR-masked with a rolling five-value key.
    static
    {
        String[] texts = { "", "", "", "" };
        for (int n = 0; n < texts.length; n++)
        {
            char[] chars = texts[n].toCharArray();
            int i = 0;
            do
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 24;
                        break;
                    case 3:
                        key = 110;
                        break;
                    default:
                        key = 102;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            while (i < chars.length);
            texts[n] = new String(chars).intern();
        }
        TEXTS = texts;
    }
    
    /**
     * Constructs a generic form field with default values.
     */
    public FormField2()
    {
        this.setAnnotSubType(AnnotationSubType.WIDGET);
        this.setH(HighlightMode.I);
    }
    
    /**
     * Initializes a property that may be stored either as a string or as a
     * stream.
     */
    @Override
    protected boolean initializePropertyFromRealizedObject(PdfDocument doc,
                                                           String key, ReflectedProperty prop,
                                                           WriteContext wc,
                                                           Object realizedObject)
    {
        Class cls = this.getClass();
        
        if (key.equals(TEXTS[2]))
        {
            return IntConverter.setStringOrStreamProperty(
                ReflectedProperty.fromName(cls, TEXTS[1]),
                ReflectedProperty.fromName(cls, TEXTS[0]),
                this, realizedObject);
        }
        else
            return super.initializePropertyFromRealizedObject(doc, key, prop, wc, 
                                                              realizedObject);
    }
    
    /**
     * Handles the writing of the rich value stream if that needs to happen.
     */
    @Override
    protected boolean writeCustomProperty(String key, Object ov, WriteContext wc,
                                          HashMap<String, PdfWritable> deps,
                                          XrefEntry xrefEntry,
                                          PdfDocumentWriter docWriter)
            throws IOException
    {
        if (key.equals(TEXTS[3]))
        {
            if ((getRV() == null) && (getRVStream() == null))
                return false;
            
            IntConverter.writeName(key, xrefEntry, docWriter);
            // write the rich value stream to the file, then set its value
            // for writing, favor the rich value string;
            if (getRVStream() != null)
                docWriter.getReference(getRVStream());
            
            Object obToWrite = getRV();
            if (obToWrite == null)
                obToWrite = getRVStream();
            
            IntConverter.writeObject(obToWrite, xrefEntry, docWriter, wc);
            return true;
        }
        else
            return super.writeCustomProperty(key, ov, wc, deps, xrefEntry, docWriter);
    }
    
    @PdfEntry(flags = 4)
    public final AppearanceCharacteristics getMK()
    {
        return appearance;
    }
    
    public final void setMK(AppearanceCharacteristics appearance)
    {
        this.appearance = appearance;
    }
    
    @PdfEntry(flags = 40)
    public final FieldType getFT()
    {
        return fieldType;
    }

    public final void setFT(FieldType fieldType)
    {
        this.fieldType = fieldType;
    }

    @PdfEntry(flags = 12)
    public final HighlightMode getH()
    {
        return highlightMode;
    }
    
    public final void setH(HighlightMode mode)
    {
        this.highlightMode = mode;
    }
    
    public static HighlightMode defaultH()
    {
        return HighlightMode.I;
    }
    
    @Override
    public ConfigurableObject loadParent()
    {
        return getParent();
    }
    
    @PdfEntry(flags = 5)
    public final ConfigurableObject getParent()
    {
        return parent;
    }
    
    public final void setParent(ConfigurableObject parent)
    {
        this.parent = parent;
    }
    
    @PdfEntry(flags = 4)
    public final String getT()
    {
        return fieldName;
    }
    
    public final void setT(String fieldName)
    {
        this.fieldName = fieldName;
    }
    
    /**
     * Get the alternate name for the field - for use in mouse popups and
     * such.
     * @return the name to be used in pop-ups.
     */
    @PdfEntry(flags = 4, version = 1.3)
    public final String getTU()
    {
        return alternateName;
    }
    
    /**
     * Set the alternate name for the field, for use in pop-ups.
     * @param name the alternate name to use for pop-ups
     */
    public final void setTU(String name)
    {
        this.alternateName = name;
    }
    
    /**
     * Get the text markup to be used in the text markup annotations if the
     * text markup option is chosen.
     * @return the text string to use in text markup annotations
     */
    @PdfEntry(flags = 4, version = 1.3)
    public final String getTM()
    {
        return textMarkup;
    }
    
    /**
     * Set the text markup to be used in the text markup annotations if the
     * text markup option is chosen.
     * @param name the text string to use in text markup annotations
     */
    public final void setTM(String name)
    {
        this.textMarkup = name;
    }
    
    @PdfEntry(flags = 548, elementClass = FieldFlag.class)
    public final EnumSet<FieldFlag> getFf()
    {
        return flags;
    }
    
    public final void setFf(EnumSet<FieldFlag> flags)
    {
        if (flags == null)
            this.flags = EnumSet.noneOf(FieldFlag.class);
        else
        {
            EnumSet<FieldFlag> newFlags = EnumSet.copyOf(flags);
            newFlags.removeAll(EnumSet.complementOf(getLegalFlags()));
            this.flags = newFlags;
        }
    }
    
    public static EnumSet<FieldFlag> defaultFf()
    {
        return EnumSet.noneOf(FieldFlag.class);
    }
    
    protected EnumSet<FieldFlag> getLegalFlags()
    {
        return FieldFlag.all();
    }
    
    /**
     * Returns the default appearance content stream for this form. This is
     * text to be used in generating the appearance streams required by this
     * form.
     */
    @PdfEntry(flags = 36)
    public final String getDA()
    {
        return defaultAppearance;
    }
    
    /**
     * Sets the default appearance content stream for this form. This is
     * text to be used in generating the appearance streams required by this
     * form. 
     */
    public final void setDA(String da)
    {
        this.defaultAppearance = da;
    }
    
    /**
     * Get the default style string for the rich text form appearances.
     * @return the default style string for rich text forms
     */
    @PdfEntry(flags = 4, version = 1.5)
    public final String getDS()
    {
        return defaultStyle;
    }
    
    /**
     * Set the default style string for the rich text form appearances.
     * @param style the rich text form default style string to set
     */
    public final void setDS(String style)
    {
        this.defaultStyle = style;
    }
    
    @PdfEntry(flags = 516)
    public final Quadding getQ()
    {
        return quadding;
    }
    
    public final void setQ(Quadding justification)
    {
        this.quadding = justification;
    }
    
    public static Quadding defaultQ()
    {
        return Quadding.LEFT_JUSTIFIED;
    }
    
    /**
     * Get the XML string that describes the rich value of this field.
     * @return the XML string that describes the rich value
     */
    @PdfEntry(flags = 6, version = 1.5)
    public final String getRV()
    {
        return richValue;
    }
    
    /**
     * Set the XML string that describes the rich value of this field.
     * @param xml the XML string rich value to set
     */
    public final void setRV(String xml)
    {
        this.richValue = xml;
        
        if ((xml != null) && (richValueStream != null))
            richValueStream = null;
    }
    
    /**
     * Get the stream that holds the rich value of this field.
     * @return the rich value stream
     */
    public final PdfObject2 getRVStream()
    {
        return richValueStream;
    }
    
    /**
     * Set the stream that holds the rich value of this field.
     * @param xml the rich value stream to set
     */
    public final void setRVStream(PdfObject2 xml)
    {
        this.richValueStream = xml;
        if ((xml != null) && (this.richValue != null))
            this.richValue = null;
    }
    
    /**
     * Get the full name of the field.
     * @return the full name
     */
    public String getFieldFullName()
    {
        return buildFullName(this);
    }
    
    private static String buildFullName(FormField2 field)
    {
        StringBuilder name = new StringBuilder();
        appendFullName(field, name);
        return name.toString();
    }
    
    private static void appendFullName(FormField2 field,
                                       StringBuilder name)
    {
        // append this field's name
        if ((field.getT() != null) &&
            (field.getT().length() > 0))
            name.append(field.getT());
        
        FormField parentField = 
            (FormField)ReflectionUtil.as(field.getParent(), FormField.class);
        if (parentField != null)
            appendParentName(parentField, name);
    }
    
    private static void appendParentName(FormField field,
                                         StringBuilder name)
    {
        if (name.length() > 0)
            name.insert(0, '.');
        if ((field.getT() != null) &&
            (field.getT().length() > 0))
            name.insert(0, field.getT());
        
        FormField parentField = 
            (FormField)ReflectionUtil.as(field.getParent(), FormField.class);
        if (parentField != null)
            appendParentName(parentField, name);
    }
}
