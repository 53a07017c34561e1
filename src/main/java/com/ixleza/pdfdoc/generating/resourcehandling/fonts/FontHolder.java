package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.midlevel.SimpleFont;
import com.ixleza.products.AtalaInternal;

/**
 * The document object of a font resource: the font dictionary the pages of a written document
 * refer to.
 */
@AtalaInternal
public class FontHolder {
	/**
	 * Null until set; a new holder carries no font dictionary.
	 */
	private SimpleFont ttFont;

	public final SimpleFont getTTFont() {
		return ttFont;
	}

	public final void setTTFont(SimpleFont value) {
		ttFont = value;
	}
}
