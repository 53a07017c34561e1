package org.jpedal.render.output;

import java.util.Map;

/**
 * Output mode of writers that produce only the page content (EPOS): no viewer, forms or
 * thumbnails beyond the common settings.
 */
public class ContentOptions extends OutputModeOptions {

    public ContentOptions() {
        // System properties are read once, when the object is created; properties set later are
        // not seen.
        handleJvmOptions(null);
    }

    @Override
    protected int getValue() {
        return 14;
    }

    @Override
    protected void setValuesFromJVMProperties(final Map<String, String> jvmOptions) {
        for (final Map.Entry<String, String> option : jvmOptions.entrySet()) {
            // Every entry goes to the common handler as it stands; keys it does not know are
            // ignored.
            setValuesFromJVMProperties(option.getKey(), option.getValue());
        }
    }
}
