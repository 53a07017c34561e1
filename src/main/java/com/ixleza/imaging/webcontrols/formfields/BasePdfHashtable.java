package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;
import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.color.PdfGrayColor;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;

/**
 * The properties of a PDF form object by name, as the web form controls send them to the client (as JSON)
 * and take them back. Colours travel as HTML colour strings ("#rrggbb"); a CMYK colour is kept beside as
 * its four components ("c,m,y,k", each 0 to 1). A missing colour is null. Places are given on the page
 * image the client shows: in pixels at the PDF decoder's resolution, from the page's top left corner.
 */
abstract class BasePdfHashtable extends HashMap<Object, Object> {
    private static final long serialVersionUID = 1L;

    String getString(Object key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A Boolean, or any value whose text is "true" ignoring case, counts as true; null and
     * anything else are false.
     */
    boolean getBoolean(Object key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    static Rectangle2D GetRectangleForResolution(BaseWidgetAnnotation widget) {
        // PDF user space has 72 units per inch, so scale is 1.0 at 72 dpi and 2.0 at 144 dpi.
        double scale = new PdfDecoder().getResolution() / 72.0;
        PdfBounds page = widget.getParentPage().getMediaBox();
        PdfBounds bounds = widget.getBounds();
        // PDF y grows upward from the bottom, so the top edge is measured down from the media
        // box's top. At scale 2, with page top 792 and bounds top 700, y is 184.
        return new Rectangle2D.Double((bounds.getLeft() - page.getLeft()) * scale, (page.getTop() - bounds.getTop()) * scale,
                bounds.getWidth() * scale, bounds.getHeight() * scale);
    }

    static String ColorToString(PdfColor color) {
        double red;
        double green;
        double blue;
        if (color instanceof PdfRgbColor) {
            PdfRgbColor rgb = (PdfRgbColor) color;
            red = rgb.getR();
            green = rgb.getG();
            blue = rgb.getB();
        } else if (color instanceof PdfGrayColor) {
            red = green = blue = ((PdfGrayColor) color).getGray();
        } else if (color instanceof PdfCmykColor) {
            PdfCmykColor cmyk = (PdfCmykColor) color;
            // Plain CMYK-to-RGB without a colour profile: c=0, m=0.5, y=1, k=0 gives red 1, green
            // 0.5, blue 0, which is #ff8000.
            red = (1 - cmyk.getC()) * (1 - cmyk.getK());
            green = (1 - cmyk.getM()) * (1 - cmyk.getK());
            blue = (1 - cmyk.getY()) * (1 - cmyk.getK());
        } else {
            // Other colour spaces have no HTML string and come back null, like a missing colour.
            return null;
        }
        return String.format("#%02x%02x%02x", toByte(red), toByte(green), toByte(blue));
    }

    static String CmykColorToString(PdfCmykColor color) {
        if (color == null) {
            return null;
        }
        // Components use Double.toString, e.g. "0.0,0.5,1.0,0.0", which StringToCmykColor reads
        // back.
        return color.getC() + "," + color.getM() + "," + color.getY() + "," + color.getK();
    }

    /** @throws IOException when the client's value is not a colour */
    static PdfColor StringToColor(String value) throws IOException {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            // Text up to the first "#" is skipped, and a string without "#" is read whole, so
            // "#ff8000" and "ff8000" give the same colour. Each byte is scaled to 0 to 1, e.g.
            // 0x80 gives 128/255; only the low 24 bits are used.
            int rgb = Integer.parseInt(value.substring(value.indexOf('#') + 1), 16);
            return PdfColorFactory.fromRgb(((rgb >> 16) & 0xff) / 255.0, ((rgb >> 8) & 0xff) / 255.0, (rgb & 0xff) / 255.0);
        } catch (NumberFormatException e) {
            throw new IOException("not a colour: " + value, e);
        }
    }

    /** @throws IOException when the client's value is not four CMYK components */
    static PdfCmykColor StringToCmykColor(String value) throws IOException {
        if (value == null || value.isEmpty()) {
            return null;
        }
        // Components after the fourth are ignored; fewer than four throw IOException.
        String[] components = value.split(",");
        try {
            return PdfColorFactory.fromCmyk(Double.parseDouble(components[0]), Double.parseDouble(components[1]),
                    Double.parseDouble(components[2]), Double.parseDouble(components[3]));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new IOException("not a CMYK colour: " + value, e);
        }
    }

    private static int toByte(double component) {
        // Clamped to 0..1 before scaling, so out-of-range components give 00 or ff and never a
        // wider hex field.
        return (int) Math.round(Math.max(0, Math.min(1, component)) * 255);
    }
}
