/*
 * Represents a four-component colour space whose ICC profile is read once into the static
 * defaultProfile, on first construction, and then shared by every instance. Single colours pass
 * from setFromStrings through setComponents into components and rgbColor, recalculating only when
 * a component value changes. Whole byte buffers go through toRGB, four input bytes to three output
 * bytes, or through the decodeImage overloads. Lookup keys and message fragments come from the
 * static strings table built in the static initialiser at the end of the class.
 */
package org.jpedal.color;

import com.fenrevia.image.jpeg2000.EnumeratedSpace;
import org.jpedal.examples.handlers.ImageHandler;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.utils.LogWriter;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Four component colour space backed by a default ICC profile, which can be
 * replaced by a profile file named in a system property.
 */
public class IccColorSpace extends BaseColorSpace {
	private static final long serialVersionUID = 4054062852632000027L;
	/**
     * Set to avoid changing on alternate calls to same colour.
     */
    private float cachedC0 = -1, cachedC1 = -1, cachedC2 = -1, cachedC3 = -1;
    /**
     * Static and shared by all instances; set on first construction and reused by the constructor
     * after that.
     */
    public static ColorSpace defaultProfile;

    @Override
    public void clearCache() {
        // Resetting only the first cached value is enough to force the next setComponents call to
        // recalculate, unless the new component0 happens to be -1.
        cachedC0 = -1;
    }

