package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The kinds of action (the S entry of an action dictionary).
 */
@AtalaInternal
public enum ActionType {
    GO_TO("GoTo"),
    HIDE("Hide"),
    JAVA_SCRIPT("JavaScript"),
    NAMED("Named"),
    RESET_FORM("ResetForm"),
    SUBMIT_FORM("SubmitForm"),
    SOUND("Sound"),
    THREAD("Thread"),
    URI("URI");

    /**
     * The PDF name differs from the constant name (GO_TO is "GoTo"), so use getName, not name(),
     * when writing or matching.
     */
    private final String name;

    ActionType(String name) {
        this.name = name;
    }

    /** The PDF name of the action type. */
    public String getName() {
        return name;
    }
}
