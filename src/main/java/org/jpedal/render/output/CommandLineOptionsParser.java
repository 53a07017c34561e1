package org.jpedal.render.output;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a command-line option string such as "--viewer-ui clean --enable-thumbnails" into the
 * key/value map the options classes read. A flag not followed by a value maps to null, which the
 * options read as true.
 */
final class CommandLineOptionsParser {

    private CommandLineOptionsParser() {
    }

    static Map<String, String> parseOptions(final String options) {
        final Map<String, String> values = new LinkedHashMap<>();
        if (options == null) {
            return values;
        }
        // For "--a x y --b", the result is --a mapped to x and --b mapped to null. y follows a
        // value, so it is dropped. Keys keep their "--".
        final String[] tokens = options.trim().split("\\s+");
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].startsWith("--")) {
                final String key = tokens[i];
                String value = null;
                // A value cannot itself start with "--".
                if (i + 1 < tokens.length && !tokens[i + 1].startsWith("--")) {
                    value = tokens[++i];
                }
                // If a key appears twice, the later value replaces the earlier one.
                values.put(key, value);
            }
        }
        return values;
    }
}
