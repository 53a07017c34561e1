/*
 * Exercises the public entry points of the image library's codecs, scalers, compressor and
 * processing builder so that each is referenced from code outside the library. Each example method
 * builds a minimal input, such as a 1x1 or 100x100 ARGB image, a byte array, a file name or a null
 * reference, then calls one group of API methods. Decoder examples print "No image" when a read
 * returns null. Every example except the image-processing one wraps its calls in a try block that
 * logs the caught exception at SEVERE through java.util.logging. The methods share no state, so
 * they can run in any order, and Reference_Examples only runs the constructor.
 */
package org.jpedal.examples.api;

import com.fenrevia.image.JDeli;
import com.fenrevia.image.bmp.BmpEncoder;
import com.fenrevia.image.bmp.options.BmpEncoderOptions;
import com.fenrevia.image.dicom.DicomDecoder;
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.heif.HeifDecoder;
import com.fenrevia.image.heif.HeifEncoder;
import com.fenrevia.image.ico.IcoDecoder;
import com.fenrevia.image.jpeg.JpegDecoder;
import com.fenrevia.image.jpeg.JpegEncoder;
import com.fenrevia.image.jpeg.options.JpegEncoderOptions;
import com.fenrevia.image.jpeg2000.Jpeg2000Decoder;
import com.fenrevia.image.jpeg2000.Jpeg2000Encoder;
import com.fenrevia.image.jpeg2000.options.Jpeg2000EncoderOptions;
import com.fenrevia.image.jpeglossless.JpegLosslessDecoder;
import com.fenrevia.image.pdf.PdfEncoder;
import com.fenrevia.image.pdf.options.PdfEncoderOptions;
import com.fenrevia.image.png.PngCompressor;
import com.fenrevia.image.png.PngEncoder;
import com.fenrevia.image.png.options.PngCompressionFormat;
import com.fenrevia.image.png.options.PngEncoderOptions;
import com.fenrevia.image.process.ImageOperation;
import com.fenrevia.image.process.ImageProcessingOperations;
import com.fenrevia.image.process.Watermark;
import com.fenrevia.image.scale.QualityScaler;
import com.fenrevia.image.scale.QualityThumbnail;
import com.fenrevia.image.scale.SuperResolution;
import com.fenrevia.image.sgi.SgiDecoder;
import com.fenrevia.image.tiff.TiffDecoder;
import com.fenrevia.image.tiff.TiffEncoder;
import com.fenrevia.image.tiff.options.TiffCompressionFormat;
import com.fenrevia.image.tiff.options.TiffEncoderOptions;
import com.fenrevia.image.wmf.WmfDecoder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Calls JDeli API entry points so that they are referenced from outside the library.
 */

final class CheckAccessInJDeli {

    /**
     * Creates an IcoDecoder, a SuperResolution and a WmfDecoder and keeps none of them, so running
     * the constructor amounts to these three constructor calls.
     */
    private CheckAccessInJDeli() {
        final IcoDecoder icoDecoder = new IcoDecoder();
        final SuperResolution superResolution = new SuperResolution();
        final WmfDecoder wmfDecoder = new WmfDecoder();
    }

    /**
     * This is the only static member, so it is the one entry point callable without an instance.
     * It runs the private constructor and discards the object, and it calls none of the example
     * methods; those need an instance, which only code inside this class can create.
     */
    public static void Reference_Examples() {

        new CheckAccessInJDeli();
    }

