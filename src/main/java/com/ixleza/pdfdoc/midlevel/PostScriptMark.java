package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A mark pushed on the interpreter's stack where a dictionary, array or procedure begins.
 */
@AtalaInternal
public class PostScriptMark extends PdfObject {
    private final MarkType markType;

    /**
     * Records which construct began here, so its closer can be matched to a dictionary, array or
     * procedure.
     */
    public PostScriptMark(MarkType markType) {
        this.markType = markType;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.MARK;
    }

    public final MarkType getMarkType() {
        return markType;
    }
}
