package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * What to do with a font when its embedding permission is met: embed it, leave it out (the
 * viewer substitutes it), or throw the policy's exception.
 */
public enum PdfFontEmbeddingAction {
	/**
	 * PdfFontResource checks THROW_EXCEPTION before EMBED. DO_NOT_EMBED writes no font program.
	 */
	EMBED, DO_NOT_EMBED, THROW_EXCEPTION
}
