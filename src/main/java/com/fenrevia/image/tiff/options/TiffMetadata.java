package com.fenrevia.image.tiff.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

import javax.imageio.plugins.tiff.TIFFDirectory;
import java.util.ArrayList;
import java.util.List;

/**
 * Metadata of a TIFF image: its image file directories (IFDs), one per page, with all their tags.
 */
public class TiffMetadata extends Metadata {

    /**
     * Starts empty. getIfds hands out this list itself, and setIfds replaces it with the caller's
     * list.
     */
    private List<TIFFDirectory> ifds = new ArrayList<>();

    public TiffMetadata() {
        // Marks this metadata as coming from a TIFF image.
        type = ImageFormat.TIFF_IMAGE;
    }

    public List<TIFFDirectory> getIfds() {
        return ifds;
    }

    public void setIfds(final List<TIFFDirectory> ifds) {
        this.ifds = ifds;
    }
}
