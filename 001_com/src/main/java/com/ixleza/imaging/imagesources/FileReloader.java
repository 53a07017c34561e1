package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.codec.TiffCompression;
import com.ixleza.imaging.codec.TiffEncoder;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;

/**
 * Reloads images from a file on disk.
 */
public class FileReloader implements ImageReloader
{
	/**
	 * Create an encoder that will be used to save the image to the temporary file.
	 * @param pf the PixelFormat that will be saved
	 * @return an ImageEncoder able to save the given PixelFormat
	 */
	private static ImageEncoder createEncoder(PixelFormat pf)
	{
		TiffEncoder tiff = new TiffEncoder();
		try
		{
			if (pf == PixelFormat.PIXEL_1BPP_INDEXED)
				tiff.setCompression(TiffCompression.GROUP_4_FAX_ENCODING);
			else
				tiff.setCompression(TiffCompression.DEFLATE);
		}
		catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		return tiff;
	}

	/**
	 * Uses the {@link File#createTempFile(String, String)} method to create a temporary file
	 * @return a File instance representing the newly created temporary file
	 * @throws IOException if thrown from {@link File#createTempFile(String, String)}
	 */
	private static File createTempFile() throws IOException
	{
		return File.createTempFile(strings[2], strings[1]);
	}
	
	/**
	 * Create a new FileReloader from an existing image by saving the image
	 * into the given file.
	 * @param img the image to save onto disk
	 * @param targetFile the path to save to
	 * @throws IOException if the file can not be saved
	 */
	public FileReloader(AtalaImage img, File targetFile, ImageEncoder encoder) throws IOException
	{
		m_file = targetFile;
		FileImageOutputStream fios = null;
		try
		{
			fios = new FileImageOutputStream(targetFile);
			encoder.save(fios, img, null);
		}
		finally
		{
			if (fios != null)
				fios.close();
		}
		// the file was written by this reloader, it will be removed when dispose is called
		m_ownTempFile = true;
	}
	
	/**
	 * Create a new FileReloader from an existing image by saving the image
	 * into the given file.
	 * @param img the image to save onto disk
	 * @param f the path to save to
	 * @throws IOException if the file can not be saved
	 */
	public FileReloader(AtalaImage img, File f) throws IOException
	{
		this(img, f, createEncoder(img.getPixelFormat()));
	}

	/**
	 * Create a new FileReloader from an existing image by saving the image
	 * into a temporary file.
	 * @param img the image to save onto disk
	 * @throws IOException if the file can not be saved
	 */
	public FileReloader(AtalaImage img, ImageEncoder encoder) throws IOException
	{
		this(img, createTempFile(), encoder);
	}

	
	/**
	 * Create a new FileReloader from an existing image by saving the image
	 * into a temporary file.
	 * @param img the image to save onto disk
	 * @throws IOException if the file can not be saved
	 */
	public FileReloader(AtalaImage img) throws IOException
	{
		this(img, createTempFile(), createEncoder(img.getPixelFormat()));
	}

	private boolean m_ownTempFile = false;
	/**
	 * Create a new FileReloader to load an image from a file.
	 * @param file the file path for the image
	 */
	public FileReloader(File file, int frame)
	{
		m_file = file;
		m_frame = frame;
	}
	
	private File m_file;
	/**
	 * The file that has the image
	 * @return the name of the file that is loaded when the reload method is called
	 */
	public final String getPath()
	{
		return m_file.getAbsolutePath();
	}

	/**
	 * The File object that has the image
	 * @return the File that is loaded when the reload method is called
	 */
	public final File getFile()
	{
		return m_file;
	}
	
	private int m_frame;
	
	/**
	 * Reload the image from the file the source was based on
	 */
	@Override
	public AtalaImage reload()
	{
		FileImageInputStream fis = null;
		try
		{
			fis = new FileImageInputStream(m_file);
			return new AtalaImage(fis, m_frame, null);
		}
		catch (IOException ex)
		{
			throw new IllegalArgumentException(strings[0]+m_file.getAbsolutePath());
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException ex)
			{
				// ignore
			}
		}
	}

	private boolean m_disposed;
	/**
	 * Releases this reloader, deleting the file if this reloader wrote it.
	 */
	public void dispose()
	{
		if (!m_disposed)
			dispose(true);
	}

	protected void dispose(boolean disposing)
	{
		if (!m_disposed)
		{
			m_disposed = true;
			if (m_ownTempFile)
			{
				m_ownTempFile = false;
				m_file.delete();
			}
		}
	}

	private static final String[] strings;

	static
	{
		String[] rv = new String[3];
		String[] hdr = rv;
		int i = 0;
		String tmp = "";
		int idx = -1;
		decode:
		while(true)
		{
			int cur = idx;
			char[] candidate = tmp.toCharArray();
			for (idx = 0; idx < candidate.length; idx++)
			{
				switch (idx%5)
				{
					case 0:
						candidate[idx] ^= 65;
						break;
					case 1:
						candidate[idx] ^= 24;
						break;
					case 2:
						candidate[idx] ^= 44;
						break;
					case 3:
						candidate[idx] ^= 108;
						break;
					default:
						candidate[idx] ^= 62;
						break;
				}
			}
			tmp = new String(candidate).intern();
			switch (cur)
			{
			case 1:
				hdr[i] = tmp;
				strings = rv;
				break decode;

			case 0:
				hdr[i] = tmp;
				hdr = rv;
				i = 2;
				tmp = "";
				idx = 1;
				break;

			case -1:
				hdr[i] = tmp;
				hdr = rv;
				i = 1;
				tmp = "";
				idx = 0;
				break;
			}
		}
	}
}
