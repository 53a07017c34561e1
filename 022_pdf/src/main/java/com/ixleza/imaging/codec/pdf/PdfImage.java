/*
 * Models a PDF image XObject stream built either from an in-memory AtalaImage or from
 * already-encoded bytes at a position in an ImageInputStream. The constructors derive size, bits
 * per component and color space, check the requested compression against a per-pixel-format table,
 * and then downgrade JBIG2 to CCITT Group 4 and JPX to DCT while the support flags are false. When
 * written, toStream checks the writer's color settings and adds the matching decode filter.
 * writeStream then either copies the existing stream bytes or encodes the held image through the
 * codec factory. writeCustomProperty writes the color space entry as a reference to a palette or
 * ICC color space object and hands every other property to the base class.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.NotSupportedException;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.PdfArray;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.DecodeFilter;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.ObjectType;
import com.ixleza.pdfdoc.midlevel.ObjectCodec;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfObjectWriter;
import com.ixleza.pdfdoc.midlevel.PdfProperty;
import com.ixleza.pdfdoc.midlevel.PropertyInfo;
import com.ixleza.pdfdoc.midlevel.PdfRestricted;
import com.ixleza.pdfdoc.midlevel.RenderingIntent;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.CodecFactory;
import com.ixleza.pdfdoc.midlevel.PdfValue;
import com.ixleza.pdfdoc.midlevel.PdfSubtype;
import com.ixleza.pdfdoc.midlevel.XrefEntry;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

/**
 * An image source and its encoding settings; properties exposed through annotated getters become
 * entries of the image dictionary when the base stream writes it.
 */
@AtalaInternal
public class PdfImage extends PdfStream {

	private int width;

	private int height;

	private ColorSpaceType colorSpace;

	private int bitsPerComponent;

	private RenderingIntent intent = RenderingIntent.NONE;

	private boolean imageMask = false;

	private PdfStream mask = null;

	private boolean interpolate = false;

	private PdfArray alternates = null;

	private PdfImage sMask = null;

	/**
	 * Written as an integer property; 0 is also what defaultSMaskInData reports.
	 */
	private int sMaskInData = 0;

	private int structParent = 0;

	private String id = null;

	private PdfDictionary opi = null;

	private PdfStream metadata = null;

	private PdfDictionary oc = null;

	/**
	 * Set for indexed sources, for the palette stream constructor, and when CCITT setup swaps a
	 * palette; takes precedence over iccProfile when the color space is written.
	 */
	private PdfIndexedColorSpace paletteColorSpace = null;

	/**
	 * Only set for non-indexed, non-gray sources that carry a color profile; for indexed images
	 * the profile hangs on paletteColorSpace instead.
	 */
	private PdfIccBasedColorSpace iccProfile = null;

	/**
	 * Holds the resolved compression, never AUTO; addImageFilter turns it into a decode filter at
	 * write time.
	 */
	private PdfCompressionType compression = PdfCompressionType.NONE;

	/**
	 * Assigned false here and again at the end of decodeStrings, and nothing else in the class
	 * sets it, so the JBIG2 branches of getBestCompression and resolveCompression are not taken.
	 */
	private static boolean jbig2Supported = false;

	/**
	 * Same as jbig2Supported: stays false, so JPX requests become DCT and 24-bit BGR defaults to
	 * FLATE.
	 */
	private static boolean jpxSupported = false;

	private int jpegQuality = 80;

	/**
	 * Source pixels for images built from an AtalaImage; null for the stream constructors and
	 * after releaseImage hands the image to the caller.
	 */
	private AtalaImage image = null;

	private boolean useLossyJb2Compression = false;

	private double jpeg2000CompressionFactor;

	/**
	 * Created with this image, so the codec it supplies can read this object's settings while
	 * writeStream encodes the pixels.
	 */
	private PdfCodecFactory codecFactory = new PdfCodecFactory(this);

	/**
	 * Per-format lists of allowed compressions, filled in the static block and looked up by
	 * compressionsFor; a format without a list only allows NONE.
	 */
	private static PdfCompressionType[] bilevelCompressions;

	private static PdfCompressionType[] fallbackCompressions;

	private static PdfCompressionType[] rgbCompressions;

	private static PdfCompressionType[] cmykCompressions;

	private static PdfCompressionType[] indexedCompressions;

	private static PdfCompressionType[] indexed4Compressions;

