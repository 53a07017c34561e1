/*
 * Turns named global image resources into PDF image dictionaries for a local resource manager.
 * makeMLPdfObjectForGlobalResource looks up the image by name, builds its dictionary once through
 * createImageObject and caches it in the resource's ImageHolder, so repeated requests share one
 * object. createImageObject sets, in order, the colour space, the dimensions, the bits per
 * component, a decode filter derived from the codec, CCITT decode parameters and an optional mask.
 * The colour space comes either from a named global colour space resource or from the image's own
 * colour space, and indexed palettes are written as packed RGB bytes.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.ResourceSupplier;
import com.ixleza.pdfdoc.internals.PdfArray;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.ConfigurableObject;
import com.ixleza.pdfdoc.midlevel.PdfFilterName;
import com.ixleza.pdfdoc.midlevel.PdfImageDictionary;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfRawBytes;

import java.util.List;

public class PdfLocalImageManager
        extends PdfLocalResourceManager<ImageHolder> {
    private static final String[] MESSAGES = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Unmasks a message literal stored XOR-ed with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 94;
                    break;
                default:
                    mask = 126;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public PdfLocalImageManager(ResourceSupplier<ImageHolder> resourceSupplier) {
        super(resourceSupplier);
    }

    @Override
    protected ImageHolder makeMLPdfObjectForGlobalResource(
            String resourceName,
            GlobalResources globalResources) {
        if (resourceName == null) {
            throw new IllegalArgumentException(MESSAGES[8]);
        }

        if (globalResources == null) {
            throw new IllegalArgumentException(MESSAGES[6]);
        }

        // An unknown name is a PdfException with the name appended, not a null result.
        PdfImageResource imageResource = globalResources.getImages().get(
                resourceName);

        if (imageResource == null) {
            throw new PdfException(MESSAGES[7]
                    + resourceName);
        }

        // The holder lives on the shared global resource, so the dictionary is built only once;
        // every later call with the same name returns the same ImageHolder.
        if (imageResource.getImageHolder() == null) {
            PdfImageDictionary imageObject = createImageObject(globalResources,
                imageResource);
            imageResource.setImageHolder(new ImageHolder(imageObject));
        }

        return imageResource.getImageHolder();
    }

    @Override
    protected boolean hasResource(String resourceName,
            GlobalResources globalResources) {
        return globalResources.getImages().contains(resourceName);
    }

    @Override
    protected String getPrefix() {
        return "";
    }

    private PdfImageDictionary createImageObject(GlobalResources globalResources,
        PdfImageResource imageResource) {
        // Order matters here: applyCodecParams runs after setColorSpace, so for CCITT Group 4
        // images the indexed black-and-white colour space it sets replaces the one chosen from the
        // image information.
        PdfImageDictionary imageObject = new PdfImageDictionary();
        // add color space
        setColorSpace(globalResources, imageObject, imageResource.
                getImageInfo().getColorSpace());

        // dimensions
        imageObject.setWidth(imageResource.getImageInfo().getWidth());
        imageObject.setHeight(imageResource.getImageInfo().getHeight());

        // bpc
        imageObject.setBitsPerComponent(imageResource.getImageInfo().
                getBitsPerChannel());

        // filter
        if (imageResource.getImageInfo().getCompression().getCodec()
                != PdfImageCodec.NONE) {
            // Reached only when the codec is not NONE, so toFilterName never receives NONE from
            // here; an uncompressed image gets no filter entry.
            imageObject.getFilter().add(toFilterName(
                    imageResource.getImageInfo().
                            getCompression().getCodec()));
        }

        // add filter params

        applyCodecParams(imageObject, imageResource);

        // mask/smask
        if (imageResource.getImageProvider().hasMask()) {
            // Whether there is a mask, and what kind, comes from the stream provider, not from the
            // image information; the mask copies the image's width and height and is always
            // DeviceGray.
            PdfImageDictionary maskObject = new PdfImageDictionary();
            maskObject.setWidth(imageObject.getWidth());
            maskObject.setHeight(imageObject.getHeight());
            maskObject.setColorSpace(ColorSpaceType.DEVICE_GRAY);

            // A soft mask is 8-bit Flate data attached as SMask. Otherwise the mask is 1-bit CCITT
            // data attached as Mask, and it receives the same CCITT decode parameters and colour
            // table as a CCITT image, sized from the image's width and height.
            if (imageResource.getImageProvider().isSoftMask()) {
                maskObject.setBitsPerComponent(8);
                maskObject.getFilter().add(PdfFilterName.FLATE_DECODE);
                imageObject.setSMask(maskObject);
            } else {
                maskObject.setBitsPerComponent(1);
                maskObject.getFilter().add(PdfFilterName.CCITT_FAX_DECODE);
                imageObject.setMask(maskObject);
                addCcittDecodeParams(maskObject, imageResource);
            }
        }
        
        return imageObject;
    }

    /**
     * Only CCITT Group 4 gets decode parameters; every other codec, JPX included, is written with
     * its filter alone.
     */
    private void applyCodecParams(PdfImageDictionary imageObject, PdfImageResource imageResource) {
        if (imageResource.getImageInfo().getCompression().getCodec() == PdfImageCodec.CCITT_GROUP_4) {
            addCcittDecodeParams(imageObject, imageResource);
        }
    }

    /**
     * Wraps a single parameter dictionary in an array and fills it with a fixed -1 entry, the
     * image width and height from the image information, and a true flag. The array is stored as
     * an extra entry of the target dictionary, and an indexed colour space is then set on that
     * same dictionary.
     */
    private void addCcittDecodeParams(PdfImageDictionary imageObject, PdfImageResource imageResource) {
        PdfArray decodeParms = new PdfArray();
        ConfigurableObject decodeParmsDict = new ConfigurableObject();
        decodeParms.add(decodeParmsDict);

        decodeParmsDict.getExtraEntries().put("", new PdfNumber(-1));
        decodeParmsDict.getExtraEntries().put(MESSAGES[2], new PdfNumber(imageResource.getImageInfo().getWidth()));
        decodeParmsDict.getExtraEntries().put(MESSAGES[1], new PdfNumber(imageResource.getImageInfo().getHeight()));
        decodeParmsDict.getExtraEntries().put(MESSAGES[3], true);

        imageObject.getExtraEntries().put(MESSAGES[0], decodeParms);

        // indexed color space mapping index 0 to white and index 1 to black
        PdfArray colArr = new PdfArray();
        // The highest index is 1, so the table needs two colours of three bytes each, which is the
        // six bytes below.
        colArr.add(ColorSpaceType.INDEXED);
        colArr.add(ColorSpaceType.DEVICE_RGB);
        colArr.add(1);
        PdfRawBytes colorTable = new PdfRawBytes();
        colorTable.setData(new byte[] {(byte)255, (byte)255,(byte)255, (byte)0,(byte)0,(byte)0});
        colArr.add(colorTable);
        imageObject.setColorSpaceArray(colArr);
    }

    private PdfFilterName toFilterName(PdfImageCodec codec) {
        switch (codec) {
            case RUN_LENGTH:
                return PdfFilterName.RUN_LENGTH_DECODE;
            case LZW:
                return PdfFilterName.LZW_DECODE;
            case FLATE:
                return PdfFilterName.FLATE_DECODE;
            case CCITT_GROUP_4:
                return PdfFilterName.CCITT_FAX_DECODE;
            case DCT:
                return PdfFilterName.DCT_DECODE;
            case JPX:
                return PdfFilterName.JPX_DECODE;
            case JBIG2:
                return PdfFilterName.JBIG2_DECODE;                 
            default:
                throw new IllegalArgumentException(MESSAGES[9]);
        }
    }

    private void setColorSpace(GlobalResources globalResources,
            PdfImageDictionary imageObject, PdfImageColorSpaceInfo colorSpace) {
        // A named colour space takes precedence. The name must exist among the global colour
        // spaces, otherwise a PdfException carries the name. The referenced holder's colour space
        // array is used as is, and the image's own colour space value is not consulted.
        if (colorSpace.getColorSpaceResourceName() != null) {
            if (!globalResources.getColorSpaces().contains(colorSpace.getColorSpaceResourceName())) {
                throw new PdfException(MESSAGES[10]
                + colorSpace.getColorSpaceResourceName());
            }

            imageObject.setColorSpaceArray(globalResources.getColorSpaces().get(
                colorSpace.getColorSpaceResourceName()).
                getColorSpaceHolder().getColorSpace());

        } else {

            ColorSpaceType colSpaceType = toColorSpaceName(colorSpace.getColorSpace());

            // An indexed space becomes [Indexed, base, highest index, table]. The base defaults to
            // DeviceRGB when none is given. A four-colour palette gives a highest index of 3 and a
            // 12-byte table; an empty palette gives -1 and an empty table.
            if (colSpaceType == ColorSpaceType.INDEXED) {
                PdfArray colArr = new PdfArray();
                colArr.add(ColorSpaceType.INDEXED);

                colArr.add((colorSpace.getUnderlyingPaletteColorSpace() != null) ? colorSpace.getUnderlyingPaletteColorSpace() : ColorSpaceType.DEVICE_RGB);
                colArr.add(colorSpace.getPalette().size() - 1);
                byte[] colorTable = toPaletteBytes(colorSpace.getPalette());
                PdfRawBytes colorTableBytes = new PdfRawBytes();
                colorTableBytes.setData(colorTable);
                colArr.add(colorTableBytes);

                imageObject.setColorSpaceArray(colArr);
            } else {
                imageObject.setColorSpace(colSpaceType);
            }
        }
    }

    /**
     * Packs the palette as consecutive R, G, B bytes, three per entry. Any entry that
     * ReflectionUtil.as does not yield as a PdfRgbColor aborts the whole conversion with a
     * PdfException.
     */
    private byte[] toPaletteBytes(List<PdfColor> palette) {
        byte[] result = new byte[3 * palette.size()];

        for (int i = 0; i < palette.size(); ++i) {
            PdfRgbColor col = (PdfRgbColor) ReflectionUtil.as(palette.get(i), PdfRgbColor.class);
            if (col == null) {
                throw new PdfException(MESSAGES[4]);
            }

            // Each component is scaled to 0..255 and narrowed, so the fraction is dropped. For
            // example, 0.5 gives 127.5, stored as 127, and 1.0 gives 255, stored as the byte bit
            // pattern 0xFF.
            result[3 * i + 0] = (byte)(col.getR() * 255.0);
            result[3 * i + 1] = (byte)(col.getG() * 255.0);
            result[3 * i + 2] = (byte)(col.getB() * 255.0);
        }

        return result;
    }

    /**
     * Maps the four supported colour spaces to device or indexed types; any other value raises a
     * PdfException with the value's name appended.
     */
    private ColorSpaceType toColorSpaceName(PdfImageColorSpace colorSpace) {
        switch (colorSpace) {
            case RGB:
                return ColorSpaceType.DEVICE_RGB;
            case GRAY:
                return ColorSpaceType.DEVICE_GRAY;
            case CMYK:
                return ColorSpaceType.DEVICE_CMYK;
            case INDEXED:
                return ColorSpaceType.INDEXED;
            default:
                throw new PdfException(MESSAGES[5] + colorSpace.toString());
        }
    }
}
