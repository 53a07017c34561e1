/*
 * Makes a new TempFileStream, and so a new temp file, on each call; if creating the file fails, it
 * reports the error and returns null.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfErrors;

import java.io.IOException;

public class TempFileStreamProvider implements StoredStreamProvider
{
	@Override
    public StoredStream makeStream()
	{
		try
		{
        	return new TempFileStream(this);
		}
    	catch (IOException e)
    	{
    		PdfErrors.exception(logMessage, e);
    		return null;
    	}
	}

	private static final String logMessage = "";
}
