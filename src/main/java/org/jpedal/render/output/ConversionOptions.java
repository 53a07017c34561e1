/*
 * Holds the settings of one conversion and the errors found while reading them. A subclass
 * constructor calls handleJvmOptions, which copies every system property into a map and hands it
 * to the subclass's setValuesFromJVMProperties; that in turn passes each key and value to the
 * shared per-key handler here. A bad value does not throw: it is appended to the errors text and
 * the setting keeps its previous value, so callers check getErrors before converting.
 */
package org.jpedal.render.output;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.print.attribute.standard.PageRanges;

/**
 * The settings of one conversion (HTML, SVG or EPOS). Each can also be given as a system
 * property "org.jpedal.pdf2html.NAME"; a bad value is kept as an error that stops the conversion.
 */
public abstract class ConversionOptions {

    /** How text reaches the output: as real text or as shapes, over an image or an SVG page. */
    public enum TextMode {
        IMAGE_REALTEXT, IMAGE_SHAPETEXT_SELECTABLE, IMAGE_SHAPETEXT_NONSELECTABLE,
        SVG_REALTEXT, SVG_SHAPETEXT_SELECTABLE, SVG_SHAPETEXT_NONSELECTABLE
    }

    /**
     * Stays empty until a value is rejected; each message is followed by a newline, so two bad
     * settings give two lines.
     */
    private String errors = "";
    private TextMode textMode = TextMode.SVG_REALTEXT;
    private String password;
    private boolean omitNameDir;
    private boolean useLegacyImageFileType;
    private String applyBranding = "";
    private float scaling = 1f;
    private PageRanges logicalPageRange;
    private PageRanges realPageRange;

    protected abstract void setValuesFromJVMProperties(Map<String, String> jvmOptions);

    /** System properties overwrite entries with the same key in the given map. */
    protected void handleJvmOptions(final Map<String, String> jvmOptions) {
        // A given map is filled in place rather than copied; with null a fresh map is used, so the
        // system properties alone are read.
        final Map<String, String> options = jvmOptions != null ? jvmOptions : new HashMap<>();
        final Properties properties = System.getProperties();
        // propertyNames also yields keys from the properties' defaults, and getProperty resolves
        // those too.
        for (final Enumeration<?> e = properties.propertyNames(); e.hasMoreElements(); ) {
            final String key = (String) e.nextElement();
            options.put(key, properties.getProperty(key));
        }
        setValuesFromJVMProperties(options);
    }

    protected void addError(final String error) {
        errors += error + '\n';
    }

    public String getErrors() {
        return errors;
    }

    /** A missing value counts as true; anything but true or false is an error. */
    protected boolean getBooleanValue(final String key, final String value) {
        if (value == null) {
            return true;
        }
        // Matching ignores case, so "TRUE" and "False" are accepted; any other text is recorded as
        // an error and read as false.
        switch (value.toLowerCase()) {
            case "true":
                return true;
            case "false":
                return false;
            default:
                addError("Value \"" + value + "\" for " + key + " was not recognised. Use true or false.");
                return false;
        }
    }

    /** Handles the settings every conversion has; the key has lost its "org.jpedal.pdf2html." prefix. */
    protected void setValuesFromJVMProperties(final String key, final String value) {
        // Keys not handled here fall to the default branch and are ignored, so a subclass can
        // handle its own keys without errors from this switch.
        switch (key) {
            case "textMode":
                setJVMTextMode(value);
                break;
            case "password":
                password = value;
                break;
            case "omitNameDir":
                omitNameDir = getBooleanValue(key, value);
                break;
            case "useLegacyImageFileType":
                useLegacyImageFileType = getBooleanValue(key, value);
                break;
            case "scaling":
                // A null value makes parseFloat throw NullPointerException, which is caught, so a
                // missing scaling is reported like a malformed one and scaling stays at 1.
                try {
                    scaling = Float.parseFloat(value);
                } catch (final NumberFormatException | NullPointerException e) {
                    addError("Setting scaling failed with value: " + value);
                }
                break;
            case "logicalPageRange":
            case "realPageRange":
                try {
                    // Both range keys share one parse, for example "1-3,5"; the key then picks
                    // which field receives the result, and a failed parse leaves both fields
                    // unchanged.
                    final PageRanges range = new PageRanges(value);
                    if ("logicalPageRange".equals(key)) {
                        logicalPageRange = range;
                    } else {
                        realPageRange = range;
                    }
                } catch (final IllegalArgumentException | NullPointerException e) {
                    addError("Setting " + key + " failed with value: " + value);
                }
                break;
            default:
                break;
        }
    }

    protected void setJVMTextMode(final String value) {
        try {
            // The value is upper-cased before lookup, so "svg_realtext" selects SVG_REALTEXT; an
            // unknown name or null keeps the current mode and adds an error.
            textMode = TextMode.valueOf(value.toUpperCase());
        } catch (final IllegalArgumentException | NullPointerException e) {
            addError("Setting text mode failed with value: " + value);
        }
    }

    public TextMode getTextMode() {
        return textMode;
    }

    public void setTextMode(final TextMode textMode) {
        this.textMode = textMode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public boolean getOmitNameDir() {
        return omitNameDir;
    }

    public void setOmitNameDir(final boolean omitNameDir) {
        this.omitNameDir = omitNameDir;
    }

    public boolean getUseLegacyImageFileType() {
        return useLegacyImageFileType;
    }

    public String getApplyBranding() {
        return applyBranding;
    }

    public float getScaling() {
        return scaling;
    }

    public PageRanges getLogicalPageRange() {
        return logicalPageRange;
    }

    public PageRanges getRealPageRange() {
        return realPageRange;
    }
}
