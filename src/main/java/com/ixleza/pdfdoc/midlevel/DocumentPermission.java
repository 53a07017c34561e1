package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.EnumSet;

/**
 * The bits of the P entry of a standard encryption dictionary: what a user who opens the
 * document with the user password may do, and the reserved bits that must be set.
 */
@AtalaInternal
public enum DocumentPermission {
    /**
     * PDF counts P bits from 1, so bit 3 (print) is 1 << 2.
     */
    PRINT(1 << 2),
    MODIFY_CONTENTS(1 << 3),
    COPY_CONTENTS(1 << 4),
    MODIFY_ANNOTATIONS(1 << 5),
    RESERVED_7_8((1 << 6) | (1 << 7)),
    FILL_FORMS(1 << 8),
    EXTRACT_FOR_ACCESSIBILITY(1 << 9),
    ASSEMBLE(1 << 10),
    PRINT_HIGH_QUALITY(1 << 11),
    /**
     * Covers bits 13 to 32, including the int sign bit, so a P with these bits set is negative.
     */
    RESERVED_13_32(0xFFFFF000);

    private final int mask;

    DocumentPermission(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    /** Every permission. */
    public static EnumSet<DocumentPermission> getDefault() {
        // Reserved bits are not permissions, so they are taken out of the full set.
        EnumSet<DocumentPermission> set = EnumSet.allOf(DocumentPermission.class);
        set.removeAll(getAllReserved());
        return set;
    }

    /** The reserved bits, always set. */
    public static EnumSet<DocumentPermission> getAllReserved() {
        return EnumSet.of(RESERVED_7_8, RESERVED_13_32);
    }
}
