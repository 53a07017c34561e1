package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.CodecErrorEvent;
import com.ixleza.imaging.codec.CodecErrorEventListener;
import com.ixleza.imaging.codec.ErrorLevel;
import com.ixleza.imaging.codec.ImageReadException;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.event.EventListenerList;

/**
 * TiffFile represents the contents of a TIFF file. It can be used to write
 * and read TIFF files.
 * 
 */
public class TiffFile {
	/**
	 * A flag indicating if the IFD's have been loaded.
	 */
	private boolean loaded = false;
	/**
	 * This objects TiffHeader. Defines basic structure of the file (byte order
	 * and first IFD location)
	 */
	private TiffHeader header;
	/**
	 * The directories of the photo
	 */
	private TiffDirectoryCollection images;

	/**
	 * List of listeners for codec error
	 */
	private EventListenerList listenerList = new EventListenerList();
	/**
	 * Codec error listener registered with the reader and the directories; it
	 * passes their events on to this file's listeners.
	 */
	private CodecErrorEventListener errorListener = new TiffErrorListener();

	/**
	 * Returns the collection of TIFF directories in the file
	 * 
	 * @return The collection of TIFF directories
	 */
	public final TiffDirectoryCollection getImages() {
		return images;
	}

	/**
	 * Gets the number of pages (images contained in a tiff)
	 * 
	 * @param sourceStream
	 *        The Stream to be examined
	 * @return The page count for the Tiff
	 * @throws ImageReadException
	 *         Throw if the supplied ImageInputStream is not a Tiff
	 * @throws IOException
	 *         Thrown if stream fails.
	 */
	public static int getPageCount(ImageInputStream sourceStream)
			throws ImageReadException, IOException {
		try {
			if (!TiffFile.isValidTiff(sourceStream)) {
				throw new ImageReadException();
			}
		} catch (ImageReadException e) {
			throw e;
		}
		return TiffReader.countPages(sourceStream);
	}

	/*
	 * Test if the ImageInputStream supplied points to a valid Tiff file. This
	 * is done by checking the first word in the stream.
	 */
	private static boolean isValidTiff(ImageInputStream sourceStream)
			throws IOException {
		if (sourceStream == null) {
			throw new IllegalArgumentException(messages[0]);
		}
		byte[] head = new byte[4];
		try {
			sourceStream.read(head);
			sourceStream.seek(0);
			if (head[0] != 77) {
				if (head[0] != 73) {
					return false;
				}
				if (head[1] != 73) {
					return false;
				}
				if (head[2] != 42) {
					return false;
				}
				if (head[3] != 0) {
					return false;
				}
				return true;
			} else if (head[1] != 77) {
				return false;
			} else if (head[2] != 0) {
				return false;
			} else if (head[3] != 42) {
				return false;
			}
			return true;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Reads a Tiff file from a stream
	 * 
	 * @param inputSource
	 *        The stream
	 * @throws IOException
	 *         Thrown is the file could not be constructed.
	 */
	public final void read(ImageInputStream inputSource) throws IOException {
		readImage(inputSource, 0, true);
	}

	/**
	 * Reads a Tiff file from a stream
	 * 
	 * @param inputSource
	 *        The stream
	 * @throws IOException
	 *         Thrown is the file could not be constructed.
	 */
	public final void read(ImageInputStream inputSource, int page)
			throws IOException {
		readImage(inputSource, page, false);
	}

	private final void readImage(ImageInputStream inputSource, int page,
			boolean allPages) throws IOException {
		images = new TiffDirectoryCollection();

		TiffReader tiffReader = new TiffReader();
		try {
			tiffReader.addCodecErrorListener(errorListener);
			if (allPages) {
				tiffReader.readTiff(inputSource);
			} else {
				tiffReader.readTiff(inputSource, page);
			}
		} catch (IOException e) {
			throw e;
		}
		header = tiffReader.getHeader();
		TiffInputReader reader = new TiffInputReader(inputSource,
				header.getByteOrder());
		for (TiffIfd tiffIfd : tiffReader.getIFDList()) {
			TiffDirectory image = new TiffDirectory(reader, tiffIfd);
			image.addCodecErrorListener(errorListener);
			images.add(image);
		}
		loaded = true;
	}

	/**
	 * Save the TIFF file to a disk file.
	 * 
	 * @param destinationFileName
	 *        The file to save to
	 * @throws IOException
	 *         Thrown if the file cannot be written
	 */
	public final void save(String destinationFileName) throws IOException {
		ImageOutputStream output;
		output = new FileImageOutputStream(new File(destinationFileName));
		save(output);
		output.close();
	}

	/**
	 * Save the TIFF file to a ImageOutputStream.
	 * 
	 * @param output
	 *        The stream to save the file to.
	 * @throws IOException
	 *         Thrown if the file cannot be written.
	 */
	public final void save(ImageOutputStream output) throws IOException {
		writeTo(new TiffStreamWriter(output, header.getByteOrder()));
	}

	/**
	 * Write the TIFF file represented by the TiffFile object to the supplied
	 * TiffStreamWriter
	 * 
	 * @param writer
	 *        The TiffStreamWriter used to manage bytes written to the file
	 * @throws IOException
	 *         Thrown if the file cannot be written
	 */
	private final void writeTo(TiffStreamWriter writer) throws IOException {
		// Don't allow saving a file with no directories
		if (images.size() == 0) {
			fireCodecError(new CodecErrorEvent(this, messages[1],
					ErrorLevel.ERROR));
			return;
		}
		try {
			// If the IFDs were not loaded by a read, rewind the source of the
			// first directory
			if (!loaded) {
				images.get(0).getInputStream().seek(0);
			}
		} catch (IOException e) {
			// Propagate exception
			throw e;
		}
		// Set the offset for the first IFD
		header.setFirstIfdOffset(8);
		header.write(writer);

		// For each TiffDirectory object in the collection, write each IFD
		for (TiffDirectory image : images) {
			image.addCodecErrorListener(errorListener);
			image.writeDirectory(writer, images.size());
		}

		// Finish the output with the last directory
		images.get(images.size() - 1).finishWrite(writer);
	}

	/**
	 * Fires a CodecErrorEvent to all registered listeners. We originate the
	 * event as TiffFile so applications know where it came from.
	 * 
	 * @param e
	 *        The event that has occurred
	 */
	protected void fireCodecError(CodecErrorEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CodecErrorEventListener.class) {
				((CodecErrorEventListener) listeners[i + 1])
						.codecErrorEventOccurred(e);
			}
		}
	}

