package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.MLCaretSymbol;

/**
 * The symbol drawn with a caret annotation: none, or a paragraph symbol (its Sy entry).
 */
public enum CaretSymbol {
	NONE(MLCaretSymbol.NONE), PARAGRAPH(MLCaretSymbol.PARAGRAPH);

	private final MLCaretSymbol mlSymbol;

	CaretSymbol(MLCaretSymbol mlSymbol) {
		this.mlSymbol = mlSymbol;
	}

	public static CaretSymbol fromMLCaretSymbol(MLCaretSymbol symbol) {
		// Anything but PARAGRAPH, null included, reads as NONE.
		return symbol == MLCaretSymbol.PARAGRAPH ? PARAGRAPH : NONE;
	}

	public MLCaretSymbol toMLCaretSymbol() {
		return mlSymbol;
	}
}
