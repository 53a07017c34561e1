package com.fenrevia.image.ico;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.ImageTypeFinder;
import com.fenrevia.image.JDeliImageSupport;
import com.fenrevia.image.bmp.BmpDecoder;
import com.fenrevia.image.png.PngDecoder;
import com.fenrevia.image.utility.DataByteLittle;
import com.fenrevia.image.utility.DataFileLittle;
import com.fenrevia.image.utility.DataReader;
import com.fenrevia.image.utility.IcoInfo;
import com.fenrevia.image.utility.WriterByteLittle;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes Icon image (.ico) files.
 *
 */
public class IcoDecoder implements Decoder {

    static {
        // If the class file is found, it is instantiated once when this class loads. A failure is
        // only printed, and decoding still goes ahead.
        String imageLib2ClassPath = "com/fenrevia/image/JDeliImageSupport.class";

        ClassLoader loader = IcoDecoder.class.getClassLoader();
        if (loader.getResource(imageLib2ClassPath) != null) {
            try {
                Class<?> aClass = loader.loadClass("com.fenrevia.image.JDeliImageSupport");
                aClass.getDeclaredConstructor().newInstance();
            } catch (Exception ex) {

                System.out.println("Unable to instance JDeli " + ex);
            }
        }
    }

    public IcoDecoder() {
    }

    @Override
    public BufferedImage read(final byte[] icoData) throws Exception {

        DataReader reader = new DataByteLittle(icoData);

        // Only the first directory entry is decoded. A directory with zero entries makes get(0)
        // throw IndexOutOfBoundsException.
        final List<IcoInfo> infos = grabIcoInfos(reader);

        // The bounds are checked before grabImage allocates dataLen bytes.
        checkImageBounds(infos.get(0), icoData.length);

        BufferedImage img = grabImage(infos.get(0), reader);

        reader.close();

        return JDeliImageSupport.optimiseImage(img);
    }

    /**
     * read a image from file
     *
     * @param icoFile source File to decode
     *
     * @return BufferedImage object
     *
     * @throws Exception if reading or decoding fails
     */
    @Override
    public BufferedImage read(final File icoFile) throws Exception {

        DataReader reader = new DataFileLittle(icoFile);

        final List<IcoInfo> infos = grabIcoInfos(reader);

        checkImageBounds(infos.get(0), icoFile.length());

        BufferedImage img = grabImage(infos.get(0), reader);

        reader.close();

        return JDeliImageSupport.optimiseImage(img);
    }

    /**
     * grab information about the images
     *
     * @param reader Source to read from
     *
     * @return IcoInfos
     *
     * @throws IOException if IO errors or not a valid ICO header
     */
    private static List<IcoInfo> grabIcoInfos(final DataReader reader) throws IOException {

        // Type 1 is an icon and type 2 a cursor. Any other type, or a nonzero reserved field, is
        // rejected.
        final int reserved = reader.getU16();
        final int type = reader.getU16();

        boolean valid = reserved == 0 && (type == 1 || type == 2);
        if (!valid) {
            throw new IOException("Not a valid ICO image");
        }

        final int imageCount = reader.getU16();
        List<IcoInfo> infoList = new ArrayList<>();

        for (int i = 0; i != imageCount; i++) {
            IcoInfo info = new IcoInfo();
            // Each entry is 16 bytes: width, height, palette count, one reserved byte, planes,
            // bits per pixel, data length and offset.
            info.iw = reader.getU8();
            info.ih = reader.getU8();
            info.nPalColor = reader.getU8();
            reader.skip(1);
            info.colorPlanes = reader.getU16();
            info.bpp = reader.getU16();
            info.dataLen = reader.getU32();
            info.offset = reader.getU32();

            infoList.add(info);
        }

        return infoList;
    }

