/*
 * Repairs a document by running DocumentParser from an input stream into an output stream, then
 * loading what was written as a PdfDocument. The path overloads open image streams on the two
 * files, call the stream overload, and close both streams afterwards. The two-argument overloads
 * pass true for useTempFile. With a temp file, parser output goes to a fresh temporary file, is
 * reloaded from offset 0 and saved into the caller's stream. Otherwise it is written straight into
 * the caller's stream and reloaded from where writing began.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.PdfDocument;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

@Deprecated
@AtalaInternal
public class DocumentRepair
{
	public static boolean repairDocument(String inPath, String outPath)
	{
		return DocumentRepair.repairDocument(inPath, outPath, true);
	}
	
	public static boolean repairDocument(String inPath, String outPath, boolean useTempFile)
	{
		if (inPath == null)
			throw new IllegalArgumentException(strings[4]);
		else if (outPath == null)
			throw new IllegalArgumentException(strings[3]);
		
		FileImageInputStream in = null;
		FileImageOutputStream out = null;
		try
		{
			final File inFile = new File(inPath);
			final File outFile = new File(outPath);
			outFile.createNewFile();

			in = new FileImageInputStream(inFile);
			out = new FileImageOutputStream(outFile);
			
			return repairDocument(in, out, useTempFile);
		}
		catch (IOException ioe)
		{
			return false;
		}
		finally
		{
			// Errors while closing are swallowed, so the result from the repair call or the
			// IOException branch is returned unchanged.
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}
	
	public static boolean repairDocument(ImageInputStream in, ImageOutputStream out)
	{
		return DocumentRepair.repairDocument(in, out, true);
	}
	
	public static boolean repairDocument(ImageInputStream in, ImageOutputStream out, boolean useTempFile)
	{
		if (in == null)
			throw new IllegalArgumentException(strings[0]);
		else if (out == null)
			throw new IllegalArgumentException(strings[2]);
		
		File tempFile = null;
		ImageOutputStream docOut;
		try {
			// The start offset is recorded so that, without a temp file, the document is reread
			// from where the parser began writing rather than from offset 0 of a stream that may
			// already hold earlier bytes.
			final long docStart = out.getStreamPosition();
			docOut = out;
			
			if (useTempFile)
			{
				tempFile = File.createTempFile(UUID.randomUUID().toString(), strings[1]);
				docOut = new FileImageOutputStream(tempFile);
			}
			
			try
			{
				final DocumentParser parser = new DocumentParser();
				parser.parseDocument(in, docOut, null, null);
				
				if (useTempFile)
				{
					// A new temp file holds only parser output, so the document begins at offset
					// 0.
					docOut.seek(0);
				}
				else
					docOut.seek(docStart);
	
				final PdfDocument doc = new PdfDocument(docOut);
				if (useTempFile)
				{
					// In direct mode the parser has already written into out, so only the
					// temp-file path copies the document out.
					doc.save(out);
				}
					
				return true;
			}
			finally
			{
				// This runs whether parsing succeeded or threw, so the temp file is removed in
				// both cases.
				if (useTempFile)
				{
					if (tempFile != null)
					{
						tempFile.delete();
					}
				}
			}
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Holds the argument-check messages and the temp-file suffix, looked up by index.
	 */
	private static final String[] strings;
	
	static
	{
		// each message is stored XOR-scrambled with a rotating five-value key
		final String[] encoded = { "", "", "", "", "" };
		final String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
		{
			final char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				final int key;
				switch (i % 5)
				{
					case 0:
						key = 123;
						break;
					case 1:
						key = 9;
						break;
					case 2:
						key = 48;
						break;
					case 3:
						key = 41;
						break;
					default:
						key = 66;
						break;
				}
				// The key cycles by position; for example, index 7 gives 7 % 5 = 2 and so key 48.
				chars[i] = (char)(chars[i] ^ key);
			}
			decoded[n] = new String(chars).intern();
		}
		strings = decoded;
	}
}
