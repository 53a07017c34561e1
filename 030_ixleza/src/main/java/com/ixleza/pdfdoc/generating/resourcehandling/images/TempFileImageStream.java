/*
 * Backs an image output stream with a temporary file that is created on disk as soon as the object
 * is built. The stream over that file is opened lazily by llAquire and closed again by llRelease.
 * The file therefore persists across acquire/release cycles under the same absolute path.
 * disposeManagedResources closes any stream still open and then deletes the file.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

@AtalaInternal
class TempFileImageStream extends StoredStream
{
    /**
     * Field initializers run before this body, so the temp file already exists here;
     * File.createTempFile can throw IOException, which is why the constructor declares it.
     */
    public TempFileImageStream(TempFileStreamProvider provider_)  throws IOException
    {
        provider = provider_;
    }

    /**
     * Non-null only while a stream is open; llAquire sets it, and llRelease or
     * disposeManagedResources clears it.
     */
    FileImageOutputStream imageStream;

    @Override
    protected ImageOutputStream llAquire() 
    {
        // Repeated acquires without a release hand back the same open stream instead of opening a
        // second one.
        if (imageStream == null)
        {
            try
            {
            	// Rebuilds the File from the stored absolute path, so it always names the file
            	// created at construction.
            	tempFile = new File(path);
                imageStream = new FileImageOutputStream(tempFile);
            } catch (IOException e) {
                PdfErrors.exception(strings[4] + path, e);
            }
        }
        return imageStream;
    }

    @Override
    protected void llRelease(ImageOutputStream returningStream)
    {
        // Only the exact instance this object handed out may be returned, because identity is
        // compared rather than equality.
        if (returningStream != imageStream)
        {
            throw new PdfException(strings[2]);
        }
        try
        {
            imageStream.close();
        } catch (IOException e) {
            PdfErrors.exception(strings[1], e);
        }
        // Clearing the field makes the next llAquire reopen the file; FileImageOutputStream opens
        // it in read-write mode, which keeps bytes already written.
        imageStream = null;
    }

    @Override public boolean canCloseStream()
    {
        return false;
    }

    @Override
    protected void disposeManagedResources()
    {
        if (imageStream != null)
        {
            try
            {
                imageStream.close();
                imageStream = null;
            }
            catch (IOException e)
            {
                PdfErrors.exception(strings[0] + path, e);
            }
        }
        // The delete runs whether or not a stream was open, and its boolean result is ignored.
        tempFile.delete();
    }

    final TempFileStreamProvider provider;
    /**
     * Instance initializers run in textual order, so this line runs before the path initializer
     * below reads tempFile.
     */
    File tempFile = File.createTempFile(UUID.randomUUID().toString(), strings[3]);

    public final String getPath()
    {
        return path;
    }

    String path = tempFile.getAbsolutePath();

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // Reverses the XOR applied to the string constants.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
