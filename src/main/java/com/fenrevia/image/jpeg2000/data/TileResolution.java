package com.fenrevia.image.jpeg2000.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One resolution level of a tile-component: its bounds, precinct size exponents (in the
 * subbands' coordinates) and subbands.
 */
public class TileResolution {

    public int x0;
    public int y0;
    public int x1;
    public int y1;
    public int ppx;
    public int ppy;
    public final List<TileBand> tileBands = new ArrayList<>();
}
