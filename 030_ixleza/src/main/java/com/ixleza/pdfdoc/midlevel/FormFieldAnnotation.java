package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.CastHelper;
import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * A form field.
 */
@AtalaInternal
public class FormFieldAnnotation extends BaseAnnotation {

	/**
	 * The appearance characteristics dictionary.
	 */
	private AppearanceCharacteristics mk;

	/**
	 * The highlighting mode.
	 */
	private HighlightMode h = HighlightMode.I;

	/**
	 * The parent of the form field.
	 */
	private CryptFilter parent;

	/**
	 * The partial field name of the form field.
	 */
	private String t;

	/**
	 * The alternate field name of the form field.
	 */
	private String tu;

	/**
	 * The mapping field name of the form field.
	 */
	private String tm;

	/**
	 * The field type.
	 */
	private FieldType ft;

	/**
	 * The flags specifying various characteristics of the form field.
	 */
	private EnumSet<FieldFlag> ff = EnumSet.noneOf(FieldFlag.class);

	/**
	 * The default appearance string.
	 */
	private String da;

	/**
	 * The default style string
	 */
	private String ds;

	/**
	 * The field's justification within the form field's rectangle.
	 */
	private Justification q;

	/**
	 * The rich text initial value.
	 */
	private String rv;

	private FieldStream rvStream;

	public FormFieldAnnotation() {
		this.setAnnotSubType(AnnotationSubType.WIDGET);
		this.setH(HighlightMode.I);
	}

	/**
	 * Gets the appearance characteristics dictionary.
	 */
	@PdfProperty(flags = 4)
	public final AppearanceCharacteristics getMK() {
		return mk;
	}

	public final void setMK(AppearanceCharacteristics value) {
		mk = value;
	}

	/**
	 * Gets the field type.
	 */
	@PdfProperty(flags = 40)
	public final FieldType getFT() {
		return ft;
	}

	public final void setFT(FieldType value) {
		ft = value;
	}

	/**
	 * Gets the annotation's highlighting mode.
	 */
	@PdfProperty(flags = 12)
	public final HighlightMode getH() {
		return h;
	}

	public final void setH(HighlightMode value) {
		h = value;
	}

	public static HighlightMode defaultH() {
		return HighlightMode.I;
	}

	@Override
	public CryptFilter loadParent() {
		return getParent();
	}

	/**
	 * Gets the parent field of the form field.
	 */
	@PdfProperty(flags = 5)
	public final CryptFilter getParent() {
		return parent;
	}

	public final void setParent(CryptFilter value) {
		parent = value;
	}

	/**
	 * Gets the form field name.
	 */
	@PdfProperty(flags = 4)
	public final String getT() {
		return t;
	}

	public final void setT(String value) {
		t = value;
	}

	/**
	 * Gets the form field alternate name.
	 */
	@PdfProperty(flags = 4, version = 1.3)
	public final String getTU() {
		return tu;
	}

	public final void setTU(String value) {
		tu = value;
	}

	/**
	 * Gets the form field mapping name.
	 */
	@PdfProperty(flags = 4, version = 1.3)
	public final String getTM() {
		return tm;
	}

	public final void setTM(String value) {
		tm = value;
	}

	/**
	 * a set of flags specifying various helpful characteristics of the form field.
	 */
	@PdfProperty(flags = 548, elementClass = FieldFlag.class)
	public final EnumSet<FieldFlag> getFf() {
		return ff;
	}

	public final void setFf(EnumSet<FieldFlag> flags) {
		if (flags == null) {
			this.ff = EnumSet.noneOf(FieldFlag.class);
		} else {
			ff = EnumSet.copyOf(flags);
			ff.removeAll(EnumSet.complementOf(this.getLegalFlags()));
		}
	}

	/**
	 * Gets the default set of flags
	 */
	public static EnumSet<FieldFlag> defaultFf() {
		return EnumSet.noneOf(FieldFlag.class);
	}

	/**
	 * Gets the legal set of flags
	 */
	protected EnumSet<FieldFlag> getLegalFlags() {
		return FieldFlag.all();
	}

