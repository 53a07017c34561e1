package org.jpedal.render.output.json;

/**
 * JSON text made elsewhere, put into a JsonObject as it is.
 */
public class JsonPreformattedElement {

    private final String json;

    public JsonPreformattedElement(final String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
