/*
 * Represents a multi-page TIFF as a list of TiffPage entries that point back to a source stream
 * and frame index. Stream and file constructors check the license, verify the format, rewind, and
 * add one page per frame reported by TiffDecoder. save parses each distinct source stream once
 * into a TiffFile and copies the chosen frames into a new TiffFile written to the output. combine
 * loads the first input, appends the pages of the others and saves, so every input must stay open
 * until saving ends.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.TiffDecoder;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class TiffDocument {
	
	/**
	 * Source stream shared by every page loaded here; pages re-read it during save, so it must
	 * stay open that long.
	 */
	private ImageInputStream input;
	private TiffPageCollection pages = new TiffPageCollection();
	
	// error messages, stored XOR-encoded
	private static final String[] messages;
	
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		messages = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 5) {
				case 0: mask = 15; break;
				case 1: mask = 126; break;
				case 2: mask = 2; break;
				case 3: mask = 98; break;
				default: mask = 125; break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			messages[i] = new String(chars).intern();
		}
	}

	public TiffDocument() {
		// Yields a document with no input and an empty page list.
		ImagingProduct.checkLicense();
	}	

	public TiffDocument(ImageInputStream stream) throws IOException {
		ImagingProduct.checkLicense();
		if (stream == null)
			throw new IllegalArgumentException(messages[1]);
		if (!isTiffStream(stream))
			throw new IllegalArgumentException(messages[0]);
		this.input = stream;
		loadPages();
	}

	public TiffDocument(String fileName) throws IOException {
		ImagingProduct.checkLicense();
		if (fileName == null)
			throw new IllegalArgumentException(messages[5]);
		// The file is opened here, so it is closed again when the format check fails.
		input = new FileImageInputStream(new File(fileName));
		if (!isTiffStream(input)) {
			input.close();
			throw new IllegalArgumentException(
				messages[4]);
		}
		loadPages();
	}
	
	public final TiffPageCollection getPages() {
		return pages;
	}

	public final boolean validOutputStream(ImageOutputStream stream) {
		// don't allow null...
		if (stream == null) return false;

		// and don't allow an output stream that's tied to ANY of the input streams...
		for (TiffPage page : pages) {
			// Compared by identity, so an output that is the same object as any page's source is
			// refused.
			if (page.getStream() == stream) 
				return false;
		}
			
		// otherwise it's OK...
		return true;
	}
	
	public final void save(ImageOutputStream stream) throws IOException {
		// Checked before validOutputStream, which also refuses null, so a null stream gets its own
		// message.
		if (stream == null)
			throw new IllegalArgumentException(messages[2]);
		if (!validOutputStream(stream))
			throw new IllegalArgumentException(messages[3]);
		
		TiffFile outFile = new TiffFile();
		
		// read each distinct input stream only once...
		Hashtable<ImageInputStream, TiffFile> pageFiles = new Hashtable<ImageInputStream, TiffFile>();
		
		for (TiffPage page : pages) {
			// Pages from one stream share one parsed TiffFile: stream A frames 0 and 1 plus stream
			// B frame 0 cause two reads, not three.
			TiffFile pageFile = pageFiles.get(page.getStream());
			if (pageFile == null) {
				pageFile = new TiffFile();
				pageFile.read(page.getStream());
				pageFiles.put(page.getStream(), pageFile);
			}
			// The page's frame index picks the image inside its source file, kept in the
			// document's page order.
			outFile.getImages().add(pageFile.getImages().get(page.getFrame()));
		}
		outFile.save(stream);

	}

	public final void save(String fileName) throws FileNotFoundException, IOException{
		ImageOutputStream stream = new FileImageOutputStream(new File(fileName));
		save(stream);
		stream.close();
	}

	public static void combine(ImageOutputStream output, ImageInputStream...inputs) throws IOException {
		if (inputs == null)
			throw new IllegalArgumentException(messages[12]);
		if (output == null)
			throw new IllegalArgumentException(messages[15]);			
		if (inputs.length < 1)
			throw new IllegalArgumentException(messages[14]);
		for (int i = 0; i < inputs.length; i++)
			if (inputs[i] == null)
				throw new IllegalArgumentException(messages[13]+i+messages[16]);

		// ctor takes first file (only) (to avoid reloading all files)...
		TiffDocument outDoc = new TiffDocument(inputs[0]);
		for (int i = 1; i < inputs.length; i++) {
			TiffDocument inDoc = new TiffDocument(inputs[i]);
			outDoc.pages.add(inDoc.pages);
		}
		outDoc.save(output);
	}

	public static void combine(String outputFileName, String...inputFileNames) throws IOException {
		if (outputFileName == null)
			throw new IllegalArgumentException(messages[11]);
		ImageOutputStream output = new FileImageOutputStream(new File(outputFileName));
		// The String overload opens and closes the input files itself.
		combine(output, inputFileNames);
		output.close();
	}
	
	public static void combine(ImageOutputStream output, String...inputFileNames) throws IOException {
		if (inputFileNames == null)
			throw new IllegalArgumentException(messages[10]);
		if (output == null)
			throw new IllegalArgumentException(messages[7]);
		if (inputFileNames.length < 1)
			throw new IllegalArgumentException(messages[9]);
		for (int i = 0; i < inputFileNames.length; i++)
			if (inputFileNames[i] == null)
				throw new IllegalArgumentException(messages[6]+i+messages[8]);
		
		// Filled as files open; the finally block closes each one opened, skipping null slots left
		// when an open fails part way.
		ImageInputStream[] streams = new ImageInputStream[inputFileNames.length];
		try {
			for (int i = 0; i < inputFileNames.length; i++) {
				streams[i] = new FileImageInputStream(new File(inputFileNames[i]));
			}
			combine(output, streams);
		} finally {
			for (int i = 0; i < streams.length; i++) {
				if (streams[i] != null)
					streams[i].close();
			}
		}
	}
	
	// --------------------- helpers ------------------------------

	private final void loadPages() throws IOException {
		TiffDecoder decoder = new TiffDecoder();
		// Each frame index from 0 to frames-1 becomes one page carrying its size, pixel format and
		// resolution.
		int frames = decoder.getFrameCount(input);
		for (int i = 0; i < frames; i++) {
			ImageInfo imageInfo = decoder.getImageInfo(input, i);
			TiffPage page = new TiffPage(input, i, imageInfo.getSize(), imageInfo.getPixelFormat(), imageInfo.getResolution());
			pages.add(page);
		}
	}


	private final boolean isTiffStream(ImageInputStream stream) throws IOException {
		boolean retVal = new TiffDecoder().isValidFormat(stream);
		// Rewinds after the format probe so loadPages starts reading at byte 0.
		stream.seek(0);
		return retVal;
	}
}
