package com.fenrevia.image.jpeg2000.data;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * What the encoder knows of the image it codes: the main header segments and the tiles.
 */
public class Info {

    public SIZ siz;
    public COD cod;
    public QCD qcd;
    public final Map<Integer, Tile> tilesMap = new HashMap<>();

    /**
     * Splits the image into its tiles on the SIZ tile grid, each with one tile-component per image
     * component.
     */
    public void generateTileMap() {
        // Ceiling division; e.g. Xsiz 1000 with XTsiz 256 gives 4 tile columns, the last 232 wide.
        final int nx = (siz.Xsiz + siz.XTsiz - 1) / siz.XTsiz;
        final int ny = (siz.Ysiz + siz.YTsiz - 1) / siz.YTsiz;
        for (int ty = 0; ty < ny; ty++) {
            for (int tx = 0; tx < nx; tx++) {
                final Tile tile = new Tile();
                // Every component of a tile gets the same bounds.
                for (int c = 0; c < siz.Csiz; c++) {
                    final TileComponent tc = new TileComponent();
                    tc.x0 = tx * siz.XTsiz;
                    tc.y0 = ty * siz.YTsiz;
                    // Edge tiles are clipped to the image.
                    tc.x1 = Math.min(siz.Xsiz, tc.x0 + siz.XTsiz);
                    tc.y1 = Math.min(siz.Ysiz, tc.y0 + siz.YTsiz);
                    tile.components.add(tc);
                }
                // Key is the tile index in raster order.
                tilesMap.put(ty * nx + tx, tile);
            }
        }
    }

    /**
     * Fills pixels with the image row after row: the gray level for a one-component image, else
     * alpha, blue, green and red packed from the top byte down (red in the low byte).
     */
    public static void getComponentAsABGR(final BufferedImage image, final int[] pixels) {
        final int w = image.getWidth();
        final int h = image.getHeight();
        // With fewer than three components, band 0 samples are copied as stored.
        if (image.getColorModel().getNumComponents() < 3) {
            image.getRaster().getSamples(0, 0, w, h, 0, pixels);
            return;
        }
        // pixels must hold at least w * h ints.
        image.getRGB(0, 0, w, h, pixels, 0, w);
        for (int i = 0; i < pixels.length; i++) {
            final int p = pixels[i];
            // Swaps red and blue; e.g. 0xFF102030 becomes 0xFF302010.
            pixels[i] = (p & 0xff00ff00) | (p >> 16 & 0xff) | (p & 0xff) << 16;
        }
    }

    /**
     * Splits the subband into code-blocks of 2^xcb x 2^ycb, on a grid anchored at 0 and never
     * crossing a precinct of the resolution, row after row.
     */
    public static void updateCodeBlocks(final TileResolution tr, final TileBand tb, final int xcb, final int ycb) {
        // Blocks never exceed the precinct; e.g. xcb 6 with ppx 5 gives 32-wide blocks.
        final int cw = 1 << Math.min(xcb, tr.ppx);
        final int ch = 1 << Math.min(ycb, tr.ppy);
        // Starts rounded down to the grid, so edge blocks are cut; e.g. x0 10 and cw 32 make the
        // first block span 10 to 32.
        for (int y = tb.y0 / ch * ch; y < tb.y1; y += ch) {
            for (int x = tb.x0 / cw * cw; x < tb.x1; x += cw) {
                final CodeBlock cb = new CodeBlock();
                cb.x0 = Math.max(x, tb.x0);
                cb.y0 = Math.max(y, tb.y0);
                cb.x1 = Math.min(x + cw, tb.x1);
                cb.y1 = Math.min(y + ch, tb.y1);
                tb.codeBlocks.add(cb);
            }
        }
    }
}
