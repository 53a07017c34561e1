package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.TiffDecoder;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * TiffDocument
 * A simple class that will manage a document made up of a list of TIFF frames.
 * This is a simple facade on top of TiffPageCollection and will handle opening file(s)
 * and saving result of modifications. It currently doesn't properly handle large
 * documents as it reads the information of all frames at once (which will hold the input
 * streams to the file open as well).
 */
public class TiffDocument
{
    private ImageInputStream input;
    
    private TiffPageCollection pages = new TiffPageCollection();
    
    public TiffDocument()
    {
        ImagingProduct.checkLicense();
    }

    /**
     * Constructor that will read the provided stream and prepare to modify
     * 
     * @param input A safe open stream containing the input image
     * @throws IOException if thrown on attempt to read the stream
     */
    public TiffDocument(ImageInputStream input) throws IOException
    {
        ImagingProduct.checkLicense();
        if (input == null)
            throw new IllegalArgumentException(strings[11]);
        if (!checkFormat(input))
            throw new IllegalArgumentException(strings[10]);
        this.input = input;
        loadPages();
    }
    
    /**
     * Constructor that will open the provided file and prepare to modify
     * 
     * @param filename Name of file to open
     * @throws IOException if thrown on attempt to open or read the file
     */
    public TiffDocument(String filename) throws IOException
    {
        ImagingProduct.checkLicense();
        if (filename == null)
            throw new IllegalArgumentException(strings[1]);
        input = new FileImageInputStream(new File(filename));
        if (!checkFormat(input))
        {
            input.close();
            throw new IllegalArgumentException(strings[2]);
        }
        loadPages();
    }

    /**
     * Getting the list of pages being managed by this document 
     */
    public final TiffPageCollection getPages()
    {
        return pages;
    }
    
    public final boolean validOutputStream(ImageOutputStream output)
    {
        if (output == null)
            return false;
        for (TiffPage page : pages)
        {
            if (page.getStream() == output)
                return false;
        }
        return true;
    }

    /** Save the document created to an output stream.
     * 
     * @param output The ImageOutputStream to store the document to
     * @throws IOException error creating the TIFF document
     */
    public final void save(ImageOutputStream output) throws IOException
    {
        if (output == null) 
            throw new IllegalArgumentException(strings[3]);
        if (!validOutputStream(output))
            throw new IllegalArgumentException(strings[4]);
        TiffFile tiff = new TiffFile();
        Hashtable<ImageInputStream, TiffFile> ht = new Hashtable<ImageInputStream, TiffFile>();
        for (TiffPage page : pages)
        {
            TiffFile tsrc = ht.get(page.getStream());
            if (tsrc == null)
            {
                tsrc = new TiffFile();
                tsrc.read(page.getStream());
                ht.put(page.getStream(), tsrc);
            }
            tiff.getImages().add(tsrc.getImages().get(page.getFrame()));
        }
        tiff.save(output);
    }

    /** Save the document created to a file.
     * 
     * @param filename The filename to store the document in
     * @throws FileNotFoundException error creating the file
     * @throws IOException error writing the TIFF document
     */
    public final void save(String filename) throws FileNotFoundException, IOException
    {
        ImageOutputStream output = new FileImageOutputStream(new File(filename));
        save(output);
        output.close();
    }

    /**
     * Combines open streams of TIFF documents to a single TIFF document without re-encoding
     * the images.
     * 
     * This can also be used to re-order pages by the order of input
     * 
     * @param output Destination stream to store the final document
     * @param inputs List of open streams that provide the TIFF documents to combine
     * @throws IOException if thrown on most file errors
     */
    public static void combine(ImageOutputStream output, ImageInputStream... inputs) throws IOException
    {
        if (inputs == null)
            throw new IllegalArgumentException(strings[15]);
        if (output == null)
            throw new IllegalArgumentException(strings[14]);
        if (inputs.length < 1)
            throw new IllegalArgumentException(strings[16]);
        for (int i = 0; i < inputs.length; i++)
        {
            if (inputs[i] == null)
                throw new IllegalArgumentException(strings[13] + i + strings[12]);
        }
        TiffDocument doc = new TiffDocument(inputs[0]);
        for (int ii = 1;ii < inputs.length; ii++)
        {
            // Add frames of this file to current output object
            TiffDocument temp = new TiffDocument(inputs[ii]);
            doc.pages.add(temp.pages);
        }
        doc.save(output);
    }

    /**
     * Combines TIFF documents to a single TIFF document without re-encoding
     * the images.
     * 
     * This can also be used to re-order pages by the order of input
     * 
     * @param output Destination stream to store the final document
     * @param inputs List of filenames that store the TIFF documents to combine
     * @throws IOException if thrown on most file errors
     */
    public static void combine(ImageOutputStream output, String ... inputs) throws IOException
    {
        if (inputs == null)
            throw new IllegalArgumentException(strings[9]);
        if (output == null)
            throw new IllegalArgumentException(strings[5]);
        if (inputs.length < 1)
            throw new IllegalArgumentException(strings[6]);
        for (int i = 0; i < inputs.length; i++)
            if (inputs[i] == null)
                throw new IllegalArgumentException(strings[7] + i + strings[8]);
        ImageInputStream[] inStreams = new ImageInputStream[inputs.length];
        try
        {
            for(int i = 0; i < inputs.length; i++)
            {
                inStreams[i] = new FileImageInputStream(new File(inputs[i]));
            }
            combine(output, inStreams);
        }
        finally
        {
            for(int i = 0; i < inStreams.length; i++)
            {
                if (inStreams[i] != null)
                    inStreams[i].close();
            }
        }
    }

    /**
     * Combines TIFF documents to a single TIFF document without re-encoding
     * the images.
     * 
     * This can also be used to re-order pages by the order of input
     * 
     * @param output Destination filename to place results
     * @param inputs List of filenames that store the TIFF documents to combine
     * @throws IOException if thrown on most file errors
     */
    public static void combine(String output, String ... inputs) throws IOException
    {
        if (output == null)
            throw new IllegalArgumentException(strings[0]);
        FileImageOutputStream fos = new FileImageOutputStream(new File(output));
        combine(fos, inputs);
        fos.close();
    }
    
    /** Load the pages by decoding the frame information. This
     * reads the information about each frame, but does not decode
     * the frame data.
     * @throws IOException error loading the file
     */
    private final void loadPages() throws IOException
    {
        TiffDecoder decoder = new TiffDecoder();
        int frameCount = decoder.getFrameCount(input);
        for (int ii = 0;ii < frameCount; ii++)
        {
            ImageInfo info = decoder.getImageInfo(input, ii);
            TiffPage page = new TiffPage(input, ii, info.getSize(), info.getPixelFormat(), info.getResolution());
            pages.add(page);
        }
    }
    
    private final boolean checkFormat(ImageInputStream input) throws IOException
    {
        boolean validFormat = new TiffDecoder().isValidFormat(input);
        input.seek(0);
        return validFormat;
    }
    
    private static final String[] strings;
    // decode the obfuscated message strings
    static {
        String[] ss = new String[17];
        String s = "";
        int i = 0;
        for (;;) {
            char[] cc = s.toCharArray ();
            for (int k = 0; k < cc.length; k++) {
                int l = 0;
                switch (k % 5) {
                case 0: l = 107; break;
                case 1: l = 22; break;
                case 2: l = 76; break;
                case 3: l = 67; break;
                default: l = 58;
                }
                cc [k] = (char)(cc [k] ^ l);
            }
            ss [i] = (new String (cc)).intern ();
            if (++i == ss.length)
                break;
            s = "";
        }
        strings = ss;
    }
}