	private static PdfCompressionType[] indexed8Compressions;

	private static PdfCompressionType[] jpxCompressions;

	/**
	 * Splits a 32bpp BGRA image into a 24bpp BGR color image and a FLATE-compressed alpha image
	 * attached as the soft mask. Any other pixel format is rejected with IllegalArgumentException.
	 */
	public static PdfImage From32bppBgra(AtalaImage source,
			PdfCompressionType compression) {
		PdfImage img = null;
		if (source.getPixelFormat() == PixelFormat.PIXEL_32BPP_BGRA) {
			AtalaImage mapped = source
					.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
			// Element 3 of the split result is taken as the alpha plane; the mask's compression is
			// fixed at FLATE whatever the color image uses.
			AtalaImage alpha = source.splitChannels(EnumSet
					.of(Channels.CHANNEL_4))[3];
			img = new PdfImage(mapped, compression);
			PdfImage maskImg = new PdfImage(alpha, PdfCompressionType.FLATE);
			img.setSMask(maskImg);
		} else {
			throw new IllegalArgumentException(strings[3]);
		}
		return img;
	}

	public PdfImage(AtalaImage srcImage) {
		this(srcImage, PdfCompressionType.NONE);
	}

	/**
	 * Validates before touching any field, so a rejected format or compression leaves no partly
	 * built image. AUTO is replaced first, e.g. 8bpp grayscale gives DCT, which
	 * indexedCompressions lists, so the check passes.
	 */
	public PdfImage(AtalaImage srcImage, PdfCompressionType compression) {
		if (srcImage == null) {
			throw new IllegalArgumentException(strings[19]);
		}
		if (compression == PdfCompressionType.AUTO) {
			compression = getBestCompression(srcImage);
		}
		if (!isImageCompressionAllowed(srcImage, compression)) {
			throw new IllegalArgumentException(strings[20]);
		}
		width = srcImage.getWidth();
		height = srcImage.getHeight();
		PixelFormat pf = srcImage.getPixelFormat();
		// Both helpers throw IllegalArgumentException for formats outside their switches, such as
		// 32bpp BGRA or 48bpp BGR.
		bitsPerComponent = bitsPerComponentOf(pf);
		colorSpace = colorSpaceOf(pf);
		// Indexed images get a palette color space, unless JBIG2 writes them
		// as gray.
		if (colorSpace == ColorSpaceType.INDEXED) {
			if (compression != PdfCompressionType.JBIG2) {
				initColorSpaces(srcImage);
			} else {
				colorSpace = ColorSpaceType.DEVICE_GRAY;
			}
		} else if (srcImage.getColorProfile() != null) {
			if (!PixelFormatUtilities.isGray(srcImage.getPixelFormat())) {
				// Component count comes from color depth in bits over 8, e.g. 24bpp BGR gives 3.
				iccProfile = new PdfIccBasedColorSpace(this, srcImage
						.getColorProfile(), colorSpace, srcImage
						.getColorDepth() / 8);
			}
		}
		image = srcImage;
		this.compression = compression;
		// Runs after the allowed-compression check, so a JBIG2 request is validated as JBIG2 but
		// stored as CCITT_GROUP_4 while JBIG2 support is off.
		resolveCompression();
	}

	/**
	 * Wraps bytes that are already encoded; writeStream copies them as they are, so compression
	 * only chooses the declared filter. Indexed data must use the palette constructor.
	 */
	public PdfImage(ImageInputStream input, long position, long length,
			int width, int height, int bitsPerComponent, ColorSpaceType colorSpace,
			PdfCompressionType compression) {
		// The length must fit in an int; the cast keeps only the low 32 bits.
		super(input, position, (int) length);
		if (colorSpace == ColorSpaceType.INDEXED) {
			throw new PdfException(strings[15]);
		}
		if (!isColorSpaceCompressionAllowed(colorSpace, bitsPerComponent,
				compression)) {
			throw new PdfException(strings[14]);
		}
		this.width = width;
		this.height = height;
		this.bitsPerComponent = bitsPerComponent;
		this.colorSpace = colorSpace;
		this.compression = compression;
		resolveCompression();
	}

