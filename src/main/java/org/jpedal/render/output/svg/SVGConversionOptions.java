package org.jpedal.render.output.svg;

import java.util.Map;

import org.jpedal.render.output.ConversionOptions;

/**
 * Settings of a PDF to SVG conversion.
 */
public class SVGConversionOptions extends ConversionOptions {

    private boolean addBorder;

    public SVGConversionOptions(final Map<String, String> jvmOptions) {
        handleJvmOptions(jvmOptions);
    }

    public SVGConversionOptions() {
        this(null);
    }

    @Override
    protected void setValuesFromJVMProperties(final Map<String, String> jvmOptions) {
        final String prefix = "org.jpedal.pdf2html.";
        for (final Map.Entry<String, String> option : jvmOptions.entrySet()) {
            if (!option.getKey().startsWith(prefix)) {
                continue;
            }
            final String key = option.getKey().substring(prefix.length());
            if ("addBorder".equals(key)) {
                addBorder = getBooleanValue(key, option.getValue());
            } else {
                setValuesFromJVMProperties(key, option.getValue());
            }
        }
    }

    public boolean getAddBorder() {
        return addBorder;
    }

    public void setAddBorder(final boolean addBorder) {
        this.addBorder = addBorder;
    }
}
