/*
 * Reads barcodes from an image by scanning rows of an area of interest. For each row it turns
 * pixels into dark and light run widths and passes them to a row reader for each requested
 * symbology. Each reader collects its rows into a main and an alternative result, and a result is
 * reported only if enough rows agreed. Only scanning along rows, direction EAST, is supported.
 */
package com.ixleza.barcoding.reading;

import com.fennovex.barcodereader.inner.DigitPatternReader;
import com.fennovex.barcodereader.inner.RowReader;
import com.fennovex.barcodereader.inner.ScanResult;
import com.fennovex.barcodereader.inner.SymbolPatternReader;
import com.fennovex.barcodereader.inner.UpcEReader;
import com.ixleza.products.barcoding.reading.BarcodingProduct;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Reads the barcodes of an image: each scan line of the area of interest is turned into run widths
 * and handed to the reader of each symbology asked for.
 */
public class BarcodeReader {
    private final BufferedImage image;

    public BarcodeReader(BufferedImage image) {
        BarcodingProduct.checkLicense();
        this.image = image;
    }

    /**
     * Reads the barcodes the options ask for.
     *
     * @param options the symbologies, area and tolerances
     * @return the barcodes found, at most one per symbology and text
     */
    public BarcodeResult[] readBars(ReadOpts options) {
        return read(image, options);
    }

    static BarcodeResult[] read(BufferedImage image, ReadOpts options) {
        Rectangle area = options.getRectOfInterest();
        // An empty area means the whole image; any area is then clipped to the image so rows and
        // columns stay in range.
        if (area.isEmpty()) {
            area = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        }
        area = area.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        // Skipping all validation turns off the quiet-zone check by passing a tolerance of 0.
        float quietZone = options.getSkipAllValidation() ? 0f : options.getQuietZoneTolerance();
        // Spreads the requested number of rows over the area. Example: height 300 and 10 rows give
        // step 30; a request of 0 is treated as 1, giving one row; a height below the count gives
        // step 1.
        int step = Math.max(1, area.height / Math.max(1, options.getScanBarsToRead()));
        ArrayList<BarcodeResult> found = new ArrayList<BarcodeResult>();
        // Without EAST no direction the readers handle is requested, so the result is empty.
        if (!options.getDirection().contains(Directions.EAST)) {
            return new BarcodeResult[0];
        }
        for (Symbologies symbology : options.getSymbology()) {
            RowReader reader = createReader(symbology, options.getEnforceChecksum(), quietZone);
            ScanResult result = new ScanResult();
            ScanResult alternative = new ScanResult();
            // One more slot than the width: if the first pixel is dark, an empty white run leads,
            // so a width-w row can have w+1 runs.
            int[] widths = new int[area.width + 1];
            for (int y = area.y; y < area.y + area.height; y += step) {
                int count = runWidths(image, y, area, widths);
                reader.readLine(y, widths, count, result, alternative);
            }
            // Both the main and alternative result are kept if each has text and enough agreeing
            // rows, so a symbology can give two results.
            for (ScanResult read : new ScanResult[] { result, alternative }) {
                if (read.getText() != null && read.getCount() >= reader.getLinesNeeded()) {
                    found.add(new BarcodeResult(symbology, read.getText(), read.getCount()));
                }
            }
        }
        return found.toArray(new BarcodeResult[found.size()]);
    }

    private static RowReader createReader(Symbologies symbology, boolean checksum, float quietZone) {
        // Codabar and interleaved 2 of 5 get their own readers, the latter checking its checksum
        // if asked; UPC-E and any other symbology fall to the UPC-E reader.
        switch (symbology) {
            case CODABAR:
                return new SymbolPatternReader(quietZone);
            case INTERLEAVED_2_OF_5:
                return new DigitPatternReader(checksum, quietZone);
            default:
                return new UpcEReader(quietZone);
        }
    }

    /** Fills {@code widths} with the runs of row {@code y}, white first; returns their number. */
    private static int runWidths(BufferedImage image, int y, Rectangle area, int[] widths) {
        int count = 0;
        boolean dark = false;
        // The first run is always white; a row that starts dark gets a white run of width 0.
        // Example: dark, dark, light gives widths 0, 2, 1 and returns 3.
        widths[0] = 0;
        for (int x = area.x; x < area.x + area.width; x++) {
            int rgb = image.getRGB(x, y);
            // Weighted luminance out of 255; pure red, 299*255/1000 = 76, counts as dark, since
            // anything below 128 does.
            int luminance = (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
            boolean pixelDark = luminance < 128;
            if (pixelDark != dark) {
                dark = pixelDark;
                count++;
                widths[count] = 0;
            }
            widths[count]++;
        }
        // count is the index of the last run, so the number of runs is one more; an area of width
        // 0 gives one white run of width 0.
        return count + 1;
    }
}
