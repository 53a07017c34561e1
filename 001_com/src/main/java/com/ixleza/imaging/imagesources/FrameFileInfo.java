/*
 * Mutable holder that pairs a file with a frame index and a frame count. The constructor sets all
 * three values, and each has a plain getter and setter.
 */
package com.ixleza.imaging.imagesources;

import java.io.File;

/*package*/ class FrameFileInfo
{
	private File m_file;
	/**
	 * Calls getAbsolutePath on the stored file, so this throws NullPointerException if the file
	 * given to the constructor or setFile was null.
	 */
	public final String getPath()
	{
		return m_file.getAbsolutePath();
	}
	/**
	 * The file that holds the image frames
	 * @return the file of the frames
	 */
	public final File getFile()
	{
		return m_file;
	}
	public final void setFile(File value)
	{
		m_file = value;
	}

	private int m_frameIndex;
	public final int getFrameIndex()
	{ return m_frameIndex; }
	public final void setFrameIndex(int value)
	{ m_frameIndex = value; }

	private int m_frameCount;
	public final int getFrameCount()
	{ return m_frameCount; }
	public final void setFrameCount(int value)
	{ m_frameCount = value; }

	/**
	 * Stores the arguments as given, with no range checks, so a negative index or count is kept.
	 */
	public FrameFileInfo(File file, int frameIndex, int frameCount)
	{
		m_file = file;
		m_frameIndex = frameIndex;	
		m_frameCount = frameCount;
	}
}
