/*
 * Builds the text of a JSON object step by step. The constructor opens a brace, each add call
 * writes a comma-separated key and value, and toString closes the brace once. Every add returns
 * this, so calls chain. All adds must come before the first toString.
 */
package org.jpedal.render.output.json;

public class JsonObject {

    private final StringBuilder output = new StringBuilder();
    /**
     * Records that the closing brace has been appended, so repeated toString calls return the same
     * text.
     */
    private boolean isFinal;

    public JsonObject() {
        output.append('{');
    }

    private void appendKey(String key) {
        // A length of 1 means only the opening brace is present, so the first key gets no comma.
        // For example, "{" becomes "{"a":1" and then "{"a":1,"b":2".
        if (output.length() > 1) {
            output.append(',');
        }
        output.append('\"').append(key).append("\":");
    }

    public JsonObject add(String key, String value) {
        // Null or empty strings are skipped along with their key, so the field is absent.
        if (value != null && !value.isEmpty()) {
            appendKey(key);
            output.append(Json.format(value));
        }
        return this;
    }

    public JsonObject add(String key, int value) {
        appendKey(key);
        output.append(value);
        return this;
    }

    public JsonObject add(String key, JsonObject value) {
        appendKey(key);
        // Appending calls the nested object's toString, which also closes it.
        output.append(value);
        return this;
    }

    public JsonObject add(String key, boolean value) {
        appendKey(key);
        output.append(value);
        return this;
    }

    public JsonObject add(String key, String[] value) {
        appendKey(key);
        output.append(Json.format(value));
        return this;
    }

    public JsonObject add(String key, int[] value) {
        appendKey(key);
        output.append(Json.format(value));
        return this;
    }

    public JsonObject add(String key, float[] value) {
        appendKey(key);
        output.append(Json.format(value));
        return this;
    }

    public JsonObject add(String key, JsonObject[] value) {
        appendKey(key);
        output.append(Json.format(value));
        return this;
    }

    public JsonObject add(String key, boolean[] value) {
        appendKey(key);
        output.append(Json.format(value));
        return this;
    }

    public JsonObject add(String key, JsonArray value) {
        appendKey(key);
        output.append(value);
        return this;
    }

    public JsonObject add(String key, JsonPreformattedElement value) {
        appendKey(key);
        output.append(value);
        return this;
    }

    @Override
    public String toString() {
        if (!isFinal) {
            output.append('}');
            isFinal = true;
        }
        return output.toString();
    }
}
