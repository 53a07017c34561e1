/*
 * Holds form-viewer output settings in the inherited stringValues and booleanValues maps. They are
 * filled either through the public setters or from a map of JVM-style options whose keys start
 * with "org.jpedal.pdf2html.". The map constructor hands its map to the inherited
 * handleJvmOptions. setValuesFromJVMProperties sends each key it recognises to the matching setter
 * and passes any other key to the inherited two-argument overload. setOutputContentMode turns a
 * single enum choice into two separate boolean flags.
 */
package org.jpedal.render.output;

import java.util.Map;

import org.jpedal.utils.LogWriter;

public class FormViewerOptions extends OutputModeOptions {
    //ways the form output can be reduced
    public static enum OutputContentMode {
        NO_FDFXFADUMP,
        NO_MENU,
        REDUCED_CONTENT,
        DEFAULT
    }

    public FormViewerOptions(Map<String, String> jvmOptions) {
        handleJvmOptions(jvmOptions);
    }
    public FormViewerOptions() {
        this(null);
    }

    @Override
    protected int getValue() {
        return 13;
    }

    @Override
    protected void setValuesFromJVMProperties(final Map<String, String> jvmOptions) {

        // The map is iterated directly, so this overload needs a non-null map.
        for (Map.Entry<String, String> option : jvmOptions.entrySet()) {
            final String key = option.getKey();
            final String value = option.getValue();

            switch(key) {
                case "org.jpedal.pdf2html.inlineJavaScriptAndCSS":
                    setInlineJavaScriptAndCSS(getBooleanValue(key, value));
                    break;
                case "org.jpedal.pdf2html.noCheckboxOrRadioButtonImages":
                    setNoCheckboxOrRadioButtonImages(getBooleanValue(key, value));
                    break;
                case "org.jpedal.pdf2html.outputContentMode":
                    try {
                        // Mode names are upper-cased before the lookup, so "no_menu" selects
                        // NO_MENU. An unknown name throws IllegalArgumentException, which is
                        // logged, and the two flags keep whatever values they had before.
                        setOutputContentMode(OutputContentMode.valueOf(value.toUpperCase()));
                    } catch (IllegalArgumentException e) {
                        LogWriter.writeLog(e);
                    }

                    break;
                case "org.jpedal.pdf2html.submitUrl":
                    setSubmitUrl(value);
                    break;
                case "org.jpedal.pdf2html.enableFDFJavaScript":
                    setEnableFDFJavaScript(getBooleanValue(key, value));
                    break;
                case "org.jpedal.pdf2html.useFormVuAPI":
                    setUseFormVuAPI(getBooleanValue(key, value));
                    break;
                default:
                    // Keys this class does not handle fall through to the inherited per-key
                    // overload, so options shared with other output modes are still applied.
                    setValuesFromJVMProperties(key, value);
                    break;
            }

        }

    }

    public void setSubmitUrl(final String value) {
        stringValues.put("SETTING_SUBMIT_URL", value);
    }

    public void setInlineJavaScriptAndCSS(final boolean value) {
        booleanValues.put("SETTING_INLINE_JAVASCRIPT_AND_CSS", value);
    }

    public void setEnableFDFJavaScript(final boolean value) {
        booleanValues.put("SETTING_ENABLE_FDF_JAVASCRIPT", value);
    }

    public void setNoCheckboxOrRadioButtonImages(final boolean value) {
        booleanValues.put("SETTING_NO_CHECKBOX_OR_RADIO_BUTTON_IMAGES", value);
    }

    public void setOutputContentMode(OutputContentMode outputContentMode) {
        // The dump flag is true unless the mode is REDUCED_CONTENT or NO_FDFXFADUMP. For example,
        // NO_MENU still leaves the dump enabled.
        booleanValues.put("SETTING_ENABLE_FDF_XFA_DUMP",
                outputContentMode != OutputContentMode.REDUCED_CONTENT && outputContentMode != OutputContentMode.NO_FDFXFADUMP);

        //Set interactive menu to enabled = false if REDUCED_CONTENT or NO_MENU is selected
        booleanValues.put("SETTING_ENABLE_MENU",
                   outputContentMode != OutputContentMode.REDUCED_CONTENT && outputContentMode != OutputContentMode.NO_MENU);
    }

    public void setUseFormVuAPI(final boolean value) {
        booleanValues.put("SETTING_USE_FORMVU_API", value);
    }

    public boolean getInlineJavaScriptAndCSS() {
        // The stored Boolean is unboxed on return, so SETTING_INLINE_JAVASCRIPT_AND_CSS must
        // already be present in booleanValues when this is called.
        return booleanValues.get("SETTING_INLINE_JAVASCRIPT_AND_CSS");
    }
}
