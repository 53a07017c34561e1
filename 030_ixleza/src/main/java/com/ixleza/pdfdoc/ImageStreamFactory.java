/*
 * Creates one file-backed output stream per page inside a target directory. Each file is named by
 * formatting the page index with the caller's pattern, and the overwrite flag decides whether an
 * existing file may be reused.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

class ImageStreamFactory {

	private File directory;
	private String nameFormat;
	private boolean overwrite;

	public ImageStreamFactory(String baseName, String nameFormat,
			boolean overwrite) throws IOException {
		this.nameFormat = nameFormat;
		this.overwrite = overwrite;
		this.directory = new File(baseName);
		// The directory is created, with any missing parents, only when the path does not exist
		// yet.
		if (!this.directory.exists())
			directory.mkdirs();
	}

	public ImageOutputStream makeStream(ImageInputStream is, int pageIndex)
			throws IOException {
		// generate name
		String name = String.format(nameFormat, pageIndex);
		// The page index is the only format argument, so a pattern "page%d.png" with index 3 gives
		// "page3.png" inside the directory.
		File destStreamFile = new File(directory.getPath() + File.separator + name);
		// With overwrite off, an existing file makes the call throw PdfException with its path and
		// page index rather than open it.
		if (!overwrite && destStreamFile.exists())
			throw new PdfException(strings[1]
					+ destStreamFile.getAbsolutePath() + strings[2] + pageIndex
					+ strings[0]);
		return new FileImageOutputStream(destStreamFile);
	}

	private static final String[] strings;

	static {
		// encoded literals, decoded by XOR with a repeating five-value mask
		String[] encoded = new String[] { "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 5) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 5;
					break;
				case 2:
					mask = 43;
					break;
				case 3:
					mask = 69;
					break;
				default:
					mask = 59;
					break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			strings[i] = new String(chars).intern();
		}
	}

}
