package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfExceptions;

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
    		PdfExceptions.exception(logMessage, e);
    		return null;
    	}
	}

	private static final String logMessage = "";
}
