package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.CodecErrorEvent;
import com.ixleza.imaging.codec.CodecErrorEventListener;
import com.ixleza.imaging.codec.ErrorLevel;
import com.ixleza.imaging.codec.ImageReadException;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.event.EventListenerList;

/**
 * Loads an Tiff image into memory, optionally only loading one frame.  Further
 * encapsulates the details necessary to write a Tiff file back to the disk.
 */
public class TiffFile {

    private boolean loaded = false;

    private TiffHeader header;
    private TiffDirectoryCollection directories;

    private EventListenerList listeners = new EventListenerList();
    private CodecErrorEventListener errorListener = new CodecErrorRelay(this, null);

    private static final String[] messages;

    static {
        String[] encoded = { "", "" };
        messages = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // the message table is stored XOR-obfuscated with a five-value rolling key
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 49;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 65;
                        break;
                    case 3:
                        key = 84;
                        break;
                    default:
                        key = 3;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            messages[index] = new String(chars).intern();
        }
    }

    /** Constructs empty TiffFile. */
    public TiffFile() {
        ImagingProduct.checkLicense();
        directories = new TiffDirectoryCollection();
        header = new TiffHeader();
    }

    /** Provides access to the TiffImage objects associated with this file. */
    public final TiffDirectoryCollection getImages() { return directories; }

    /** Returns the number of separate TiffImages in the stream.  If the stream
     * holds a single-frame TIFF then this will return a count of 1.  If this
     * is a multi-frame tiff, it will count each frame iteratively. */
    public static int getPageCount(ImageInputStream stream)
        throws ImageReadException, IOException
    {
        if (!isTiffStream(stream)) {
            throw new ImageReadException();
        }

        return TiffReader.countPages(stream);
    }

    /** Checks to see if the provided stream has a valid TIFF header. */
    private static boolean isTiffStream(ImageInputStream stream)
        throws java.io.IOException
    {
        if (stream == null) {
            throw new IllegalArgumentException(messages[0]);
        }
        byte[] data = new byte[4];

        stream.read(data);

        // reset stream
        stream.seek(0);

        if (data[0] == 'M' && data[1] == 'M' && data[2] == 0 && data[3] == 42) {
            return true;
        }

        if (data[0] == 'I' && data[1] == 'I' && data[2] == 42 && data[3] == 0) {
            return true;
        }

        return false;
    }

    /** Opens the TIFF image at the specified frameIndex and lets us start working
     * with it.
     */
    public final void read(ImageInputStream stream, int frameIndex)
        throws IOException
    {
        load(stream, frameIndex, false);
    }

    /**
     * Load an tiff file into the class.
     */
    public final void read(ImageInputStream stream)
        throws IOException
    {
        load(stream, 0, true);
    }

    private final void load(ImageInputStream stream, int frameIndex, boolean all)
        throws IOException
    {
        directories = new TiffDirectoryCollection();
        TiffReader reader = new TiffReader();
        reader.addCodecErrorListener(errorListener);

        // load the entire stream, or just one frame?
        if (all) {
            reader.readTiff(stream);
        }
        else {
            reader.readTiff(stream, frameIndex);
        }

        header = reader.getHeader();

        // take the image structures and convert them to image objects.
        TiffInputStream newStream = new TiffInputStream(stream, header.getByteOrder());
        Iterator<TiffIfdBase> iter = reader.getIFDList().iterator();

        while (iter.hasNext()) {
            TiffIfdBase ifdb = iter.next();
            TiffDirectory image = new TiffDirectory(newStream,ifdb);
            image.addCodecErrorListener(errorListener);
            directories.add(image);
        }

        loaded = true;
    }

    /**
     * Saves to the filename provided.
     *
     * @param fname the absolute path of where to write the image to.
     * @exception IOException the forwarded exception that
     *   occured when we either tried to read or write to the
     *   stream.
     */
    public final void save(String fname)
        throws IOException
    {
        ImageOutputStream out = new
            FileImageOutputStream(new File(fname) );
        save(out);
        out.close();
    }

    /**
     * Saves to an abstract output stream.
     *
     * @param stream stream to write to.
     * @exception IOException the forwarded exception that
     *   occurred when we either tried to read or write to the
     *   stream.
     */
    public final void save(ImageOutputStream stream)
        throws IOException
    {
        writeTiff(new TiffOutputStream(stream,header.getByteOrder()));
    }

    /**
     * Writes the file out to a stream.  The stream should already be open.
     *
     * @param stream the write out the data to.
     * @exception IOException forwarded exception that occured
     *   when we tried to read or write from the stream.
     */
    private final void writeTiff(TiffOutputStream stream)
        throws IOException
    {
        // check for special conditions
        if (directories.size() == 0) {
            fireCodecError(new CodecErrorEvent(this, messages[1], ErrorLevel.ERROR));
            return;
        }

        // okay we're good, let's go back to the first image in the stream.
        if (!loaded) {
            directories.get(0).getSourceStream().seek(0);
        }

        // writing the header
        header.setFirstIfdOffset(8);
        header.write(stream);

        // write the images
        Iterator<TiffDirectory> iter = directories.iterator();
        while (iter.hasNext()) {
            TiffDirectory tti = iter.next();
            tti.addCodecErrorListener(errorListener);
            tti.write(stream, directories.size());
        }
        directories.get(directories.size()-1).writeEnd(stream);
    }

    /**
     * Fires an error with the Codec enclosing the event.
     *
     * @param codecEvt the event holding the error.
     */
    protected void fireCodecError( CodecErrorEvent codecEvt ) {
        // Guaranteed to return a non-null array
        Object[] listeners = this.listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==CodecErrorEventListener.class) {
                ((CodecErrorEventListener)listeners[i+1]).codecErrorEventOccurred(codecEvt);
            }
        }
    }

    public final void addCodecErrorListener(CodecErrorEventListener listener) {
        listeners.add(CodecErrorEventListener.class, listener);
    }

    public final void removeCodecErrorListener(CodecErrorEventListener listener) {
        listeners.remove(CodecErrorEventListener.class, listener);
    }

}
