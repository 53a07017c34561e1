/*
 * Builds calls against much of the JDeli image library's public API so that compiling this class
 * shows those members can be reached from this package. The API covered includes the static JDeli
 * read, write, convert and metadata helpers, the per-format decoders and encoders with their
 * option objects, the scaling utilities and the chained image-processing builder. Most example
 * methods build their inputs locally and make all their calls inside one try block. Each hands
 * what it catches to LogWriter.writeLog, so the first failing call skips the rest of that method.
 * The private constructor is reached through Reference_Examples and runs two decoders on
 * zero-filled 100-byte buffers. The instance example methods share no state and need no call
 * order.
 */
package org.jpedal.examples.api;

import com.fenrevia.image.CommandLine;
import com.fenrevia.image.JDeli;
import com.fenrevia.image.bmp.BmpEncoder;
import com.fenrevia.image.bmp.options.BmpEncoderOptions;
import com.fenrevia.image.dicom.DicomDecoder;
import com.fenrevia.image.dicom.options.DicomMetadata;
import com.fenrevia.image.emf.EmfDecoder;
import com.fenrevia.image.emf.options.EmfMetadata;
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.gif.GifDecoder;
import com.fenrevia.image.heic.HeicDecoder;
import com.fenrevia.image.heic.HeicEncoder;
import com.fenrevia.image.heic.options.HeicEncoderOptions;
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
import com.fenrevia.image.psd.PsdDecoder;
import com.fenrevia.image.psd.options.PsdMetadata;
import com.fenrevia.image.scale.QualityScaler;
import com.fenrevia.image.scale.QualityThumbnail;
import com.fenrevia.image.scale.SuperResolution;
import com.fenrevia.image.sgi.SgiDecoder;
import com.fenrevia.image.sgi.options.SgiMetadata;
import com.fenrevia.image.tiff.TiffDecoder;
import com.fenrevia.image.tiff.TiffEncoder;
import com.fenrevia.image.tiff.options.TiffCompressionFormat;
import com.fenrevia.image.tiff.options.TiffEncoderOptions;
import com.fenrevia.image.tiff.options.TiffMetadata;
import com.fenrevia.image.webp.WebpEncoder;
import com.fenrevia.image.webp.options.WebpCompressionFormat;
import com.fenrevia.image.webp.options.WebpEncoderOptions;
import com.fenrevia.image.wmf.WmfDecoder;
import com.fenrevia.image.wmf.options.WmfMetadata;
import com.fenrevia.imageio.ImageIOSupport;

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

import org.jpedal.utils.LogWriter;

/**
 * Checks access to the protected classes in JDeli
 * No need to run - just ensure no exceptions.
 */
final class CheckAccessInJDeli {
    /**
     * Runs the ICO and WMF byte-array decoders on freshly allocated 100-byte buffers, which Java
     * fills with zeros. Both reads share one try block, so an exception from the ICO read skips
     * the WMF read. Any Exception thrown is logged rather than propagated, so construction itself
     * cannot fail from these reads.
     */
    private CheckAccessInJDeli() {
        try {
            IcoDecoder iCODecoder = new IcoDecoder();

            iCODecoder.read(new byte[100]);

            WmfDecoder wmfDecoder = new WmfDecoder();
            wmfDecoder.read(new byte[100]);
        } catch (Exception e) {
            LogWriter.writeLog(e);
        }
    }

    /**
     * Static entry that builds an instance through the private constructor, the only way code
     * outside this class can trigger the two decoder reads. The new instance is discarded, so none
     * of the instance example methods run from here.
     */
    public static void Reference_Examples() {
        new CheckAccessInJDeli();
    }

