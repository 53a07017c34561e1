package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * What the maker of a font allows a document to do with it (the embedding type of a TrueType
 * font's OS/2 table).
 */
public enum PdfFontEmbeddingPermission {
	/** The font may be embedded and installed. */
	INSTALLABLE,
	/** The font must not be embedded. */
	RESTRICTED,
	/** The font may be embedded to view and print the document. */
	PREVIEW_AND_PRINT,
	/** The font may be embedded to view, print and edit the document. */
	EDITABLE;

	/** The permission of the fsType field of a TrueType font's OS/2 table. */
	public static PdfFontEmbeddingPermission fromFsType(int fsType) {
		// Bits are tested from the most permissive down, so 0xA (editable plus restricted) gives
		// EDITABLE. No bit set gives INSTALLABLE.
		if ((fsType & 0x8) != 0)
			return EDITABLE;
		if ((fsType & 0x4) != 0)
			return PREVIEW_AND_PRINT;
		if ((fsType & 0x2) != 0)
			return RESTRICTED;
		return INSTALLABLE;
	}
}
