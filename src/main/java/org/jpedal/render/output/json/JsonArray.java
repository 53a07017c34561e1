package org.jpedal.render.output.json;

/**
 * A JSON array built element by element; toString closes it.
 */
public class JsonArray {

    private final StringBuilder output = new StringBuilder("[");

    public JsonArray add(final JsonObject value) {
        if (output.length() > 1) {
            output.append(',');
        }
        output.append(value);
        return this;
    }

    @Override
    public String toString() {
        return output + "]";
    }
}
