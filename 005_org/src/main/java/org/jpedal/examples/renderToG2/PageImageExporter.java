/*
 * Renders the pages of a PDF to image files, one file per page, through a JPedal PdfDecoder built
 * from either a file path or a byte array. A caller constructs an instance, optionally sets a
 * password, calls open(), renders one page or all pages, then calls close(); main follows that
 * order according to how many arguments it gets. Each page is painted into an ARGB image sized
 * from its scaled crop box and written with ImageIO to a path built from the document name and a
 * zero-padded page number. The static pageLimit caps how many pages are rendered and also sets the
 * padding width, and messages and the separator come from a table filled at class load by decode.
 */
package org.jpedal.examples.renderToG2;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.jpedal.PdfDecoder;
import org.jpedal.fonts.FontMappings;

/**
 * this commandline code shows how to write images to file page by page
 */
public class PageImageExporter {

    /**
     * Max pages to convert (Set to -1 for all pages)
     */
    public static int pageLimit = -1;

    /**
     * JPedal decoder object
     */
    PdfDecoder decoder;

    /**
     * name of pdf file to decode
     */
    String filePath;

    /**
     * password used to open file
     */
    String password;

    /**
     * whether the file was opened
     */
    boolean opened;

    /**
     * Read by open() only when filePath is null; set by the byte array constructor.
     */
    byte[] fileData;

    /**
     * main code to handle extraction of raw content
     */
    public static void main(final String[] args) {

        // With null or at most one argument, prints the usage text and echoes whatever arguments
        // were given, one per line.
        if(args==null || args.length<=1) {

            System.out.println(strings[6]);

            final StringBuilder params = new StringBuilder();
            if (args != null) {
                for (final String arg : args) {
                    params.append(arg).append('\n');
                }
            }

            System.out.println(strings[1] + params + strings[2]);

        } else if( args.length<3){

            // Exactly two arguments: args[0] is the PDF and args[1] the output directory, with
            // every page rendered at scale 1; any failure is rethrown as a RuntimeException naming
            // the file.
            try {
                final PageImageExporter fileImageExporter = new PageImageExporter(args[0]);

                if (fileImageExporter.open()){
                    fileImageExporter.renderAllPages(args[1], 1f);
                }

                // Reached only when nothing above threw, so after a failure the decoder is not
                // closed here.
                fileImageExporter.close();
            } catch (final Exception e) {
               throw new RuntimeException(strings[4]+e.getMessage()+strings[8]+args[0]);
            }

        } else {
            // Three or more arguments: args[2] is parsed as the page number, so a non-numeric
            // value ends in the RuntimeException below; further arguments are ignored.
            try {
                final PageImageExporter fileImageExporter = new PageImageExporter(args[0]);

                if (fileImageExporter.open()){
                    final int pageNumber = Integer.parseInt(args[2]);
                    fileImageExporter.renderPage(args[1], 1f, pageNumber);
                }

                fileImageExporter.close();
            } catch (final Exception e) {
                throw new RuntimeException(strings[5]+e.getMessage()+strings[7]+args[2]+strings[3]+args[0]);
            }
        }
    }

    /**
     * Constructs an instance of PageImageExporter
     * @param filePath the pdf file path
     */
    public PageImageExporter(final String filePath) {
        this.filePath = filePath;
        initDecoder();
    }

    /**
     * Create an instance of PageImageExporter
     * @param fileData byte array holding file information
     */
    public PageImageExporter(final byte[] fileData) {
        this.fileData = fileData;
        initDecoder();
    }

    /**
     * Initialises the fonts and creates the decoder
     */
    private void initDecoder() {

        FontMappings.setFontReplacements();
        this.decoder = new PdfDecoder(false);
    }

    /**
     * The password must be set through setPassword before this call, and filePath is preferred
     * over fileData when both are set.
     */
    public boolean open() throws org.jpedal.exception.PdfException {

        opened = false;

        try {
            // Open file for decoding
            if ((this.filePath != null)) {
                if(password == null){
                    decoder.openPdfFile(this.filePath);
                } else {
                    decoder.openPdfFile(this.filePath, this.password);
                }
            } else if ((this.fileData != null)) {
            	if(password == null){
            		decoder.openPdfArray(this.fileData);
            	} else {
            		decoder.openPdfArray(this.fileData,this.password);
            	}
            }

            // An encrypted document counts as opened only when a password was supplied or
            // extraction is allowed; otherwise a PdfException is thrown.
            if(decoder.isEncrypted()) {
                if (decoder.isPasswordSupplied() || decoder.isExtractionAllowed()) {
                    opened = true;
                } else {
                    if (!decoder.isExtractionAllowed()){
                        throw new org.jpedal.exception.PdfException(strings[13]);
                    }

                    if (password == null) {
                        throw new org.jpedal.exception.PdfException(strings[15]);
                    } else {
                        if (password != null){
                            throw new org.jpedal.exception.PdfException(strings[14] + password);
                        }
                    }

                    opened = true;
                }
            } else{
                opened = true;
            }
        } catch (final Exception e) {
            // Every failure, including the PdfExceptions raised above, is rethrown as a new
            // PdfException carrying only the message, so the original cause is dropped.
            throw new org.jpedal.exception.PdfException(e.getMessage());
        }

        return opened;
    }