    /**
     * Picks a profile file from a system property when one is set, otherwise a bundled resource,
     * then builds defaultProfile from it. An IOException becomes a RuntimeException, and the
     * stream is closed on both the failure and the success path.
     */
    private void loadDefaultProfile() {

        InputStream is = null;
        try {
            try {
                String profileToUse = System.getProperty(strings[7]);
                if (profileToUse == null){
                    is = this.getClass().getResourceAsStream(strings[4]);
                }else {
                    // A missing file is only logged at SEVERE level, so is stays null when the
                    // profile is read below.
                    try {
                        is = new FileInputStream(profileToUse);
                    } catch (FileNotFoundException e) {
                        try {
                            throw new PdfException(strings[6] + profileToUse + strings[3] + e);
                        } catch (PdfException ex) {
                            Logger.getLogger(IccColorSpace.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }

                ICC_Profile profile = ICC_Profile.getInstance(is);
                defaultProfile = new ICC_ColorSpace(profile);


            } catch (IOException e) {
                if (LogWriter.isLogging()) {
                    LogWriter.log(strings[9] + e);
                }
                throw new RuntimeException(strings[8] + e + strings[5]);
            }
        } catch (Throwable e) {
            // close the stream before passing the failure on
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    if (LogWriter.isLogging()) {
                        LogWriter.log(strings[11] + e1);
                    }
                }
            }
            // Rethrows the original Throwable after the stream is closed, so callers still see the
            // first failure.
            throw e;
        }

        // Closing happens only after the profile has been read, because getInstance consumes the
        // open stream.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                if (LogWriter.isLogging()) {
                    LogWriter.log(strings[10] + e);
                }
            }
        }
    }

    /**
     * parses the values and passes them on to setComponents
     */
    @Override
    public final void setFromStrings(final String[] value, final int count) {
        float[] values = new float[count];

        try {
            // Throws ArrayIndexOutOfBoundsException if value holds fewer than count entries.
            for (int i = 0; i < count; i++) {
                values[i] = Float.parseFloat(value[i]);
            }
        } catch (RuntimeException e) {
            // A NumberFormatException is passed straight on, so a bad string leaves the existing
            // components untouched.
            throw e;
        }

        setComponents(values, count);
    }

    /**
     * convert array to component values and work out the matching RGB colour
     */
    @Override
    public final void setComponents(float[] value, int count) {
        // defaults
        component0 = 1.0f;
        // Any component not supplied keeps 1.0f. For example, count 2 with {0.5, 0.2} gives 0.5,
        // 0.2, 1.0, 1.0.
        component1 = 1.0f;
        component2 = 1.0f;
        component3 = 1.0f;

        //allow for wrong number of parameters
        if (count > 3) {
            // With four or more values, only the first four are used.
            component0 = value[0];
            component1 = value[1];
            component2 = value[2];
            component3 = value[3];
        } else {
            if (count > 0) {
                component0 = value[0];
            }
            if (count > 1) {
                component1 = value[1];
            }
            if (count > 2) {
                component2 = value[2];
            }
            if (count > 3) {
                component3 = value[3];
            }
        }

        //only recalculate if the values changed
        if ((cachedC0 != component0) || (cachedC1 != component1) || (cachedC2 != component2) || (cachedC3 != component3)) {

            // A fresh array is assigned instead of overwriting the old one, so a previously
            // returned components array is not changed.
            components = new float[4];
            components[0] = component0;
            components[1] = component1;
            components[2] = component2;
            components[3] = component3;

            // These cached values are compared on the next call, so a repeated colour skips the
            // RGB conversion.
            cachedC0 = component0;
            cachedC1 = component1;
            cachedC2 = component2;
            cachedC3 = component3;

            // Create an RGBColor from the values
            int[] extractedRGB = EnumeratedSpace.getStaticRGB((int) (component0 * 255), (int) (component1 * 255), (int) (component2 * 255), (int) (component3 * 255));
            // Each component is scaled by 255 and truncated before conversion, so 0.5 becomes 127.
            rgbColor = new RGBColor(extractedRGB[0], extractedRGB[1], extractedRGB[2]);
        }
    }

    /**
     * decode image data, ignoring the printing flag and XObject
     */
    @Override
    public final BufferedImage decodeImage(final byte[] data, final int width, final int height, final float[] decode,
                                           final int dataType, final int maxValue, final boolean isPrinting, final PdfObject XObject) {

        // isPrinting and XObject are dropped; the call goes to the overload that takes only the
        // data and its format values.
        return decodeImage(data, width, height, decode, dataType, maxValue);

    }

    @Override
    public byte[] toRGB(byte[] data, int w, int h, boolean tweakGammaBlend) {

        // Four input bytes are read per pixel.
        int len = w * h * 4;
        if (len > data.length) {
            // When the buffer is short, len stops at data.length - 3 so that dp + 3 stays in
            // range. For example, w*h 3 with a 10-byte buffer gives len 7, so pixels at 0 and 4
            // are converted and the last two bytes are ignored.
            len = data.length - 3;
        }

        EnumeratedSpace newcs = new EnumeratedSpace();

        int dp;
        // The output is sized from w and h, so pixels not converted from a short input stay zero.
        byte[] newData = new byte[w * h * 3];

        for (int i = 0, dp2 = 0; i < len; i += 4) {
            dp = i;

            //convert the four components to rgb
            byte[] rgb = newcs.getRGB(data[dp], data[dp + 1], data[dp + 2], data[dp + 3]);

            newData[dp2] = rgb[0];
            dp2++;
            newData[dp2] = rgb[1];
            dp2++;
            newData[dp2] = rgb[2];
            dp2++;
        }

        return newData;
    }

    @Override
    public BufferedImage decodeImage(final byte[] data, final int width, final int height, final float[] decode,
                                     final int dataType, final int maxValue, final int intent) throws PdfException {


        // Tries the shared image handler first.
        BufferedImage image = ImageHandler.decodeImage(data, width, height, decode, dataType, maxValue);

        if (image != null) {
            return image;
        } else {
            // A null result falls back to the inherited decodeImage overload that takes data,
            // dataType, maxValue and decode.
            return decodeImage(data, dataType, maxValue, decode);
        }

    }

    /** set flag and convert values  */
    @Override
    public final byte[] convertBytes(final byte[] data) {
        // Sets the inherited convertFlag before decoding.
        convertFlag = true;

        return decodeBytes(data);
    }

    /**
     * returns the default colour space, or one loaded from the profile file named in a system property
     */
    public static ColorSpace getDefaultColorSpace() {

        // Constructing an instance here also makes sure defaultProfile has been loaded.
        ColorSpace defaultCS = new IccColorSpace().getColorSpace();

        // Uses a different table entry from the one loadDefaultProfile reads, so the two lookups
        // can name different files.
        String profileToUse = System.getProperty(strings[1]);

        if (profileToUse != null) {

            // A readable file replaces the default. Any IOException becomes a RuntimeException
            // naming the file path.
            try {
                //use external profile
                defaultCS = new ICC_ColorSpace(ICC_Profile.getInstance(new FileInputStream(profileToUse)));
            } catch (IOException e) {
                throw new RuntimeException(strings[0] + profileToUse + strings[2] + e);
            }
        }

        return defaultCS;
    }

    /** sets four components and the default profile, loading it on first use */
    public IccColorSpace() {

        // Component count is fixed at four, matching the four bytes per pixel that toRGB reads.
        numComponents = 4;

        // Only the first construction loads the profile; later instances reuse the static value.
        if (defaultProfile == null)  {
            loadDefaultProfile();
        }

        colorSpace = defaultProfile;

        setType(1498837125);
    }

    /**
     * Filled once by the static initialiser below and shared by all instances.
     */
    private static final String[] strings;
    // string table, each character XORed with a repeating five value key
    static {
        final String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        final String[] decoded = new String[12];
        for (int n = 0; n < encoded.length; n++) {
            char[] ac = encoded[n].toCharArray();
            int pos = 0;
            // the first character is always decoded
            do {
                int key;
                // The key byte cycles through five values by character position, so position 5
                // uses the same key as position 0.
                switch (pos % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 39;
                        break;
                    default:
                        key = 121;
                        break;
                }
                ac[pos] = (char) (ac[pos] ^ key);
                pos++;
            } while (pos < ac.length);
            decoded[n] = new String(ac).intern();
        }
        strings = decoded;
    }
}
