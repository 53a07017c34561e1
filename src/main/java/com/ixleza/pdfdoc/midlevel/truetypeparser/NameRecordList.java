package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;

/**
 * The records of the naming table of a TrueType file.
 */
@AtalaInternal
public class NameRecordList extends ArrayList<NameRecord> {
    /**
     * ArrayList is Serializable, so the subclass declares its own version.
     */
    private static final long serialVersionUID = 1L;
}
