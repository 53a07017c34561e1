package org.jpedal;

/**
 * the resolution a converter renders at; 72 dots an inch is scale 1
 */
public class DPIFactory {

    private float dpi = 72f;

    public void setDpi(final float dpi) {
        this.dpi = dpi;
    }

    public float getDpi() {
        return dpi;
    }

    /** the scale that turns page units into dots at this resolution */
    public float getDpiScaling() {
        // For example 144 dots an inch gives scale 2, and the default 72 gives 1.
        return dpi / 72f;
    }
}
