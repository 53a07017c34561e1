/*
 * Converts between JSON text and Java values with a small recursive-descent reader and a recursive
 * writer. parse creates one reader per text. Its position moves forward through readValue and the
 * read methods that readValue picks, and each of those starts on the character that chose it. Any
 * malformed input ends in an IllegalArgumentException that names the position. stringify walks
 * maps, JsonObject, lists, numbers, booleans and null, and writes any other object as a JSON
 * string of its toString.
 */
package com.ixleza.imaging.webcontrols;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the JSON the web controls receive and writes the JSON they send.
 * Objects are read as {@link JsonObject}, arrays as {@link ArrayList}, numbers as {@link Double}.
 */
public final class JSON {
    private final String text;
    /**
     * Index of the next unread character; each read method leaves it just past what it consumed,
     * and error reports it.
     */
    private int position;

    private JSON(String text) {
        this.text = text;
    }

    /**
     * A JSON object as read: its members by name.
     */
    public static class JsonObject {
        private final HashMap<String, Object> members = new HashMap<String, Object>();

        public HashMap<String, Object> getHashMap() {
            return members;
        }
    }

    /**
     * Reads one value and then allows only whitespace; for "1 2" the reader stops at index 2 of 3
     * and throws "end of text expected at 2".
     */
    public static Object parse(String text) {
        JSON reader = new JSON(text);
        Object value = reader.readValue();
        reader.skipWhitespace();
        if (reader.position != text.length()) {
            throw reader.error("end of text expected");
        }
        return value;
    }

    public static String stringify(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    /**
     * Map keys go through String.valueOf, so a null key is written as the name "null"; a
     * JsonObject is written through its HashMap, so members come out in hash order, not in the
     * order they were read.
     */
    private static void write(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof JsonObject) {
            write(((JsonObject) value).getHashMap(), out);
        } else if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // A comma goes before every entry but the first; the last character is '{' only
                // right after the opening brace, because each written value ends in '}', ']', '"',
                // a digit or a letter.
                if (out.charAt(out.length() - 1) != '{') {
                    out.append(',');
                }
                writeString(String.valueOf(entry.getKey()), out);
                out.append(':');
                write(entry.getValue(), out);
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                if (out.charAt(out.length() - 1) != '[') {
                    out.append(',');
                }
                write(item, out);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            writeString(value.toString(), out);
        }
    }

    /**
     * Escapes only the quote, the backslash and characters below code 32; a tab (code 9) becomes a
     * backslash, a u and the four hex digits 0009, and every other character, non-ASCII included,
     * is written as it is.
     */
    private static void writeString(String value, StringBuilder out) {
        out.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }

    /**
     * Picks the reader by the first non-space character; anything other than a brace, a bracket, a
     * quote, t, f or n is tried as a number.
     */
    private Object readValue() {
        skipWhitespace();
        if (position >= text.length()) {
            throw error("value expected");
        }
        char c = text.charAt(position);
        switch (c) {
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
                return readString();
            case 't':
                return readWord("true", Boolean.TRUE);
            case 'f':
                return readWord("false", Boolean.FALSE);
            case 'n':
                return readWord("null", null);
            default:
                return readNumber();
        }
    }

    /**
     * Entered on '{'; an empty object must close at once, otherwise members follow as name, colon
     * and value, split by commas. A trailing comma, as in {"a":1,}, fails with "member name
     * expected" because the loop then wants a quote.
     */
    private JsonObject readObject() {
        JsonObject result = new JsonObject();
        position++;
        skipWhitespace();
        if (peek() == '}') {
            position++;
            return result;
        }
        while (true) {
            skipWhitespace();
            if (peek() != '"') {
                throw error("member name expected");
            }
            String name = readString();
            skipWhitespace();
            expect(':');
            // A repeated name keeps its last value, because HashMap.put replaces the earlier one.
            result.getHashMap().put(name, readValue());
            skipWhitespace();
            if (peek() == ',') {
                position++;
            } else {
                expect('}');
                return result;
            }
        }
    }

    /**
     * Same shape as readObject but without names; [1,] fails because readValue meets ']', finds no
     * number characters and throws "unexpected character".
     */
    private ArrayList<Object> readArray() {
        ArrayList<Object> result = new ArrayList<Object>();
        position++;
        skipWhitespace();
        if (peek() == ']') {
            position++;
            return result;
        }
        while (true) {
            result.add(readValue());
            skipWhitespace();
            if (peek() == ',') {
                position++;
            } else {
                expect(']');
                return result;
            }
        }
    }

    /**
     * Entered on the opening quote; characters are copied up to the closing quote, and reaching
     * the end first throws "unterminated string".
     */
    private String readString() {
        StringBuilder result = new StringBuilder();
        position++;
        while (true) {
            if (position >= text.length()) {
                throw error("unterminated string");
            }
            char c = text.charAt(position++);
            if (c == '"') {
                return result.toString();
            }
            if (c != '\\') {
                result.append(c);
                continue;
            }
            // A backslash at the very end of the text yields '\0', which falls to the bad escape
            // case rather than reading past the text.
            char escaped = position < text.length() ? text.charAt(position++) : '\0';
            switch (escaped) {
                case 'b':
                    result.append('\b');
                    break;
                case 'f':
                    result.append('\f');
                    break;
                case 'n':
                    result.append('\n');
                    break;
                case 'r':
                    result.append('\r');
                    break;
                case 't':
                    result.append('\t');
                    break;
                // Takes exactly four hex digits as one UTF-16 unit, so a surrogate pair arrives as
                // two escapes and is appended one unit at a time.
                case 'u':
                    if (position + 4 > text.length()) {
                        throw error("bad unicode escape");
                    }
                    result.append((char) Integer.parseInt(text.substring(position, position + 4), 16));
                    position += 4;
                    break;
                case '"':
                case '\\':
                case '/':
                    result.append(escaped);
                    break;
                default:
                    throw error("bad escape");
            }
        }
    }

    /**
     * Matches the whole keyword at the current position; "tru" or "nul" fail here with "unexpected
     * character".
     */
    private Object readWord(String word, Object value) {
        if (!text.startsWith(word, position)) {
            throw error("unexpected character");
        }
        position += word.length();
        return value;
    }

    /**
     * Collects the longest run of sign, digit, point and exponent characters and lets
     * Double.valueOf judge it; a run such as "1-2" passes the scan but fails there as "bad
     * number". Every number comes back as a Double.
     */
    private Double readNumber() {
        int start = position;
        while (position < text.length() && "+-0123456789.eE".indexOf(text.charAt(position)) >= 0) {
            position++;
        }
        if (start == position) {
            throw error("unexpected character");
        }
        try {
            return Double.valueOf(text.substring(start, position));
        } catch (NumberFormatException e) {
            throw error("bad number");
        }
    }

    /**
     * Returns '\0' at the end so that the callers' comparisons fail and raise an error with a
     * position, not an index exception.
     */
    private char peek() {
        return position < text.length() ? text.charAt(position) : '\0';
    }

    private void expect(char c) {
        if (peek() != c) {
            throw error("'" + c + "' expected");
        }
        position++;
    }

    private void skipWhitespace() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
    }

    /**
     * Returned rather than thrown, so callers write throw error(...) and the compiler sees that
     * the branch ends there.
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + position);
    }
}