    /**
     * Touches the static JDeli facade. It calls write with a format enum, a format string and an
     * options object, against File and stream targets, then convert, the support queries and read.
     * The calls run strictly in order inside one try block, so the first exception is logged and
     * everything after it is skipped.
     */
    public void exampleJDeli(){
        try {

            BufferedImage img = new BufferedImage(1,1, BufferedImage.TYPE_INT_ARGB);


            JDeli.write(img, OutputFormat.PNG, new File("file.png"));

            // FileOutputStream opens file.png for writing and truncates it, so each stream-based
            // write here starts from an empty file regardless of the earlier writes.
            JDeli.write(img, OutputFormat.PNG, new FileOutputStream("file.png"));


            JDeli.write(img, "png", new FileOutputStream("file.png"));
            JDeli.write(img, "png", new File("file.png"));

            JDeli.write(img, new PngEncoderOptions(), new FileOutputStream("file.png"));




            // Invokes the command-line entry point directly with a two-element argument array of
            // empty strings.
            CommandLine.main(new String[]{"", ""});


            // convert is exercised in three shapes: File to File, a byte array plus a target
            // format name returning a byte array, and an input stream to an output stream with a
            // format name.
            JDeli.convert(new File("file.png"), new File("file.png"));
            // The returned bytes are kept because the first read below decodes them, so moving or
            // removing this call changes what that read receives.
            byte[] data = JDeli.convert(new byte[0], "png");

            JDeli.convert(new FileInputStream("file.png"), new FileOutputStream("file.png"), "png");

            JDeli.isImageSupportedForInput("fooBar");

            JDeli.isImageSupportedForOutput("fooBar");


            ////Read the image

            BufferedImage image = JDeli.read(data);

            // The remaining reads cover byte array, stream and File inputs, with and without a
            // HashMap of string options. Each result overwrites image, so only the last read
            // reaches the null check below.
            image = JDeli.read(new byte[0], new HashMap<String, String>());

            image = JDeli.read(new FileInputStream(""));

            image = JDeli.read(new File(""), new HashMap<String, String>());


            image = JDeli.read(new FileInputStream(""), new HashMap<String, String>());

            if(image==null){
                System.out.println("No image");
            }
        } catch (Exception ex) {
            LogWriter.writeLog( ex);
        }

    }


    /**
     * Queries whether an SGI reader and a BMP writer are registered, and discards both boolean
     * results. There is no try block, which shows that neither method declares a checked
     * exception.
     */
    public void imageIOSupport(){
        ImageIOSupport.isregisteredReader(ImageIOSupport.InputFormat.SGI);
        ImageIOSupport.isregisteredWriter(OutputFormat.BMP);
    }




    /**
     * Catches only IOException, so any unchecked exception raised by the constructors or by write
     * propagates to the caller instead of being logged.
     */
    public void exampleBmpEncoder() {
        try {
            BufferedImage image = null;
            OutputStream outputStream = null;
            BmpEncoderOptions bmpEncoderOptions = new BmpEncoderOptions();
            BmpEncoder encoder = new BmpEncoder(bmpEncoderOptions);

            // Reassigning encoder references the no-argument constructor as well; write is then
            // called on this second instance, not the options-based one.
            encoder = new BmpEncoder();

            encoder.write(image, outputStream);

        } catch (IOException ex) {
            LogWriter.writeLog(ex);

        }

    }

        /**
         * Covers the three TIFF read sources (File, byte array and RandomAccessFile), then the XMP
         * getters and the metadata lookup. Opening a RandomAccessFile in "r" mode throws
         * FileNotFoundException when the file is absent; the catch logs it, and the remaining
         * calls are skipped.
         */
        public void exampleTiffDecoder() {
        try {
            TiffDecoder decoder = new TiffDecoder();

            decoder.read(new File("file"));

            decoder.read(new byte[0]);

            BufferedImage image2 = decoder.read(new RandomAccessFile("file", "r"));


            // XMP text is fetched once with no argument and once with the int 1. Both strings are
            // used only in the message printed when image2 is null.
            String XMPdata = decoder.getXMPMetaData();

            String XMPPageData = decoder.getXMPMetaData(1);



            if(image2==null){
                System.out.println("No image" + XMPdata + ' ' +XMPPageData);
            }

            // getImageInfo returns a general metadata type that is cast to TiffMetadata. A
            // mismatch raises ClassCastException, which catch (Exception) logs.
            TiffMetadata metadata = (TiffMetadata) JDeli.getImageInfo(new File("file"));

            metadata.getIfds();

        } catch (Exception ex) {
            LogWriter.writeLog(ex);
        }

    }



