package com.fenrevia.imageio;

import com.fenrevia.image.encoder.OutputFormat;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;
import java.util.Locale;

/**
 * Writer half of the library's javax.imageio plug-in: offers JDeli's encoder of its format to
 * ImageIO.write while ImageIOSupport has that format registered as a writer. ImageIO keeps one
 * provider of each class and never tells a writer the format name asked for, so each format has its
 * own small class below. PNG, JPEG, GIF and TIFF have none: JDeli writes them through ImageIO
 * itself, and would come back to this plug-in without end.
 */
public class JDeliImageWriterSpi extends ImageWriterSpi {

    private final OutputFormat format;

    /**
     * Package-private: only the subclasses below create providers, each with a fixed format.
     */
    JDeliImageWriterSpi(final OutputFormat format, final String... formatNames) {
        vendorName = "Fenrevia";
        version = "1.0";
        names = formatNames;
        pluginClassName = JDeliImageWriter.class.getName();
        outputTypes = STANDARD_OUTPUT_TYPE;
        this.format = format;
    }

    /**
     * @return the format's names while it is registered, else none
     */
    @Override
    public String[] getFormatNames() {
        // While the format is unregistered there are no names, so ImageIO finds no writer by name.
        // The clone keeps callers from changing the stored names.
        return ImageIOSupport.isregisteredWriter(format) ? names.clone() : new String[0];
    }

    @Override
    public boolean canEncodeImage(final ImageTypeSpecifier type) {
        // Every image type is passed on to JDeli.write.
        return true;
    }

    @Override
    public ImageWriter createWriterInstance(final Object extension) {
        return new JDeliImageWriter(this, format);
    }

    @Override
    public String getDescription(final Locale locale) {
        // names[0] means every subclass must give at least one name.
        return "JDeli " + names[0] + " writer";
    }

    /**
     * ImageIO creates providers through a public no-argument constructor, which each subclass
     * supplies.
     */
    public static final class Bmp extends JDeliImageWriterSpi {
        public Bmp() {
            super(OutputFormat.BMP, "bmp");
        }
    }

    public static final class Heic extends JDeliImageWriterSpi {
        public Heic() {
            super(OutputFormat.HEIC, "heic", "heif");
        }
    }

    public static final class Jpeg2000 extends JDeliImageWriterSpi {
        public Jpeg2000() {
            super(OutputFormat.JPEG2000, "jpx", "jp2");
        }
    }

    public static final class Pdf extends JDeliImageWriterSpi {
        public Pdf() {
            super(OutputFormat.PDF, "pdf");
        }
    }

    public static final class Webp extends JDeliImageWriterSpi {
        public Webp() {
            super(OutputFormat.WEBP, "webp");
        }
    }
}
