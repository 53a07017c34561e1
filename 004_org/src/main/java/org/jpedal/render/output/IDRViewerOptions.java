/*
 * Holds the settings for the viewer output mode. The UI mode and the launch-action flag are kept
 * in fields here, and all other options go to the inherited base class. Options come from a map of
 * option names, or from a command-line style string that is first parsed into such a map. Each
 * entry is routed by its key, and keys this class does not know go to the inherited per-key
 * overload. The setters can also be called after construction to override whatever the options
 * set.
 */
package org.jpedal.render.output;

import java.util.Map;

public class IDRViewerOptions extends OutputModeOptions {

    /**
     * available viewer UI modes
     */
    public enum ViewerUI {
        Complete,
        Clean,
        Simple,
        SlideShow,
        Custom
    }

    /**
     * Stays false unless the option or the setter changes it.
     */
    private boolean enableLaunchActions;
    /**
     * Complete is used unless an option or the setter replaces it; an unrecognised option value
     * leaves the current mode unchanged.
     */
    private ViewerUI viewerUI = ViewerUI.Complete;

    /**
     * constructor
     *
     * @param jvmOptions
     */
    public IDRViewerOptions(final Map<String, String> jvmOptions) {
        handleJvmOptions(jvmOptions);
    }

    /**
     * constructor
     */
    public IDRViewerOptions() {
        // The cast is required because a bare null would match both the Map and the String
        // constructor, and the call would not compile.
        this((Map<String, String>) null);
    }

    /**
     * constructor
     *
     * @param options command line style options string
     */
    public IDRViewerOptions(final String options) {
        // The string is parsed into the same key/value map that the first constructor takes, so
        // both paths reach the same option handling.
        this(CommandLineOptionsParser.parseOptions(options));
    }

    @Override
    protected int getValue() {
        // Fixed value supplied to the base class; the form viewer options return 13 here.
        return 12;
    }

    @Override
    protected void setValuesFromJVMProperties(final Map<String, String> jvmOptions) {

        for (final Map.Entry<String, String> option : jvmOptions.entrySet()) {
            final String key = option.getKey();

            switch (key) {
                case "org.jpedal.pdf2html.viewerUI":
                // The property name and the command-line flag both set the UI mode.
                case "--viewer-ui":
                    setJVMViewerUI(option.getValue());
                    break;
                case "org.jpedal.pdf2html.enableLaunchActions":
                    this.enableLaunchActions = getBooleanValue(key, option.getValue());
                    break;
                default:
                    setValuesFromJVMProperties(key, option.getValue());
                    break;
            }
        }
    }

    public void setViewerUI(final ViewerUI viewerUI) {
        this.viewerUI = viewerUI;
    }

    /**
     * Package-private, so only code in this package reads the chosen mode.
     */
    ViewerUI getViewerUI() {
        return viewerUI;
    }

    private void setJVMViewerUI(final String value) {
        // Lower-casing makes the match case-insensitive, so "SlideShow", "SLIDESHOW" and
        // "slideshow" all select ViewerUI.SlideShow. Any other text is recorded through addError
        // and keeps the current mode.
        switch (value.toLowerCase()) {
            case "complete":
                viewerUI = ViewerUI.Complete;
                break;
            case "simple":
                viewerUI = ViewerUI.Simple;
                break;
            case "clean":
                viewerUI = ViewerUI.Clean;
                break;
            case "slideshow":
                viewerUI = ViewerUI.SlideShow;
                break;
            case "custom":
                viewerUI = ViewerUI.Custom;
                break;
            default:
                addError("Setting viewerUI failed with value: " + value + '.');
                break;
        }
    }
    
    /**
     * Enable PDF launch actions 
     * 
     */
    public void setEnableLaunchActions(final boolean enableLaunchActions) {
        this.enableLaunchActions = enableLaunchActions;
    }

    boolean getEnableLaunchActions() {
        return this.enableLaunchActions;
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
