/*
 * Decodes JPEG bytes into a BGR BufferedImage. Four-component images without an Adobe marker are
 * converted here from the decoder's raw samples, and all other images are decoded again by a fresh
 * JpegDecoder. The static block instantiates an optional support class only when it is found on
 * the classpath.
 */
package com.fenrevia.image.jpeg;

import com.fenrevia.image.jpeg.data.Info;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

public class ARGBJpegDecoder {

    // instantiate JDeli support if it is on the classpath
    static {
        final String imageLib2ClassPath = "com/fenrevia/image/JDeliImageSupport.class";
        final ClassLoader loader = ARGBJpegDecoder.class.getClassLoader();

        if (loader.getResource(imageLib2ClassPath) != null) {
            try {
                loader.loadClass("com.fenrevia.image.JDeliImageSupport").getDeclaredConstructor().newInstance();
            } catch (Exception ex) {
                System.out.println("Unable to instance JDeli " + ex);
            }
        }
    }

    public static BufferedImage read(byte[] data) throws Exception {
        JpegDecoder decoder = new JpegDecoder();
        byte[] input = decoder.readAsUnconvertedBytes(data, 0);
        Info info = decoder.getInfo();
        // The first decoder's unconverted output is discarded here, and the original bytes are
        // decoded again from the start.
        if (info.nComp != 4 || info.adobe != null) {
            JpegDecoder fallbackDecoder = new JpegDecoder();
            return fallbackDecoder.read(data);
        }

        BufferedImage image = new BufferedImage(info.width, info.height, BufferedImage.TYPE_3BYTE_BGR);
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();

        int pixelIndex = 0;

        int inputLength = input.length;

        // convert the YCC components of each 4 byte sample to BGR, dropping the fourth component
        for (int i = 0; i < inputLength; i += 4) {

            // Fixed-point maths: luma is scaled by 256 with 128 added so the later right shift
            // rounds. With y=100 and u=v=128, this gives 25728, both chroma terms are 0, and r, g
            // and b each become 100.
            int y = ((input[i] & 0xFF) << 8) + 128;
            int u = (input[i + 1] & 0xFF) - 128;
            int v = (input[i + 2] & 0xFF) - 128;

            int r = (y + 359 * v) >> 8;
            int g = (y - 88 * u - 183 * v) >> 8;
            int b = (y + 454 * u) >> 8;

            // Each channel is clamped to 0..255 and written in blue, green, red order to match
            // TYPE_3BYTE_BGR.
            pixels[pixelIndex++] = b < 0 ? (byte) 0 : b > 0xFF ? (byte) 0xFF : (byte) b;
            pixels[pixelIndex++] = g < 0 ? (byte) 0 : g > 0xFF ? (byte) 0xFF : (byte) g;
            pixels[pixelIndex++] = r < 0 ? (byte) 0 : r > 0xFF ? (byte) 0xFF : (byte) r;
        }

        return image;
    }

}
