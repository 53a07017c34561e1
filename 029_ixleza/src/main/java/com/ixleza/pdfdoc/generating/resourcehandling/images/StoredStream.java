package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.shared.Disposable;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/**
 * Stored stream encapsulates all in- and out- functions of a specific
 * data storage. It can be in-memory, on-disk, or something else.
 * StoredStreamProvider serves as a stream factory.
 */
public abstract class StoredStream implements Disposable
{

    private boolean disposed = false;
    private ImageOutputStream stream;
    int useCount;

    @Override
	public void dispose()
	{
        dispose(true);
	}

    /// Disposes of this object's data.
    /// <param name="disposing">specifies whether managed objects should
    /// be disposed; otherwise, only unmanaged resouces are disposed</param>
    protected void dispose(boolean disposing)
	{
        if (disposed) return;

        if (disposing)
        {
            disposeManagedResources();
        }

        disposeUnmanagedResources();
        disposed = true;
	}

    /// Disposes of the managed resources used by the object.
    protected void disposeManagedResources() { }

    /// Disposes of the resources (other than memory) used by
    /// the object.
    protected void disposeUnmanagedResources() { }

    public ImageOutputStream acquire() throws IOException
	{
        if (useCount == 0)
            stream = llAquire();

    	stream.seek(0L);
        useCount++;
        return stream;
	}

    public void release()
	{
        if(useCount <= 0)
        {
        	throw new PdfException(notAcquiredMessage);
        }

        useCount--;

        if (useCount == 0)
        {
        	llRelease(stream);
        	stream = null;
        }
	}

    //-----------------------------------------------
    //Protected methods below
    //-----------------------------------------------

    protected abstract ImageOutputStream llAquire();

    protected abstract void llRelease(ImageOutputStream stream);

    public abstract boolean canCloseStream();

    private static final String notAcquiredMessage = "";

}
