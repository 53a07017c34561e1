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

/**
 * TiffDocument defines a multiple page TIFF document.
 * 
 * Note TIFFs are often multiple frames without any frame signifying a page. Any
 * frame can be a page.
 * 
 */
public class TiffDocument {
	/**
	 * The backing ImageInputStream containing the document.
	 */
	private ImageInputStream input;
	/**
	 * Collection of the pages within this document
	 */
	private TiffPageCollection pages = new TiffPageCollection();

	/**
	 * Creates a TiffDocument from an ImageInputStream
	 * 
	 * @param input
	 *        The backing stream
	 * @throws IOException
	 *         Thrown if an exception occurs reading frames.
	 */
	public TiffDocument(ImageInputStream input) throws IOException {
		ImagingProduct.checkLicense();
		if (input == null) {
			throw new IllegalArgumentException(messages[14]);
		}
		try {
			if (!checkFormat(input)) {
				throw new IllegalArgumentException(messages[13]);
			}
		} catch (IOException e) {
			throw e;
		}
		this.input = input;
		loadPages();
	}

	/**
	 * Creates a TiffDocument from the supplied filename
	 * 
	 * @param filename
	 *        The file containing the document
	 * @throws IOException
	 *         Thrown if an exception occurs opening the file.
	 */
	public TiffDocument(String filename) throws IOException {
		ImagingProduct.checkLicense();
		if (filename == null) {
			throw new IllegalArgumentException(messages[16]);
		}
		try {
			input = new FileImageInputStream(new File(filename));
			if (!checkFormat(input)) {
				input.close();
				throw new IllegalArgumentException(messages[15]);
			}
		} catch (IOException e) {
			throw e;
		}
		loadPages();
	}

	/**
	 * Creates an empty document to which a list of TiffPages are added
	 */
	public TiffDocument() {
		ImagingProduct.checkLicense();
	}

	/**
	 * Gets the pages of the document
	 * 
	 * @return The pages as a TiffPageCollection
	 */
	public final TiffPageCollection getPages() {
		return pages;
	}

