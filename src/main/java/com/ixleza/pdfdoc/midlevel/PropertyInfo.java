package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * How a property of a midlevel object is read and written as a dictionary entry: its write
 * flags (from {@link PdfProperty}), the PDF version that brought it in, the class of its
 * elements and its default value.
 */
@AtalaInternal
public class PropertyInfo {
    /** Write the value in place, never as a reference. */
    public static final int DIRECT = 1;
    /** Write the value as a reference to an indirect object. */
    public static final int INDIRECT = 2;
    /** The entry may be left out; it is when it holds the default value. */
    public static final int OPTIONAL = 4;
    /** The entry must be present. */
    public static final int REQUIRED = 8;

    private int flags;
    /**
     * Stays 1.0 unless an annotation or copied info supplies a version.
     */
    private double version = 1.0;
    private Class<?> elementClass;
    private Object defaultValue;

    public PropertyInfo() {
    }

    public PropertyInfo(PropertyInfo other) {
        // Copies the default too. A null other gives no flags, version 1.0 and no default.
        this(other, other == null ? null : other.defaultValue);
    }

    public PropertyInfo(PropertyInfo other, Object defaultValue) {
        // With a null other, only the default value is set.
        if (other != null) {
            this.flags = other.flags;
            this.version = other.version;
            this.elementClass = other.elementClass;
        }
        this.defaultValue = defaultValue;
    }

    public PropertyInfo(PdfProperty annotation, Object defaultValue) {
        this.flags = annotation.flags();
        this.version = annotation.version();
        // Object.class in the annotation means there is no element class, and it is stored as
        // null.
        this.elementClass = annotation.elementClass() == Object.class ? null : annotation.elementClass();
        this.defaultValue = defaultValue;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int value) {
        flags = value;
    }

    public final double getVersion() {
        return version;
    }

    public final Class<?> getElementClass() {
        return elementClass;
    }

    public final Object getDefaultValue() {
        return defaultValue;
    }

    public final boolean isIndirect() {
        // DIRECT wins: flags 1|2 are not indirect, 2 alone is, and 0 is not.
        return (flags & INDIRECT) != 0 && (flags & DIRECT) == 0;
    }

    public final boolean isOptional() {
        return (flags & OPTIONAL) != 0;
    }
}
