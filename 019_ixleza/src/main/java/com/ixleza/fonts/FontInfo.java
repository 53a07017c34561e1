package com.ixleza.fonts;

/**
 * Class to provide information about a font.
 */
public class FontInfo {
    /**
     * The full name of the font
     */
    private String fullName;
    
    /**
     * The family name of the font
     */
    private String family;
    
    /**
     * The font subfamily
     */
    private String subFamily;
    
    /**
     * A recommended name to use when embedding the font
     */
    private String embeddingName;
    
    /**
     * The font's species
     */
    private FontSpecies species;
    
    /**
     * The path to the font file on the machine.
     */
    private String path;

    private static final String[] STRINGS;

    static {
        // Decodes the XOR-masked string table
        String[] encoded = { "", "", "", "", "" };
        int[] key = { 29, 44, 108, 67, 70 };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
                position++;
            } while (position < chars.length);
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }
    
    /**
     * Initializes a new instance of the <c>FontInfo</c> class.
     * 
     * @param fullName The font's full name
     * @param family The font's family
     * @param subFamily The font's subfamily
     * @param embeddingName The recommended embedding name
     * @param species The font's species
     * @param path The path to the font file
     */
    public FontInfo(String fullName, String family, String subFamily, String embeddingName, FontSpecies species, String path) {
        setFullName(requireNonNull(fullName, STRINGS[3]));
        setFamily(requireNonNull(family, STRINGS[1]));
        setSubFamily(subFamily);
        setEmbeddingName(embeddingName);
        setSpecies(requireNonNull(species, STRINGS[4]));
        setPath(requireNonNull(path, STRINGS[2]));
    }
    
    private static <T> T requireNonNull(T value, String parameterName) {
        if (value == null) {
            throw new IllegalArgumentException(parameterName + STRINGS[0]);
        }
        return value;
    }

    /**
     * Gets the font's full name.
     */
    public final String getFullName() {
        return fullName;
    }
    
    private final void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Gets the font's family name.
     */
    public final String getFamily() {
        return family;
    }
    
    private final void setFamily(String family) {
        this.family = family;
    }

    /**
     * Gets the font's sub family.
     */
    public final String getSubFamily() {
        return subFamily;
    }
    
    private final void setSubFamily(String subFamily) {
        this.subFamily = subFamily;
    }

    /**
     * Gets the font's embedding name.
     */
    public final String getEmbeddingName() {
        return embeddingName;
    }
    
    private final void setEmbeddingName(String embeddingName) {
        this.embeddingName = embeddingName;
    }

    /**
     * Gets the font's species.
     */
    public final FontSpecies getSpecies() {
        return species;
    }
    
    private final void setSpecies(FontSpecies species) {
        this.species = species;
    }

    /**
     * Gets the path to the font file.
     */
    public final String getPath() {
        return path;
    }

    private final void setPath(String path) {
        this.path = path;
    }
}
