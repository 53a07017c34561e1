package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * How a markup annotation relates to the one it is in reply to (its RT entry).
 */
@AtalaInternal
public enum ReplyType {
    R("R"),
    GROUP("Group");

    /**
     * nameString and getName return the same PDF name; R marks a plain reply.
     */
    private final String name;

    ReplyType(String name) {
        this.name = name;
    }

    /** The PDF name of the reply type. */
    public String nameString() {
        return name;
    }

    public String getName() {
        return name;
    }
}