	/**
	 * Add a listener to this class.
	 * 
	 * @param listener
	 *        the listener to add.
	 */
	public final void addCodecErrorListener(CodecErrorEventListener listener) {
		listenerList.add(CodecErrorEventListener.class, listener);
	}

	/**
	 * Remove a listener from this class.
	 * 
	 * @param listener
	 *        the listener to remove.
	 */
	public final void removeCodecErrorListener(CodecErrorEventListener listener) {
		listenerList.remove(CodecErrorEventListener.class, listener);
	}

	/**
	 * Constructor for TiffFile
	 */
	public TiffFile() {
		ImagingProduct.checkLicense();
		images = new TiffDirectoryCollection();
		header = new TiffHeader();
	}

	/*
	 * Reverses the XOR masking of the stored messages
	 */
	private static String[] decode(String[] encoded) {
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 5) {
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 96;
					break;
				default:
					mask = 77;
					break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	/*
	 * Messages needed for a TiffFile
	 */
	private static final String[] messages = decode(new String[] {
			"6F;ds0\u000f%!qJf7s',\u00167-{remC:s$N0u3,@a/HA}*l@Y\u001bm::Z!\r0,x9]pM\u0007eEc\u007fI}li]SxbCBw,C*]{\u007f7\u0007!+(UA{T3E%qb~gTG>{,Au9-vNLejRz\u007fIJ{?Y%DwB8<gh-\f`=/L", // 0
			"6F;ds0\u000f%!qJf7s',\u00167-{remC:s\u00114a<\"<Y-D@r;s39!KN.*vaOs/;m~r\"8&=\u0010\\6p6l8\u0011(Z.\"o;u*\u000f(Y\u000f)gks*?4U\u0006)eS 1i\u001a#.\u007f\u0013\r2\u001e1,&O*~TOb\u001b1~(CEcWK{pb=\u001bJd{Hg{\u001aM-*\u001dmchC4\u001a", // 1
	});

	/**
	 * A listener for any codec errors that occur while building this file
	 * 
	 */
	private class TiffErrorListener implements CodecErrorEventListener {

		/**
		 * Wrap the listener so client applications can change who they see as
		 * originating the error event. Since messages can come from child
		 * directories and files, we wrap it here so the client only see it
		 * coming from here.
		 */
		public void codecErrorEventOccurred(CodecErrorEvent e) {
			CodecErrorEvent my = new CodecErrorEvent(TiffFile.this, e.getMessage(), e
					.getException(), e.getLevel(), e.getPageIndex());
			fireCodecError(my);
		}
	}

}
