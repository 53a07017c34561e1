package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyInfo;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Represents a form field widget annotation.
 */
@AtalaInternal
public class WidgetFieldAnnotation extends PdfAnnotation {

    private AppearanceCharacteristics mk;
    private FieldType ft;
    private HighlightMode h = HighlightMode.I;
    private CryptFilter parent;
    private String t;
    private String tu;
    private String tm;
    private EnumSet<FieldFlags> ff = EnumSet.noneOf(FieldFlags.class);
    private String da;
    private String ds;
    private Justification q;
    private String rv;
    private PdfStream2 rvStream;

    public WidgetFieldAnnotation() {
        super();
        setAnnotSubType(AnnotationSubtype.WIDGET);
        setH(HighlightMode.I);
    }

    /**
     * Initializes the annotation from a realized object.
     */
    @Override
    protected boolean initializePropertyFromRealizedObject(PdfReader reader, 
            String name, PropertyInfo prop, FieldDescriptor desc, Object obj) {
        Class theClass = this.getClass();
        if (name.equals(lookupKeys[3])) {
            // The value is handled as a string or a stream, each with its own setter.
            PropertyInfo stringset = PropertyInfo.fromName(theClass, lookupKeys[2]);
            PropertyInfo streamset = PropertyInfo.fromName(theClass, lookupKeys[1]);
            return PdfWriteUtil.setStringOrStreamProperty(stringset, 
                    streamset, this, obj);
        }
        else {
            return super.initializePropertyFromRealizedObject(reader, name,
                    prop, desc, obj);
        }
    }

    /**
     * Custom override element which is a string or stream.
     */
    @Override
    protected boolean writeCustomProperty(String name, Object value,
            FieldDescriptor desc, HashMap<String, PdfValue> values,
            PdfObjectContext context, PdfFileWriter output) throws IOException {
        if (name.equals(lookupKeys[0])) {
            if (getRV()==null && getRVStream()==null) {
                // write nothing, it's not there
                return false;
            }
            else {
                PdfWriteUtil.writeName(name, context, output);
                if (getRVStream() != null) {
                    output.getReference(getRVStream());
                }
                // prefer the string, fall back to the stream
                Object target = getRV();
                if (target == null) {
                    target = getRVStream();
                }
                PdfWriteUtil.writeObject(target, context, output, desc);
                return true;
            }
        }
        return super.writeCustomProperty(name, value, desc, values, context, output);
    }

    private static final String[] lookupKeys = {
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // strings are stored XOR-encoded with a five character key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * An optional widget appearance characteristics dictionary.
     */
    @PropertySpec(flags=4)
    public final AppearanceCharacteristics getMK() {
        return mk;
    }

    public final void setMK(AppearanceCharacteristics value) {
        mk = value;
    }

    /**
     * The widget's form field type.
     */
    @PropertySpec(flags=40)
    public final FieldType getFT() {
        return ft;
    }

    public final void setFT(FieldType value) {
        ft = value;
    }

    /**
     * How the widget should highlight when a mouse button is pressed.
     */
    @PropertySpec(flags=12)
    public final HighlightMode getH() {
        return h;
    }

    public final void setH(HighlightMode value) {
        h = value;
    }

    public static HighlightMode defaultH() {
        return HighlightMode.I;
    }

    /**
     * Parent is normally another form field
     */
    @PropertySpec(flags=5)
    public final CryptFilter getParent() {
        return parent;
    }

    public final void setParent(CryptFilter value) {
        parent = value;
    }

    @Override
    public CryptFilter loadParent() {
        return getParent();
    }

    /**
     * The field's partial name
     */
    @PropertySpec(flags=4)
    public final String getT() {
        return t;
    }

    public final void setT(String value) {
        t = value;
    }

    @PropertySpec(version=1.3d, flags=4)
    public final String getTU() {
        return tu;
    }

    public final void setTU(String value) {
        tu = value;
    }

    @PropertySpec(version=1.3d, flags=4)
    public final String getTM() {
        return tm;
    }

    public final void setTM(String value) {
        tm = value;
    }

    /**
     * The field flags of this field
     */
    @PropertySpec(flags=548, 
            elementClass=FieldFlags.class)
    public final EnumSet<FieldFlags> getFf() {
        return ff;
    }

    public final void setFf(EnumSet<FieldFlags> value) {
        if (value == null) {
            ff = EnumSet.noneOf(FieldFlags.class);
        }
        else {
            EnumSet<FieldFlags> changes = EnumSet.copyOf(value);
            EnumSet<FieldFlags> invalid = EnumSet.complementOf(getLegalFlags());
            changes.removeAll(invalid);
            ff = changes;
        }
    }

    public static EnumSet<FieldFlags> defaultFf() {
        return EnumSet.noneOf(FieldFlags.class);
    }

    /**
     * Subclasses can define a narrower set of flags that the field
     * must adhere to.
     */
    protected EnumSet<FieldFlags> getLegalFlags() {
        return FieldFlags.all();
    }

    /**
     * The default appearance string.
     */
    @PropertySpec(flags=36)
    public final String getDA() {
        return da;
    }

    public final void setDA(String value) {
        da = value;
    }

    /**
     * The default style string.
     */
    @PropertySpec(version=1.5d, flags=4)
    public final String getDS() {
        return ds;
    }

    public final void setDS(String value) {
        ds = value;
    }

    /**
     * The field's text justification
     */
    @PropertySpec(flags=516)
    public final Justification getQ() {
        return q;
    }

    public final void setQ(Justification value) {
        q = value;
    }

    public static Justification defaultQ() {
        return Justification.LEFT_JUSTIFIED;
    }

    /**
     * The rich text value as a string.
     */
    @PropertySpec(version=1.5d, flags=6)
    public final String getRV() {
        return rv;
    }

    /**
     * Sets the rich text string.  A non-null string clears the stream value.
     */
    public final void setRV(String text) {
        rv = text;
        if (rv != null && rvStream != null) {
            rvStream = null;
        }
    }

    /**
     * Returns the rich text value as a stream if there is one.
     */
    public final PdfStream2 getRVStream() {
        return rvStream;
    }

    /**
     * Set the stream object for this form field
     * @param value the stream; a non-null stream clears the string value
     */
    public final void setRVStream(PdfStream2 value) {
        rvStream = value;
        if (rvStream != null && rv != null) {
            // only have one type or the other, not both
            rv = null;
        }
    }

    public String getFieldFullName() {
        return buildFullName(this);
    }

    private static String buildFullName(WidgetFieldAnnotation f) {
        StringBuilder sb = new StringBuilder();
        appendFieldNames(f, sb);
        return sb.toString();
    }

    private static void appendFieldNames(WidgetFieldAnnotation f, StringBuilder sb) {
        if (f.getT() != null && f.getT().length()>0) {
            sb.append(f.getT());
        }
        FormField x = (FormField)ReflectionUtil.as(f.getParent(), FormField.class);
        if (x != null) {
            appendParentNames(x, sb);
        }
    }

    private static void appendParentNames(FormField f, StringBuilder sb) {
        if (sb.length() > 0) {
            sb.insert(0, '.');
        }
        if (f.getT() != null && f.getT().length()>0) {
            sb.insert(0, f.getT());
        }
        FormField x = (FormField)ReflectionUtil.as(f.getParent(), FormField.class);
        if (x != null) {
            appendParentNames(x, sb);
        }
    }
}
