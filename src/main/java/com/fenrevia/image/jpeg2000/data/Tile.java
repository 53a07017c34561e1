package com.fenrevia.image.jpeg2000.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A tile: its components and the coding and quantization styles that apply to it.
 */
public class Tile {

    public final List<TileComponent> components = new ArrayList<>();
    /**
     * Info.generateTileMap leaves these null.
     */
    public COD cod;
    public QCD qcd;
}
