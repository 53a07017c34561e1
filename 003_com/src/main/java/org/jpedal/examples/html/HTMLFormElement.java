/*
 * Models one HTML element as a tag name, ordered attributes, ordered raw child markup and three
 * ordered CSS declaration maps (base, hover, active). toString turns it into markup and getCss
 * into a stylesheet. The "id" attribute set in the constructor keys every CSS selector getCss
 * writes. Adding a child switches output from a self-closing tag to an open/close pair. The
 * getters hand out the live maps and list, so callers may edit them directly.
 */
package org.jpedal.examples.html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HTMLFormElement {
    private final String tagName;
    /**
     * The maps are LinkedHashMaps behind a HashMap type, so attributes and declarations are
     * written in insertion order. Re-putting an existing key keeps its original position.
     */
    private final HashMap<String, String> properties = new LinkedHashMap<>();
    private final HashMap<String, String> cssStyles = new LinkedHashMap<>();
    private final HashMap<String, String> cssStylesHover = new LinkedHashMap<>();
    private final HashMap<String, String> cssStylesActive = new LinkedHashMap<>();
    private final List<String> children = new ArrayList<>();
    /**
     * Only appendChild changes this, and nothing sets it back, so the element stays open/close
     * even if its children are later cleared.
     */
    private boolean isSelfClosing = true;

    public HTMLFormElement(String tagName, String id) {

        // Stored first, so id is always the first attribute written. A null id is written as the
        // text null, both in the attribute and as "#null" in CSS.
        this.properties.put("id", id);
        this.tagName = tagName;
    }

    public HashMap<String, String> getCssStyles() {
        return cssStyles;
    }

    public HashMap<String, String> getCssStylesHover () {
        return cssStylesHover;
    }

    public HashMap<String, String> getCssStylesActive () {
        return cssStylesActive;
    }
    public List<String> getChildren() {
        return children;
    }
    public HashMap<String, String> getProperties() {
        return properties;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isSelfClosing() {
        return isSelfClosing;
    }

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();

        output.append('<').append(this.tagName);
        // Example: tag input, id f1, then setProperty("type","text") gives <input id="f1"
        // type="text"/> followed by a newline.
        for (Map.Entry<String, String> property : properties.entrySet()) {
            output.append(' ').append(property.getKey()).append("=\"");
            appendAttributeValue(output, property.getValue());
            output.append('"');
        }
        if (!isSelfClosing) {

            output.append('>');
            // Children are written verbatim with no escaping, and null entries are skipped.
            for (String elementValue: children) {
                if (elementValue != null) {
                    output.append(elementValue);
                }
            }
            output.append("</").append(this.tagName).append(">\n");
        } else {
            output.append("/>\n");
        }
        return output.toString();
    }

    /**
     * Replaces & " < > with entities, one character at a time, so a value cannot close the quoted
     * attribute. For example, a"b becomes a&quot;b.
     */
    private static void appendAttributeValue(final StringBuilder output, final String value) {
        // StringBuilder.append(null) writes the four letters null, so the attribute becomes
        // key="null".
        if (value == null) {
            output.append(value);
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '&':
                    output.append("&amp;");
                    break;
                case '"':
                    output.append("&quot;");
                    break;
                case '<':
                    output.append("&lt;");
                    break;
                case '>':
                    output.append("&gt;");
                    break;
                default:
                    output.append(c);
            }
        }
    }

    /**
     * The base rule is always written, even when empty. For example, with id f1 and no styles this
     * gives "#f1{}\n". Adding setStyle("color","red") and setStyleHover("color","blue") gives
     * "#f1{\tcolor: red;}\n#f1:hover{\tcolor: blue;}\n".
     */
    public String getCss() {

        String elementId = properties.get("id");
        StringBuilder output = new StringBuilder();

        // The id is inserted into the selector unescaped.
        output.append('#').append(elementId).append('{');
        for (Map.Entry<String, String> css : cssStyles.entrySet()) {
            output.append('\t').append(css.getKey()).append(": ").append(css.getValue()).append(';');
        }
        output.append("}\n");

        if (!cssStylesHover.isEmpty()) {
            output.append('#').append(elementId).append(":hover{");
            for (Map.Entry<String, String> css : cssStylesHover.entrySet()) {
                output.append('\t').append(css.getKey()).append(": ").append(css.getValue()).append(';');
            }
            output.append("}\n");
        }

        if (!cssStylesActive.isEmpty()) {
            output.append('#').append(elementId).append(":active{");
            for (Map.Entry<String, String> css : cssStylesActive.entrySet()) {
                output.append('\t').append(css.getKey()).append(": ").append(css.getValue()).append(';');
            }
            output.append("}\n");
        }

        return output.toString();
    }

    public void setStyleHover (String key, String value) {
        cssStylesHover.put(key, value);
    }

    public void setStyleActive (String key, String value) {
        cssStylesActive.put(key, value);
    }

    public void appendChild(String customTag) {
        isSelfClosing = false;
        children.add(customTag);
    }

    /**
     * Setting "id" here also changes the selector getCss writes.
     */
    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setStyle(String key, String value) {
        cssStyles.put(key, value);
    }
}
