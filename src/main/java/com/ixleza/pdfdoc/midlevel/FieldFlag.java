package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.EnumSet;

/**
 * The flags of a form field (the Ff entry), each with its bit position (1 is the lowest bit).
 */
@AtalaInternal
public enum FieldFlag {
    READ_ONLY(1),
    REQUIRED(2),
    NO_EXPORT(3),
    MULTILINE(13),
    PASSWORD(14),
    RADIO(16),
    PUSHBUTTON(17),
    COMBO(18),
    EDIT(19),
    FILE_SELECT(21),
    MULTISELECT(22),
    DO_NOT_SPELL_CHECK(23),
    DO_NOT_SCROLL(24),
    COMB(25),
    RICH_TEXT(26);

    /**
     * Bit n has the value 1 << (n - 1), so MULTILINE at bit 13 is 4096.
     */
    private final int bit;

    FieldFlag(int bit) {
        this.bit = bit;
    }

    public int getBit() {
        return bit;
    }

    /**
     * All the flags, as a set that can be tested and combined.
     */
    public static EnumSet<FieldFlag> all() {
        return EnumSet.allOf(FieldFlag.class);
    }
}
