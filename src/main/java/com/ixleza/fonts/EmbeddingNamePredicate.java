package com.ixleza.fonts;

/**
 * Matches fonts by the name they are embedded under.
 */
class EmbeddingNamePredicate implements FontInfoPredicate {
    private final String embeddingName;

    EmbeddingNamePredicate(String embeddingName) {
        this.embeddingName = embeddingName;
    }

    @Override
    public boolean matches(FontInfo font) {
        // A null embedding name matches no font, not even one without an embedding name.
        return embeddingName != null && embeddingName.equals(font.getEmbeddingName());
    }
}
