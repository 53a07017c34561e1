package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.BorderStyleType;

/**
 * How the border of an annotation is drawn: solid, dashed, bevelled, inset or as an underline
 * (the S entry of its border style).
 */
public enum BorderStyleKind {
	SOLID(BorderStyleType.SOLID),
	DASHED(BorderStyleType.DASHED),
	BEVELED(BorderStyleType.BEVELED),
	INSET(BorderStyleType.INSET),
	UNDERLINE(BorderStyleType.UNDERLINE);

	private final BorderStyleType mlStyle;

	BorderStyleKind(BorderStyleType mlStyle) {
		this.mlStyle = mlStyle;
	}

	/**
	 * A null or unknown style reads as SOLID, so reading then writing gives an explicit solid
	 * style.
	 */
	public static BorderStyleKind fromMLBorderStyle(BorderStyleType style) {
		for (BorderStyleKind kind : values())
			if (kind.mlStyle == style)
				return kind;
		return SOLID;
	}

	public BorderStyleType toMLBorderStyle() {
		return mlStyle;
	}
}
