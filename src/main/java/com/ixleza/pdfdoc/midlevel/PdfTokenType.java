package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The kinds of token the PDF lexer produces.
 */
@AtalaInternal
public enum PdfTokenType {
    COMMENT,
    STRING,
    /**
     * A hex string, e.g. <4A4B>, whose white space the lexer has already dropped.
     */
    HEX_ARRAY,
    DICT_BEGIN,
    DICT_END,
    L_ANGLE,
    R_ANGLE,
    NAME,
    L_BRACKET,
    R_BRACKET,
    L_BRACE,
    R_BRACE,
    NUMBER,
    WORD
}
