package org.jpedal.gui;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * loads the viewer's toolbar icons by name from res/ next to the viewer classes; where there is
 * no art for a name the icon is a blank 16 x 16 placeholder
 */
public class IconLoader {

    public ImageIcon getIcon(final String name) {
        final URL url = name == null ? null : IconLoader.class.getResource("/org/jpedal/examples/viewer/res/" + name + ".png");
        if (url != null) {
            return new ImageIcon(url);
        }
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
