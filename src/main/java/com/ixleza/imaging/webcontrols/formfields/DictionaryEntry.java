package com.ixleza.imaging.webcontrols.formfields;

/**
 * One name and value of a field's hashtable as it comes in from the client.
 */
class DictionaryEntry {
    public final String Key;
    public final Object Value;

    DictionaryEntry(String key, Object value) {
        // The value is kept as given, of whatever type the client sent.
        Key = key;
        Value = value;
    }
}
