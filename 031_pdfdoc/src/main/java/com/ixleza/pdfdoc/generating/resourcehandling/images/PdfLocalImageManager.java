/*
 * Turns named image resources held in the global resources into ImageDictionary objects for a
 * local resource manager. A lookup by name finds the resource, builds its dictionary once and
 * caches it as a PdfImageHolder on that resource, so later lookups return the same holder.
 * Building sets the color space (a named shared color space, a device space, or an Indexed array
 * made from the palette), then the size, the bit depth and the decode filter. It adds CCITT Group
 * 4 parameters when that codec is used, and a hard or soft mask when the provider reports one.
 * Errors use texts from an eleven-slot table built at class load.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.ResourceStore;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.DecodeFilter;
import com.ixleza.pdfdoc.midlevel.DestinationBytes;
import com.ixleza.pdfdoc.midlevel.DictCodec;
import com.ixleza.pdfdoc.midlevel.ImageDictionary;
import com.ixleza.pdfdoc.midlevel.PdfNumber;

import java.util.List;

public class PdfLocalImageManager extends PdfLocalResourceManager<PdfImageHolder> {
	/**
	 * Slots 0 to 3 serve as dictionary keys in addCcittGroup4Parameters rather than as messages;
	 * slots 4 to 10 are exception texts.
	 */
	private static final String[] errorMessages;
	
	static {
        // Step chain as in the other tables: the first pass writes slot 0, step k writes slot k+1,
        // and step 9 writes slot 10 and leaves the loop.
        String[] decoded = new String[11];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
      
        decryptionLoop:
            while (true) {
                int currentStep = step;
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int position = 0;
                int limit = length;
                char[] buffer = chars;
                boolean checkEnd = length > 1;
                
                while (true) {
                    if (!checkEnd) {
                        char[] work = buffer;
                        int offset = position;
                        
                        while (true) {
                            char ch = work[offset];
                            int key;
                            // The key repeats with period five over the character position.
                            switch (position % 5) {
                                case 0:
                                    key = 118;
                                    break;
                                case 1:
                                    key = 14;
                                    break;
                                case 2:
                                    key = 73;
                                    break;
                                case 3:
                                    key = 31;
                                    break;
                                default:
                                    key = 83;
                                    break;
                            }
                            work[offset] = (char) (ch ^ key);
                            position++;
                            if (limit != 0) {
                                break;
                            }
                            work = buffer;
                            offset = limit;
                        }
                        
                        checkEnd = true;
                        continue;
                    }
                    
                    if (limit <= position) {
                        String value = new String(buffer).intern();
                        switch (currentStep) {
                            case 0:
                                target[index] = value;
                                target = decoded;
                                index = 2;
                                encoded = "";
                                step = 1;
                                continue decryptionLoop;
                            case 1:
                                target[index] = value;
                                target = decoded;
                                index = 3;
                                encoded = "";
                                step = 2;
                                continue decryptionLoop;
                            case 2:
                                target[index] = value;
                                target = decoded;
                                index = 4;
                                encoded = "";
                                step = 3;
                                continue decryptionLoop;
                            case 3:
                                target[index] = value;
                                target = decoded;
                                index = 5;
                                encoded = "";
                                step = 4;
                                continue decryptionLoop;
                            case 4:
                                target[index] = value;
                                target = decoded;
                                index = 6;
                                encoded = "";
                                step = 5;
                                continue decryptionLoop;
                            case 5:
                                target[index] = value;
                                target = decoded;
                                index = 7;
                                encoded = "";
                                step = 6;
                                continue decryptionLoop;
                            case 6:
                                target[index] = value;
                                target = decoded;
                                index = 8;
                                encoded = "";
                                step = 7;
                                continue decryptionLoop;
                            case 7:
                                target[index] = value;
                                target = decoded;
                                index = 9;
                                encoded = "";
                                step = 8;
                                continue decryptionLoop;
                            case 8:
                                target[index] = value;
                                target = decoded;
                                index = 10;
                                encoded = "";
                                step = 9;
                                continue decryptionLoop;
                            case 9:
                                target[index] = value;
                                break decryptionLoop;
                            default:
                                target[index] = value;
                                target = decoded;
                                index = 1;
                                encoded = "";
                                step = 0;
                                continue decryptionLoop;
                        }
                    }
                    
                    checkEnd = false;
                }
            }
        
        errorMessages = decoded;
    }
	
	public PdfLocalImageManager(ResourceStore<PdfImageHolder> resourceStore) {
		super(resourceStore);
	}
	
	@Override
	protected PdfImageHolder makeMLPdfObjectForGlobalResource(String resourceName, GlobalResources globalResources) {
		if (resourceName == null) throw new IllegalArgumentException(errorMessages[6]);
		if (globalResources == null) throw new IllegalArgumentException(errorMessages[4]);
		PdfImageResource rsrc = globalResources.getImages().get(resourceName);
		if (rsrc == null) throw new PdfException(errorMessages[5] + resourceName);
		if (rsrc.getImageHolder() == null) {
			ImageDictionary image = buildImageObject(globalResources, rsrc);
			rsrc.setImageHolder(new PdfImageHolder(image));
		}
		return rsrc.getImageHolder();
	}

	@Override
	protected boolean hasResource(String resourceName, GlobalResources globalResources) {
		// Only tests membership; it neither builds nor caches anything.
		return globalResources.getImages().contains(resourceName);
	}

	@Override
	protected String getPrefix() {
		return "";
	}
	
	/**
	 * The color space is applied first, then the size, bit depth, filter, CCITT parameters and
	 * mask. For a CCITT Group 4 image, applyCcittDecodeParams replaces the color space array that
	 * applyColorSpace set.
	 */
	private ImageDictionary buildImageObject(GlobalResources globalResources, PdfImageResource rsrc) {
		ImageDictionary img = new ImageDictionary();

		applyColorSpace(globalResources, img, rsrc.getImageInfo().getColorSpace());

		img.setWidth(rsrc.getImageInfo().getWidth());
		img.setHeight(rsrc.getImageInfo().getHeight());
		img.setBitsPerComponent(rsrc.getImageInfo().getBitsPerChannel());
		
		// NONE adds no filter; any other codec adds exactly one filter entry, mapped by
		// toDecodeFilter, which throws for a codec it does not map.
		if (rsrc.getImageInfo().getCompression().getCodec() != PdfImageCodec.NONE) {
			img.getFilter().add(toDecodeFilter(rsrc.getImageInfo().getCompression().getCodec()));
		}
		
		applyCcittDecodeParams(img, rsrc);
		
		// The mask copies the image's width and height and uses DeviceGray.
		if (rsrc.getImageProvider().hasMask()) {
			ImageDictionary maskImage = new ImageDictionary();
			maskImage.setWidth(img.getWidth());
			maskImage.setHeight(img.getHeight());
			maskImage.setColorSpace(ColorSpaceType.DEVICE_GRAY);
			// A soft mask is 8-bit and Flate-coded and is set as SMask. Otherwise the mask is a
			// 1-bit CCITT mask set as Mask, which also receives the Group 4 parameters and the
			// two-entry Indexed color space from addCcittGroup4Parameters.
			if (rsrc.getImageProvider().isSoftMask()) {
				maskImage.setBitsPerComponent(8);
				maskImage.getFilter().add(DecodeFilter.FLATE_DECODE);
				img.setSMask(maskImage);
			}
			else {
				maskImage.setBitsPerComponent(1);
				maskImage.getFilter().add(DecodeFilter.CCITT_FAX_DECODE);
				img.setMask(maskImage);
				addCcittGroup4Parameters(maskImage, rsrc);
			}
		}
		
		return img;
	}
	
	private void applyCcittDecodeParams(ImageDictionary img, PdfImageResource rsrc) {
		if (rsrc.getImageInfo().getCompression().getCodec() == PdfImageCodec.CCITT_GROUP_4) {
			addCcittGroup4Parameters(img, rsrc);
		}
	}
	
	private void addCcittGroup4Parameters(ImageDictionary img, PdfImageResource rsrc) {
		// Builds a one-element array holding a parameter dictionary: a -1 entry, the resource's
		// image width and height under slots 2 and 1, and a true flag under slot 3. The array is
		// stored on the target dictionary under slot 0.
		MLActionList decodeParms = new MLActionList();
		DictCodec dictCodec = new DictCodec();
		decodeParms.add(dictCodec);
		dictCodec.getExtraEntries().put("", new PdfNumber(-1));
		dictCodec.getExtraEntries().put(errorMessages[2], new PdfNumber(rsrc.getImageInfo().getWidth()));
		dictCodec.getExtraEntries().put(errorMessages[1], new PdfNumber(rsrc.getImageInfo().getHeight()));
		dictCodec.getExtraEntries().put(errorMessages[3], true);
		img.getExtraEntries().put(errorMessages[0], decodeParms);
		
		// Also sets the target's color space to an Indexed array over DeviceRGB with a high index
		// of 1, so two palette entries of three bytes each, matching the six-byte lookup data.
		MLActionList colorSpaceArray = new MLActionList();
		colorSpaceArray.add(ColorSpaceType.INDEXED);
		colorSpaceArray.add(ColorSpaceType.DEVICE_RGB);
		colorSpaceArray.add(1);
		DestinationBytes db = new DestinationBytes();
		db.setData( new byte[] { (byte)0xFF, (byte)0xFF, (byte)0xFF, 0x00, 0x00, 0x00 } );
		colorSpaceArray.add(db);
		
		img.setColorSpaceArray(colorSpaceArray);
	}

	/**
	 * One-to-one mapping of codecs to filters. Any other value, NONE included, throws with slot 7,
	 * but buildImageObject never passes NONE.
	 */
	private DecodeFilter toDecodeFilter(PdfImageCodec codecType) {
		switch (codecType) {
		case RUN_LENGTH: return DecodeFilter.RUN_LENGTH_DECODE;
		case FLATE: return DecodeFilter.FLATE_DECODE;
		case JPX: return DecodeFilter.JPX_DECODE;
		case DCT: return DecodeFilter.DCT_DECODE;
		case JBIG2: return DecodeFilter.JBIG2_DECODE;
		case LZW: return DecodeFilter.LZW_DECODE;
		case CCITT_GROUP_4: return DecodeFilter.CCITT_FAX_DECODE;
		default:
			throw new IllegalArgumentException(errorMessages[7]);
		}
	}

	/**
	 * A named color space takes priority: it must exist among the global color spaces (otherwise
	 * PdfException with the name appended), and its holder's color space is used as is. Without a
	 * name, the enum value is mapped to a device space or to Indexed.
	 */
	private void applyColorSpace(GlobalResources globalResources, ImageDictionary img, PdfImageColorSpaceInfo colorSpace) {
		if (colorSpace.getColorSpaceResourceName() != null) {
			if (!globalResources.getColorSpaces().contains(colorSpace.getColorSpaceResourceName()))
				throw new PdfException(errorMessages[8] + colorSpace.getColorSpaceResourceName());
			img.setColorSpaceArray(globalResources.getColorSpaces().get(colorSpace.getColorSpaceResourceName()).getColorSpaceHolder().getColorSpace());
		}
		else {
			ColorSpaceType normalColorSpace = toPdfColorSpace(colorSpace.getColorSpace());
			if (normalColorSpace == ColorSpaceType.INDEXED) {
				MLActionList colorSpaceArray = new MLActionList();
				colorSpaceArray.add(ColorSpaceType.INDEXED);
				// Without an underlying palette color space, fall back to DeviceRGB.
				Object underlyingColorSpace = (colorSpace.getUnderlyingPaletteColorSpace() != null) ? colorSpace.getUnderlyingPaletteColorSpace() : ColorSpaceType.DEVICE_RGB;
				colorSpaceArray.add(underlyingColorSpace);
				// The high index is the palette size minus one; for example, a four-color palette
				// gives 3 and a 12-byte lookup table. An empty palette gives -1.
				colorSpaceArray.add(colorSpace.getPalette().size() - 1);
				byte[] palette = paletteToBytes(colorSpace.getPalette());
				DestinationBytes db = new DestinationBytes();
				db.setData(palette);
				colorSpaceArray.add(db);
				
				img.setColorSpaceArray(colorSpaceArray);
			}
			else {
				img.setColorSpace(normalColorSpace);
			}
		}
	}

	/**
	 * Every palette entry must be an RGB color, otherwise PdfException with slot 9. Each component
	 * is scaled by 255 and cast; for example 0.5 gives 127.5, which becomes 127, and 1.0 gives
	 * 255, stored as byte -1, which reads as 0xFF unsigned.
	 */
	private byte[] paletteToBytes(List<PdfColor> palette) {
		byte[] bytes = new byte[palette.size() * 3];
		for (int i = 0; i < palette.size(); i++) {
			PdfRgbColor pdfRgb = (PdfRgbColor) ReflectionUtil.as(palette.get(i), PdfRgbColor.class);
			if (pdfRgb == null) throw new PdfException(errorMessages[9]);
			bytes[3 * i + 0] = (byte)(pdfRgb.getR() * 255.0);
			bytes[3 * i + 1] = (byte)(pdfRgb.getG() * 255.0);
			bytes[3 * i + 2] = (byte)(pdfRgb.getB() * 255.0);
		}
		return bytes;
	}

	/**
	 * Only RGB, GRAY, CMYK and PALETTED are mapped; any other value throws PdfException with slot
	 * 10 followed by the enum's name.
	 */
	private ColorSpaceType toPdfColorSpace(PdfImageColorSpace colorSpace) {
		switch (colorSpace) {
		case RGB: return ColorSpaceType.DEVICE_RGB;
		case GRAY: return ColorSpaceType.DEVICE_GRAY;
		case CMYK: return ColorSpaceType.DEVICE_CMYK;
		case PALETTED: return ColorSpaceType.INDEXED;
		default:
			throw new PdfException(errorMessages[10] + colorSpace.toString());
		}
	}

}
