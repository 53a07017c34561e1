/*
 * Wraps a raster image as a PDF image XObject stream. Each constructor takes either an in-memory
 * image or a byte range of an input stream, derives width, height, bits per component and color
 * space, and rejects a compression that the per-format tables do not list. Each constructor then
 * calls adjustCompression, which swaps JBIG2 or JPX for another compression when the matching
 * static flag is false. At write time, toStream checks the color settings and adds the decode
 * filter, writeCustomProperty emits an indexed or ICC color space by reference, and writeStream
 * either copies the existing stream or encodes the held image. The held image is owned here until
 * releaseImage hands it off or releaseResources disposes it.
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
import com.ixleza.pdfdoc.internals.PdfArray;
import com.ixleza.pdfdoc.midlevel.CodecFactory;
import com.ixleza.pdfdoc.midlevel.ObjectLabel;
import com.ixleza.pdfdoc.midlevel.ObjectType;
import com.ixleza.pdfdoc.midlevel.ObjectWriter;
import com.ixleza.pdfdoc.midlevel.PdfColorSpace;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfFilter;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfOutputStream;
import com.ixleza.pdfdoc.midlevel.PdfProperty;
import com.ixleza.pdfdoc.midlevel.PdfPropertyHint;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.RenderingIntent;
import com.ixleza.pdfdoc.midlevel.WriteContext;
import com.ixleza.pdfdoc.midlevel.WriteState;
import com.ixleza.pdfdoc.midlevel.XObjectSubtype;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfImage extends PdfStream {

	private int width;
	private int height;
	private PdfColorSpace colorSpace;
	private int bitsPerComponent;
	
	private RenderingIntent intent = RenderingIntent.NONE;
	private boolean imageMask = false;
	/**
	 * Soft mask image returned by getSMask; From32bppBgra fills it with the alpha channel.
	 */
	private PdfStream mask = null;
	private boolean interpolate = false;
	private PdfArray alternates = null; 
	private PdfImage sMask = null;
	private int sMaskInData = 0;
	private int structParent = 0;
	private String objectIdentifier = null;
	private PdfDictionary opi = null;
	private PdfStream metadata = null;
	private PdfDictionary optionalContent = null;
	/**
	 * Set for palette images (except JBIG2) and by the CCITT path when it swaps palette entries;
	 * when non-null it takes precedence over colorProfileSpace in writeCustomProperty.
	 */
	private IndexedColorSpace indexedColorSpace = null;
	/**
	 * Pixel source for writeStream when no input stream backs this object; cleared by
	 * releaseImage.
	 */
	private AtalaImage sourceImage = null;
	/**
	 * Requested compression after adjustCompression; applyFilter turns it into a filter entry at
	 * write time.
	 */
	private Compression compression = Compression.NONE;
	 
	
	/**
	 * Stored only; no method here reads it beyond the getter.
	 */
	private int jpegQuality = 80;
	/**
	 * When false, adjustCompression replaces JPX with DCT and getBestCompression never returns
	 * JPX.
	 */
	private static boolean jpxAvailable = false;
	/**
	 * When false, adjustCompression replaces JBIG2 with CCITT Group 4 and getBestCompression
	 * returns CCITT for 1 bpp images.
	 */
	private static boolean jbig2Available = false;
	/**
	 * ICC-based color space for non-gray, non-indexed images that carry a color profile.
	 */
	private IccProfileStream colorProfileSpace = null;
	/**
	 * Left at the Java default of 0.0 until set.
	 */
	private double jpeg2000CompressionFactor;
	private boolean useLossyJb2Compression = false;
	/**
	 * Built in the field initializer, so it exists before any constructor body runs and is
	 * returned by getCodecFactory.
	 */
	private ImageCodecFactory codecFactory = new ImageCodecFactory(this);
	
	/**
	 * Splits a BGRA image into a 24 bpp color image plus an alpha image attached as the soft mask.
	 * The requested compression applies only to the color part; the mask always uses Flate.
	 */
	public static PdfImage From32bppBgra(AtalaImage image, Compression compression) {
		if(image.getPixelFormat() != PixelFormat.PIXEL_32BPP_BGRA)
			throw new IllegalArgumentException(messages[17]);

		AtalaImage newContentImage = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
		// splitChannels returns an array indexed by channel, so the alpha plane is element 3 even
		// though only CHANNEL_4 is requested.
		AtalaImage alphaImage = image.splitChannels(EnumSet.of(Channels.CHANNEL_4))[3];
		PdfImage content = new PdfImage(newContentImage, compression);

		PdfImage mask = new PdfImage(alphaImage, Compression.FLATE);
		content.setSMask(mask);
		return content;
	}
	
		
	public PdfImage(AtalaImage image)
	{
		this(image, Compression.NONE);
	}
	
	public PdfImage(AtalaImage image, Compression compression)
	{
		if(image == null)
			throw new IllegalArgumentException(messages[18]);
		// The check uses the pixel-format table. For example, 8 bpp indexed with FLATE looks up
		// {LZW, FLATE, RUN_LENGTH} and passes, while DCT is absent from that list and throws.
		if(!isCompressionAllowed(image, compression))
			throw new IllegalArgumentException(messages[19]);
			
		width = image.getWidth();
		height = image.getHeight();
		// Both helpers throw for formats they do not list, such as 32 bpp BGRA, so such images
		// must be converted first.
		bitsPerComponent = bitsPerComponentOf(image.getPixelFormat());
		colorSpace = colorSpaceForFormat(image.getPixelFormat());
		if(colorSpace == PdfColorSpace.INDEXED)
		{
			// JBIG2 data is written as plain gray instead of through a palette
			if(compression == Compression.JBIG2)
				colorSpace = PdfColorSpace.DEVICE_GRAY;
			else
				initColorSpace(image);
		}
		else if(image.getColorProfile() != null && 
				!PixelFormatUtilities.isGray(image.getPixelFormat()))
			colorProfileSpace = new IccProfileStream(this, image.getColorProfile(), colorSpace, image.getColorDepth()/8);
		sourceImage = image;		
		this.compression = compression;
		// Runs after the compression check, so a JBIG2 or JPX request that passed validation may
		// still end up as CCITT or DCT.
		adjustCompression();
	}
	
	/**
	 * Wraps already-encoded bytes from the stream. The (int) cast truncates lengths beyond the int
	 * range. Indexed data must use the palette constructor below.
	 */
	public PdfImage(ImageInputStream dataStream, long dataStart, long dataLength, 
						int width, int height, int bitsPerComponent, PdfColorSpace colorSpace, 
						 Compression compression)
	{
		super(dataStream, dataStart, (int)dataLength);
		if(colorSpace == PdfColorSpace.INDEXED)
			throw new PdfException(messages[1]);
		if(!isCompressionAllowed(colorSpace, bitsPerComponent, compression))
			throw new PdfException(messages[0]);
		this.width = width;
		this.height = height;
		this.bitsPerComponent = bitsPerComponent;
		this.colorSpace = colorSpace;
		this.compression = compression;
		adjustCompression();
	}
	
	public PdfImage(ImageInputStream dataStream, long dataStart, long dataLength, 
			int width, int height, int bitsPerComponent, Palette palette, 
			Compression compression)
	{
		super(dataStream, dataStart, (int)dataLength);
		// The color space is assigned before the check because the check uses this field to pick
		// the indexed table for the given bit depth.
		this.colorSpace = PdfColorSpace.INDEXED;
		if(!isCompressionAllowed(colorSpace, bitsPerComponent, compression))
			throw new PdfException(messages[7]);;
		this.width = width;
		this.height = height;
		this.bitsPerComponent = bitsPerComponent;
	
		this.compression =  compression;
		adjustCompression();
		this.useIndexedPalette(palette);
	}
	
	/**
	 * Passes ownership of the held image to the caller and clears the field, so a second call
	 * returns null.
	 */
	public AtalaImage releaseImage()
	{
		if(sourceImage == null)
			return null;
		AtalaImage ret = sourceImage;
		sourceImage = null;
		return ret;
	}
	
	private void adjustCompression()
	{
		if(compression == Compression.JBIG2 && !jbig2Available)
		{
			compression = Compression.CCITT_GROUP_4;
		}else if (compression == Compression.JPX && !jpxAvailable)
		{
			compression = Compression.DCT;
		}
			
	}
	
	/**
	 * Per-channel depth: 24 bpp BGR and 32 bpp CMYK both give 8 because each channel is one byte.
	 */
	private static int bitsPerComponentOf(PixelFormat pixelFormat) {
		switch(pixelFormat)
		{
		case PIXEL_1BPP_INDEXED: return 1;
		
		case PIXEL_16BPP_GRAYSCALE: return 16;
			
		case PIXEL_24BPP_BGR:
		case PIXEL_32BPP_CMYK:
		case PIXEL_8BPP_GRAYSCALE:
		case PIXEL_8BPP_INDEXED: return 8;
	
		case PIXEL_4BPP_INDEXED: return 4;
		}
		throw new IllegalArgumentException(messages[20]);
	}
	
	private static PdfColorSpace colorSpaceForFormat(PixelFormat pixelFormat) {
		switch(pixelFormat)
		{
		case PIXEL_16BPP_GRAYSCALE:
		case PIXEL_8BPP_GRAYSCALE:
			return PdfColorSpace.DEVICE_GRAY;
		case PIXEL_1BPP_INDEXED: 
		case PIXEL_4BPP_INDEXED:
		case PIXEL_8BPP_INDEXED: return PdfColorSpace.INDEXED;
		
		case PIXEL_24BPP_BGR: return PdfColorSpace.DEVICE_RGB;
		case PIXEL_32BPP_CMYK: return PdfColorSpace.DEVICE_CMYK;
		}
		throw new IllegalArgumentException(messages[14]);
	}
	
	private void initColorSpace(AtalaImage image)
	{
		// The palette's optional profile is attached as a three-component RGB ICC stream, matching
		// the RGB base that toStream checks for indexed images.
		indexedColorSpace = new IndexedColorSpace(this, image.getPalette());
		if(image.getColorProfile() != null)
			indexedColorSpace.setIccProfile(new IccProfileStream(this, image.getColorProfile(), PdfColorSpace.DEVICE_RGB, 3));
	}
	
	private void useIndexedPalette(Palette palette)
	{
		indexedColorSpace = new IndexedColorSpace(this, palette);
	}
	
	//do custom writing of the colorspaces
	protected boolean writeCustomProperty(String propertyName, Object value,
			WriteState objectState, HashMap<String, ObjectLabel> labels,
			PdfOutputStream outputStream, WriteContext context)
			throws IOException {
		// Only the entry named by messages[3] is intercepted, and only when there is an indexed or
		// ICC space to write in place of the plain colorSpace value.
		if(propertyName.equals(messages[3]) && 
			(indexedColorSpace != null || colorProfileSpace != null))
		{
			ObjectWriter.writeName(messages[2], outputStream, context);
			if(indexedColorSpace != null)
			{
				//set the profile of the indexed color space to be the device
				//one in the indexed color space, if it has one, otherwise use 
				//the one from profile.
				IccProfileStream deviceProfile = indexedColorSpace.getIccProfile();
				// The indexed space's own profile wins; otherwise the image-level ICC space is
				// lent to it for this one write.
				IccProfileStream prof = (deviceProfile != null ? deviceProfile : colorProfileSpace);
				indexedColorSpace.setIccProfile(prof);
				ObjectWriter.writeReferencedObject(indexedColorSpace,  outputStream, context);
				// Restores the indexed space's original profile, possibly null, so the loan does
				// not outlive this write.
				indexedColorSpace.setIccProfile(deviceProfile);
			}else {
				ObjectWriter.writeReferencedObject(colorProfileSpace,  outputStream, context);
			}
			return true;
		}
		// The flags are changed on a copy so the caller's objectState keeps its bits. The bit with
		// value 2 is cleared during the base call and set again in the finally block.
		WriteState localOs = new WriteState(objectState);
		localOs.setFlags(localOs.getFlags() & ~2);
		try {
			return super.writeProperty(propertyName, value, localOs, labels, outputStream, context);
		}finally {
			localOs.setFlags(localOs.getFlags() | 2);
		}
	}
	
	/**
	 * Checks the color space against the context's color settings, adds the compression filter and writes the image.
	 */
	@Override
	public void toStream(PdfOutputStream outputStream, WriteContext context)
	{
		// Indexed images are checked as DeviceRGB because their palette entries are RGB.
		PdfColorSpace use = colorSpace == PdfColorSpace.INDEXED ? PdfColorSpace.DEVICE_RGB : colorSpace;
		if(!context.areColorSettingsAcceptable(use))
			throw new PdfException(messages[6] + colorSpace.nameString() +
					messages[4] + 
					context.getGlobalColorspace().nameString() + messages[5]);
		// Adds a filter entry on every call; DCT, Flate, LZW and run-length add only a filter
		// name, while CCITT also builds decode parameters.
		applyFilter();
		super.toStream(outputStream, context);
	}
	
	private void applyFilter()
	{
		// Compressions without a case here, such as JBIG2 and JPX, reach the default branch and
		// throw.
		switch(compression)
		{
		case NONE:
			return;
		case DCT:
			applyDctFilter();
			break;
		case FLATE:
			applyFlateFilter(); 
			break;
		case CCITT_GROUP_4:
			applyCcittFilter(); 
			break;
		case LZW:
			getFilter().add(PdfFilter.LZW_DECODE);
			break;
		case RUN_LENGTH:
			getFilter().add(PdfFilter.RUN_LENGTH_DECODE);
			break;
		default:
			throw new IllegalArgumentException(messages[16] + compression);
		}
	}
	
	private void applyDctFilter()
	{
		getFilter().add(PdfFilter.DCT_DECODE);
	}
	
	private void applyFlateFilter()
	{
		getFilter().add(PdfFilter.FLATE_DECODE);
	}
	
	private void applyCcittFilter()
	{
		// ensureDecodeParms empties the array, so repeated calls leave a single parameter
		// dictionary.
		PdfArray parms = ensureDecodeParms();
		if(parms == null)
			throw new NullPointerException(messages[10]);
		PdfDictionary dict = new PdfDictionary();
		if(dict.getExtraEntries() == null)
			throw new NullPointerException(messages[9]);
		parms.add(dict);
		dict.getExtraEntries().put("", new PdfNumber(-1));
		dict.getExtraEntries().put(messages[12], new PdfNumber(width));
		dict.getExtraEntries().put(messages[13], new PdfNumber(height));
		// Stream-backed images have no source image and get only the size parameters.
		if(sourceImage != null)
		{
			if(sourceImage.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED)
			{
				if(sourceImage.getPalette() == null)
					sourceImage.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));
				Color c = sourceImage.getPalette().getEntry(1);
				// When palette entry 1 is pure black, the image keeps its palette order and the
				// messages[8] entry is set true.
				if(c.getR() == 0 && c.getG() == 0 && c.getB() == 0)
				{
					dict.getExtraEntries().put(messages[8], true);
				}else
				{
					// Otherwise a two-entry palette with entries 0 and 1 swapped is written as the
					// indexed color space. For example, a palette of black at 0 and white at 1
					// becomes white at 0 and black at 1.
					Palette p = new Palette(2);
					p.setEntry(0, sourceImage.getPalette().getEntry(1));
					p.setEntry(1, sourceImage.getPalette().getEntry(0));
					this.useIndexedPalette(p);
				}
				// The sRGB default is stored on the source image itself, so later reads of its
				// profile see it too.
				if(sourceImage.getColorProfile() == null)
					sourceImage.setColorProfile(ColorProfile.fromSrgb());
				if(sourceImage.getColorProfile() != null && indexedColorSpace != null)
				{
					indexedColorSpace.setIccProfile(new IccProfileStream(this, sourceImage.getColorProfile(), PdfColorSpace.DEVICE_RGB, 3));
				}
			}else
				throw new IllegalArgumentException(messages[11]);
		}
		getFilter().add(PdfFilter.CCITT_FAX_DECODE);
	}
	
	/**
	 * Reuses an existing decode-parameter array or creates and installs a new one, and empties it
	 * before returning.
	 */
	private PdfArray ensureDecodeParms()
	{
		PdfArray parms = getDecodeParms();
		if(parms == null)
		{
			parms = new PdfArray();
			setDecodeParms(parms);
		}
		parms.clear();
		return parms;
	}
	
	@Override
	protected void writeStream(PdfOutputStream outStream, WriteContext context) throws IOException {
		// A non-null stream means one of the ImageInputStream constructors was used, and the base
		// class copies the bytes.
		if(getStream() != null)
			super.writeStream(outStream, context);
		else
		{
			ImageDataStream stream = null;
			try {
				// Encodes sourceImage on the fly, so this path needs the image to still be held
				// and not released.
				stream = new ImageDataStream(sourceImage);
				long start = writeStreamContents(stream, outStream, context, getFilter(), getDecodeParms(), getCodecFactory(), false);
				// With filters present, the value returned by writeStreamContents is stored as the
				// length entry.
				if(!getFilter().isEmpty())
					getLength().setIValue((int)start);
			}finally
			{
				stream.close();
			}
		}
	}
	
	protected CodecFactory getCodecFactory()
	{
		return codecFactory;
	}


	/**
	 * Compression tables looked up by getAllowedFilters; which table a format uses is decided
	 * there, not by the table names.
	 */
	private static Compression[] indexedFilters = 
		{
			Compression.CCITT_GROUP_4,
			Compression.RUN_LENGTH,
			Compression.LZW,
			Compression.FLATE,
			Compression.JBIG2
		};
	private static Compression[] defaultFilters = 
		{
			Compression.LZW,
			Compression.FLATE,
			Compression.RUN_LENGTH,
			Compression.JPX
		};
	
	private static Compression[] grayscaleFilters = 
		{
			Compression.LZW,
			Compression.FLATE,
			Compression.DCT,
			Compression.JPX
		};
	private static Compression[] sixteenBitFilters =
		{
			Compression.LZW,
			Compression.FLATE,
			Compression.DCT,
			Compression.JPX
		};
	private static Compression[] rgbFilters =
		{
			Compression.LZW,
			Compression.FLATE,
			Compression.DCT,
			Compression.RUN_LENGTH,
			Compression.JPX
		};
	private static Compression[] cmykFilters =
		{
			Compression.LZW,
			Compression.FLATE,
			Compression.RUN_LENGTH
		};
	private static Compression[] cmykAlphaFilters = 
		{
			Compression.LZW,
			Compression.FLATE,
			Compression.RUN_LENGTH
		};
	private static Compression[] jpxFilters = 
		{
			Compression.JPX
		};
	
	/**
	 * Maps each pixel format to its allowed list. For example, 24 bpp BGR uses grayscaleFilters
	 * {LZW, FLATE, DCT, JPX}, and 8 bpp grayscale uses rgbFilters, which adds RUN_LENGTH. Unlisted
	 * formats return null, which the caller treats as not allowed.
	 */
	private static Compression[] getAllowedFilters(PixelFormat pixelFormat)
	{
		switch(pixelFormat)
		{
		case PIXEL_1BPP_INDEXED: return indexedFilters;
		case PIXEL_16BPP_GRAYSCALE: return defaultFilters;
		case PIXEL_48BPP_BGR: return jpxFilters;
		case PIXEL_24BPP_BGR: return grayscaleFilters;
		case PIXEL_32BPP_CMYK: return sixteenBitFilters;
		case PIXEL_8BPP_GRAYSCALE: return rgbFilters;
		case PIXEL_8BPP_INDEXED: return cmykFilters;
		case PIXEL_4BPP_INDEXED: return cmykAlphaFilters;
		}
		return null;
	}
	
	/**
	 * <p>Returns whether or not the given filter is compatible with the data.</p>
	 * @param filters	The filters that are allowed.
	 * @param compression	The filter that is being tested.
	 * @return	True, if the filter is allowed.  False, otherwise.
	 */
	private static boolean containsCompression(Compression[] filters, Compression compression)
	{
		for(Compression c : filters)
			if(c == compression)
				return true;
		return false;
	}
	
	/**
	 * <p>Returns whether or not this filter is compatible with the data.</p>
	 * @param image			The image to test.
	 * @param compression	The filter that is being tested.
	 * @return	True, if the filter is allowed.  False, otherwise.
	 */
	private static boolean isCompressionAllowed(AtalaImage image, Compression compression)
	{
		return isCompressionAllowed(image.getPixelFormat(), compression);
	}
		
	/**
	 * NONE is accepted for every format, even one with no table.
	 */
	private static boolean isCompressionAllowed(PixelFormat format, Compression compression)
	{
		if(compression == Compression.NONE)
			return true;
		Compression[] filters = getAllowedFilters(format);
		if(filters == null)
			return false;
		return containsCompression(filters, compression);
	}
	
	/**
	 * Maps a color space and bit depth back to a pixel format and reuses its table. For example,
	 * DeviceGray at 1 bit uses the 1 bpp indexed list, and DeviceRGB at 16 bits uses the 48 bpp
	 * list, which holds only JPX. Other combinations return false unless the compression is NONE.
	 */
	private static boolean isCompressionAllowed(PdfColorSpace colorSpace, int bitsPerComponent, Compression compression)
	{
		if(compression == Compression.NONE)
			return true;
		switch(colorSpace)
		{
		case INDEXED:
			switch(bitsPerComponent)
			{
			case 1: return isCompressionAllowed(PixelFormat.PIXEL_1BPP_INDEXED, compression);
			case 4: return isCompressionAllowed(PixelFormat.PIXEL_4BPP_INDEXED, compression);
			case 8: return isCompressionAllowed(PixelFormat.PIXEL_8BPP_INDEXED, compression);
			}
			break;
		case DEVICE_GRAY:
			switch(bitsPerComponent)
			{
			case 1: return isCompressionAllowed(PixelFormat.PIXEL_1BPP_INDEXED, compression);
			case 8: return isCompressionAllowed(PixelFormat.PIXEL_8BPP_GRAYSCALE, compression);
			case 16: return isCompressionAllowed(PixelFormat.PIXEL_16BPP_GRAYSCALE, compression);
			}
			break;
		case DEVICE_RGB:
			if(bitsPerComponent == 8)
				return isCompressionAllowed(PixelFormat.PIXEL_24BPP_BGR, compression);
			if(bitsPerComponent == 16)
				return isCompressionAllowed(PixelFormat.PIXEL_48BPP_BGR, compression);
			break;
		case DEVICE_CMYK:
			if(bitsPerComponent == 8)
				return isCompressionAllowed(PixelFormat.PIXEL_32BPP_CMYK, compression);
			break;
		}
		return false;
	}
	
	public static Compression getBestCompression(AtalaImage image)
	{
		return PdfImage.getBestCompression(image.getPixelFormat());
	}
	
	/**
	 * Picks a default compression per format; 1 bpp and 24 bpp depend on the codec availability
	 * flags. Formats not listed, such as 48 bpp BGR, throw NotSupportedException.
	 */
	public static Compression getBestCompression(PixelFormat format) 
	{
		switch(format)
		{
		case PIXEL_1BPP_INDEXED:
			if(jbig2Available)
				return Compression.JBIG2;
			return Compression.CCITT_GROUP_4;
		case PIXEL_16BPP_GRAYSCALE:
		case PIXEL_8BPP_INDEXED: 
		case PIXEL_4BPP_INDEXED: return Compression.FLATE;
		case PIXEL_32BPP_CMYK:
		case PIXEL_8BPP_GRAYSCALE: return Compression.DCT;
		case PIXEL_24BPP_BGR: 
			if(jpxAvailable)
				return Compression.JPX;
			else
				return Compression.FLATE;
		}
		throw new NotSupportedException(messages[15]);
	}
	
	/**
	 * Disposes the held image; if releaseImage already handed it off, nothing is disposed.
	 */
	protected void releaseResources()
	{
		AtalaImage image = releaseImage();
		if(image != null)
			image.dispose();
	}
	
	public final boolean getUseLossyJb2Compression()
	{
		return useLossyJb2Compression;
	}
	
	public final void setUseLossyJb2Compression(boolean value)
	{
		useLossyJb2Compression = value;
	}
	

	
	/**
	 * These annotated getters supply the image dictionary's entries; the flags and version values
	 * are read by the property writer, not by this class.
	 */
	@PdfProperty(flags = 8)
	public final ObjectType getType()
	{
		return ObjectType.X_OBJECT;
	}

	@PdfProperty(flags = 8)
	public final XObjectSubtype getSubtype()
	{
		return XObjectSubtype.IMAGE;
	}

	@PdfProperty
	public final int getWidth()
	{
		return width;
	}
	
	public final void setWidth(int value)
	{
		width = value;
	}
	
	@PdfProperty
	public final int getHeight()
	{
		return height;
	}
	
	public final void setHeight(int value)
	{
		height = value;
	}
	
	/**
	 * This value is written as-is unless writeCustomProperty handles the entry for an indexed or
	 * ICC space.
	 */
	@PdfProperty(flags = 30)
	public final PdfColorSpace getColorSpace()
	{
		return colorSpace;
	}

	@PdfProperty
	public final int getBitsPerComponent()
	{
		return bitsPerComponent;
	}
	
	public final void setBitsPerComponent(int value)
	{
		bitsPerComponent = value;
	}
	
	@PdfProperty(flags = 28)
	public final RenderingIntent getIntent()
	{
		return intent;
	}
	
	@PdfProperty(flags = 4)
	public final boolean getImageMask()
	{
		return imageMask;
	}
	
	/**
	 * Static default and restricted values are kept next to the matching property getters.
	 */
	public static boolean defaultImageMask()
	{
		return false;
	}
	
	
	@PdfProperty(flags = 5)
	public final PdfStream getMask()
	{
		return mask;
	}
	
	@PdfPropertyHint
	@PdfProperty(flags = 4)
	public final boolean getInterpolate()
	{
		return interpolate;
	}
	
	public final void setInterpolate(boolean value)
	{
		interpolate = value;
	}
	
	public static Object[] restrictedInterpolate()
    {
        return new Object[] { false };
    }
	
	public static boolean defaultInterpolate()
	{
		return false;
	}
	
	@PdfPropertyHint(flags = 2)
	@PdfProperty(flags = 4, version = 1.3)
	public final PdfArray getAlternates()
	{
		return alternates;
	}
	
	/**
	 * From32bppBgra sets this to the alpha image, and the annotation marks it with version 1.4.
	 */
	@PdfProperty(flags = 5, version = 1.4)
	public final PdfImage getSMask()
	{
		return sMask;
	}
	
	public final void setSMask(PdfImage value)
	{
		sMask = value;
	}
	
	@PdfProperty(flags = 4, version = 1.5)
	public final int getSMaskInData()
	{
		return sMaskInData;
	}
	
	public final void setSMaskInData(int value)
	{
		sMaskInData = value;
	}
	
	public static int defaultSMaskInData()
	{
		return 0;
	}
	
	@PdfProperty(flags = 4, version = 1.3)
	public final int getStructParent()
	{
		return structParent;
	}
	
	public final void setStructParent(int value)
	{
		structParent = value;
	}
	
	public static int defaultStructParent()
	{
		return 0;
	}
	
	@PdfProperty(flags = 5, version = 1.3)
	public final String getID()
	{
		return objectIdentifier;
	}
	
	public final void setID(String value)
	{
		objectIdentifier = value;
	}
	
	@PdfPropertyHint(flags = 2)
	@PdfProperty(flags = 4, version = 1.2)
	public final PdfDictionary getOPI()
	{
		return opi;
	}
	
	
	@PdfProperty(flags = 4, version = 1.4)
	public final PdfDictionary getMetadata()
	{
		return metadata;
	}
	
	
	@PdfProperty(flags = 4, version = 1.5)
	public final PdfDictionary getOC()
	{
		return optionalContent;
	}
	
	public final int getJpegQuality()
	{
		return jpegQuality;
	}
	
	public final void setJpegQuality(int value)
	{
		jpegQuality = value;
	}
	
	public final double getJpeg2000CompressionFactor()
	{
		return jpeg2000CompressionFactor;
	}
	
	public final void setJpeg2000CompressionFactor(double value)
	{
		jpeg2000CompressionFactor = value;
	}
	
	/**
	 * Static accessors give code in this package the raw fields without going through the
	 * annotated getters.
	 */
	static int widthOf(PdfImage image)
	{
		return image.width;
	}
	
	static int heightOf(PdfImage image)
	{
		return image.height;
	}
	
	static IccProfileStream colorProfileOf(PdfImage image)
	{
		return image.colorProfileSpace;
	}
	
	static PdfColorSpace colorSpaceOf(PdfImage image)
	{
		return image.colorSpace;
	}

	/**
	 * Filled once by the static block below before any instance or static method can read it.
	 */
	private static final String[] messages = new String[21]; 
	static 
	{
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", ""
		};
		
		// each message is stored XOR-ed with a repeating five-value key
		for(int index = 0; index < encoded.length; index++)
		{
			// Each string is decoded on its own, so the key position restarts at zero for every
			// message.
			char[] chars = encoded[index].toCharArray();
			for(int position = 0; position < chars.length; position++)
			{
				int mask;
				switch (position % 5)
				{
				case 0:mask = 59;
				break;
				case 1:mask = 40;
				break;
				case 2:mask = 69;
				break;
				case 3:mask = 69;
				break;
				default:
				mask = 58;
				break;
				}
				chars[position] = (char) (chars[position] ^ mask);
			}
			// The decoded text is interned, so equal messages share one String instance.
			messages[index] = new String(chars).intern();
		}
	}
}
