/*
 * Immutable pairing of an image input stream with a frame number, both stored as given without
 * checks and read through final getters.
 */
package com.ixleza.imaging.imagesources;

import javax.imageio.stream.ImageInputStream;

public class ImageSourceStreamInfo
{
	public ImageSourceStreamInfo(ImageInputStream iis, int frame)
	{
		m_imageStream = iis;
		m_frame = frame;
	}

	private ImageInputStream m_imageStream;
	public final ImageInputStream getImageStream()
	{ return m_imageStream; }
	
	private int m_frame;
	public final int getFrame()
	{ return m_frame; }
}
