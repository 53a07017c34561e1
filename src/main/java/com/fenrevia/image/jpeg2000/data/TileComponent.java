package com.fenrevia.image.jpeg2000.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One component of a tile: its bounds on the reference grid, samples and resolution levels.
 */
public class TileComponent {

    public int x0;
    public int y0;
    /**
     * Ends are exclusive; Info.generateTileMap clips them to the image size.
     */
    public int x1;
    public int y1;
    public float[] floats;
    public final List<TileResolution> resolutions = new ArrayList<>();
}
