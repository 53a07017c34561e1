package org.jpedal.objects;

import org.apache.pdfbox.pdmodel.PDDocumentInformation;

/**
 * the document information dictionary of a file
 */
public class DocumentInfo {

    /**
     * This order fixes the index of each value in values and getFieldValues.
     */
    private static final String[] FIELD_NAMES = {"Title", "Author", "Subject", "Keywords", "Creator", "Producer",
        "CreationDate", "ModDate"};

    private final String[] values = new String[FIELD_NAMES.length];

    public DocumentInfo(final PDDocumentInformation information) {
        for (int i = 0; i < FIELD_NAMES.length; i++) {
            final String key = FIELD_NAMES[i];
            // A parsed date is written as a UTC instant by Instant.toString. A date that does not
            // parse falls back to its raw text.
            final String value = key.endsWith("Date") ? dateText(information.getCOSObject().getDate(key), information.getCustomMetadataValue(key))
                    : information.getCustomMetadataValue(key);
            // An unset field becomes "", so getSummary can test isEmpty without null checks.
            values[i] = value == null ? "" : value;
        }
    }

    private static String dateText(final java.util.Calendar date, final String raw) {
        return date == null ? raw : date.toInstant().toString();
    }

    /** Title, Author, Subject, Keywords, Creator, Producer, CreationDate, ModDate */
    public String[] getFieldNames() {
        // Both getters return copies, so callers cannot change the held arrays.
        return FIELD_NAMES.clone();
    }

    /** the values in the order of getFieldNames, empty where not set */
    public String[] getFieldValues() {
        return values.clone();
    }

    /** one "name: value" line for each field that is set */
    public String getSummary() {
        final StringBuilder summary = new StringBuilder();
        for (int i = 0; i < FIELD_NAMES.length; i++) {
            if (!values[i].isEmpty()) {
                summary.append(FIELD_NAMES[i]).append(": ").append(values[i]).append('\n');
            }
        }
        return summary.toString();
    }
}
