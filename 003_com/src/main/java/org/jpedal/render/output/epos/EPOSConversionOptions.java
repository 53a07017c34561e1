package org.jpedal.render.output.epos;

import java.util.HashMap;
import java.util.Map;

import org.jpedal.render.output.ConversionOptions;

/**
 * Text mode defaults to SVG_REALTEXT and the cut command is off unless set.
 */
public class EPOSConversionOptions extends ConversionOptions {
    private TextMode textMode = TextMode.SVG_REALTEXT;
    private boolean addCut;
    private final Map<String, EPosFont> fontMappings = new HashMap<>();

    /**For pdf2epos internal settings */
    public EPOSConversionOptions(Map<String,String> jvmOptions) {
        super();
        // Runs after the field initializers, so JVM option values replace the defaults declared
        // above.
        handleJvmOptions(jvmOptions);
    }

    /** Sets the text mode. */
    public void setTextMode(final TextMode aTextMode){
        textMode = aTextMode;
    }

    /**
     * Setting to add the EPOS cut command.
     * @param value True if a cut command should be added at the end of the EPOS stream, false otherwise.
     */
    public void setAddCut(final boolean value) {
        addCut = value;
    }

    /**
     * Returns if the cut command will be added to the end of the EPOS document.
     * @return True if it will be added, false otherwise.
     */
    public boolean getAddCut() {
        return addCut;
    }

    /**
     * Returns the set text mode.
     * @return The set text mode.
     */
    @Override
    public TextMode getTextMode(){
        return textMode;
    }

    /**
     * Returns the font overrides that have been set.
     * @return The font overrides keyed by font name.
     */
    public Map<String, EPosFont> getFontOverrides() {
        // Returns the live map, not a copy. EPOSDisplay keeps this same instance, so overrides
        // added here reach it.
        return fontMappings;
    }

    //ONLY FOR INTERNAL USE WITHIN JPedal
    //reads in options from JVM and applies them
    @Override
    protected void setValuesFromJVMProperties(final Map<String,String> jvmOptions) {
        // Only keys with this prefix are read, and the prefix is stripped before matching, so
        // "org.jpedal.pdf2html.addCut" sets addCut. Other keys are ignored.
        final String prefix = "org.jpedal.pdf2html.";

        for(final Map.Entry<String, String> option : jvmOptions.entrySet()) {
            String key = option.getKey();

            if(key.startsWith(prefix)) {
                key = key.substring(prefix.length());


                if("addCut".equals(key)) {
                    addCut = getBooleanValue(key, option.getValue());
                } else {
                    // Every stripped key other than addCut goes to the base class handler.
                    super.setValuesFromJVMProperties(key, option.getValue());
                }

            }
        }
    }

    @Override
    protected void setJVMTextMode(final String value) {

        // Matching ignores case. An unknown value records an error and leaves the current text
        // mode in place.
        switch(value.toLowerCase()){

            case "image_realtext":
                textMode = TextMode.IMAGE_REALTEXT;
                break;
            case "image_shapetext_selectable":
                textMode = TextMode.IMAGE_SHAPETEXT_SELECTABLE;
                break;
            case "image_shapetext_nonselectable":
                textMode = TextMode.IMAGE_SHAPETEXT_NONSELECTABLE;
                break;
            case "svg_realtext":
                textMode = TextMode.SVG_REALTEXT;
                break;
            case "svg_shapetext_selectable":
                textMode = TextMode.SVG_SHAPETEXT_SELECTABLE;
                break;
            case "svg_shapetext_nonselectable":
                textMode = TextMode.SVG_SHAPETEXT_NONSELECTABLE;
                break;
            default:
                addError("Setting text mode failed with value: "+value);
        }
    }
}
