package org.jpedal.gui;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * the viewer's toolbar icons by name; no icon art ships with the viewer, so each is a blank
 * 16 x 16 placeholder
 */
public class IconLoader {

    /**
     * The name is ignored. Each call makes a new image, so no two icons share one.
     */
    public ImageIcon getIcon(final String name) {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
