/*
 * Writes a palette as a PDF indexed color space made of four parts: a name, a base color space,
 * the highest palette index, and a lookup stream holding every palette entry. The base and the
 * lookup layout both depend on the ICC profile set through setIccProfile. If a profile is set, it
 * is written as a referenced object, and its color space decides how many bytes each entry takes:
 * Gray uses 1, Rgb uses 3 and Cmyk uses 4. Without a profile, a color space name is written and
 * entries use 3 bytes. Any other profile color space throws IllegalArgumentException. IO failures
 * are rethrown as PdfException.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.CmykColor;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.colormanagement.support.ColorSpace;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

class PdfPaletteColorSpace extends PdfObject {

    final PdfImage bitmap;
    /**
     * Stays null until setIccProfile is called, and it must be set before toStream to affect the
     * output.
     */
    PdfIccProfile iccProfile;
    Palette palette;
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Strings are stored XOR-encoded with a repeating five-character key.
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its position modulo 5, so the key repeats
        // every five characters; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }
    
    public PdfPaletteColorSpace(PdfImage bitmap, Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
    }
    
    /** Writes this object to a stream.
     * @param stream The stream where the serialization is written.
     * @param writer A context object that represents information for global
     * state reference. */
    public void toStream(PdfOutputStream stream, PdfStreamWriter writer) {
        try {
            if (writer.hasReference(this))
                writeReferenceDefinitionBegin(this, stream, writer);
            writer.getWriter().println("");
            writer.getWriter().indent();

            //Write out the color space clause, either an ICC profile or ColorSpaceName
            writeName(strings[7], stream, writer);
            writer.getWriter().println();
            // When a profile is set, it becomes the base color space and is written as its own
            // referenced object.
            if (this.iccProfile != null)
                writeReferencedObject(this.iccProfile, stream, writer);
            else {
                // Pick the color space name from the ICC profile's color space, if any.
                String colorSpaceName = strings[4];
                if (this.iccProfile != null && this.iccProfile.getColorProfile() != null) {
                    ColorSpace colorSpace = this.iccProfile.getColorProfile().getProfileInfo().getColorSpace();
                    switch (colorSpace) {
                    case Gray:
                        colorSpaceName = strings[2];
                        break;
                    case Rgb:
                        colorSpaceName = strings[3];
                        break;
                    case Cmyk:
                        colorSpaceName = strings[5];
                        break;
                    default:
                        throw new IllegalArgumentException(strings[8] + colorSpace.toColorSpaceString());
                    }
                }
                writeName(colorSpaceName, stream, writer);
            }
            // The next value is the highest valid index, which is the color count minus one, so a
            // 16-color palette writes 15.
            writer.getWriter().println();

            //Write out the Hival clause
            intWriter(palette.getColors()-1, stream, writer, new PdfIntFormatter());
            writer.getWriter().println();

            //write out the lookup data array clause
            writeData(stream, writer);
            writer.getWriter().printlnExdent("");

            if (writer.hasReference(this))
                writeReferenceDefinitionEnd(this, stream, writer);
        } catch (IOException ioex) {
            throw new PdfException(strings[6] + ioex.getMessage());
        }
    }

    private void writeData(PdfOutputStream stream, PdfStreamWriter writer) {
        // The packed entries are wrapped in a PdfStreamData and serialized in place as the lookup
        // part.
        byte[] data = buildPaletteData();
        PdfStreamData dataStream = new PdfStreamData();
        dataStream.setData(data);
        dataStream.toStream(stream, writer);
    }

    private byte[] buildPaletteData() {
        ColorProfile pal = (this.iccProfile!=null?this.iccProfile.getColorProfile():null);
        // The buffer holds colors times components bytes; for example, a 16-entry palette with no
        // profile uses 3 components and needs 48 bytes.
        int components = componentsFor(pal);
        byte[] data = new byte[palette.getColors() * components];

        // These scratch arrays are reused for every entry: each pass overwrites one of them and
        // copies it into the result.
        byte[] grays = new byte[1];
        byte[] rgb = new byte[3];
        byte[] cmyk = new byte[4];
        for (int i = 0; i < palette.getColors(); i++) {
            byte[] arr = null;
            Color c = palette.getEntry(i);
            if (components == 1) {
                arr = grays;
                // A gray entry is stored as the index of the closest color in a new grayscale
                // palette, narrowed to a byte.
                arr[0] = (byte)new Palette(PaletteType.GRAYSCALE).getClosestPaletteIndex(c);
            }
            else if (components == 3) {
                arr = rgb;
                // Each channel is narrowed by a cast, which keeps the low eight bits of the value.
                arr[0] = (byte)c.getR();
                arr[1] = (byte)c.getG();
                arr[2] = (byte)c.getB();
            }
            else if (components == 4) {
                arr = cmyk;
                // The palette color is converted with CmykColor, and its four channels are stored
                // in C, M, Y, K order.
                CmykColor c2 = new CmykColor(c);
                arr[0] = (byte)c2.getC();
                arr[1] = (byte)c2.getM();
                arr[2] = (byte)c2.getY();
                arr[3] = (byte)c2.getK();
            }
            else
                throw new IllegalArgumentException(strings[0]);
            // Entry i starts at byte i times components; for example, RGB entry 2 fills bytes 6 to
            // 8.
            System.arraycopy(arr, 0, data, i*components, arr.length);
        }
        return data;
    }
    
    private int componentsFor(ColorProfile pal) {
        // With no profile, entries use 3 bytes; a profile whose color space is not Gray, Rgb or
        // Cmyk throws below.
        int components = 3; // Default
        if (pal == null)
            components = 3;
        else {
            ColorSpace space = pal.getProfileInfo().getColorSpace();
            switch (space) {
            case Gray:
                components = 1;
                break;
            case Cmyk:
                components = 4;
                break;
            case Rgb:
                components = 3;
                break;
            default:
                throw new IllegalArgumentException(strings[1] + pal.getProfileInfo().getColorSpace().toColorSpaceString());
            }
        }
        return components;
    }
    
    /** Gets the ICC profile for this indexed color space.
     * @return The ICC profile for this indexed color space.
     */
    public final PdfIccProfile getIccProfile() {
        return this.iccProfile;
    }
    /**
     * Changes both the base color space and the number of bytes per lookup entry that the next
     * toStream call writes.
     */
    public final void setIccProfile(PdfIccProfile value) {
        this.iccProfile = value;
    }    
}