    public void close() {

        if (decoder == null) {
            return;
        }

        try {
            // The decoder is flushed and closed only when it reports itself open.
            if (decoder.isOpen()){
                decoder.flushObjectValues(true);
                decoder.closePdfFile();
            }
        } catch (final RuntimeException e) {
            throw e;
        }
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    private void renderAllPages(final String directoryToPutFiles, final float scaling) {
        // Pages 1 to the smaller of the page count and pageLimit are rendered; for example 12
        // pages with pageLimit 5 renders pages 1 to 5.
        int pageLimit = decoder.getPageCount();

        if(PageImageExporter.pageLimit != -1 && pageLimit > PageImageExporter.pageLimit){
            pageLimit = PageImageExporter.pageLimit;
        }

        try {
            for (int i = 1; i <= pageLimit; i++) {
                renderPage(directoryToPutFiles, scaling, i);
            }
        } catch (final RuntimeException e) {
            throw e;
        }
    }

    private void renderPage(String directoryToPutFile, final float scaling, final int pageToRender) {

        // The trailing separator lets buildOutputPath append the file name directly.
        if (!directoryToPutFile.endsWith(fileSeparator)){
            directoryToPutFile = directoryToPutFile + fileSeparator;
        }

        final File dir = new File(directoryToPutFile);

        try {
            if (!dir.exists()){
                dir.mkdirs();
            }
        } catch (final Exception e) {
            throw e;
        }

        // A null path makes this page return without writing anything.
        final String finalFileName = buildOutputPath(directoryToPutFile, pageToRender);

        if (finalFileName == null) {
            return;
        }

        try {

            // get the correct page
            int page = pageToRender;

            // A page number out of range is drawn as page 1 while the file name keeps the
            // requested number, so page 0 writes page 1 under a name ending in 0.
            if ((page < 1) || (page > decoder.getPageCount())) {
                page = 1;
            }

            // Crop box sizes are scaled and truncated to int; a 595.3 by 841.9 box at scale 1
            // gives 595 by 841 pixels.
            final int cropHeight = (int) (decoder.getPdfPageData().getCropBoxHeight(page) * scaling);
            final int cropX = (int) (decoder.getPdfPageData().getCropBoxWidth(page) * scaling);

            BufferedImage image = new BufferedImage(cropX, cropHeight,BufferedImage.TYPE_INT_ARGB);

            //swap round if rotated by +/-90
            if ((decoder.getPdfPageData().getRotation(page) % 180) != 0) {
                // The remainder check also catches negative rotations, since -90 % 180 is -90 in
                // Java, so width and height swap for 90, 270 and -90.
                image = new BufferedImage(cropHeight, cropX,BufferedImage.TYPE_INT_ARGB);
            }

            paintPage(image.createGraphics(), scaling, page, false);

            final BufferedOutputStream fos4 = new BufferedOutputStream(new FileOutputStream(new File(finalFileName)));
            ImageIO.write(image, strings[0], fos4);
            fos4.flush();
            fos4.close();

        } catch (final Exception e) {
            // Errors are printed rather than thrown, so renderAllPages carries on with the next
            // page.
            e.printStackTrace();
        }
    }

    public String buildOutputPath(final String directoryToPutFile, final int pageToRender) {
        // The page number is left-padded to the digit count of the capped page total; with 120
        // pages page 7 becomes 007, and with pageLimit 50 it becomes 07.
        String pageNumber = String.valueOf(pageToRender);
        int pageLimit = decoder.getPageCount();

        if(PageImageExporter.pageLimit != -1 && pageLimit > PageImageExporter.pageLimit){
            pageLimit = PageImageExporter.pageLimit;
        }

        int padLength = String.valueOf(pageLimit).length()-pageNumber.length();

        for(int i=0;i<padLength;i++){
            pageNumber = '0'+pageNumber;
        }

        final String finalFileName;

        String value = strings[12];

        final String fileName = decoder.getFileName();
        // The base name is whatever follows the last separator, falling back to a forward slash,
        // with the final four characters removed; for example a file name ending in
        // /docs/report.pdf yields report.
        int ptr = fileName.lastIndexOf(fileSeparator);

        //try other one if needed
        if(ptr==-1){
            ptr = fileName.lastIndexOf('/');
        }

        if(ptr!=-1){
            value = fileName.substring(ptr + 1, fileName.length() - 4);
        }else if(fileName.toLowerCase().endsWith(strings[11])){
            value = fileName.substring(0, fileName.length() - 4);
        }

        if (value.startsWith("")) {
            return null;
        }

        // The path joins the directory, base name, a separator string from the table, the padded
        // number, a dot and an extension from the table.
        finalFileName = directoryToPutFile + value + strings[10] + pageNumber + '.' + strings[9];

        return finalFileName;
    }

    /**
     * draws the given page onto the graphics object at the given scaling
     */
    public void paintPage(final Graphics2D viewGraphics, final float scaling, final int page, final boolean ignoreCrop) throws Exception {
        // Draws onto the caller's Graphics2D, which the caller creates and owns.
        decoder.renderPage(scaling, page, viewGraphics, false);
    }

    /**
     * low level wrapper public method to allow image to be converted
     * without instancing object
     */
    public static void convertFile(final String pdfFileToCovertPath, final String directoryToPutImagesPath, final float scaling) throws Exception {
        // Follows the same open, render-all, close sequence as the two-argument path in main, but
        // with the caller's scaling, and it lets exceptions propagate without closing the decoder.
        final PageImageExporter fileImageExporter = new PageImageExporter(pdfFileToCovertPath);

        if (fileImageExporter.open()) {
            fileImageExporter.renderAllPages(directoryToPutImagesPath, scaling);
        }

        fileImageExporter.close();
    }
    
    static final String fileSeparator;
    private static final String[] strings;

    static {
        strings = new String[] {
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
        pageLimit = -1;
        fileSeparator = System.getProperty(decode(""));
    }

    /**
     * reverses the xor cipher applied to the embedded strings
     */
    private static String decode(final String encoded) {
        // Each character is XORed with a key chosen by its position modulo 5, so position 7 uses
        // key 36; applying it twice restores the input, and the result is interned.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
