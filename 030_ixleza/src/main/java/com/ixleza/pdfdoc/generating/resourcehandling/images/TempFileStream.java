package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Implements a StoredStream by keeping the low-level 
 * stream open and writing image content to it, then closing when all acquisitions have been released.
 *
 */
@AtalaInternal
class TempFileStream extends StoredStream {
	FileImageOutputStream fileStream;
	File tempFile;
	String path;
	final TempFileStreamProvider provider;

	// 0: close failure on release, 1: foreign stream released, 2: open failure,
	// 3: close failure on dispose, 4: temporary file suffix
	private static final String[] MESSAGES = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	/** Reverses the XOR masking applied to the stored message text. */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 106;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 53;
					break;
				default:
					key = 5;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
	
	public TempFileStream(TempFileStreamProvider provider) throws IOException {
		super();
		tempFile = File.createTempFile(UUID.randomUUID().toString(), MESSAGES[4]);
		path = tempFile.getAbsolutePath();
		this.provider = provider;
	}

	@Override
	protected ImageOutputStream llAquire() {
		if (fileStream == null) {
			try {
				tempFile = new File(path);
				fileStream = new FileImageOutputStream(tempFile);
			} catch (IOException e) {
				PdfExceptions.exception(MESSAGES[2] + path, e);
			}
		}
		return fileStream;
	}

	@Override
	protected void llRelease(ImageOutputStream stream) {
		if (stream != fileStream)
			throw new PdfException(MESSAGES[1]);
		try {
			fileStream.close();
		}
		catch (IOException e) {
			PdfExceptions.exception(MESSAGES[0], e);
		}
		fileStream = null;
	}

	@Override
	public boolean canCloseStream() {
		return false;
	}

	@Override
	protected void disposeManagedResources() {
		if (fileStream != null) {
			try {
				fileStream.close();
				fileStream = null;
			}
			catch (IOException e) {
				PdfExceptions.exception(MESSAGES[3] + path, e);
			}
		}
		tempFile.delete();
	}

	public final String getPath() {
		return path;
	}

}
