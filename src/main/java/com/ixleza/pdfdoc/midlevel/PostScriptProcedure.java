package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * An operator of the PostScript interpreter, run when its keyword is read.
 */
@AtalaInternal
public abstract class PostScriptProcedure extends PdfObject {
    private final boolean terminal;

    /**
     * terminal is fixed for the operator's life. A true value ends the interpreter's run once
     * execute returns.
     */
    protected PostScriptProcedure(boolean terminal) {
        this.terminal = terminal;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.PROCEDURE;
    }

    /** True when the interpreter stops after running this procedure. */
    public final boolean isTerminal() {
        return terminal;
    }

    public abstract void execute(PostScriptInterpreter interpreter);
}