	/*
	 * Checks if the supplied OutputStream is a valid output for this document.
	 */
	public final boolean validOutputStream(ImageOutputStream imageOutputStream) {
		try {
			if (imageOutputStream == null) {
				return false;
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}
		for (TiffPage page : pages) {
			try {
				if (page.getStream() == imageOutputStream) {
					return false;
				}
			} catch (IllegalArgumentException e) {
				throw e;
			}
		}
		return true;
	}

	/**
	 * Saves the document to the supplied ImageOutputStream. If any of the pages
	 * in the document were read from the ImageOutputStream passed in, an
	 * exception is thrown.
	 * 
	 * @param imageOutputStream
	 *        The stream to write the document to.
	 * @throws IOException
	 *         Thrown if an error occurs writing frames.
	 */
	public final void save(ImageOutputStream imageOutputStream)
			throws IOException {
		if (imageOutputStream == null) {
			throw new IllegalArgumentException(messages[11]);
		}
		if (!validOutputStream(imageOutputStream)) {
			throw new IllegalArgumentException(messages[12]);
		}
		TiffFile outputTiff = new TiffFile();
		Hashtable<ImageInputStream, TiffFile> files = new Hashtable<ImageInputStream, TiffFile>();
		for (TiffPage page : pages) {
			TiffFile tiff = files.get(page.getStream());
			if (tiff == null) {
				tiff = new TiffFile();
				tiff.read(page.getStream());
				files.put(page.getStream(), tiff);
			}
			outputTiff.getImages().add(tiff.getImages().get(page.getFrame()));
		}
		outputTiff.save(imageOutputStream);
	}

	/**
	 * Saves the document to the supplied file.
	 * 
	 * @param filename
	 *        The file to save the document to.
	 * @throws FileNotFoundException
	 *         Thrown if the file cannot be opened for writing.
	 * @throws IOException
	 *         Thrown if an error occurs writing frames.
	 */
	public final void save(String filename) throws FileNotFoundException,
			IOException {
		ImageOutputStream output;
		output = new FileImageOutputStream(new File(filename));
		save(output);
		output.close();
	}

	/**
	 * This method will combine frames from multiple TIFF documents which are
	 * associated with streams supplied to this method. Before combining, the
	 * TiffDocuement will be checked to make sure it is not constructed from any
	 * of the files that are going to be combined. If it is, and exception is
	 * thrown.
	 * 
	 * @param output
	 *        The stream to write the combination of TIFF files
	 * @param sources
	 *        A variable length argument list of streams to combine
	 * @throws IOException
	 *         Thrown if an exception occurs writing or reading any images
	 *         associated with any of the given streams.
	 */
	public static void combine(ImageOutputStream output,
			ImageInputStream... sources) throws IOException {
		if (sources == null) {
			throw new IllegalArgumentException(messages[3]);
		}
		if (output == null) {
			throw new IllegalArgumentException(messages[1]);
		}
		if (sources.length < 1) {
			throw new IllegalArgumentException(messages[2]);
		}
		for (int i = 0; i < sources.length; i++) {
			if (sources[i] == null) {
				throw new IllegalArgumentException(messages[0]
						+ Integer.toString(i) + messages[4]);
			}
		}
		TiffDocument document = new TiffDocument(sources[0]);
		for (int i = 1; i < sources.length; i++) {
			TiffDocument documentTemp = new TiffDocument(sources[i]);
			document.pages.add(documentTemp.pages);
		}
		document.save(output);
	}

	/**
	 * Combines frames from multiple TIFF files and saves them to the definition
	 * of a single TIFF file.
	 * 
	 * @param output
	 *        The stream to which the combination is to be saved.
	 * @param filenames
	 *        A variable length argument list of file names to combine.
	 * @throws IOException
	 *         Thrown if an exception occurs writing images, or if any of the
	 *         supplied arguments are invalid.
	 */
	public static void combine(ImageOutputStream output, String... filenames)
			throws IOException {
		if (filenames == null) {
			throw new IllegalArgumentException(messages[8]);
		}
		if (output == null) {
			throw new IllegalArgumentException(messages[7]);
		}
		if (filenames.length < 1) {
			throw new IllegalArgumentException(messages[6]);
		}
		for (int i = 0; i < filenames.length; i++) {
			if (filenames[i] == null) {
				throw new IllegalArgumentException(messages[10]
						+ Integer.toString(i) + messages[9]);
			}
		}
		ImageInputStream[] sources = new ImageInputStream[filenames.length];
		try {
			for (int i = 0; i < filenames.length; i++) {
				sources[i] = new FileImageInputStream(new File(filenames[i]));
			}
			combine(output, sources);
		} finally {
			for (int i = 0; i < sources.length; i++) {
				try {
					if (sources[i] != null) {
						sources[i].close();
					}
				} catch (IOException e) {
					throw e;
				}
			}
		}
	}

	public static void combine(String destinationName, String... filenames)
			throws IOException {
		if (destinationName == null) {
			throw new IllegalArgumentException(messages[5]);
		}
		ImageOutputStream output = new FileImageOutputStream(
				new File(destinationName));
		combine(output, filenames);
		output.close();
	}

	/*
	 * Enumerate the frames and add each to the pages collection
	 */
	private final void loadPages() throws IOException {
		ImageInfo info = null;
		TiffDecoder decoder = new TiffDecoder();
		int count = decoder.getFrameCount(input);
		for (int i = 0; i < count; i++) {
			info = decoder.getImageInfo(input, i);
			// Create a new TiffPage
			TiffPage page = new TiffPage(input, i, info.getSize(),
					info.getPixelFormat(), info.getResolution());
			pages.add(page);
		}
	}

	/*
	 * Do a quick check to see if the format is TIFF
	 */
	private final boolean checkFormat(ImageInputStream input)
			throws IOException {
		TiffDecoder decoder = new TiffDecoder();
		boolean result = decoder.isValidFormat(input);
		// Rewind the stream to its start
		input.seek(0);
		return result;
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
					mask = 4;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 73;
					break;
				default:
					mask = 87;
					break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	/*
	 * Messages needed by the document
	 */
	private static final String[] messages = decode(new String[] {
			"6E%\u0013#T2X5\\9I.##Z\u0013`:\\ f\u007fU=PoX", // 0
			"ZS??$X+^4D*JAw&>\rH8Ldp'@a&/*\\/L|W\r.]`", // 1
			"ZS??$X+^4D*JAw&>\rH8Ldp'L{?*dUX+.r\r$X/LKi\\\u001alzd\u0001,;!Wpcdf\r*E{<-A5\rz.09&_5WijlT'<:X", // 2
			"ZS??$X+^4D*JAw&>\rH8Ldp'xo'%`L$/;7Z*L>!JB+$0'l^L", // 3
			"ZS??$X+^4D*JAw&>\rH8Ldp'{,'e`\r(o%D.U+.@", // 4
			"ZS??$X+^4D*JAw&>\rH8Ldp'xo''`L~5\u0006,6_;xQZ>W<!$]&A*kl*\"d(\r{X9L5 0^~", // 5
			"6F1s%$qCFanf&!DF9d1\u0012<\\?y$\rG:xa`7F,&&7L&KAhcqd0w$5[#8r$\u0001*;Wm}m%<\u00129go9&\u001eCu2$4Xwh#7X;X7css&i4<Mk>=Ng05=*a>\u0004)l]~92X%\u0012:dqNtp^:e+`yKFe]T5tm=Sr]V2E2yT", // 6
			"ZS??$X+^4D*JAw&>\rH8Ldp'xo''`L~(?+K=J!?U,~V)!]V++ua\u000e]+i+6$%B$6B\u001al*4{z,aP'0QD1Q*O7YX\u001al4: s6?SkL7bjX4D", // 7
			"ZS??$X+^4D*JAw&>\rH8Ldp'xo''`L~(?+K=J!?U,~V)!]V+70+k]9Qc]4zaQ9l\u00121\u0003^c-s,;i2o|XC$W79_f'\nc'LNJ.JU*msKLAmKk{~0lcHpV?-eYov;(V9^d.<C P*", // 8
			"6F1s%$qCFanf&!DF9d1\f7\\, @zpsH-\"2Z$%\f;cp<H)<S\r[F}!\u001a-9/&qSo!8$~\u001a*=l+d<\"u&+\"B/=,JP8,5N7Pw&S$Uu4\"*2Wr/", // 9
			"ZS??$X+^4D*JAw&>\rH8Ldp'xo''`L~(?+K=J!?U,~V)!]V++ua\u000e]+i+6$%B$6B\u001al*4{z,aP'0QD1Q*O7YX\u001al4: s6?SkL7bjX4D", // 10
			"6F1deca\fVr(^&m*'*C$uR8Tz<\u007f%c\u0001\"8}:g>.tKFQtKX?MH|=", // 11
			"yT&5/,6xU%f#Y,X'TV&]\u000f#,\u001d`<<V0%we8f6O!t<v,4a!nn180Z6^<7g*eK}(\u00123/0Y", // 12
			"yT&5/,6xU%f#Y,X'TV&]\u000fu=, !Y$dO?'T#VImfFn0d| D!o4zz<Ua=xkZ9ml)4T3:Y4\u000eJs2qH}}=dE&YF\n", // 13
			"ZX%s\".v^[;043", // 14
			"yT&5/,6xU%f#Y,X'TV&]\u000fu=, !Y$dO?' ggGhJ#n&}<O\u0010]i(7", // 15
			"yT&5/,6xU%f#Y,X'TV&]\u000fu=, !Y$dO?'T#VImfFn0d| D!o4zz<Ua=xkZ9ml)4T3:Y4\u000eJs2qH}}=dE&YF\n", // 16
	});
}
