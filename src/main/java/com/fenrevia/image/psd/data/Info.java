package com.fenrevia.image.psd.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Header fields of a PSD file, its colour mode data and its image resources.
 */
public class Info {

    public int nComp;
    public int height;
    public int width;
    public int bps;
    public int colorMode;
    public byte[] colorData;
    /**
     * The list is final and starts empty. Resources are added to it, and it is never replaced.
     */
    public final List<ImageResource> imageResources = new ArrayList<>();
}