	/**
	 * Same as the stream constructor above but for indexed data, with the palette becoming an
	 * indexed color space without an ICC profile.
	 */
	public PdfImage(ImageInputStream input, long position, long length,
			int width, int height, int bitsPerComponent, Palette palette,
			PdfCompressionType compression) {
		super(input, position, (int) length);
		colorSpace = ColorSpaceType.INDEXED;
		if (!isColorSpaceCompressionAllowed(colorSpace, bitsPerComponent,
				compression)) {
			throw new PdfException(strings[10]);
		}
		this.width = width;
		this.height = height;
		this.bitsPerComponent = bitsPerComponent;
		this.compression = compression;
		resolveCompression();
		setPaletteColorSpace(palette);
	}

	/**
	 * Transfers ownership of the source image to the caller and forgets it, so releaseResources
	 * will not dispose an image that was already released.
	 */
	public AtalaImage releaseImage() {
		if (image == null)
			return null;

		AtalaImage ret = image;
		image = null;
		return ret;
	}

	/**
	 * Keeps addImageFilter from seeing JBIG2 or JPX, which its switch would reject, while the
	 * support flags are false.
	 */
	private void resolveCompression() {
		if (compression == PdfCompressionType.JBIG2 && !jbig2Supported) {
			compression = PdfCompressionType.CCITT_GROUP_4;
		} else if (compression == PdfCompressionType.JPX && !jpxSupported) {
			compression = PdfCompressionType.DCT;
		}
	}

	/**
	 * Bits per component, not per pixel: 24bpp BGR and 32bpp CMYK both give 8 because each channel
	 * is 8 bits.
	 */
	private static int bitsPerComponentOf(PixelFormat pf) {
		int bitsPerComponent = 0;
		switch (pf) {
		case PIXEL_4BPP_INDEXED:
			bitsPerComponent = 4;
			break;
		case PIXEL_1BPP_INDEXED:
			bitsPerComponent = 1;
			break;
		case PIXEL_8BPP_INDEXED:
		case PIXEL_8BPP_GRAYSCALE:
		case PIXEL_24BPP_BGR:
		case PIXEL_32BPP_CMYK:
			bitsPerComponent = 8;
			break;
		case PIXEL_16BPP_GRAYSCALE:
			bitsPerComponent = 16;
			break;
		default:
			throw new IllegalArgumentException(strings[18]);
		}
		return bitsPerComponent;
	}

	private static ColorSpaceType colorSpaceOf(PixelFormat pf) {
		switch (pf) {
		case PIXEL_1BPP_INDEXED:
		case PIXEL_4BPP_INDEXED:
		case PIXEL_8BPP_INDEXED:
			return ColorSpaceType.INDEXED;
		case PIXEL_24BPP_BGR:
			return ColorSpaceType.DEVICE_RGB;
		case PIXEL_32BPP_CMYK:
			return ColorSpaceType.DEVICE_CMYK;
		case PIXEL_8BPP_GRAYSCALE:
		case PIXEL_16BPP_GRAYSCALE:
			return ColorSpaceType.DEVICE_GRAY;
		default:
			throw new IllegalArgumentException(strings[11]);
		}
	}

	/**
	 * The palette's ICC profile is built as a 3-component RGB space, matching how indexed images
	 * are checked as DEVICE_RGB in toStream.
	 */
	private void initColorSpaces(AtalaImage srcImage) {
		paletteColorSpace = new PdfIndexedColorSpace(this, srcImage.getPalette());
		if (srcImage.getColorProfile() != null) {
			paletteColorSpace
					.setIccProfile(new PdfIccBasedColorSpace(this, srcImage
							.getColorProfile(), ColorSpaceType.DEVICE_RGB, 3));
		}
	}

	private void setPaletteColorSpace(Palette palette) {
		paletteColorSpace = new PdfIndexedColorSpace(this, palette);
	}

