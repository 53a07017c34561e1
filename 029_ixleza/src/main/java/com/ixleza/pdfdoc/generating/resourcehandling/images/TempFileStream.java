/*
 * Backs a StoredStream with a temporary file. The constructor creates the file and keeps its
 * absolute path. llAquire opens a FileImageOutputStream on that path when none is open, and
 * llRelease closes it, so a later acquire reopens the same file. The base class calls these only
 * on the first acquire and the last release. dispose closes any open stream and deletes the file.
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
class TempFileStream extends StoredStream
{
    FileImageOutputStream stream2;
    File tempFile;
    String path;

    final TempFileStreamProvider provider;

    public TempFileStream(TempFileStreamProvider provider) throws IOException
	{
        tempFile = File.createTempFile(UUID.randomUUID().toString(), strings[2]);
        path = tempFile.getAbsolutePath();

		this.provider = provider;
	}

    @Override
    protected ImageOutputStream llAquire()
	{
		try
		{
            // Reopening by the saved path after a release keeps using the same temp file instead
            // of creating a new one.
            if (stream2 == null)
            {
                tempFile = new File(path);
                stream2 = new FileImageOutputStream(tempFile);
            }
            return stream2;
		}
		catch (IOException iex)
		{
			PdfErrors.exception(strings[4] + path, iex);
		}

		return stream2;
	}

    @Override
    protected void llRelease(ImageOutputStream stream)
	{
        // Only the stream this object handed out may be released; any other stream is rejected.
        if (stream != this.stream2) throw new PdfException(strings[1]);

        try
        {
            stream2.close();
        }
        catch (IOException ioex)
        {
            PdfErrors.exception(strings[0], ioex);
        }

        stream2 = null;
	}

    @Override
    public boolean canCloseStream()
	{
        return false;
	}

    @Override
	protected void disposeManagedResources()
	{
        try
        {
            if (stream2 != null)
            {
                stream2.close();
                stream2 = null;
            }
        }
        catch (IOException e)
        {
        	PdfErrors.exception(strings[3] + path, e);
        }

        tempFile.delete();
	}

    public final String getPath()
	{
        return path;
	}

    //#region global string store
    private static final String[] strings = new String[]{"", "", "", "", ""};
    //#endregion

}
