package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;

/**
 * The table directory of a TrueType file.
 */
@AtalaInternal
public class TableDirectoryList extends ArrayList<TableDirectory> {
    /**
     * ArrayList is Serializable, so the subclass declares its own version.
     */
    private static final long serialVersionUID = 1L;
}
