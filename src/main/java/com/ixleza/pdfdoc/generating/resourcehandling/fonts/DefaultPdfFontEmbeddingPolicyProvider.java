package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.PdfException;

/**
 * The embedding policy a font manager uses when none is set: a font is embedded unless its maker
 * forbids it; a restricted font is refused.
 */
public class DefaultPdfFontEmbeddingPolicyProvider implements PdfFontEmbeddingPolicyProvider {
	private final PdfFontManager fontManager;

	public DefaultPdfFontEmbeddingPolicyProvider(PdfFontManager fontManager) {
		this.fontManager = fontManager;
	}

	/**
	 * Every permission other than RESTRICTED, preview-and-print included, leads to embedding.
	 */
	@Override
	public PdfFontEmbeddingPolicy providePolicy(PdfFontResource font, PdfFontEmbeddingPermission permission) {
		// The exception is only built here; PdfFontResource throws it when it reads the policy.
		if (permission == PdfFontEmbeddingPermission.RESTRICTED)
			return new PdfFontEmbeddingPolicy(PdfFontEmbeddingAction.THROW_EXCEPTION,
					new PdfException("The font may not be embedded: its maker restricts embedding"));
		return new PdfFontEmbeddingPolicy(PdfFontEmbeddingAction.EMBED);
	}
}
