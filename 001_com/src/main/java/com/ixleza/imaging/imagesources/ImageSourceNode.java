package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.ArgumentOutOfRangeException;
import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.shared.Disposable;

/**
 * Class that associates an image in memory with a source so that the source can be released later.  Is a Window to the Reloader class, in that it manages references and determines when the next reloader will be called.
 */
public class ImageSourceNode implements Disposable
{
	private int m_referenceCount;
	public int getReferenceCount()
	{ return m_referenceCount; }
	
	public ImageSourceNode(AtalaImage image, ImageReloader reloader)
	{
		if (image == null)
			throw new IllegalArgumentException(strings[1]);

		m_image = image;
		m_reloader = reloader;
		m_imageSize = m_image.getRowStride()*m_image.getHeight();
	}
	
	private ImageReloader m_reloader;
	/**
	 * Retrieves the external reloader object that loads this image.
	 * @return the reloader instance associated with this object
	 */
	public ImageReloader getReloader()
	{
		return m_reloader;
	}

	public void acquire()
	{
		if (m_image == null)
		{
			if (m_reloader != null)
				m_image = m_reloader.reload();
			else
				throw new IllegalArgumentException(strings[0]);
		}
		m_referenceCount++;
	}
	
	public void release()
	{
		m_referenceCount--;
		if ( m_referenceCount < 0 )
			throw new InvalidOperationException(strings[6]);
	}
	
	/**
	 * Does the image appear to be not currently acquired.
	 * For an image to be considered "not acquired" its 
	 * reference count must be 0.  Note that this does not
	 * mean that the Image or Bitmap object has been released
	 */
	public boolean isReleased()
	{
		return m_referenceCount == 0;
	}
	
	/**
	 * Frees the resources associated with the internal image.
	 * <p>The image can no longer be used. This refers to the image as a whole and not individual frames.</p>
	 * <p><b>Note:</b> The image should <b>not</b> be shared between objects and frames otherwise unpredictable behavior may result.</p>
	 */
	public void letGo()
	{
		if (m_image == null)
			throw new IllegalArgumentException(strings[3]);

		if (!isReleased())
			throw new InvalidOperationException(strings[2]);

		m_image.dispose();
		m_image = null;
	}

	private AtalaImage m_image;
	/**
	 * Retrieves the image object associated with this node.
	 * <p>This property can be <b>null</b> if an image has been released via the letGo method.  See documentation of that method before using this property!</p>
	 * @return the image currently associated with this object
	 */
	public AtalaImage getImage()
	{
		return m_image;
	}

	/**
	 * Sets a new image associated with this node.
	 * @param value the image to associate with this object
	 * @throws IllegalArgumentException when the image is null
	 * @see #letGo
	 */
	public void setImage(AtalaImage value)
	{
		if (value == null)
			throw new IllegalArgumentException(strings[4]);

		m_image = value;
	}	

	private int m_index;
	/**
	 * Retrieves the index number of this node relative to other nodes in the same ImageSource.
	 * @return the index of this node relative to the other nodes in the same parent object
	 */
	public int getIndex()
	{
		return m_index;
	}

	/**
	 * Sets the index number of this node relative to other nodes in the same ImageSource.
	 * @param idx the index of this node relative to the other nodes in the parent
	 */
	public void setIndex(int idx)
	{
		m_index = idx;
	}

	private int m_imageSize;
	public int getImageSize()
	{
		return m_imageSize;
	}
	
	public void setImageSize(int value)
	{
		if (value <= 0)
			throw new ArgumentOutOfRangeException(strings[5]);
			
		m_imageSize = value;
	}

	private boolean m_disposed;
	/**
	 * Implementation of {@link Disposable#dispose()} method.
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
			if (disposing)
			{
				if (m_reloader != null)
				{
					m_reloader.dispose();
				}
				if (m_image != null)
				{
					m_image.dispose();
				}
			}
			m_disposed = true;
		}
	}
	private static final String[] strings;
	
	static
	{
		String[] rv = new String[7];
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
						candidate[idx] ^= 11;
						break;
					case 1:
						candidate[idx] ^= 127;
						break;
					case 2:
						candidate[idx] ^= 45;
						break;
					case 3:
						candidate[idx] ^= 31;
						break;
					default:
						candidate[idx] ^= 10;
						break;
				}
			}
			tmp = new String(candidate).intern();
			switch (cur)
			{
			case 5:
				hdr[i] = tmp;
				strings = rv;
				break decode;

			case 4:
				hdr[i] = tmp;
				hdr = rv;
				i = 6;
				tmp = "";
				idx = 5;
				break;

			case 1:
				hdr[i] = tmp;
				hdr = rv;
				i = 3;
				tmp = "";
				idx = 2;
				break;

			case 3:
				hdr[i] = tmp;
				hdr = rv;
				i = 5;
				tmp = "";
				idx = 4;
				break;

			case 2:
				hdr[i] = tmp;
				hdr = rv;
				i = 4;
				tmp = "";
				idx = 3;
				break;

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