    /**
     * Covers the static facade: writes using either an OutputFormat constant or a format name, to
     * either a File or a stream, plus an options-object overload, main, three convert overloads,
     * the two support queries and four read overloads with and without an options map.
     */
    public void exampleJDeli() {
        try {
            // 1x1 is the smallest valid size, and TYPE_INT_ARGB gives the PNG writes an input that
            // carries an alpha channel.
            final BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            JDeli.write(img, OutputFormat.PNG, new File("file.png"));

            // FileOutputStream opened with this constructor truncates file.png, so each
            // stream-based write starts from an empty file and replaces the output of the write
            // before it.
            JDeli.write(img, OutputFormat.PNG, new FileOutputStream("file.png"));
            JDeli.write(img, "png", new FileOutputStream("file.png"));
            JDeli.write(img, "png", new File("file.png"));
            JDeli.write(img, new PngEncoderOptions(), new FileOutputStream(new File("file.png")));
            JDeli.main(new String[]{"", ""});
            // The convert overloads take a File pair, a byte array with a target format name, or
            // an input and output stream with a target format name.
            JDeli.convert(new File("file.png"), new File("file.png"));
            JDeli.convert(new byte[0], "png");
            JDeli.convert(new FileInputStream("file.png"), new FileOutputStream("file.png"), "png");
            JDeli.isImageSupportedForInput("fooBar");
            JDeli.isImageSupportedForOutput("fooBar");
            // image is reassigned by each of the four reads that follow, so only the result of the
            // last read reaches the null check.
            BufferedImage image = JDeli.read(new byte[100]);
            image = JDeli.read(new byte[0], new HashMap<String, String>());
            image = JDeli.read(new FileInputStream(""));
            image = JDeli.read(new File(""), new HashMap<String, String>());
            image = JDeli.read(new FileInputStream(""), new HashMap<String, String>());
            if (null == image) {
                System.out.println("No image");
            }

        } catch (final Exception ex) {
            // The log call passes a null message with the exception, so the record carries the
            // stack trace. Because one try block wraps the whole sequence, a failure at any call
            // skips every later call.
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    public void exampleBmpEncoder() {

        try {


            final BufferedImage image = null;
            final OutputStream outputStream = null;
            // The options object is handed to the encoder constructor, so it has to be configured
            // before this line for any setting to reach the encoder.
            final BmpEncoderOptions bmpEncoderOptions = new BmpEncoderOptions();
            final BmpEncoder encoder = new BmpEncoder(bmpEncoderOptions);
            encoder.write(image, outputStream);

        } catch (final IOException ex) {
            // Only IOException is caught here, so an unchecked exception from the encoder
            // propagates to the caller.
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }

    }


    public void exampleTiffDecoder() {


        final byte[] rawTiffData = new byte[100];
        try {

            final TiffDecoder decoder = new TiffDecoder();
            // Three read overloads are referenced: File, byte array and RandomAccessFile. Only the
            // RandomAccessFile result is kept for the null check.
            decoder.read(new File("file"));
            decoder.read(new byte[0]);
             // Mode "r" opens the file read-only, and RandomAccessFile throws
             // FileNotFoundException if "file" cannot be opened. That exception is caught below
             // and ends the block before the metadata calls run.
             BufferedImage image2 = decoder.read(new RandomAccessFile("file", "r"));
            // Both XMP metadata getters are referenced, without an argument and with an int
            // argument, and their return values are discarded.
            decoder.getXMPMetaData();
            decoder.getXMPMetaData(1);
            if (null == image2) {
                System.out.println("No image");
            }

        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    public void examplePngCompressor() {

        try {

            final InputStream inputStream = null;
            final OutputStream outputStream = null;
            // A static stream-to-stream call, with no decoder or encoder object involved.
            PngCompressor.compress(inputStream, outputStream);

        } catch (final IOException ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }


    }


    public void exampleHeifEncoder() {

        try {


            final BufferedImage image = null;
            final OutputStream outputStream = null;
            final HeifEncoder encoder = new HeifEncoder();
            encoder.write(image, outputStream);

        } catch (final IOException ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void exampleTiffEncoder() {

        try {

            final BufferedImage image = null;
            final OutputStream outputStream = null;
            final TiffEncoderOptions encoderOptions = new TiffEncoderOptions();
            // Both enum values go through the setter in turn. DEFLATE is the last one set before
            // the options reach the encoder two steps later.
            encoderOptions.setCompressionFormat(TiffCompressionFormat.NONE);
            encoderOptions.setCompressionFormat(TiffCompressionFormat.DEFLATE);
            TiffCompressionFormat compressionFormat = encoderOptions.getCompressionFormat();
            // The XMP setter and getter are called in turn on the same options object before it is
            // passed to the TiffEncoder constructor.
            encoderOptions.setXmpMetaData("xmp");
            String xmpMetaData = encoderOptions.getXmpMetaData();
            final TiffEncoder encoder = new TiffEncoder(encoderOptions);
            encoder.write(image, outputStream);

        } catch (final IOException ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }


    }


    /**
     * Unlike the other encoder examples, PdfEncoder.write is called with a File source and a File
     * destination rather than a BufferedImage and an OutputStream, and failures are caught as
     * Exception.
     */
    public void examplePdfEncoder() {
        try {
            final File image = null;
            final File outputStream = null;
            final PdfEncoderOptions encoderOptions = new PdfEncoderOptions();
            final PdfEncoder encoder = new PdfEncoder(encoderOptions);
            encoder.write(image, outputStream);

        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void examplePngEncoder() {


        try {

            final BufferedImage image = null;
            final OutputStream outputStream = null;
            final PngEncoderOptions encoderOptions = new PngEncoderOptions();
            // NONE and then QUANTISED8BIT are passed to the setter; the second is the last value
            // set before the options reach the PngEncoder constructor.
            encoderOptions.setCompressionFormat(PngCompressionFormat.NONE);
            encoderOptions.setCompressionFormat(PngCompressionFormat.QUANTISED8BIT);
            PngCompressionFormat compressionFormat = encoderOptions.getCompressionFormat();
            // Colour-based optimisation is read through this getter only; the example never calls
            // a setter for it.
            boolean optimizeBasedOnColors = encoderOptions.isOptimizeBasedOnColors();
            final PngEncoder encoder = new PngEncoder(encoderOptions);
            encoder.write(image, outputStream);

        } catch (final IOException ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void exampleHeifDecoder() {

        final byte[] data = null;
        try {

            final HeifDecoder decoder = new HeifDecoder();
            // One decoder instance is used for both the byte-array read and the File read, and
            // each result gets its own null check.
            final BufferedImage image = decoder.read(data);
            if (null == image) {
                System.out.println("No image");
            }
            final BufferedImage image2 = decoder.read(new File("heif.heif"));
            if (null == image2) {
                System.out.println("No image");
            }

        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void exampleJpegDecoder() {

        final byte[] jpegByteData = null;
        try {

            final JpegDecoder decoder = new JpegDecoder();
            // Only the byte-array read overload of JpegDecoder is referenced.
            final BufferedImage image = decoder.read(jpegByteData);
            if (null == image) {
                System.out.println("No image");
            }

        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }


    }

    public void exampleJpegLosslessDecoder() {


        final byte[] jpegByteData = null;
        try {

            // exampleJpegLosslessDecoderFromFile below covers the File overload of the same
            // decoder, so together the two methods reference both read overloads.
            final JpegLosslessDecoder decoder = new JpegLosslessDecoder();
            final BufferedImage image = decoder.read(jpegByteData);
            if (null == image) {
                System.out.println("No image");
            }

        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }


    }

    public void exampleJpegLosslessDecoderFromFile() {


        final File jpegFile = null;
        try {

            final JpegLosslessDecoder decoder = new JpegLosslessDecoder();
            final BufferedImage image = decoder.read(jpegFile);
            if (null == image) {
                System.out.println("No image");
            }

        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }


    }

    public void exampleJpegEncoder() {

        try {
            final BufferedImage image = null;
            final OutputStream out = null;
            final JpegEncoderOptions encoderOptions = new JpegEncoderOptions();
            // Quality 100 is set twice, first on the options object and then directly on the
            // encoder, so both setter paths are referenced, and the options getter is called in
            // between.
            encoderOptions.setQuality(100);
            int quality = encoderOptions.getQuality();
            final JpegEncoder encoder = new JpegEncoder(encoderOptions);
            encoder.setQuality(100);
            encoder.write(image, out);


        } catch (final IOException ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void exampleJpeg2000Encoder() {

        try {
            final BufferedImage image = null;
            final OutputStream out = null;
            final Jpeg2000EncoderOptions encoderOptions = new Jpeg2000EncoderOptions();
            // Follows the JPEG example: quality is set on Jpeg2000EncoderOptions, read back, then
            // set again on the encoder itself.
            encoderOptions.setQuality(100);
            int quality = encoderOptions.getQuality();
            final Jpeg2000Encoder encoder = new Jpeg2000Encoder(encoderOptions);
            encoder.setQuality(100);
            encoder.write(image, out);


        } catch (final IOException ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void exampleJpeg2000Decoder() {

        // The 100-byte array holds only zeros, because Java zero-fills new arrays.
        final byte[] jpeg2000ByteData = new byte[100];

        try {

            final Jpeg2000Decoder decoder = new Jpeg2000Decoder();
            final BufferedImage image = decoder.read(jpeg2000ByteData);
            if (null == image) {
                System.out.println("No image");
            }

        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void exampleDicomDecoder() {
        final byte[] byteData = new byte[100];
        try {
            // The byte-array read and the File read share one decoder instance, and image is
            // reassigned between the two null checks.
            final DicomDecoder decoder = new DicomDecoder();
            BufferedImage image = decoder.read(byteData);
            if (null == image) {
                System.out.println("No image");
            }
            image = decoder.read(new File("image.wmf"));
            if (null == image) {
                System.out.println("No image");
            }


        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void exampleQualityScaler() {
        byte[] byteData = new byte[100];
        try {

            // The returned array is assigned back to byteData, so after this line byteData refers
            // to the result rather than the 100-byte input, and the null check tests the returned
            // value.
            byteData = QualityScaler.getScaledBytes(byteData, 0, 0, 0, 0, 0);
            if (null == byteData) {
                System.out.println("No byteData");
            }

        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void exampleSgiDecoder() {

        final byte[] byteData = new byte[100];
        try {
            // Same pattern as the DICOM example: a byte-array read, then a File read, on one
            // instance.
            final SgiDecoder decoder = new SgiDecoder();
            BufferedImage image = decoder.read(byteData);
            if (null == image) {
                System.out.println("No image");
            }
            image = decoder.read(new File("image.wmf"));
            if (null == image) {
                System.out.println("No image");
            }


        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void exampleSuperResolution(){

        try{

            // scale2x is static and is given a fresh 100x100 ARGB image, and the result is only
            // checked for null.
            final BufferedImage image = SuperResolution.scale2x(new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB));
            if (null == image) {
                System.out.println("No image");
            }


        }catch (final Exception ex){
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void exampleWmfDecoder() {

        final byte[] byteData = new byte[100];
        try {
            // The same byte-array-then-File read pattern as the other decoder examples.
            final WmfDecoder decoder = new WmfDecoder();
            BufferedImage image = decoder.read(byteData);
            if (null == image) {
                System.out.println("No image");
            }
            image = decoder.read(new File("image.wmf"));
            if (null == image) {
                System.out.println("No image");
            }


        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * There is no try block here, so any exception from the builder calls propagates to the
     * caller. Each builder method is called on the result of its own first call, which references
     * it twice through its return value.
     */
    public void exampleImageProcessing(){

        // This 100x100 image is used only as the watermark source in the image-watermark overload
        // at the end.
        final BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        final ImageProcessingOperations testImageProcessing = new ImageProcessingOperations();
        final ImageOperation testOp = null;
        testImageProcessing.blur().blur();
        testImageProcessing.custom(null).custom(testOp);
        testImageProcessing.edgeDetection().edgeDetection();
        testImageProcessing.emboss().emboss();
        testImageProcessing.gaussianBlur().gaussianBlur();
        testImageProcessing.invertColors().invertColors();
        testImageProcessing.kernel(null).kernel(null);
        testImageProcessing.rotate(0.0).rotate(0.0);
        testImageProcessing.scale(1.0).scale(1.0);
        testImageProcessing.sharpen().sharpen();
        testImageProcessing.superScale2x().superScale2x();
        // Text watermark overload: green Color(0,255,4,250) with alpha 250 of 255, bold Arial at
        // 30 points, positioned with FitToImage.
        testImageProcessing.Watermark("a\nwatemark", new Color(0,255,4, 250), new Font("Arial", Font.BOLD, 30), Watermark.WatermarkPosition.FitToImage).Watermark("a\nwatemark", new Color(0,255,4, 250), new Font("Arial", Font.BOLD, 30), Watermark.WatermarkPosition.FitToImage);
        // Shape watermark overload. Color(256) packs RGB as 0x000100, which gives red 0, green 1,
        // blue 0 at full alpha, and SRC_OVER at 0.5f draws the source over the destination at half
        // opacity.
        testImageProcessing.Watermark(new Rectangle(0, 0, 100, 100), new Color(256), Watermark.WatermarkPosition.FitToImage, AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f), Watermark.WatermarkShapeProperties.FILL).Watermark(new Rectangle(0, 0, 100, 100), new Color(256), Watermark.WatermarkPosition.FitToImage, AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f), Watermark.WatermarkShapeProperties.FILL);
        // Image watermark overload, centred. The int 1 widens to 1.0f, so SRC_OVER draws at full
        // opacity.
        testImageProcessing.Watermark(image, Watermark.WatermarkPosition.Center, AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1)).Watermark(image,Watermark.WatermarkPosition.Center, AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));

    }

    public void exampleIcoDecoder() {


        final byte[] byteData = new byte[100];
        try {
            // Decodes from a byte array and then from a File with one instance, checking each
            // result for null.
            final IcoDecoder decoder = new IcoDecoder();
            BufferedImage image = decoder.read(byteData);
            if (null == image) {
                System.out.println("No image");
            }
            image = decoder.read(new File("image.ico"));
            if (null == image) {
                System.out.println("No image");
            }


        } catch (final Exception ex) {
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }


    }

    public void exampleQualityThumbnail(){

        try {

            BufferedImage sourceImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
            int width = 0;
            int height = 0;

            // The static thumbnail call receives the 100x100 ARGB source with two literal zero
            // arguments, and its result is only checked for null.
            BufferedImage thumb = QualityThumbnail.getScaledImage(sourceImage, 0, 0);


            if (null == thumb) {
                System.out.println("No image");
            }


        }catch (final Exception ex){
            Logger.getLogger(CheckAccessInJDeli.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
