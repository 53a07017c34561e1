/*
 * Holds a form field's attributes as plain properties. The getters are marked @PdfEntry so the
 * ConfigurableObject base can map them to dictionary entries. Loading runs through
 * initializeFromFilePdfDict, which reads one entry to set the required flag before the base class
 * fills the other properties. invalidNullProperty then checks that flag for one property name,
 * initializePropertyFromRealizedObject sends two property names to setV and setDV, and loadParent
 * hands the parent to the base class. All key strings come from the static lookupKeys array,
 * decoded once when the class is initialized.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyInfo;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.internals.ObjectList;
import com.ixleza.products.AtalaInternal;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings({"HardCodedStringLiteral"})
@AtalaInternal
public class FormField extends ConfigurableObject {
    //Basic Field Attributes
    private FieldType fieldType = FieldType.NONE;
    private String fieldName;
    private ConfigurableObject parent;
    private ObjectList kids;
    //Additional User Interface Attributes
    private String alternateName;
    private String mappingName;
    // Starts as an empty set and is replaced, not mutated, by setFf.
    private EnumSet<FieldFlag> flags = EnumSet.noneOf(FieldFlag.class);
    //Value and Appearance Attributes
    private Object value;
    private Object defaultValue;
    private AdditionalActions additionalActions;
    private String defaultAppearance;
    private Quadding quadding;
    private ObjectList options;
    // An int field, so an unset maximum length reads as 0.
    private int maxLength;

    // Only initializeFromFilePdfDict sets this, so objects built in code keep false.
    private boolean required = false;

    @PdfEntry(flags = 60)
    public final FieldType getFT() {
        return fieldType;
    }

    public final void setFT(FieldType value) {
        fieldType = value;
    }

    @Override
    protected void initializeFromFilePdfDict(PdfDocument ownerFile, PdfDictionary pdfDict, boolean useNestedObjects, XrefEntry containingObject) {
        // Reads the entry named by lookupKeys[3]. When no usable object is found, the required
        // check is skipped entirely.
        PdfObject obj = ReflectionUtil.as(pdfDict.getValue().get(new PdfName(lookupKeys[3])), PdfObject.class);
        if (obj != null) {
            // The entry may be an indirect reference, so it is dereferenced first. The
            // AtomicReference carries the containing xref entry into that lookup, and only a name
            // result is used.
            final PdfName name = ReflectionUtil.as(ownerFile.dereferenceFileObjectIfNeeded(obj,
                    new AtomicReference<XrefEntry>(containingObject)), PdfName.class);
            if (name != null) {
                // Set required value here
                required = name.getValue().equals(lookupKeys[2]);
            }
        }
        // The base initialization runs only after required has been decided from the dictionary.
        super.initializeFromFilePdfDict(ownerFile, pdfDict, useNestedObjects, containingObject);
    }

    @Override
    protected boolean invalidNullProperty(PdfDocument ownerFile, PdfDictionary pdfDict, String name, WriteContext ctx, XrefEntry containingObject) {
        // This is a reference comparison, which matches only because decode interns its results; a
        // caller must pass that same interned string, or the call falls through to the base class.
        if (name == lookupKeys[0]) {
            // Reports true when the field is not required and false when it is.
            return !required;
        } else {
            return super.invalidNullProperty(ownerFile, pdfDict, name, ctx, containingObject);
        }
    }

    @Override
    protected ConfigurableObject loadParent() {
        // Returns whatever parent was set through setParent, including null.
        return getParent();
    }

    @Override
    protected boolean initializePropertyFromRealizedObject(PdfDocument ownerFile,
                                                           String propertyName,
                                                           PropertyInfo propertyState,
                                                           WriteContext writeCtx,
                                                           Object realizedObject) {
        boolean retVal = false;
        // Two property names are handled here: one stores the realized object as V, and
        // lookupKeys[1] stores it as DV. Both return true so the base class does not handle them
        // again.
        if(propertyName.equals("")) {
            setV(realizedObject);
            retVal = true;
        } else if(propertyName.equals(lookupKeys[1])) {
            setDV(realizedObject);
            retVal = true;
        } else {
            retVal = super.initializePropertyFromRealizedObject(ownerFile, propertyName, propertyState, writeCtx, realizedObject);
        }
        return retVal;
    }

    @PdfEntry(flags = 5)
    public final ConfigurableObject getParent() {
        return parent;
    }

    public final void setParent(ConfigurableObject value) {
        parent = value;
    }

    @PdfEntry(flags = 256)
    public final ObjectList getKids() {
        return kids;
    }

    public final void setKids(ObjectList value) {
        kids = value;
    }

    @PdfEntry(flags = 4)
    public final String getT() {
        return fieldName;
    }

    public final void setT(String value) {
        fieldName = value;
    }

    @PdfEntry(flags = 4, version = 1.3)
    public final String getTU() {
        return alternateName;
    }

    public final void setTU(String value) {
        alternateName = value;
    }

    @PdfEntry(flags = 4, version = 1.3)
    public final String getTM() {
        return mappingName;
    }

    public final void setTM(String value) {
        mappingName = value;
    }

    // Allows every FieldFlag; a subclass can override this to narrow the legal set.
    protected EnumSet<FieldFlag> getLegalFlags() {
        return FieldFlag.all();
    }

    @PdfEntry(flags = 548, elementClass = FieldFlag.class)
    public final EnumSet<FieldFlag> getFf() {
        return flags;
    }

    public final void setFf(EnumSet<FieldFlag> value) {
        // Copies the argument so later changes to the caller's set do not reach this field; a null
        // argument throws NullPointerException.
        flags = EnumSet.copyOf(value);
    }

    // Returns a fresh empty set each call, matching the initial value of flags.
    public static EnumSet<FieldFlag> defaultFf() {
        return EnumSet.noneOf(FieldFlag.class);
    }

    @PdfEntry(flags = 36)
    public final Object getV() {
        return value;
    }

    public final void setV(Object value) {
        this.value = value;
    }

    @PdfEntry(flags = 36)
    public final Object getDV() {
        return defaultValue;
    }

    public final void setDV(Object value) {
        defaultValue = value;
    }

    @PdfEntry(flags = 4, version = 1.2)
    public final AdditionalActions getAA() {
        return additionalActions;
    }

    public final void setAA(AdditionalActions value) {
        additionalActions = value;
    }

    @PdfEntry(flags = 36)
    public final String getDA() {
        return defaultAppearance;
    }

    public final void setDA(String value) {
        defaultAppearance = value;
    }

    @PdfEntry(flags = 516)
    public final Quadding getQ() {
        return quadding;
    }

    public final void setQ(Quadding value) {
        quadding = value;
    }

    // Left-justified is the default, while the quadding field itself starts as null.
    public static Quadding defaultQ() {
        return Quadding.LEFT_JUSTIFIED;
    }

    @PdfEntry(flags = 36, version = 1.4)
    public final ObjectList getOpt() {
        return options;
    }

    public final void setOpt(ObjectList value) { options = value; }

    @PdfEntry(flags = 36)
    public final int getMaxLen() {
        return maxLength;
    }

    public final void setMaxLen(int value) {
        maxLength = value;
    }

    // Four entries, filled by the static block below and read by index in the overrides above.
    private static final String[] lookupKeys;

    // Decode the lookup keys
    static {
        String[] s = new String[]{decode(""),
                                  decode(""),
                                  decode(""),
                                  decode("")
        };
        lookupKeys = s;
    }

    // Each character is XORed with a key that repeats every five characters
    private static String decode(String encoded) {
        // Character i is XORed with a key picked by i % 5; for example, index 7 gives 7 % 5 = 2
        // and key 91. Because XOR undoes itself, applying decode twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning gives equal results one shared instance, which the == test in
        // invalidNullProperty depends on.
        return new String(chars).intern();
    }
}
