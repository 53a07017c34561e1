package com.ixleza.annotate.renderer;

import com.ixleza.imaging.Dpi;

import java.awt.Graphics2D;

/**
 * Where annotations are drawn: a graphics of a size and resolution, with the Java image type of
 * its surface (for example BufferedImage.TYPE_BYTE_BINARY), which a renderer may widen so its
 * colours show.
 */
public interface RenderEnvironment {
    Graphics2D getGraphics();

    int getWidth();

    int getHeight();

    Dpi getResolution();

    /**
     * A BufferedImage image type constant, such as TYPE_BYTE_BINARY.
     */
    int getRenderColorSpace();

    /**
     * A renderer may widen the type here so its colours show.
     */
    void setRenderColorSpace(int imageType);
}