	/**
	 * Returns true when the color space entry was written here; otherwise returns whatever the
	 * base writer returns for the property.
	 */
	protected boolean writeCustomProperty(String name, Object value,
			PropertyInfo wType, HashMap<String, PdfValue> writeStack,
			XrefEntry output, PdfDocumentWriter context) throws IOException {

		if (name.equals(strings[17])) {
			if (paletteColorSpace != null || iccProfile != null) {
				// Write the color space as an indirect reference.
				ObjectCodec.writeName(strings[16], output, context);
				// A profile already attached to the palette wins; otherwise the image-level
				// profile is lent to the palette just for this write.
				if (paletteColorSpace != null)
				{
					PdfIccBasedColorSpace tempProfile = paletteColorSpace
							.getIccProfile();
					PdfIccBasedColorSpace profileToWrite;
					if (tempProfile != null) {
						// has an ICCProfile on Palette, so use it.
						profileToWrite = tempProfile;
					} else {
						profileToWrite = iccProfile;
					}
					paletteColorSpace.setIccProfile(profileToWrite);
					ObjectCodec.writeReferencedObject(paletteColorSpace, output,
							context);
					// Restores the palette's own profile, possibly null, so writing does not
					// permanently attach the image-level profile to the palette.
					paletteColorSpace.setIccProfile(tempProfile);
				} else {
					ObjectCodec.writeReferencedObject(iccProfile, output, context);
				}
				return true;
			}
		}
		// Write the property through a copy of the descriptor with flag 2
		// cleared.
		PropertyInfo dget = new PropertyInfo(wType);
		dget.setFlags(
				dget.getFlags() & ~2);
		try {
			return super.writeProperty(name, value, dget, writeStack,
					output, context);
		} finally {
			dget.setFlags(
					dget.getFlags() | 2);
		}
	}

	@Override
	public void toStream(PdfObjectWriter outputStream, PdfDocumentWriter context) {
		// Indexed images are checked as RGB because their palette entries are RGB colors; the
		// exception message still names the image's own color space.
		ColorSpaceType targetColorspace = colorSpace == ColorSpaceType.INDEXED ? ColorSpaceType.DEVICE_RGB
				: colorSpace;
		if (!context.areColorSettingsAcceptable(targetColorspace)) {
			throw new PdfException(strings[2]
					+ colorSpace.nameString()
					+ strings[0]
					+ context.getGlobalColorspace().nameString() + strings[1]);
		}
		// Filters must be in place before the base class writes the dictionary and stream, since
		// both the Filter entry and the encoding follow from them.
		addImageFilter();
		super.toStream(outputStream, context);
	}

	private void addImageFilter() {
		// JBIG2 and JPX have no case here and would throw; resolveCompression maps them away
		// first.
		switch (compression) {
		case NONE:
			break;
		case CCITT_GROUP_4:
			addCcittFilter();
			break;
		case FLATE:
			addFlateFilter();
			break;
		case DCT:
			addDctFilter();
			break;
		case LZW:
			getFilter().add(DecodeFilter.LZW_DECODE);
			break;
		case RUN_LENGTH:
			getFilter().add(DecodeFilter.RUN_LENGTH_DECODE);
			break;
		default:
			throw new IllegalArgumentException(strings[13]
					+ compression);
		}
	}

	private void addDctFilter() {
		getFilter().add(DecodeFilter.DCT_DECODE);
	}

	private void addFlateFilter() {
		getFilter().add(DecodeFilter.FLATE_DECODE);

	}

