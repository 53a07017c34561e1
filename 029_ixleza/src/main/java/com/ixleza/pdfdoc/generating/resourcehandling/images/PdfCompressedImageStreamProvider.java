/*
 * Holds a store for compressed image data and a store for mask data, and hands out
 * ImageOutputStreams from them. At least one store must be present. Callers pair each
 * openImageStream or openMaskStream with the matching close call. That close call lets the store
 * decide whether the stream is closed, then releases the store. Disposal disposes whichever stores
 * exist, and later dispose calls do nothing.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.shared.Disposable;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

public class PdfCompressedImageStreamProvider implements Disposable
{
    private StoredStream image;
    private StoredStream mask;
    /**
     * Only reported through isSoftMask; the two-argument constructor leaves it false.
     */
    private boolean softMask;
    
    public PdfCompressedImageStreamProvider(StoredStream image, StoredStream mask)
    {
        this(image, mask, false);
    }
    
    public PdfCompressedImageStreamProvider(StoredStream image, StoredStream mask, boolean softMask)
    {
        // Either store may be null on its own, so a provider can carry only a mask or only an
        // image.
        if (image == null && mask == null)
            throw new IllegalArgumentException(messages);
            
        this.image = image;
        this.mask = mask;
        this.softMask = softMask;
    }
    
    private boolean disposed = false;
    
    public void dispose()
    {
        dispose(true);
    }
    
    /**
     * The disposed flag turns repeated calls into no-ops; the stores are disposed only when
     * disposing is true, while the unmanaged hook runs either way.
     */
    protected void dispose(boolean disposing)
    {
        if (disposed)
            return;
            
        if (disposing)
            disposeManagedResources();
        disposeUnmanagedResources();
        // Set only after cleanup, so if a store's dispose throws, the flag stays false and a later
        // call tries again.
        disposed = true;
    }    
    
    protected void disposeManagedResources()
    {
        if (image != null)
            image.dispose();
        if (mask != null)
            mask.dispose();
    }
    
    /**
     * Empty hook for subclasses; this class holds nothing beyond the two stores.
     */
    protected void disposeUnmanagedResources()
    {
    }
    
    private ImageOutputStream openStream(StoredStream repository) throws IOException
    {
        return repository.acquire();
    }
    
    private void closeStream(ImageOutputStream imageStream, StoredStream repository) throws IOException
    {
        // Closing is left to the store, which may keep its stream open; release is still called
        // afterwards.
        if (repository.canCloseStream())
            imageStream.close();
        repository.release();
    }

    public boolean hasImage()
    {
        return image != null;
    }

    public boolean hasMask()
    {
        return mask != null;
    }

    public boolean isSoftMask()
    {
        return softMask;
    }
    
    /**
     * Check hasImage() first; for a mask-only provider image is null and openStream dereferences
     * it. The same holds for openMaskStream and hasMask().
     */
    public ImageOutputStream openImageStream() throws IOException
    {
        return openStream(image);
    }
    
    public void closeImageStream(ImageOutputStream imageStream) throws IOException
    {
        closeStream(imageStream, image);
    }
    
    public ImageOutputStream openMaskStream() throws IOException
    {
        return openStream(mask);
    }
    
    public void closeMaskStream(ImageOutputStream imageStream) throws IOException
    {
        closeStream(imageStream, mask);
    }

    // messages are stored XOR-encoded with a repeating five-value key
    private static String decode(String text, int[] key)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        return new String(chars).intern();
    }

    private static final String messages                                              = decode("", new int[] {111, 122, 62, 35, 64});

}