	/**
	 * default appearance string.
	 */
	@PdfProperty(flags = 36)
	public final String getDA() {
		return da;
	}

	public final void setDA(String value) {
		da = value;
	}

	/**
	 * Gets the default style string
	 */
	@PdfProperty(flags = 4, version = 1.5)
	public final String getDS() {
		return ds;
	}

	public final void setDS(String value) {
		ds = value;
	}

	/**
	 * The field's justification within the form field's rectangle.
	 */
	@PdfProperty(flags = 516)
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
	 * Gets the field's rich text string.
	 */
	@PdfProperty(flags = 6, version = 1.5)
	public final String getRV() {
		return rv;
	}

	public final void setRV(String value) {
		rv = value;
		if (rv != null && rvStream != null) {
			rvStream = null;
		}
	}

	public final FieldStream getRVStream() {
		return rvStream;
	}

	public final void setRVStream(FieldStream value) {
		rvStream = value;
		if (rvStream != null && rv != null) {
			rv = null;
		}
	}

	/**
	 * Gets the full name of the field, built from its own name and the names of its parents.
	 */
	public String getFieldFullName() {
		return buildFullName(this);
	}

	/**
	 * @param field The FormField from which to create the full name.
	 * @return The full name of a specified form field.
	 */
	private static String buildFullName(FormFieldAnnotation field) {
		StringBuilder fullName = new StringBuilder();

		appendFieldName(field, fullName);
		return fullName.toString();
	}

	/**
	 * @param field
	 *		The FormField to be added to the full name.
	 * @param fullName
	 *		The full name of a specified form field.
	 */
	private static void appendFieldName(FormFieldAnnotation field, StringBuilder fullName) {
		if (field.getT() != null	&& field.getT().length() > 0) {
			fullName.append(field.getT());
		}

		FormField parentField = CastHelper.as(field.getParent(), FormField.class);
		if(parentField != null) {
			appendParentName(parentField, fullName);
		}
	}
	/**
	 * @param field
	 *		The FormField to be added to the full name.
	 * @param fullName
	 *		The full name of a specified form field.
	 */
	private static void appendParentName(FormField field, StringBuilder fullName) {

		if(fullName.length() > 0) {
			fullName.insert(0, '.');
		}

		if (field.getT() != null && field.getT().length() > 0) {
			fullName.insert(0, field.getT());
		}
		FormField c = CastHelper.as(field.getParent(), FormField.class);
		if(c != null) {
			appendParentName(c, fullName);
		}
	}
	@Override
	protected boolean initializePropertyFromRealizedObject(PdfDocument doc, String name, PropertyAccessor key, PdfPropertyInfo info, Object val) {
		Class cls = this.getClass();
		if (name.equals(lookupNames[1]))
			return PdfPropertyHelper.setStringOrStreamProperty(PropertyAccessor.fromName(cls, lookupNames[2]),
																		PropertyAccessor.fromName(cls, lookupNames[0]), this, val);
		return super.initializePropertyFromRealizedObject(doc, name, key, info, val);
	}
	@Override
	protected boolean writeCustomProperty(String name, Object value,
			PdfPropertyInfo info, HashMap<String, PdfValue> jobs,
			XrefEntry entry, PdfDocumentWriter writer) throws IOException {
		if (name.equals(lookupNames[3])) {
			if (getRV() != null || getRVStream() != null) {
				PdfPropertyHelper.writeName(name, entry, writer);
				if (getRVStream() != null)
					writer.getReference(getRVStream());
				PdfPropertyHelper.writeObject(getRV() != null ? getRV() : getRVStream(), entry, writer, info);
				return true;
			}
		} else
			return super.writeCustomProperty(name, value, info, jobs, entry, writer);
		return false;
	}
    private static final String[] lookupNames;
    static {
        String[] lookups = new String[4];
        lookups[0] = decodeString("");
        lookups[1] = decodeString("");
        lookups[2] = decodeString("");
        lookups[3] = decodeString("");
        lookupNames = lookups;
    }

    /**
     * Decodes an encoded string constant.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
