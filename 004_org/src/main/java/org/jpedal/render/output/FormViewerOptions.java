/*
 * Collects the settings for the form viewer output mode and stores each one as a keyed entry in
 * the inherited booleanValues or stringValues maps, not in fields of its own. Settings come either
 * through the public setters or through a map of option names given to the constructor, which
 * passes it to the inherited handleJvmOptions. The map-taking override routes each recognised key
 * to its matching setter and sends any other key to the inherited per-key overload. The output
 * content mode is not kept itself: it is split into two flags, one for dumping FDF/XFA data and
 * one for showing the menu.
 */
package org.jpedal.render.output;

import java.util.Map;

import org.jpedal.utils.LogWriter;

/**
 * options for form viewer
 *
 */
public class FormViewerOptions extends OutputModeOptions {

    /**
     * defines whether FDF/XFA data is dumped and whether the menu is shown
     */
    public enum OutputContentMode {

        /**
         * No FDF or XFA data is dumped, and the menu is shown as normal.
         */
        NO_FDFXFADUMP,

        /**
         * The menu is not shown, but FDF and/or XFA data is dumped.
         */
        NO_MENU,

        /**
         * No FDF or XFA data is dumped, and the menu is not shown.
         */
        REDUCED_CONTENT,

        /**
         * Default, with FDF/XFA data dumped and menu showing.
         */
        DEFAULT,

    }

    /**
     * constructor
     *
     * @param jvmOptions
     */
    public FormViewerOptions(final Map<String, String> jvmOptions) {
        handleJvmOptions(jvmOptions);
    }

    /**
     * constructor
     */
    public FormViewerOptions() {
        this(null);
    }

    @Override
    protected int getValue() {
        // Fixed value supplied to the base class through this override; the viewer options class
        // in this package returns 12 here instead.
        return 13;
    }

    @Override
    protected void setValuesFromJVMProperties(final Map<String, String> jvmOptions) {

        // Entries are handled in the map's iteration order, so when two keys write the same flag,
        // such as the two JavaScript keys below, the one visited last wins.
        for (final Map.Entry<String, String> option : jvmOptions.entrySet()) {
            final String key = option.getKey();
            final String value = option.getValue();

            switch (key) {
                case "org.jpedal.pdf2html.outputContentMode":
                    try {
                        // The value is upper-cased before lookup, so "no_menu" selects NO_MENU;
                        // text that names no constant throws IllegalArgumentException, which is
                        // logged, and both flags keep their earlier values.
                        setOutputContentMode(OutputContentMode.valueOf(value.toUpperCase()));
                    } catch (final IllegalArgumentException e) {
                        LogWriter.writeLog(e);
                    }
                    break;
                case "org.jpedal.pdf2html.inlineJavaScriptAndCSS":
                    setInlineJavaScriptAndCSS(getBooleanValue(key, value));
                    break;
                case "org.jpedal.pdf2html.noCheckboxOrRadioButtonImages":
                    setNoCheckboxOrRadioButtonImages(getBooleanValue(key, value));
                    break;
                case "org.jpedal.pdf2html.submitUrl":
                    setSubmitUrl(value);
                    break;
                // The older FDF key and the AcroForm key both write the same
                // SETTING_ENABLE_ACROFORM_JS flag.
                case "org.jpedal.pdf2html.enableFDFJavaScript":
                case "org.jpedal.pdf2html.enableAcroFormJS":
                    setEnableAcroFormJS(getBooleanValue(key, value));
                    break;
                case "org.jpedal.pdf2html.useFormVuAPI":
                    setUseFormVuAPI(getBooleanValue(key, value));
                    break;
                case "org.jpedal.pdf2html.useDRFormFonts":
                    setUseDRFontsForFormFields(getBooleanValue(key, value));
                    break;
                case "org.jpedal.pdf2html.dumpAcroFormJS":
                    // This class has no setter for this flag, so the value is written straight
                    // into the map.
                    booleanValues.put("SETTING_DUMP_ACROFORM_JS", getBooleanValue(key, value));
                    break;
                default:
                    setValuesFromJVMProperties(key, value);
                    break;
            }
        }
    }

    public void setSubmitUrl(final String value) {
        stringValues.put("SETTING_SUBMIT_URL", value);
    }

    private void setUseDRFontsForFormFields(final boolean value) {
        booleanValues.put("SETTING_INCLUDE_DR_FONTS_FOR_FORM_FIELDS", value);
    }

    public void setInlineJavaScriptAndCSS(final boolean value) {
        booleanValues.put("SETTING_INLINE_JAVASCRIPT_AND_CSS", value);
    }

    @Deprecated
    public void setEnableFDFJavaScript(final boolean value) {
        // Writes exactly the same flag as setEnableAcroFormJS.
        setEnableAcroFormJS(value);
    }

    /**
     * If enabled JavaScript is found it is included in the output html
     *
     * @param value
     */
    public void setEnableAcroFormJS(final boolean value) {
        booleanValues.put("SETTING_ENABLE_ACROFORM_JS", value);
    }

    /**
     * set whether checkboxes and radio buttons use images
     *
     * @param value
     */
    public void setNoCheckboxOrRadioButtonImages(final boolean value) {
        booleanValues.put("SETTING_NO_CHECKBOX_OR_RADIO_BUTTON_IMAGES", value);
    }

    /**
     * set the OutputContentMode
     *
     * @param outputContentMode
     */
    public void setOutputContentMode(final OutputContentMode outputContentMode) {
        // Each mode clears the flag for the part it leaves out: NO_MENU gives dump true and menu
        // false, NO_FDFXFADUMP gives dump false and menu true, REDUCED_CONTENT clears both, and
        // DEFAULT sets both. A null mode equals neither excluded constant, so it sets both flags.
        booleanValues.put("SETTING_ENABLE_FDF_XFA_DUMP", outputContentMode != OutputContentMode.REDUCED_CONTENT && outputContentMode != OutputContentMode.NO_FDFXFADUMP);
        booleanValues.put("SETTING_ENABLE_MENU", outputContentMode != OutputContentMode.REDUCED_CONTENT && outputContentMode != OutputContentMode.NO_MENU);
    }

    public void setUseFormVuAPI(final boolean value) {
        booleanValues.put("SETTING_USE_FORMVU_API", value);
    }

    public boolean getInlineJavaScriptAndCSS() {
        return booleanValues.get("SETTING_INLINE_JAVASCRIPT_AND_CSS");
    }

    @Override
    public void setGenerateSearchFile(final boolean value) {
        super.setGenerateSearchFile(value);
    }

    @Override
    public void setOutputThumbnails(final boolean value) {
        super.setOutputThumbnails(value);
    }

    @Override
    public void setThumbnailMaxWidth(final int value) {
        super.setThumbnailMaxWidth(value);
    }

    @Override
    public void setThumbnailMaxHeight(final int value) {
        super.setThumbnailMaxHeight(value);
    }
}
