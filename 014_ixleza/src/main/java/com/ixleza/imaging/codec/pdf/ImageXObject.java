/*
 * Wraps an image as a PDF image XObject stream, built either from an in-memory AtalaImage or from
 * a byte range of an ImageInputStream plus explicit width, height, bits per component and color
 * space or palette. Each constructor checks the requested compression against static per-format
 * tables, derives the dictionary values, attaches a palette or ICC profile where needed, and then
 * runs fallbackCompression. When the object is written, toStream checks the environment's color
 * settings and adds the filter entries before the base class writes it. writeStream then re-emits
 * an existing stream or encodes sourceImage through the per-instance codec factory.
 * writeCustomProperty replaces one dictionary entry with a palette or profile reference.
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
import com.ixleza.pdfdoc.midlevel.PdfFilter;
import com.ixleza.pdfdoc.midlevel.RenderingIntent;
import com.ixleza.pdfdoc.midlevel.RestrictedProperty;
import com.ixleza.pdfdoc.midlevel.WrittenObject;
import com.ixleza.pdfdoc.midlevel.CodecFactory;
import com.ixleza.pdfdoc.midlevel.XObjectSubtype;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.ObjectWriter;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.PdfOutputStream;
import com.ixleza.pdfdoc.midlevel.PdfProperty;
import com.ixleza.pdfdoc.midlevel.WriteContext;
import com.ixleza.pdfdoc.midlevel.WriteEnvironment;
import com.ixleza.pdfdoc.midlevel.PdfColorSpace;
import com.ixleza.pdfdoc.midlevel.PdfObjectType;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class ImageXObject extends PdfStream
{	
	/**
	 * Dictionary values for the image; the annotated getters below expose them to the base stream
	 * writer.
	 */
	private int width;
	private int height;
	private PdfColorSpace colorSpace;
	private int bitsPerComponent;
	private RenderingIntent intent = RenderingIntent.NONE;
	private boolean imageMask = false;
	private PdfStream mask = null;
	private boolean interpolate = false;
	private PdfArray alternates = null;
	private ImageXObject sMask = null;
	/**
	 * Starts at 0, the same value defaultSMaskInData returns.
	 */
	private int sMaskInData = 0;
	private int structParent = 0;
	private String objectId = null;
	private PdfDictionary opi = null;
	private PdfStream metadata = null;
	private PdfDictionary optionalContent = null;
	
	/**
	 * Set for indexed images by initPaletteAndProfile or the palette constructor, and replaced by
	 * addCcittFaxFilter when it swaps the two colors; stays null for the JBIG2 indexed case.
	 */
	private PaletteColorSpace palette = null;
	/**
	 * Only the AtalaImage constructors set this; it is null for stream-backed objects and after
	 * releaseImage, and writeStream encodes from it.
	 */
	private AtalaImage sourceImage = null;
	
	/**
	 * Holds the requested compression until fallbackCompression may replace it; applyFilter
	 * chooses the filter from the final value.
	 */
	private ImageCompression compression = ImageCompression.NONE;
	
	private int jpegQuality = 80;
	/**
	 * Both flags are set false in the static block and nothing in this class sets them true, so
	 * fallbackCompression always replaces JBIG2 and JPX, and getBestCompression never returns
	 * either.
	 */
	private static boolean jpxSupported;
	private static boolean jbig2Supported;
	/**
	 * Set only for images that are neither indexed nor gray and that carry a color profile;
	 * indexed images attach their profile to the palette instead.
	 */
	private IccProfileStream colorProfile = null;
	private double jpeg2000CompressionFactor;
	private boolean useLossyJb2Compression = false;

	/**
	 * Filled in the static block; supportedCompressions picks a table with its switch, not by
	 * these names; for example 32bpp CMYK uses grayCompressions.
	 */
	private static ImageCompression indexedCompressions[];
	private static ImageCompression defaultCompressions[];
	private static ImageCompression rgbCompressions[];
	private static ImageCompression grayCompressions[];
	private static ImageCompression cmykCompressions[];
	private static ImageCompression jpegCompressions[];
	private static ImageCompression rleCompressions[];
	private static ImageCompression jpxCompressions[];
	
	/** Creates an ImageXObject from a 32bpp BGRA image and a compression setting to apply to the color data.
	 * The alpha channel is applied as an SMask and is always flate compressed.  
	 * The color data will be flattened to 24bpp BGR and the compression applied to that data.  
	 */
	public static ImageXObject From32bppBgra(AtalaImage image, ImageCompression compression)
	{
		// Only 32bpp BGRA is accepted; any other format throws before any conversion work.
		if (image.getPixelFormat() != PixelFormat.PIXEL_32BPP_BGRA)
			throw new IllegalArgumentException(messages[9]);
		AtalaImage bgr = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
		// Element 3 of the split result is taken as the alpha plane, which becomes the soft mask.
		AtalaImage[] split = image.splitChannels(EnumSet.of(Channels.CHANNEL_4));
		AtalaImage alpha = split[3];
		
		ImageXObject result = new ImageXObject(bgr, compression);
		// The mask object goes through the same constructor checks, so its pixel format must list
		// FLATE in its table.
		result.setSMask(new ImageXObject(alpha, ImageCompression.FLATE));
		
		return result;
	}
	
	public ImageXObject(AtalaImage image)
	{
		this(image, ImageCompression.NONE);
	}
	
	public ImageXObject(AtalaImage image, ImageCompression compression)
	{
		// Null is rejected first because every later step reads the image.
		if (image == null)
			throw new IllegalArgumentException(messages[16]);
		
		// NONE passes for every format, so with no compression bitsPerComponentFor and
		// colorSpaceFor are what reject unlisted formats such as 48bpp.
		if (!supportsCompression(image, compression))
			throw new IllegalArgumentException(messages[17]);
		
		this.width = image.getWidth();
		this.height = image.getHeight();
		
		this.bitsPerComponent = bitsPerComponentFor(image.getPixelFormat());
		this.colorSpace = colorSpaceFor(image.getPixelFormat());
		
		// JBIG2 output is written as DeviceGray with no palette, so the palette is never built on
		// that path.
		if (this.colorSpace == PdfColorSpace.INDEXED)
		{
			// Indexed image
			if(compression == ImageCompression.JBIG2)
				colorSpace = PdfColorSpace.DEVICE_GRAY;
			else
				initPaletteAndProfile(image);
		}
		else if (image.getColorProfile() != null)
		{
			// Gray images are written without a profile
			if (!PixelFormatUtilities.isGray(image.getPixelFormat()))
			{
				// The component count is the color depth in bytes; for example 24bpp BGR gives 3
				// and 32bpp CMYK gives 4.
				colorProfile = new IccProfileStream(this, image.getColorProfile(),
						this.colorSpace, image.getColorDepth() / 8);
			}
		}
		
		this.sourceImage = image;
		this.compression = compression;
		// Fallback runs after validation, so the replacement is not checked against the tables:
		// 16bpp gray with JPX passes, because its table lists JPX, and is then written as DCT.
		fallbackCompression();
	}
	
	public ImageXObject(ImageInputStream uncompressedSource, 
						long dataOffset,
						long byteCount,
						int width, 
						int height,
						int bitsPerComponent, 
						PdfColorSpace colorSpace,
						ImageCompression compression)
	{
		// Values of byteCount above Integer.MAX_VALUE do not survive the int cast.
		super(uncompressedSource, dataOffset, (int)byteCount);

		// Indexed data is refused here because this overload takes no palette; the Palette
		// overload below handles it.
		if (colorSpace == PdfColorSpace.INDEXED)
			throw new PdfException(messages[19]);
		
		// colorSpaceSupportsCompression maps the color space and bit depth to a pixel format
		// table; any color space outside its switch accepts only NONE.
		if (!colorSpaceSupportsCompression(colorSpace, bitsPerComponent, compression))
			throw new PdfException(messages[18]);
		
		this.width = width;
		this.height = height;
		
		this.bitsPerComponent = bitsPerComponent;
		this.colorSpace = colorSpace;
		this.compression = compression;
		fallbackCompression();
	}
	
	public ImageXObject(ImageInputStream uncompressedSource,
			 long dataOffset, long byteCount, int width, int height,
			 int bitsPerComponent, Palette palette, ImageCompression compression)
	{
		super(uncompressedSource, dataOffset, (int)byteCount);
		
		// Indexed image
		this.colorSpace = PdfColorSpace.INDEXED;
		// The color space is fixed to INDEXED before the check, so bitsPerComponent must be 1, 4
		// or 8 unless compression is NONE.
		if (!colorSpaceSupportsCompression(this.colorSpace, bitsPerComponent, compression))
			throw new PdfException(messages[2]);
		
		this.width = width;
		this.height = height;
		
		this.bitsPerComponent = bitsPerComponent;
		this.compression = compression;
		fallbackCompression();
		// No ICC profile is attached on this path; writeCustomProperty can still use colorProfile,
		// which is null here.
		setPalette(palette);
	}
	
	public AtalaImage releaseImage()
	{
		// After the first call the image is detached and later calls return null; the caller then
		// owns the returned image.
		if(sourceImage == null)
			return null;
		AtalaImage retImage = sourceImage;
		sourceImage = null;
		return retImage;
	}
	
	/**
	 * With both flags false, JBIG2 becomes CCITT_GROUP_4 and JPX becomes DCT; every other value is
	 * kept.
	 */
	private void fallbackCompression()
	{
		if (compression == ImageCompression.JBIG2)
		{
			if (!(jbig2Supported))
			{
				compression = ImageCompression.CCITT_GROUP_4;
			}
		}
		else if (compression == ImageCompression.JPX)
		{
			if (!(jpxSupported))
			{
				compression = ImageCompression.DCT;
			}
		}
	}
	
	/**
	 * Returns bits per color component, not per pixel: 24bpp BGR and 32bpp CMYK give 8, while
	 * indexed formats give the index width of 1, 4 or 8.
	 */
	private static int bitsPerComponentFor(PixelFormat pixfmt)
	{
		switch(pixfmt)
		{
			case PIXEL_8BPP_INDEXED:
			case PIXEL_8BPP_GRAYSCALE:
				return 8;
			case PIXEL_24BPP_BGR:
			case PIXEL_32BPP_CMYK:
				return 8;
			case PIXEL_16BPP_GRAYSCALE:
				return 16;
			case PIXEL_1BPP_INDEXED:
				return 1;
			case PIXEL_4BPP_INDEXED:
				return 4;
		}
		
		throw new IllegalArgumentException(messages[20]);
	}

	/**
	 * Indexed formats map to INDEXED even though the palette holds RGB entries; toStream checks
	 * those as DeviceRGB.
	 */
	private static PdfColorSpace colorSpaceFor(PixelFormat pixfmt)
	{
		switch(pixfmt)
		{
			case PIXEL_1BPP_INDEXED:
			case PIXEL_4BPP_INDEXED:
			case PIXEL_8BPP_INDEXED:
				return PdfColorSpace.INDEXED;
			case PIXEL_8BPP_GRAYSCALE:
			case PIXEL_16BPP_GRAYSCALE:
				return PdfColorSpace.DEVICE_GRAY;
			case PIXEL_24BPP_BGR:
				return PdfColorSpace.DEVICE_RGB;
			case PIXEL_32BPP_CMYK:
				return PdfColorSpace.DEVICE_CMYK;
		}
		
		throw new IllegalArgumentException(messages[13]);
	}
	
	private void initPaletteAndProfile(AtalaImage image)
	{
		// Because the profile goes onto the palette, colorProfile stays null and
		// writeCustomProperty takes its palette branch.
		palette = new PaletteColorSpace(this, image.getPalette());
		if (image.getColorProfile() != null)
		{
			// The palette holds RGB entries, so the profile is attached as an RGB ICC profile
			palette.setIccProfile(
					new IccProfileStream(this, 
							image.getColorProfile(), 
							PdfColorSpace.DEVICE_RGB, 
							3));
		}
	}
	
	private void setPalette(Palette palette)
	{
		// Replaces any existing palette wrapper; any ICC profile on the old one is not carried
		// over.
		this.palette = new PaletteColorSpace(this, palette);
	}
	
    protected boolean writeCustomProperty(String key, Object val, WriteContext ctx,
	        HashMap<String, WrittenObject> existingObjs, PdfOutputStream stm, WriteEnvironment env) throws IOException
    {
		// Only for this one key, and only when a palette or profile exists, is the entry written
		// here; every other key goes to the base writer.
		if (key.equals(messages[0]) && 
		    ((palette != null) || (colorProfile != null)))
		{
			// A name is written first and then a reference to the palette or profile object.
			ObjectWriter.writeName(messages[1], stm, env);
			if (palette != null)
			{
				IccProfileStream palProf = palette.getIccProfile();
				// Use the image's profile while the palette is written if the palette has none
				palette.setIccProfile((palProf == null) ? colorProfile : palProf);
				ObjectWriter.writeReferencedObject(palette, stm, env);
				// Restores the palette's own profile setting so the substitution affects only this
				// write.
				palette.setIccProfile(palProf);
			}
			else
			{
				ObjectWriter.writeReferencedObject(colorProfile, stm, env);
			}
			return true;
		}

		WriteContext newCtx = new WriteContext(ctx);
		// Clear flag 2 while the property is written and set it again afterwards
		newCtx.setFlags(newCtx.getFlags() & ~2);
		try
		{
			return super.writeProperty(key, val, newCtx, existingObjs, stm, env);
		}
		finally
		{
			newCtx.setFlags(newCtx.getFlags() | 2);
		}
	}

	@Override
	public void toStream(PdfOutputStream stm, WriteEnvironment env)
	{
		// Indexed images are checked as DeviceRGB because their palette entries are RGB.
		PdfColorSpace dataColorSpace = 
			(colorSpace == PdfColorSpace.INDEXED) ? PdfColorSpace.DEVICE_RGB : colorSpace;
		if (!env.areColorSettingsAcceptable(dataColorSpace))
			throw new PdfException(messages[12] + colorSpace.nameString() + messages[10] + env.getGlobalColorspace().nameString() + messages[11]);
		
		// The filter and decode parameters must be in place before super.toStream writes the
		// object.
		applyFilter();
		
		super.toStream(stm, env);
	}
	
	private void applyFilter()
	{
		// JBIG2 and JPX would land in default and throw; with both support flags false,
		// fallbackCompression has already replaced them.
		switch(compression)
		{
			case DCT:
				addDctFilter();
				break;
			case FLATE:
				addFlateFilter();
				break;
			case CCITT_GROUP_4:
				addCcittFaxFilter();
				break;
			case NONE:
				// No filter needed
				break;
			case LZW:
				getFilter().add(PdfFilter.LZW_DECODE);
				break;
			case RUN_LENGTH:
				getFilter().add(PdfFilter.RUN_LENGTH_DECODE);
				break;
			default:
				throw new IllegalArgumentException(messages[15] + compression);
		}
	}
	
	private void addDctFilter()
	{
		getFilter().add(PdfFilter.DCT_DECODE);
	}
	
	private void addFlateFilter()
	{
		getFilter().add(PdfFilter.FLATE_DECODE);
	}
	
	private void addCcittFaxFilter()
	{
		// The decode parameter array is cleared first, so it holds only the fax dictionary added
		// here.
		PdfArray dcp = getOrCreateDecodeParms();
		if(dcp == null)
			throw new NullPointerException(messages[5]);
		
		// Add a CCITT fax dictionary
		PdfDictionary d = new PdfDictionary();
		if(d.getExtraEntries() == null)
			throw new NullPointerException(messages[4]);
		
		dcp.add(d);
		
		// Add extra entries to the CCITT fax dictionary
		d.getExtraEntries().put("", new PdfNumber(-1));
		// The fax dictionary records the column and row counts from this object's width and
		// height.
		d.getExtraEntries().put(messages[7], new PdfNumber(this.width));
		d.getExtraEntries().put(messages[8], new PdfNumber(this.height));
		
		// Only image-backed objects get palette handling; stream-backed ones get just the
		// dictionary and the filter.
		if(sourceImage != null)
		{
			PixelFormat pixfmt = sourceImage.getPixelFormat();
			// Only 1bpp indexed data can be fax encoded; other source formats throw here.
			if(pixfmt != PixelFormat.PIXEL_1BPP_INDEXED)
				throw new IllegalArgumentException(messages[6]);
			
			if(sourceImage.getPalette() == null)
			{
				// A missing palette is filled in on the caller's image before entry 1 is read.
				sourceImage.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));
			}
			// If palette entry 1 is black, a flag goes into the dictionary and the palette is left
			// as is; otherwise the two entries are swapped. For example, black then white fails
			// the test and becomes white then black, while white then black sets the flag.
			Color zeroBit = sourceImage.getPalette().getEntry(1);
			if(zeroBit.getR() == 0 && zeroBit.getG() == 0 && zeroBit.getB() == 0)
			{
				d.getExtraEntries().put(messages[3], true);
			}
			else
			{
				// Swap the bits around color-wise
				Palette newPal = new Palette(2);
				newPal.setEntry(0, sourceImage.getPalette().getEntry(1));
				newPal.setEntry(1, sourceImage.getPalette().getEntry(0));
				setPalette(newPal);
			}
			
			// This assigns sRGB to the caller's source image, not only to the output.
			if(sourceImage.getColorProfile() == null)
			{
				// Default to sRGB when the image has no profile
				sourceImage.setColorProfile(ColorProfile.fromSrgb());
			}
			if(sourceImage.getColorProfile() != null)
			{
				// The palette can be null here, for example on the JBIG2 fallback path where the
				// flag branch built none, and then no profile is attached.
				if(palette != null)
					palette.setIccProfile(new IccProfileStream(this, 
							sourceImage.getColorProfile(), 
							PdfColorSpace.DEVICE_RGB, 
							3));
			}
		}
		
		getFilter().add(PdfFilter.CCITT_FAX_DECODE);
	}

	private PdfArray getOrCreateDecodeParms()
	{
		// Reuses the existing array if present and installs a new one otherwise; either way it is
		// emptied before it is returned.
		PdfArray dcp = getDecodeParms();
		if(dcp == null)
		{
			dcp = new PdfArray();
			setDecodeParms(dcp);
		}
		
		dcp.clear();
		
		return dcp;
	}

	@Override
	protected void writeStream(PdfOutputStream stm, WriteEnvironment env) throws IOException
	{
		// An existing stream takes priority, and sourceImage is then not read.
		if(getStream() != null)
		{
			// We already have a stream - write it back out
			super.writeStream(stm, env);
			return;
		}
		ImageDataStream data = null;
		try
		{
			data = new ImageDataStream(sourceImage);
			// The image is encoded through this object's filters, decode parameters and codec
			// factory, and the number of bytes written is returned.
			long len = writeStreamContents(data, stm, env, getFilter(), getDecodeParms(), getCodecFactory(), false);
			// With no filter the declared length is kept; with filters it is replaced by the
			// encoded byte count.
			if(!getFilter().isEmpty())
			{
				// Rewrite the length to the written size
				getLength().setIValue((int)len);
			}
		}
		finally
		{
			data.close();
		}
	}
	
	/**
	 * Each object has its own factory, built with a reference to this object; getCodecFactory
	 * hands it to writeStreamContents.
	 */
	private ImageXObjectCodecFactory codecFactory = new ImageXObjectCodecFactory(this);
	
	protected CodecFactory getCodecFactory()
	{
		return codecFactory;
	}
	
	private static ImageCompression[] supportedCompressions(PixelFormat pixFormat)
	{
		// For example, 8bpp gray returns the table listing LZW, FLATE, DCT, RUN_LENGTH and JPX;
		// formats not listed return null.
		switch(pixFormat)
		{
			case PIXEL_1BPP_INDEXED:
				return indexedCompressions;
			case PIXEL_16BPP_GRAYSCALE:
				return defaultCompressions;
			case PIXEL_24BPP_BGR:
				return rgbCompressions;
			case PIXEL_32BPP_CMYK:
				return grayCompressions;
			case PIXEL_8BPP_GRAYSCALE:
				return cmykCompressions;
			case PIXEL_8BPP_INDEXED:
				return jpegCompressions;
			case PIXEL_4BPP_INDEXED:
				return rleCompressions;
			case PIXEL_JBIG2:
				return jpxCompressions;
		}
		
		return null;
	}
	
	private static boolean arrayContainsCompression(ImageCompression[] supportedCompressions, ImageCompression compression)
	{
		// A linear identity scan; the tables have at most five entries.
		for(ImageCompression comp : supportedCompressions)
		{
			if(comp == compression)
				return true;
		}
		return false;
	}
	
	private static boolean supportsCompression(AtalaImage image, ImageCompression compression)
	{
		return formatSupportsCompression(image.getPixelFormat(), compression);
	}
	
	private static boolean formatSupportsCompression(PixelFormat pixFmt, ImageCompression compression)
	{
		// NONE is accepted for every format, even those with no table.
		if(compression == ImageCompression.NONE)
			return true;
		
		ImageCompression[] supportedCompressions = supportedCompressions(pixFmt);
		if(supportedCompressions == null)
			return false;
		
		return arrayContainsCompression(supportedCompressions, compression);
	}
	
	private static boolean colorSpaceSupportsCompression(PdfColorSpace colorspace,
														 int bitsPerComponent,
														 ImageCompression compression)
	{
		if(compression == ImageCompression.NONE)
			return true;
		
		// 1-bit DeviceGray shares the 1bpp indexed table, and 16-bit CALIBRATED_RGB maps to 48bpp,
		// which has no table and so accepts only NONE.
		switch(colorspace)
		{
			case INDEXED:
				switch(bitsPerComponent)
				{
					case 1:
						return formatSupportsCompression(PixelFormat.PIXEL_1BPP_INDEXED, compression);
					case 4:
						return formatSupportsCompression(PixelFormat.PIXEL_4BPP_INDEXED, compression);
					case 8:
						return formatSupportsCompression(PixelFormat.PIXEL_8BPP_INDEXED, compression);
					default:
						return false;
				}
			case DEVICE_GRAY:
				switch(bitsPerComponent)
				{
					case 1:
						return formatSupportsCompression(PixelFormat.PIXEL_1BPP_INDEXED, compression);
					case 8:
						return formatSupportsCompression(PixelFormat.PIXEL_8BPP_GRAYSCALE, compression);
					case 16:
						return formatSupportsCompression(PixelFormat.PIXEL_16BPP_GRAYSCALE, compression);
					default:
						return false;
				}
			case DEVICE_CMYK:
				if(bitsPerComponent == 8)
				{
					return formatSupportsCompression(PixelFormat.PIXEL_32BPP_CMYK, compression);
				}
				return false;
			case CALIBRATED_RGB:
				if(bitsPerComponent == 8)
				{
					return formatSupportsCompression(PixelFormat.PIXEL_24BPP_BGR, compression);
				}
				if(bitsPerComponent == 16)
				{
					return formatSupportsCompression(PixelFormat.PIXEL_48BPP_BGR, compression);
				}
				return false;
		}
		
		return false;
	}
	
	public static ImageCompression getBestCompression(AtalaImage image)
	{
		return getBestCompression(image.getPixelFormat());
	}
	
	
	public static ImageCompression getBestCompression(PixelFormat pixFmt)
	{
       switch(pixFmt)
	   {
           // With the current flags this returns CCITT_GROUP_4, and 24bpp BGR returns FLATE.
           case PIXEL_1BPP_INDEXED:
    	       if(jbig2Supported)
    	       {
    	    	   return ImageCompression.JBIG2;
    	       }
    	       else
    	       {
    	    	   return ImageCompression.CCITT_GROUP_4;
    	       }
           // Each result here is in the table supportedCompressions gives for the same format, so
           // the constructors accept it.
           case PIXEL_8BPP_INDEXED:
           case PIXEL_16BPP_GRAYSCALE:
           case PIXEL_4BPP_INDEXED:
        	   return ImageCompression.FLATE;
           case PIXEL_24BPP_BGR:
        	   if(jpxSupported)
        	   {
        		   return ImageCompression.JPX;
        	   }
        	   else
        	   {
            	   return ImageCompression.FLATE;        		   
        	   }
           case PIXEL_32BPP_CMYK:
           case PIXEL_8BPP_GRAYSCALE:
        	   return ImageCompression.DCT;
       }
       
       // Formats outside this switch, such as 48bpp, throw rather than return a default.
       throw new NotSupportedException(messages[14]);
	}

	/**
	 * Disposes the resources if the ImageXObject was built from a source Image.
	 * This can be used to free as much AtalaImage memory as possible while writing the PDF.
	 */
	protected void releaseResources() 
	{
		AtalaImage image = releaseImage(); // sets sourceImage to null
		// The image is disposed only if it was still held, so a second call does nothing.
		if (image != null)
			image.dispose();
    }

	/**
	 * Only stored here; no code in this class reads the flag apart from the getter.
	 */
	public final boolean getUseLossyJb2Compression() 
	{ 
		return useLossyJb2Compression; 
	}
	public final void setUseLossyJb2Compression(boolean useLossyJb2Compression) 
	{ 
		this.useLossyJb2Compression = useLossyJb2Compression; 
	}
	
	/**
	 * Type and Subtype are fixed constants with no setters.
	 */
	@PdfProperty(flags=8)
	public final PdfObjectType getType() { return PdfObjectType.X_OBJECT; }
	
	@PdfProperty(flags=8)
	public final XObjectSubtype getSubtype() { return XObjectSubtype.IMAGE; }
	
	@PdfProperty
	public final int getWidth() { return width; }
	public final void setWidth(int value) { width = value; }
	
	@PdfProperty
	public final int getHeight() { return height; }
	public final void setHeight(int value) { height = value; }
	
	/**
	 * There is no setter; only the constructors set the color space.
	 */
	@PdfProperty(flags=30)
	public final PdfColorSpace getColorSpace() { return colorSpace; }
	
	@PdfProperty
	public final int getBitsPerComponent() { return bitsPerComponent; }
	public final void setBitsPerComponent(int value) { bitsPerComponent = value; }
	
	@PdfProperty(flags=28)
	public final RenderingIntent getIntent() { return intent; }
	
	@PdfProperty(flags=4)
	public final boolean getImageMask() { return imageMask; }
	/**
	 * The static default companions return the same values as the matching field initializers.
	 */
	public static boolean defaultImageMask() { return false; }
	
	@PdfProperty(flags=5)
	public final PdfStream getMask() { return mask; }
	
	@RestrictedProperty
	@PdfProperty(flags=4)
	public final boolean getInterpolate() { return interpolate; }
	public final void setInterpolate(boolean value) { interpolate = value; }
	/**
	 * Lists false as the single value given for the restricted Interpolate property.
	 */
	public static Object[] restrictedInterpolate() { return (new Object[] { false }); }
	public static boolean defaultInterpolate() { return false; }
	
	@RestrictedProperty(flags=2)
	@PdfProperty(flags=4, version=(float)(1.3))
	public final PdfArray getAlternates() { return alternates; }
	
	/**
	 * From32bppBgra sets this to a FLATE-compressed alpha image.
	 */
	@PdfProperty(flags=5, version=(float)(1.4))
	public final ImageXObject getSMask() { return sMask; }
	public final void setSMask(ImageXObject value) { sMask = value; }
	
	@PdfProperty(flags=4, version=(float)(1.5))
	public final int getSMaskInData() { return sMaskInData; }
	public final void setSMaskInData(int value) { sMaskInData = value; }
	public static int defaultSMaskInData() { return 0; }
	
	@PdfProperty(flags=4, version=(float)(1.3))
	public final int getStructParent() { return structParent; }
	public final void setStructParent(int value) { structParent = value; }
	public static int defaultStructParent() { return 0; }
	
	@PdfProperty(flags=5, version=(float)(1.3))
	public final String getID() { return objectId; }
	public final void setID(String value) { objectId = value; }
	
	@RestrictedProperty(flags=2)
	@PdfProperty(flags=4, version=(float)(1.2))
	public final PdfDictionary getOPI() { return opi; }
	
	@PdfProperty(flags=4, version=(float)(1.4))
	public final PdfDictionary getMetadata() { return metadata; }
	
	@PdfProperty(flags=4, version=(float)(1.5))
	public final PdfDictionary getOC() { return optionalContent; }

	/**
	 * No range check is made on the quality value here; it starts at 80.
	 */
	public final int getJpegQuality() 
	{ 
		return jpegQuality; 
	}
	
	public final void setJpegQuality(int value) 
	{ 
		jpegQuality = value; 
	}
	
	/**
	 * The factor starts at 0.0 because the field has no initializer.
	 */
	public final double getJpeg2000CompressionFactor()
	{
		return jpeg2000CompressionFactor;
	}
	
	public final void setJpeg2000CompressionFactor(double value)
	{
		jpeg2000CompressionFactor = value;
	}
	
	static
	{
		// The support flags must be set before any constructor or getBestCompression call reads
		// them; the static initializer guarantees this.
		jpxSupported = false;
		jbig2Supported = false;

		indexedCompressions = new ImageCompression[] { ImageCompression.CCITT_GROUP_4, 
				ImageCompression.RUN_LENGTH, ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.JBIG2 };
		defaultCompressions = new ImageCompression[] { ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.RUN_LENGTH, ImageCompression.JPX };
		rgbCompressions = new ImageCompression[] { ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.DCT, ImageCompression.JPX };
		grayCompressions = new ImageCompression[] { ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.DCT, ImageCompression.JPX };
		cmykCompressions = new ImageCompression[] { ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.DCT, ImageCompression.RUN_LENGTH, ImageCompression.JPX };
		jpegCompressions = new ImageCompression[] { ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.RUN_LENGTH };
		rleCompressions = new ImageCompression[] { ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.RUN_LENGTH };
		jpxCompressions = new ImageCompression[] { ImageCompression.JPX };
	}

	// friends...		
	static int getWidthOf(ImageXObject img) { return img.width; }
	/**
	 * Static accessors let other classes in the package read these private fields from an
	 * instance.
	 */
	static int getHeightOf(ImageXObject img) { return img.height; }
	static IccProfileStream getColorProfileOf(ImageXObject img) { return img.colorProfile; }
	static PdfColorSpace getColorSpaceOf(ImageXObject img) { return img.colorSpace; }
	
	/**
	 * Indexed message table of 21 strings, used for exception text, the dictionary key and name in
	 * writeCustomProperty, and fax dictionary keys.
	 */
	private static final String[] messages;
	
	static 
	{
		// There is one slot for each index used in this class, from 0 to 20.
		String parts[] = new String[21];
		
		int p = -1; String s = "";
		
		decode:
		while (true)
		{
			char[] cc = s.toCharArray();
			int c = cc.length;
			int d = 0;

			// XOR each character with a five-value rolling key; the first character is always processed
			do
			{
				int key;
				switch (d % 5)
				{
					case 0: key = 81; break;
					case 1: key = 34; break;
					case 2: key = 33; break;
					case 3: key = 11; break;
					default: key = 94; break;
				}
				cc[d] = (char)(cc[d] ^ key);
				d++;
			}
			while (d < c);

			String s2 = new String(cc).intern();
			// The first pass, with p equal to -1, falls to default and fills slot 0; each later
			// pass stores at p plus 1, and the pass with p equal to 19 fills slot 20 and leaves
			// the labeled loop.
			switch (p)
			{
				case 0: parts[1] = s2; s = ""; break;
				case 1: parts[2] = s2; s = ""; break;
				case 2: parts[3] = s2; s = ""; break;
				case 3: parts[4] = s2; s = ""; break;
				case 4: parts[5] = s2; s = ""; break;
				case 5: parts[6] = s2; s = ""; break;
				case 6: parts[7] = s2; s = ""; break;
				case 7: parts[8] = s2; s = ""; break;
				case 8: parts[9] = s2; s = ""; break;
				case 9: parts[10] = s2; s = ""; break;
				case 10: parts[11] = s2; s = ""; break;
				case 11: parts[12] = s2; s = ""; break;
				case 12: parts[13] = s2; s = ""; break;
				case 13: parts[14] = s2; s = ""; break;
				case 14: parts[15] = s2; s = ""; break;
				case 15: parts[16] = s2; s = ""; break;
				case 16: parts[17] = s2; s = ""; break;
				case 17: parts[18] = s2; s = ""; break;
				case 18: parts[19] = s2; s = ""; break;
				case 19: parts[20] = s2; break decode;
				default: parts[0] = s2; s = ""; break;
			}
			p++;
		}
		// The table is assigned only after every slot has been filled.
		messages = parts;
	}
}
