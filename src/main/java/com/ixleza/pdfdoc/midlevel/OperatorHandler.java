package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MethodDelegate;
import com.ixleza.products.AtalaInternal;

/**
 * An interpreter procedure that calls a method (through a delegate) with the interpreter.
 */
@AtalaInternal
public class OperatorHandler extends PostScriptProcedure {
    private final MethodDelegate delegate;

    public OperatorHandler(MethodDelegate delegate, boolean terminal) {
        super(terminal);
        this.delegate = delegate;
    }

    @Override
    public void execute(PostScriptInterpreter interpreter) {
        // The delegate receives the interpreter itself, so the method it calls pushes and pops its
        // own operands.
        delegate.invoke(interpreter);
    }
}