    /**
     * check that the image data described by the directory entry lies within the source
     *
     * @throws IOException if the offset or length are outside the source
     */
    private static void checkImageBounds(final IcoInfo info, final long sourceLength) throws IOException {
        // The sum is done in long so that a large offset plus length cannot wrap to a negative int
        // and pass. Example: 0x7FFFFFF0 + 0x20 overflows int, but in long it is correctly larger
        // than the source.
        if (info.offset < 0 || info.dataLen < 0 || (long) info.offset + info.dataLen > sourceLength) {
            throw new IOException("Not a valid ICO image");
        }
    }

    /**
     * grab the pixel data from the source and return an image
     *
     * @throws Exception if IO errors
     */
    private static BufferedImage grabImage(final IcoInfo info, final DataReader reader) throws Exception {

        reader.moveTo(info.offset);
        byte[] imgData = new byte[info.dataLen];
        for (int i = 0; i < imgData.length; i++) {
            imgData[i] = (byte) reader.getU8();
        }
        // An entry may hold a whole PNG file instead of headerless BMP data, so the content is
        // sniffed rather than judged from the directory.
        final ImageFormat type = ImageTypeFinder.getImageType(imgData);

        if (type == ImageFormat.PNG_IMAGE) {
            PngDecoder decoder = new PngDecoder();
            return decoder.read(imgData);
        }

        // BMP images have slightly different header format. Convert to BMP format first.
        // A 32-bit entry keeps its alpha in the 4th byte, so it gets the 108-byte (V4) header whose masks include alpha.
        int extra = info.bpp == 32 ? 68 : 0;
        // This is the palette entry count: nPalColor when given, otherwise 2^bpp up to 8 bpp and
        // none above that. Example: bpp 4 with nPalColor 0 gives 16 colours and a data offset of
        // 54 + 64 = 118.
        int colours = info.nPalColor != 0 ? info.nPalColor : info.bpp <= 8 ? 1 << info.bpp : 0;
        BmpDecoder decoder = new BmpDecoder();
        // The extra 14 bytes make room for the BMP file header that ICO entries lack.
        byte[] bmpData = new byte[imgData.length + 14 + extra];
        WriterByteLittle buffer = new WriterByteLittle(bmpData);
        buffer.putU8(0x42);
        buffer.putU8(0x4d);

        buffer.putU32(bmpData.length);
        buffer.putU32(0);        // ico files can't provide reserved2, so fill in 0 here
        buffer.putU32(54 + extra + 4 * colours);       // data offset, after the header and palette

        int position = buffer.getPosition();
        // The icon's own 40-byte header lands right after the file header. The arraycopy then
        // shifts the palette and pixels by extra bytes, which is an in-place no-op when extra is
        // 0. Data shorter than 40 bytes makes the arraycopy throw.
        buffer.write(imgData);
        System.arraycopy(imgData, 40, bmpData, 54 + extra, imgData.length - 40);
        // Seeking back lets the following puts overwrite the header fields in place.
        buffer.seek(position);

        buffer.putU32(40 + extra);       // header size
        // A directory size of 0 means 256. The directory height also replaces the stored height,
        // which in ICO counts the colour rows and AND-mask rows together.
        buffer.putU32(info.iw == 0 ? 256 : info.iw);
        buffer.putU32(info.ih == 0 ? 256 : info.ih);
        buffer.putU16(info.colorPlanes);
        buffer.putU16(info.bpp);
        if (info.nPalColor != 0) {
            // The colours-used field sits 16 bytes past bpp, at header offset 32.
            position = buffer.getPosition() + 16;
            buffer.seek(position);
            buffer.putU32(info.nPalColor);
        }
        if (extra != 0) {
            buffer.seek(position + 40);
            for (int field : new int[]{0xff0000, 0xff00, 0xff, 0xff000000, 0x73524742}) { // RGBA masks, sRGB
                buffer.putU32(field);
            }
            buffer.write(new byte[48]); // end points and gammas, unused with sRGB
        }

        return decoder.read(bmpData);
    }
}
