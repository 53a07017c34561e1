package org.jpedal.render.output.html;

import java.util.Map;

import org.jpedal.render.output.ConversionOptions;

/**
 * Settings of a PDF to HTML5 conversion.
 */
public class HTMLConversionOptions extends ConversionOptions {

    private boolean disableComments;
    private boolean inlineSVG;
    private boolean embedSvgAsBase64Image;
    /**
     * On unless a property turns it off.
     */
    private boolean overlay = true;
    private float minFontSize;
    /** the opening tag of the HTML form the fields go in; the writers close it */
    private String formTag = "<form>";
    private boolean addJavaScript;
    /**
     * On unless a property turns it off.
     */
    private boolean convertPDFExternalFileToOutputType = true;

    public HTMLConversionOptions(final Map<String, String> jvmOptions) {
        handleJvmOptions(jvmOptions);
    }

    public HTMLConversionOptions() {
        this(null);
    }

    @Override
    protected void setValuesFromJVMProperties(final Map<String, String> jvmOptions) {
        // Only keys with this prefix are read, and matching uses the key without it:
        // "org.jpedal.pdf2html.inlineSVG" sets inlineSVG.
        final String prefix = "org.jpedal.pdf2html.";
        for (final Map.Entry<String, String> option : jvmOptions.entrySet()) {
            if (!option.getKey().startsWith(prefix)) {
                continue;
            }
            final String key = option.getKey().substring(prefix.length());
            final String value = option.getValue();
            switch (key) {
                case "disableComments":
                    disableComments = getBooleanValue(key, value);
                    break;
                case "inlineSVG":
                    inlineSVG = getBooleanValue(key, value);
                    break;
                case "embedSvgAsBase64Image":
                    embedSvgAsBase64Image = getBooleanValue(key, value);
                    break;
                case "overlay":
                    overlay = getBooleanValue(key, value);
                    break;
                case "minFontSize":
                    try {
                        minFontSize = Float.parseFloat(value);
                    } catch (final NumberFormatException | NullPointerException e) {
                        addError("Setting minFontSize failed with value: " + value);
                    }
                    break;
                case "formTag":
                    // Taken as given, with no check on the tag.
                    formTag = value;
                    break;
                case "addJavaScript":
                    addJavaScript = getBooleanValue(key, value);
                    break;
                case "convertPDFExternalFileToOutputType":
                    convertPDFExternalFileToOutputType = getBooleanValue(key, value);
                    break;
                default:
                    // Other keys go to the two-argument overload with the prefix already removed.
                    setValuesFromJVMProperties(key, value);
                    break;
            }
        }
    }

    public boolean getDisableComments() {
        return disableComments;
    }

    public boolean getInlineSVG() {
        return inlineSVG;
    }

    public void setInlineSVG(final boolean inlineSVG) {
        this.inlineSVG = inlineSVG;
    }

    /** the page's SVG goes into its HTML as a base64 image */
    public boolean getEmbedSvgAsBase64Image() {
        return embedSvgAsBase64Image;
    }

    public boolean getOverlay() {
        return overlay;
    }

    public float getMinFontSize() {
        return minFontSize;
    }

    public String getFormTag() {
        return formTag;
    }

    public boolean getAddJavaScript() {
        return addJavaScript;
    }

    public boolean getConvertPDFExternalFileToOutputType() {
        return convertPDFExternalFileToOutputType;
    }
}
