package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.ArgumentOutOfRangeException;
import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.shared.Disposable;

public class ImageSourceNode implements Disposable {
    private boolean disposed;
    private int referenceCount;
    private AtalaImage image;
    private ImageReloader reloader;
    private int index;
    private int imageSize;

    /** Encoded message strings. */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

    /** Reverses the XOR encoding applied to the string constants. */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public int getReferenceCount() {
        return referenceCount;
    }

    /**
     * Create a node of an acquirable image.
     */
    public ImageSourceNode(AtalaImage image, ImageReloader reloader) {
        if (image == null)
            throw new IllegalArgumentException(STRINGS[1]);
        this.image = image;
        this.reloader = reloader;
        this.imageSize = this.image.getRowStride() * this.image.getHeight();
    }

    public ImageReloader getReloader() {
        return reloader;
    }

    /**
     * This marks the image as being acquired. If the image is not already
     * loaded, the call will ask the reloader for an image.
     * 
     * @throws IllegalArgumentException if the image is not loaded and there is no reloader.
     */
    public void acquire() {
        if (image == null) {
            if (reloader == null)
                throw new IllegalArgumentException(STRINGS[5]);
            image = reloader.reload();
        }
        referenceCount++;
    }

    /**
     * Marks the image as no longer being acquired. When all acquisitions
     * have been released, the image can be disposed.
     * 
     * @throws InvalidOperationException if released more often than acquired
     */
    public void release() {
        referenceCount--;
        if (referenceCount < 0)
            throw new InvalidOperationException(STRINGS[0]);
    }

    /**
     * Indicates whether no acquisitions are outstanding.
     */
    public boolean isReleased() {
        return referenceCount == 0;
    }

    /**
     * Dispose the image and clear the reference to it.
     * 
     * @throws InvalidOperationException there are outstanding acquirers
     */
    public void letGo() {
        if (image == null)
            throw new IllegalArgumentException(STRINGS[3]);
        if (!isReleased())
            throw new InvalidOperationException(STRINGS[2]);
        image.dispose();
        image = null;
    }

    /**
     * Retrieve the referenced image.
     */
    public AtalaImage getImage() {
        return image;
    }

    /**
     * Set the referenced image.
     */
    public void setImage(AtalaImage image) {
        if (image == null)
            throw new IllegalArgumentException(STRINGS[4]);
        this.image = image;
    }

    /** The index of the image. */
    public int getIndex() {
        return index;
    }

    /** Set the index of the image. */
    public void setIndex(int value) {
        this.index = value;
    }

    /** The size of the image pixel data in bytes. */
    public int getImageSize() {
        return imageSize;
    }

    /**
     * Set the image size in bytes.
     */
    public void setImageSize(int value) {
        if (value <= 0)
            throw new ArgumentOutOfRangeException(STRINGS[6]);
        this.imageSize = value;
    }

    public void dispose() {
        if (!disposed)
            dispose(true);
    }

    protected void dispose(boolean disposing) {
        if (disposed)
            return;

        if (disposing) {
            if (reloader != null)
                reloader.dispose();
            if (image != null)
                image.dispose();
        }
        disposed = true;
    }
}