	/**
	 * Builds a fresh CCITT parameter dictionary holding width and height; for an image source it
	 * also requires 1bpp indexed pixels and arranges the palette so index 1 maps to black.
	 */
	private void addCcittFilter() {
		// The parameter array is cleared each time, so only this one dictionary is left in it.
		PdfArray alternateParms = ensureDecodeParms();
		if (alternateParms == null) {
			throw new NullPointerException(strings[6]);
		}
		PdfDictionary ccittParms = new PdfDictionary();
		if (ccittParms.getExtraEntries() == null) {
			throw new NullPointerException(strings[5]);
		}
		alternateParms.add(ccittParms);
		ccittParms.getExtraEntries().put("", new PdfNumber(-1));
		ccittParms.getExtraEntries().put(strings[8], new PdfNumber(width));
		ccittParms.getExtraEntries().put(strings[9], new PdfNumber(height));
		// Stream-built images have no source image, so they get only the size entries and the
		// filter.
		if (image != null) {
			if (image.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED) {
				if (image.getPalette() == null) {
					image.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));
				}
			} else {
				throw new IllegalArgumentException(strings[7]);
			}
			// When palette entry 1 is black, a single flag entry marks the polarity. Otherwise the
			// two entries are swapped into a new palette, e.g. entries white,red give a palette
			// red,white.
			Color color = image.getPalette().getEntry(1);
			if (color.getR() == 0 && color.getG() == 0 && color.getB() == 0) {
				ccittParms.getExtraEntries().put(strings[4], true);
			} else {
				Palette BW = new Palette(2);
				BW.setEntry(0, image.getPalette().getEntry(1));
				BW.setEntry(1, image.getPalette().getEntry(0));
				setPaletteColorSpace(BW);
			}
			// A source with no profile is given sRGB, so the palette color space always receives
			// an RGB ICC profile here.
			if (image.getColorProfile() == null) {
				image.setColorProfile(ColorProfile.fromSrgb()); // sRGB default
			}
			if (image.getColorProfile() != null) {
				if (paletteColorSpace != null) {
					paletteColorSpace.setIccProfile(new PdfIccBasedColorSpace(
							this, image.getColorProfile(), ColorSpaceType.DEVICE_RGB, 3));
				}
			}
		}
		getFilter().add(DecodeFilter.CCITT_FAX_DECODE);
	}

	/**
	 * Reuses the existing DecodeParms array or installs a new one, emptying it in both cases.
	 */
	private PdfArray ensureDecodeParms() {
		PdfArray parms = getDecodeParms();
		if (parms == null) {
			parms = new PdfArray();
			setDecodeParms(parms);
		}
		parms.clear();
		return parms;
	}

	@Override
	protected void writeStream(PdfObjectWriter outputStream, PdfDocumentWriter context)
			throws IOException {
		// Stream constructors supply their bytes through the base stream, which is copied
		// unchanged.
		if (getStream() != null) {
			super.writeStream(outputStream, context);
			return;
		}
		ImageDataStream source = null;
		try {
			source = new ImageDataStream(image);
			// Pixels from the held image are run through the filters and decode parameters with
			// this object's codec factory. The returned byte count is written to Length only when
			// a filter exists, since without one the length is known up front.
			long streamLength = writeStreamContents(source, outputStream,
					context, getFilter(), getDecodeParms(),
					getCodecFactory(), false);
			if (!getFilter().isEmpty()) {
				getLength().setIValue((int) streamLength);
			}
		} finally {
			source.close();
		}
	}

	protected CodecFactory getCodecFactory() {
		return codecFactory;
	}

	/**
	 * Returns null for formats with no list, e.g. 32bpp BGRA, which isFormatCompressionAllowed
	 * treats as allowing only NONE.
	 */
	private static PdfCompressionType[] compressionsFor(PixelFormat pf) {
		PdfCompressionType[] candidates = null;
		switch (pf) {
		case PIXEL_1BPP_INDEXED:
			candidates = bilevelCompressions;
			break;
		case PIXEL_16BPP_GRAYSCALE:
			candidates = fallbackCompressions;
			break;
		case PIXEL_24BPP_BGR:
			candidates = rgbCompressions;
			break;
		case PIXEL_32BPP_CMYK:
			candidates = cmykCompressions;
			break;
		// 8bpp grayscale uses the list named indexedCompressions, which also allows DCT and JPX,
		// while 8bpp indexed uses indexed8Compressions, which allows neither.
		case PIXEL_8BPP_GRAYSCALE:
			candidates = indexedCompressions;
			break;
		case PIXEL_8BPP_INDEXED:
			candidates = indexed8Compressions;
			break;
		case PIXEL_4BPP_INDEXED:
			candidates = indexed4Compressions;
			break;
		case PIXEL_48BPP_BGR:
			candidates = jpxCompressions;
			break;
		default:
			break;
		}
		return candidates;
	}

	private static boolean containsCompression(
			PdfCompressionType[] compressionCandidates, PdfCompressionType compression) {
		boolean found = false;
		for (PdfCompressionType searchcompression : compressionCandidates) {
			if (searchcompression == compression) {
				found = true;
				break;
			}
		}
		return found;
	}

	private static boolean isImageCompressionAllowed(AtalaImage image,
			PdfCompressionType compression) {
		return isFormatCompressionAllowed(image.getPixelFormat(), compression);
	}

	/**
	 * NONE is accepted for every format, even ones compressionsFor does not list. Example: 4bpp
	 * indexed with DCT finds no DCT in indexed4Compressions and returns false.
	 */
	private static boolean isFormatCompressionAllowed(PixelFormat pf,
			PdfCompressionType compression) {
		if (compression == PdfCompressionType.NONE) {
			return true;
		}
		PdfCompressionType[] canBeCompressed = compressionsFor(pf);
		if (canBeCompressed == null) {
			return false;
		}
		return containsCompression(canBeCompressed, compression);
	}

	/**
	 * Checks the compression against the pixel format that matches the color
	 * space and bits per component.
	 */
	private static boolean isColorSpaceCompressionAllowed(
			ColorSpaceType colorSpace, int bitsPerComponent,
			PdfCompressionType compression) {
		if (compression == PdfCompressionType.NONE) {
			return true;
		}
		switch (colorSpace) {
		case INDEXED:
			switch (bitsPerComponent) {
			case 1:
				return isFormatCompressionAllowed(
						PixelFormat.PIXEL_1BPP_INDEXED, compression);
			case 4:
				return isFormatCompressionAllowed(
						PixelFormat.PIXEL_4BPP_INDEXED, compression);
			case 8:
				return isFormatCompressionAllowed(
						PixelFormat.PIXEL_8BPP_INDEXED, compression);
			default:
				return false;
			}
		case DEVICE_GRAY:
			// A 1-bit gray stream is checked against the bilevel list, so CCITT Group 4 is
			// accepted for it.
			if (bitsPerComponent == 1) {
				return isFormatCompressionAllowed(
						PixelFormat.PIXEL_1BPP_INDEXED, compression);
			} else if (bitsPerComponent == 8) {
				return isFormatCompressionAllowed(
						PixelFormat.PIXEL_8BPP_GRAYSCALE, compression);
			} else if (bitsPerComponent == 16) {
				return isFormatCompressionAllowed(
						PixelFormat.PIXEL_16BPP_GRAYSCALE, compression);
			}
			break;
		case DEVICE_RGB:
			if (bitsPerComponent == 8) {
				return isFormatCompressionAllowed(PixelFormat.PIXEL_24BPP_BGR,
						compression);
			} else if (bitsPerComponent == 16) {
				return isFormatCompressionAllowed(PixelFormat.PIXEL_48BPP_BGR,
						compression);
			}
			break;
		case DEVICE_CMYK:
			if (bitsPerComponent == 8) {
				return isFormatCompressionAllowed(PixelFormat.PIXEL_32BPP_CMYK,
						compression);
			}
			break;
		default:
			return false;
		}
		return false;
	}

	public static PdfCompressionType getBestCompression(AtalaImage srcImage) {
		return getBestCompression(srcImage.getPixelFormat());
	}

	/**
	 * Picks the default for AUTO. With both support flags false, 1bpp indexed gives CCITT_GROUP_4
	 * and 24bpp BGR gives FLATE; unlisted formats throw NotSupportedException.
	 */
	public static PdfCompressionType getBestCompression(PixelFormat pf) {
		switch (pf) {
		case PIXEL_16BPP_GRAYSCALE:
		case PIXEL_8BPP_INDEXED:
		case PIXEL_4BPP_INDEXED:
			return PdfCompressionType.FLATE;

		case PIXEL_1BPP_INDEXED:
			if (jbig2Supported) {
				return PdfCompressionType.JBIG2;
			} else {
				return PdfCompressionType.CCITT_GROUP_4;
			}
		case PIXEL_32BPP_CMYK:
		case PIXEL_8BPP_GRAYSCALE:
			return PdfCompressionType.DCT;

		case PIXEL_24BPP_BGR:
			if (jpxSupported) {
				return PdfCompressionType.JPX;
			}
			return PdfCompressionType.FLATE;
		default:
			throw new NotSupportedException(strings[12]);
		}
	}

	/**
	 * Disposes the source image only if this object still owns it.
	 */
	protected void releaseResources() {
		AtalaImage cleanupImage = releaseImage();
		if (cleanupImage != null) {
			cleanupImage.dispose();
		}
	}

	public final boolean getUseLossyJb2Compression() {
		return useLossyJb2Compression;
	}

	public final void setUseLossyJb2Compression(boolean value) {
		useLossyJb2Compression = value;
	}

	static {
		// Runs after the field initializers above, so the false set by decodeStrings lands after
		// the declared defaults.
		strings = decodeStrings();
		// Each list is what isFormatCompressionAllowed accepts for the pixel format chosen by
		// compressionsFor; order within a list does not matter because only membership is checked.
		bilevelCompressions = new PdfCompressionType[] {
				PdfCompressionType.CCITT_GROUP_4, PdfCompressionType.RUN_LENGTH,
				PdfCompressionType.LZW, PdfCompressionType.FLATE, PdfCompressionType.JBIG2 };
		fallbackCompressions = new PdfCompressionType[] { PdfCompressionType.LZW,
				PdfCompressionType.FLATE, PdfCompressionType.RUN_LENGTH,
				PdfCompressionType.JPX };
		rgbCompressions = new PdfCompressionType[] { PdfCompressionType.LZW,
				PdfCompressionType.FLATE, PdfCompressionType.DCT, PdfCompressionType.JPX };
		cmykCompressions = new PdfCompressionType[] { PdfCompressionType.LZW,
				PdfCompressionType.FLATE, PdfCompressionType.DCT, PdfCompressionType.JPX };
		indexedCompressions = new PdfCompressionType[] { PdfCompressionType.LZW,
				PdfCompressionType.FLATE, PdfCompressionType.DCT,
				PdfCompressionType.RUN_LENGTH, PdfCompressionType.JPX };
		indexed4Compressions = new PdfCompressionType[] { PdfCompressionType.LZW,
				PdfCompressionType.FLATE,
				PdfCompressionType.RUN_LENGTH };
		indexed8Compressions = new PdfCompressionType[] { PdfCompressionType.LZW,
				PdfCompressionType.FLATE,
				PdfCompressionType.RUN_LENGTH };
		jpxCompressions = new PdfCompressionType[] { PdfCompressionType.JPX };
	}

	@PdfProperty(flags = 8)
	public final ObjectType getType() {
		return ObjectType.X_OBJECT;
	}

	@PdfProperty(flags = 8)
	public final PdfSubtype getSubtype() {
		return PdfSubtype.IMAGE;
	}

	@PdfProperty
	public final int getWidth() {
		return width;
	}

	public final void setWidth(int value) {
		width = value;
	}

	@PdfProperty
	public final int getHeight() {
		return height;
	}

	public final void setHeight(int value) {
		height = value;
	}

	/**
	 * The color space is written through writeCustomProperty, which can replace it with a
	 * reference to a palette or ICC object.
	 */
	@PdfProperty(flags = 30)
	public final ColorSpaceType getColorSpace() {
		return colorSpace;
	}

	@PdfProperty
	public final int getBitsPerComponent() {
		return bitsPerComponent;
	}

	public final void setBitsPerComponent(int value) {
		bitsPerComponent = value;
	}

	@PdfProperty(flags = 28)
	public final RenderingIntent getIntent() {
		return intent;
	}

	@PdfProperty(flags = 4)
	public final boolean getImageMask() {
		return imageMask;
	}

	public static boolean defaultImageMask() {
		return false;
	}

	@PdfProperty(flags = 5)
	public final PdfStream getMask() {
		return mask;
	}

	@PdfProperty(flags = 4)
	@PdfRestricted
	public final boolean getInterpolate() {
		return interpolate;
	}

	public final void setInterpolate(boolean value) {
		interpolate = value;
	}

	public static Object[] restrictedInterpolate() {
		return new Object[] { false };
	}

	public static boolean defaultInterpolate() {
		return false;
	}

	@PdfProperty(flags = 4, version = 1.3)
	@PdfRestricted(flags = 2)
	public final PdfArray getAlternates() {
		return alternates;
	}

	@PdfProperty(flags = 5, version = 1.4)
	public final PdfImage getSMask() {
		return sMask;
	}

	public final void setSMask(PdfImage value) {
		sMask = value;
	}

	@PdfProperty(flags = 4, version = 1.5)
	public final int getSMaskInData() {
		return sMaskInData;
	}

	public final void setSMaskInData(int value) {
		sMaskInData = value;
	}

	public static int defaultSMaskInData() {
		return 0;
	}

	@PdfProperty(flags = 4, version = 1.3)
	public final int getStructParent() {
		return structParent;
	}

	public final void setStructParent(int value) {
		structParent = value;
	}

	public static int defaultStructParent() {
		return 0;
	}

	@PdfProperty(flags = 5, version = 1.3)
	public final String getID() {
		return id;
	}

	public final void setID(String value) {
		id = value;
	}

	@PdfProperty(flags = 4, version = 1.2)
	@PdfRestricted(flags = 2)
	public final PdfDictionary getOPI() {
		return opi;
	}

	@PdfProperty(flags = 4, version = 1.4)
	public final PdfStream getMetadata() {
		return metadata;
	}

	@PdfProperty(flags = 4, version = 1.5)
	public final PdfDictionary getOC() {
		return oc;
	}

	/**
	 * Returns the held source without giving up ownership, unlike releaseImage.
	 */
	public final AtalaImage getImage() {
		return image;
	}

	public final PdfCompressionType getCompression() {
		return compression;
	}

	public final int getJpegQuality() {
		return jpegQuality;
	}

	public final void setJpegQuality(int value) {
		jpegQuality = value;
	}

	public final double getJpeg2000CompressionFactor() {
		return jpeg2000CompressionFactor;
	}

	public final void setJpeg2000CompressionFactor(double value) {
		jpeg2000CompressionFactor = value;
	}

	/**
	 * Package-level accessors that read the fields directly without going through the final
	 * getters.
	 */
	static int widthOf(PdfImage image) {
		return image.width;
	}

	static int heightOf(PdfImage image) {
		return image.height;
	}

	static PdfIccBasedColorSpace iccProfileOf(PdfImage image) {
		return image.iccProfile;
	}

	static ColorSpaceType colorSpaceOfImage(PdfImage image) {
		return image.colorSpace;
	}

	private static final String[] strings;

	/**
	 * Fills a 21-slot table used for exception messages and dictionary names. nextIndex starts at
	 * -1, so the first pass takes the default branch and stores into slot 0. Each case k then
	 * stores into slot k+1 and moves on to k+1, until case 19 stores slot 20 and returns. That
	 * last step also clears both support flags.
	 */
	private static String[] decodeStrings() {
		String tmp = "";
		String decoded;
		String[] desStringGroup = new String[21];

		int nextIndex = -1;
		int counterGroup = 0;
		String[] tmpStringGroup = desStringGroup;

		while (true) {
			int index = nextIndex;
			char[] str = tmp.toCharArray();
			int len = str.length;
			int counter = 0;
			// Each character is XORed with a key picked by its position.
			do {
				// The key cycles with period 5 by character position, e.g. position 7 gives 7 % 5
				// = 2 and uses the third key.
				int key = counter % 5;
				switch (key) {
					case 0:
						key = 0x5D;
						break;
					case 1:
						key = 0x76;
						break;
					case 2:
						key = 0x1E;
						break;
					case 3:
						key = 0x1A;
						break;
					default:
						key = 0x11;
						break;
				}
				str[counter] = (char) (str[counter] ^ key);
				counter++;
			} while (counter < len);
			// Interning makes equal table entries share one String instance, matching the literal
			// pool.
			decoded = new String(str).intern();
			switch (index) {
				default:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 1;
					nextIndex = 0;
					tmp = "";
					break;
				case 0:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 2;
					nextIndex = 1;
					tmp = "";
					break;
				case 1:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 3;
					nextIndex = 2;
					tmp = "";
					break;
				case 2:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 4;
					nextIndex = 3;
					tmp = "";
					break;
				case 3:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 5;
					nextIndex = 4;
					tmp = "";
					break;
				case 4:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 6;
					nextIndex = 5;
					tmp = "";
					break;
				case 5:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 7;
					nextIndex = 6;
					tmp = "";
					break;
				case 6:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 8;
					nextIndex = 7;
					tmp = "";
					break;
				case 7:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 9;
					nextIndex = 8;
					tmp = "";
					break;
				case 8:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 10;
					nextIndex = 9;
					tmp = "";
					break;
				case 9:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 11;
					nextIndex = 10;
					tmp = "";
					break;
				case 10:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 12;
					nextIndex = 11;
					tmp = "";
					break;
				case 11:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 13;
					nextIndex = 12;
					tmp = "";
					break;
				case 12:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 14;
					nextIndex = 13;
					tmp = "";
					break;
				case 13:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 15;
					nextIndex = 14;
					tmp = "";
					break;
				case 14:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 16;
					nextIndex = 15;
					tmp = "";
					break;
				case 15:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 17;
					nextIndex = 16;
					tmp = "";
					break;
				case 16:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 18;
					nextIndex = 17;
					tmp = "";
					break;
				case 17:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 19;
					nextIndex = 18;
					tmp = "";
					break;
				case 18:
					tmpStringGroup[counterGroup] = decoded;
					counterGroup = 20;

					tmp = "";
					nextIndex = 19;
					break;
				case 19:
					tmpStringGroup[counterGroup] = decoded;
					jpxSupported = false;
					jbig2Supported = false;
					return desStringGroup;
			}
		}
	}

}
