package org.jpedal.external;

/**
 * tells which of the optional parts of the suite are in this build
 */
public class ExternalHandlers {

    private ExternalHandlers() {
    }

    private static boolean isPresent(final String className) {
        try {
            // Passing false loads the class without running its static initialisers, so checking a
            // part never starts it up.
            Class.forName(className, false, ExternalHandlers.class.getClassLoader());
            return true;
        } catch (final ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** the viewer is in the build */
    public static boolean isJPedalPresent() {
        return isPresent("org.jpedal.examples.viewer.Viewer");
    }

    /** the form converter is in the build */
    public static boolean isFormvuPresent() {
        return isPresent("org.jpedal.examples.html.FormVu");
    }

    /** XFA form support is in the build */
    public static boolean isXFAPresent() {
        return isPresent("org.jpedal.objects.acroforms.AcroRendererXFA");
    }

    /** the HTML page viewer output is in the build */
    public static boolean isIDRViewerPresent() {
        return isPresent("org.jpedal.render.output.IDRViewerOptions");
    }
}
