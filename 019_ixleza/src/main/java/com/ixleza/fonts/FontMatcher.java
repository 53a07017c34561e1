/*
 * Filters FontInfo collections by pairing a source with a FontInfoPredicate, and builds the
 * predicates for full name, embedding name, TrueType and path matching. match does no filtering
 * itself: it checks its arguments and returns a FontInfoIterable that holds both the source and
 * the predicate, so callers iterate that result to walk the fonts.
 */
package com.ixleza.fonts;

public class FontMatcher {
    /**
     * Exception messages for the argument checks below, filled once by the static block.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the XOR-masked string table
        String[] encoded = { "", "", "" };
        int[] key = { 114, 8, 56, 104, 121 };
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
     * Hands the aggregator's fonts() to the Iterable overload, so the null checks there apply to
     * that result.
     */
    public static Iterable<FontInfo> match(FontAggregator fonts, FontInfoPredicate fn) {
        return match(fonts.fonts(), fn);
    }

    /**
     * Both arguments are checked up front, so a null is reported at this call rather than later
     * when the result is iterated.
     */
    public static Iterable<FontInfo> match(Iterable<FontInfo> fonts, FontInfoPredicate fn) {
        if (fonts == null) throw new IllegalArgumentException(STRINGS[2]);
        if (fn == null) throw new IllegalArgumentException(STRINGS[1]);
        
        return new FontInfoIterable(fonts, fn);
    }
    
    public static FontInfoPredicate matchFullNamePredicate(String fullName) {
        return new FullNamePredicate(fullName);
    }

    public static FontInfoPredicate matchEmbeddingNamePredicate(String embeddingName) {
        return new EmbeddingNamePredicate(embeddingName);
    }

    public static FontInfoPredicate isTrueTypePredicate() {
        return new TrueTypePredicate();
    }
    
    /**
     * With ignoreCase set, the path is lowercased once here using the default locale, and the
     * predicate receives the folded text together with the flag.
     */
    public static FontInfoPredicate matchPathPredicate(String path, boolean ignoreCase) {
        if (path == null) throw new IllegalArgumentException(STRINGS[0]);
        
        String pathValue = ignoreCase ? path.toLowerCase() : path;
        
        return new PathPredicate(ignoreCase, pathValue);
    }
}
