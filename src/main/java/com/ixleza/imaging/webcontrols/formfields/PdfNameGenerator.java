package com.ixleza.imaging.webcontrols.formfields;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names the form fields that have no name of their own (a field without a partial name, known by its place
 * among its parent's children) so the client can tell them apart, and takes such names apart again.
 */
final class PdfNameGenerator {
    private static final String GENERATED_PREFIX = "#";
    // a generated name ends the full name, whatever joins it to the parent's name
    private static final Pattern GENERATED_NAME = Pattern.compile(GENERATED_PREFIX + "(\\d+)$");

    private PdfNameGenerator() {
    }

    /**
     * The name itself when there is one, else a generated name from the field's index among its siblings.
     */
    static String GenerateName(String name, int index) {
        if (name != null) {
            return name;
        }
        // An unnamed field at index 2 becomes "#2".
        return GENERATED_PREFIX + index;
    }

    /**
     * The partial (last) name of a full field name, or null when it was generated; the index of a
     * generated name is put in index.
     */
    static String StripGeneratedName(String fullName, AtomicInteger index) {
        if (fullName == null) {
            return null;
        }
        // Only the part after the last "." counts: "address.#2" gives null with index 2, and
        // "address.city" gives "city".
        String partialName = fullName.substring(fullName.lastIndexOf('.') + 1);
        Matcher generated = GENERATED_NAME.matcher(partialName);
        // index is set only for a generated name; otherwise it keeps whatever the caller put
        // there.
        if (generated.find()) {
            // A digit run beyond int range throws NumberFormatException.
            index.set(Integer.parseInt(generated.group(1)));
            return null;
        }
        return partialName;
    }
}
