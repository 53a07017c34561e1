package org.jpedal.display;

/**
 * settings of the viewer's display shared by its panels
 */
public class DisplaySettings {

    /** whether links and toggles show a hand cursor when the mouse is over them */
    public static boolean changeCursor = true;

    /**
     * No instances are made; changeCursor is one static flag shared by every panel.
     */
    private DisplaySettings() {
    }
}