    /**
     * Uses the static compress call that takes an input stream and an output stream; only
     * IOException is caught here.
     */
    public void examplePngCompressor() {

        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            PngCompressor.compress(inputStream, outputStream);
        } catch (IOException ex) {
            LogWriter.writeLog(ex);
        }

    }


    /**
     * Builds the HEIC encoder from a default options object and writes through it. As in the other
     * encoder examples, only IOException is caught.
     */
    public void exampleHeicEncoder() {
        try {
            BufferedImage image = null;
            OutputStream outputStream = null;
            HeicEncoderOptions encoderOptions = new HeicEncoderOptions();
            HeicEncoder encoder = new HeicEncoder(encoderOptions);

            encoder.write(image, outputStream);

        } catch (IOException ex) {
            LogWriter.writeLog(ex);
        }

    }

    public void exampleTiffEncoder() {
        try {
            BufferedImage image = null;
            OutputStream outputStream = null;
            // Both compression constants are passed to the setter and each getter is called once.
            // This references the enum values and both accessor pairs before the options reach the
            // encoder constructor.
            TiffEncoderOptions tiffEncoderOptions = new TiffEncoderOptions();
            tiffEncoderOptions.setCompressionFormat(TiffCompressionFormat.NONE);
            tiffEncoderOptions.setCompressionFormat(TiffCompressionFormat.DEFLATE);
            tiffEncoderOptions.getCompressionFormat();
            tiffEncoderOptions.setXmpMetaData("xmp");
            tiffEncoderOptions.getXmpMetaData();
            TiffEncoder encoder = new TiffEncoder(tiffEncoderOptions);

            encoder.write(image, outputStream);

        } catch (IOException ex) {
            LogWriter.writeLog(ex);
        }

    }


    public void exampleWebpEncoder() {

        try {
            BufferedImage image = null;
            OutputStream outputStream = null;
            // Follows the TIFF options pattern: both WebP compression constants are passed in
            // turn, and the options object goes to the constructor after the last setter call.
            WebpEncoderOptions webpEncoderOptions = new WebpEncoderOptions();
            webpEncoderOptions.setCompressionFormat(WebpCompressionFormat.LOSSLESS);
            webpEncoderOptions.setCompressionFormat(WebpCompressionFormat.LOSSY);
            WebpEncoder encoder = new WebpEncoder(webpEncoderOptions);

            encoder.write(image, outputStream);

        } catch (IOException ex) {
            LogWriter.writeLog(ex);
        }

    }


    /**
     * Exercises both PdfEncoder write overloads: File to File, and BufferedImage to File. Unlike
     * most encoder examples, it catches Exception, so unchecked failures are logged too.
     */
    public void examplePdfEncoder() {
        try {
            File image = null;
            BufferedImage bufferedImage = null;
            File outputStream = null;
            PdfEncoderOptions pdfEncoderOptions = new PdfEncoderOptions();
            PdfEncoder encoder = new PdfEncoder(pdfEncoderOptions);
            encoder.write(image, outputStream);
            encoder.write(bufferedImage,image);
        } catch (Exception ex) {
            LogWriter.writeLog(ex);
        }

    }




    /**
     * Sets the compression format twice, reads it back and queries isOptimizeBasedOnColors before
     * constructing the encoder, so each accessor is referenced once.
     */
    public void examplePngEncoder() {
        try {
            BufferedImage image = null;
            OutputStream outputStream = null;
            PngEncoderOptions pngEncoderOptions = new PngEncoderOptions();
            pngEncoderOptions.setCompressionFormat(PngCompressionFormat.NONE);
            pngEncoderOptions.setCompressionFormat(PngCompressionFormat.QUANTISED8BIT);
            pngEncoderOptions.getCompressionFormat();
            pngEncoderOptions.isOptimizeBasedOnColors();
            PngEncoder encoder = new PngEncoder(pngEncoderOptions);

            encoder.write(image, outputStream);

        } catch (IOException ex) {
            LogWriter.writeLog(ex);
        }

    }

    /**
     * Reads HEIC data first from a byte array and then from a File. Each result gets its own null
     * check, and an exception from the first read skips the second.
     */
    public void exampleHeicDecoder() {
        byte[] data = null;

        try {

            HeicDecoder decoder = new HeicDecoder();

            BufferedImage image = decoder.read(data);

            if(image==null){
                System.out.println("No image");
            }

            BufferedImage image2=decoder.read(new File("heif.heif"));

            if(image2==null){
                System.out.println("No image");
            }

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }

    }

    /**
     * Decodes a JPEG byte array. Any Exception is logged, and a message is printed when the
     * decoder returns null.
     */
    public void exampleJpegDecoder() {
        byte[] jpegByteData = null;

        try {

            JpegDecoder decoder = new JpegDecoder();

            BufferedImage image = decoder.read(jpegByteData);

            if(image==null){
                System.out.println("No image");
            }

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }

    }

    /**
     * Byte-array form of the lossless JPEG decoder; the File form follows in the next method.
     */
    public void exampleJpegLosslessDecoder() {
        byte[] jpegByteData = null;

        try {

            JpegLosslessDecoder decoder = new JpegLosslessDecoder();

            BufferedImage image = decoder.read(jpegByteData);

            if(image==null){
                System.out.println("No image");
            }

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }

    }
    /**
     * Same decoder through its File overload, with the same null check and logging.
     */
    public void exampleJpegLosslessDecoderFromFile() {
        File jpegFile = null;

        try {

            JpegLosslessDecoder decoder = new JpegLosslessDecoder();

            BufferedImage image = decoder.read(jpegFile);

            if(image==null){
                System.out.println("No image");
            }

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }

    }

    public void exampleJpegEncoder() {

        try {
            BufferedImage image = null;
            OutputStream outputStream = null;
            // Quality is set to 100 and read back before the options are given to the encoder; the
            // range setQuality accepts is not checked here.
            JpegEncoderOptions jpegEncoderOptions = new JpegEncoderOptions();
            jpegEncoderOptions.setQuality(100);
            jpegEncoderOptions.getQuality();
            JpegEncoder encoder = new JpegEncoder(jpegEncoderOptions);

            encoder.write(image, outputStream);

        } catch (IOException ex) {
            LogWriter.writeLog(ex);
        }

    }

    public void exampleJpeg2000Encoder() {
        try {
            BufferedImage image = null;
            OutputStream outputStream = null;
            Jpeg2000EncoderOptions jpeg2000EncoderOptions = new Jpeg2000EncoderOptions();
            jpeg2000EncoderOptions.setQuality(100);
            jpeg2000EncoderOptions.getQuality();
            Jpeg2000Encoder encoder = new Jpeg2000Encoder(jpeg2000EncoderOptions);

            // As with BmpEncoder, reassigning encoder references the no-argument constructor, and
            // write uses that instance.
            encoder = new Jpeg2000Encoder();

            encoder.write(image, outputStream);

        } catch (IOException ex) {
            LogWriter.writeLog(ex);
        }

    }

    /**
     * Decodes a 100-byte zero-filled array through the byte-array overload, logging any Exception
     * and printing a message on a null result.
     */
    public void exampleJpeg2000Decoder() {
        byte[] jpeg2000ByteData =new byte[100];

        try {

            Jpeg2000Decoder decoder = new Jpeg2000Decoder();


            BufferedImage image = decoder.read(jpeg2000ByteData);

            if(image==null){
                System.out.println("No image");
            }

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }

    }


    /**
     * Reads DICOM from a byte array and from a File, then fetches the file's metadata and casts it
     * to DicomMetadata. A failure at any step skips the steps after it.
     */
    public void exampleDicomDecoder() {
        byte[] byteData = new byte[100];

        try {
            DicomDecoder decoder = new DicomDecoder();

            BufferedImage image  = decoder.read(byteData);

            if(image==null){
                System.out.println("No image");
            }

            image = decoder.read(new File("image.dicom"));

            if(image==null){
                System.out.println("No image");
            }



            DicomMetadata imageInfo = (DicomMetadata) JDeli.getImageInfo(new File("image.dicom"));

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }
    }

    /**
     * Calls the static byte-to-byte scaler with a 100-byte array and five int arguments, all zero,
     * and stores the result back in byteData, replacing the input reference.
     */
    public void exampleQualityScaler() {

        byte[] byteData =new byte[100];

        try {
            byteData = QualityScaler.getScaledBytes(byteData,0,0,0,0,0);

            if(byteData==null){
                System.out.println("No byteData");
            }


        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }


    }

    /**
     * Follows the same sequence as the other decoders: a byte-array read, then a File read, each
     * with a null check, then a metadata lookup.
     */
    public void exampleSgiDecoder() {

        byte[] byteData =new byte[100];

        try {
            SgiDecoder decoder = new SgiDecoder();

            BufferedImage image = decoder.read(byteData);

            if(image==null){
                System.out.println("No image");
            }

            image = decoder.read(new File("image.sgi"));

            if(image==null){
                System.out.println("No image");
            }



            // The lookup result is cast to SgiMetadata; any other metadata type raises
            // ClassCastException, which the catch below logs.
            SgiMetadata imageInfo = (SgiMetadata) JDeli.getImageInfo(new File("image.gif"));

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }


    }
    /**
     * Passes a new 100 by 100 ARGB image to scale2x; by the comment below, a 200 by 200 result is
     * expected.
     */
    public void exampleSuperResolution() {
        // use this method to scale images to twice the size of the original image while maintaining good quality
        try {
            BufferedImage image = SuperResolution.scale2x(new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB));

            if(image==null){
                System.out.println("No image");
            }


        } catch ( Exception ex) {
           LogWriter.writeLog(ex);
        }


    }

    /**
     * Reads PSD from bytes and from a File, then casts the file's metadata to PsdMetadata. A
     * failure at any step is logged and skips the rest.
     */
    public void examplePsdDecoder() {

        byte[] byteData = new byte[100];

        try {
            PsdDecoder decoder = new PsdDecoder();

            BufferedImage image  = decoder.read(byteData);

            if(image==null){
                System.out.println("No image");
            }

            image = decoder.read(new File("image.psd"));

            if(image==null){
                System.out.println("No image");
            }



            PsdMetadata imageInfo = (PsdMetadata) JDeli.getImageInfo(new File("image.psd"));

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }
    }

    /**
     * Decodes GIF from a byte array and from a File; unlike the neighbouring decoder examples,
     * there is no metadata lookup here.
     */
    public void exampleGifDecoder() {
        byte[] byteData =new byte[100];

        try {
            GifDecoder decoder = new GifDecoder();
            BufferedImage image = decoder.read(byteData);


            if(image==null){
                System.out.println("No image");
            }

            image = decoder.read(new File("image.gif"));

            if(image==null){
                System.out.println("No image");
            }
        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }


    }

    /**
     * Reads EMF from a byte array and from a File, then looks up metadata and casts it to
     * EmfMetadata.
     */
    public void exampleEmfDecoder() {
        byte[] byteData =new byte[100];

        try {
            EmfDecoder decoder = new EmfDecoder();

            BufferedImage image = decoder.read(byteData);

            if(image==null){
                System.out.println("No image");
            }

            image = decoder.read(new File("image.emf"));

            if(image==null){
                System.out.println("No image");
            }

            EmfMetadata imageInfo = (EmfMetadata) JDeli.getImageInfo(new File("image.emf"));

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }

    }

    /**
     * Mirrors the EMF example for WMF; the constructor above also runs this decoder's byte-array
     * read.
     */
    public void exampleWmfDecoder() {
        byte[] byteData =new byte[100];

        try {
            WmfDecoder decoder = new WmfDecoder();

            BufferedImage image = decoder.read(byteData);

            if(image==null){
                System.out.println("No image");
            }

            image = decoder.read(new File("image.wmf"));

            if(image==null){
                System.out.println("No image");
            }

            WmfMetadata imageInfo = (WmfMetadata) JDeli.getImageInfo(new File("image.wmf"));
        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }

    }


    /**
     * Builds operations on an ImageProcessingOperations object without applying them to any image.
     * Each call's return value supports the same call again, so every line checks that the
     * operation can be chained. There is no try block, which shows that none of these methods
     * declares a checked exception.
     */
    public void exampleImageProcessing(){
        // This image is used only as the source of the image watermark at the end of the method.
        BufferedImage image = new BufferedImage(100,100, BufferedImage.TYPE_INT_ARGB);


        ImageProcessingOperations testImageProcessing = new ImageProcessingOperations();

        ImageOperation testOp = null;



        testImageProcessing.toARGB().toARGB();
        testImageProcessing.blur().blur();
        testImageProcessing.custom(null).custom(testOp);
        testImageProcessing.edgeDetection().edgeDetection();
        testImageProcessing.emboss().emboss();
        testImageProcessing.exposure(1.F).exposure(1.F);
        testImageProcessing.gaussianBlur().gaussianBlur();
        testImageProcessing.invertColors().invertColors();
        testImageProcessing.kernel(null).kernel(null);
        testImageProcessing.brighten(0.f).brighten(0.F);
        testImageProcessing.resizeToFit(0, 0).resizeToFit(0, 0);
        testImageProcessing.resizeToHeight(0).resizeToHeight(0);
        testImageProcessing.resizeToWidth(0).resizeToWidth(0);
        testImageProcessing.mirror().mirror();
        testImageProcessing.rotate(0.).rotate(0.);
        testImageProcessing.scale(1.).scale(1.);
        testImageProcessing.scale(1., 3).scale(1., 3);
        testImageProcessing.qualityScale(1.).qualityScale(1.);
        testImageProcessing.sharpen().sharpen();
        testImageProcessing.superScale2x().superScale2x();
        testImageProcessing.thumbnail(64, 64).thumbnail(64, 64);
        testImageProcessing.toBinary().toBinary();
        testImageProcessing.toGrayscale().toGrayscale();
        testImageProcessing.toIndexed().toIndexed();
        testImageProcessing.toRGB().toRGB();
        // Text watermark: Color(r, g, b, a) gives red 0, green 255, blue 4 and alpha 250 of 255,
        // with a 30-point bold Arial font, and the text string contains a newline.
        testImageProcessing.watermark("a\nwatemark", new Color(0, 255, 4, 250), new Font("Arial", Font.BOLD, 30), Watermark.WatermarkPosition.FitToImage).watermark("a\nwatemark", new Color(0, 255, 4, 250), new Font("Arial", Font.BOLD, 30), Watermark.WatermarkPosition.FitToImage);
        // Shape watermark: new Color(256) uses the packed 0xRRGGBB constructor, and 256 is
        // 0x000100, giving red 0, green 1, blue 0 at full alpha. SRC_OVER at 0.5f blends the
        // filled rectangle at half opacity.
        testImageProcessing.watermark(new Rectangle(0, 0, 100, 100), new Color(256), Watermark.WatermarkPosition.FitToImage, AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f), Watermark.WatermarkShapeProperties.FILL).watermark(new Rectangle(0, 0, 100, 100), new Color(256), Watermark.WatermarkPosition.FitToImage, AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f), Watermark.WatermarkShapeProperties.FILL);
        // Image watermark placed at Center with SRC_OVER at alpha 1.0f, so the source is drawn
        // over with no added transparency.
        testImageProcessing.watermark(image, Watermark.WatermarkPosition.Center, AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f)).watermark(image, Watermark.WatermarkPosition.Center, AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
    }

    /**
     * Reads ICO from a 100-byte array and from a File, each followed by a null check.
     */
    public void exampleIcoDecoder() {
        byte[] byteData =new byte[100];
        try {
            IcoDecoder decoder = new IcoDecoder();
            BufferedImage image = decoder.read(byteData);


            if(image==null){
                System.out.println("No image");
            }

            image = decoder.read(new File("image.ico"));

            if(image==null){
                System.out.println("No image");
            }
        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }

    }





        /**
         * Requests a thumbnail of a 100 by 100 ARGB image. getScaledImage receives height before
         * width, and both are zero here.
         */
        public void exampleQualityThumbnail() {

        try {
            // get input BufferedImage and output dimensions

            BufferedImage sourceImage = new BufferedImage(100,100,BufferedImage.TYPE_INT_ARGB);

            int width = 0;
            int height = 0;



            BufferedImage thumb = QualityThumbnail.getScaledImage(sourceImage, height, width);

            if(thumb==null){
                System.out.println("No image");
            }

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }


    }



    /**
     * Exercises the three readEmbeddedThumbnail overloads: File, byte array and FileInputStream.
     * The byte array is empty. The first exception skips the later calls, for example
     * FileNotFoundException when the stream constructor cannot open "pdf".
     */
    public void exampleReadThumbnail() {
        try {

            new BufferedImage(100,100,BufferedImage.TYPE_INT_ARGB);

            int width = 0;
            int height = 0;


            File inputstream = new File("pdf");

            BufferedImage thumb = JDeli.readEmbeddedThumbnail(inputstream);

            if(thumb==null){
                System.out.println("No image");
            }

            //Reads the thumbnail from data array
            byte[] data = new byte[0];

            thumb = JDeli.readEmbeddedThumbnail(data);
            if(thumb==null){
                System.out.println("No image");
            }
            thumb = JDeli.readEmbeddedThumbnail(new FileInputStream("pdf"));
            if(thumb==null){
                System.out.println("No image");
            }

        } catch (Exception ex) {
           LogWriter.writeLog(ex);
        }


    }


}
