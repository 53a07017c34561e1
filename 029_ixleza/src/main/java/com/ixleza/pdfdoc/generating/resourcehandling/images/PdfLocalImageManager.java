package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.internals.FlateDecodeFilter;
import com.ixleza.pdfdoc.midlevel.ByteArrayObject;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.CryptFilter;
import com.ixleza.pdfdoc.midlevel.FilterType;
import com.ixleza.pdfdoc.midlevel.ImageDictionary;
import com.ixleza.pdfdoc.midlevel.PdfInteger;

import java.util.List;

public class PdfLocalImageManager extends com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager<ImageHolder> {

    public PdfLocalImageManager(com.ixleza.pdfdoc.generating.resourcehandling.ResourceProvider<ImageHolder> local) {
		super(local);
		}

    /**
    * Makes an image dictionary from specified image resource containing image
    * provider data.
    * @param resources Global resources collection
    * @param name      Name of resource to serialize
    * @return          Holder of the image dictionary
    */
    @Override
	protected ImageHolder makeMLPdfObjectForGlobalResource(String name, GlobalResources resources)
    {
        if (name == null) { throw new IllegalArgumentException(strings[6]); }
        if (resources == null) { throw new IllegalArgumentException(strings[4]); }

        //TODO: actually check that this resource provides MLData
        PdfImageResource res = resources.getImages().get(name);
        if (res == null) { throw new PdfException(strings[5] + name); }

        //if image is already cached, return its holder
        if (res.getImageHolder() == null)
        {
            ImageDictionary imageDictionary = createImageDict(resources, res);
            res.setImageHolder(new ImageHolder(imageDictionary));
        }

        return res.getImageHolder();
    }

    @Override
	protected boolean hasResource(String name, GlobalResources resources)
	{
        return resources.getImages().contains(name);
	}

    @Override
	protected String getPrefix()
	{
        return "";
	}


    private ImageDictionary createImageDict(GlobalResources resources, PdfImageResource res)
	{
        ImageDictionary imageDict = new ImageDictionary();

        //resource can refer to a color space in resource dictionary, or already
        //have a full color space spec provided
        applyColorSpace(resources, imageDict, res.getImageInfo().getColorSpace());

        imageDict.setWidth(res.getImageInfo().getWidth());
        imageDict.setHeight(res.getImageInfo().getHeight());
        imageDict.setBitsPerComponent(res.getImageInfo().getBitsPerChannel());


        //add compression if one is used
        if (res.getImageInfo().getCompression().getCodec() != PdfImageCodec.NONE)
        {
            imageDict.getFilter().add(toFilter(res.getImageInfo().getCompression()
                                                    .getCodec()));
        }

        //add extra params to 1st filter, if any (e.g. CCITT params)
        addDecodeParams(imageDict, res);

        //if image has a mask, add it to the image dictionary
        if (res.getImageProvider().hasMask())
        {
            //can be hard mask or soft mask
            ImageDictionary mask = new ImageDictionary();
            mask.setWidth(imageDict.getWidth());
            mask.setHeight(imageDict.getHeight());
            mask.setColorSpace(ColorSpaceType.DEVICE_GRAY);

            if (res.getImageProvider().isSoftMask())
            {
                mask.setBitsPerComponent(8);
                mask.getFilter().add(FilterType.FLATE_DECODE);
                imageDict.setSMask(mask);
            }
            else
            {
                mask.setBitsPerComponent(1);
                mask.getFilter().add(FilterType.CCITT_FAX_DECODE);
                imageDict.setMask(mask);
                addCcittParams(mask, res);
            }
        }

        return imageDict;
	}


    //if there is compression info stored in resource - add those parameters
    //to image dict filter
    private void addDecodeParams(ImageDictionary imageDict, PdfImageResource res)
	{
        if (res.getImageInfo().getCompression().getCodec() == PdfImageCodec.CCITT_GROUP_4)
        {
            addCcittParams(imageDict, res);
        }

        //there can be other types of codecs requiring extra params
	}

    private void addCcittParams(ImageDictionary imageDict, PdfImageResource res)
	{
        //decode params for CCITT G4: -1, image width, image height, true

        //add params to filter object
        FlateDecodeFilter decodeFilter = new FlateDecodeFilter();
        CryptFilter ccitt = new CryptFilter();
        decodeFilter.add(ccitt);

        ccitt.getExtraEntries().put("", new PdfInteger(-1));
        ccitt.getExtraEntries().put(strings[8], new PdfInteger(res.getImageInfo().getWidth()));
        ccitt.getExtraEntries().put(strings[7], new PdfInteger(res.getImageInfo().getHeight()));

        ccitt.getExtraEntries().put(strings[9], true);

        imageDict.getExtraEntries().put(strings[10], decodeFilter);

        //add an indexed DeviceRGB colorspace with a white and black palette
        FlateDecodeFilter ccittDecodeFilter = new FlateDecodeFilter();
        ccittDecodeFilter.add(ColorSpaceType.INDEXED);
        ccittDecodeFilter.add(ColorSpaceType.DEVICE_RGB);
        ccittDecodeFilter.add(1);
        ByteArrayObject arr = new ByteArrayObject();
        arr.setData(new byte[] { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0x00, (byte)0x00, (byte)0x00 });
        ccittDecodeFilter.add(arr);
        imageDict.setColorSpaceArray(ccittDecodeFilter);
	}


    private FilterType toFilter(PdfImageCodec codec)
	{
        FilterType type;

        switch (codec)
        {
            case DEFLATE:
                type = FilterType.FLATE_DECODE;
                break;
            case JPEG:
                type = FilterType.DCT_DECODE;
                break;
            case CCITT_GROUP_4:
                type = FilterType.CCITT_FAX_DECODE;
                break;
            case JPEG_2000:
                type = FilterType.JPX_DECODE;
                break;
            case JBIG2:
                type = FilterType.JBIG2_DECODE;
                break;
            case LZW:
                type = FilterType.LZW_DECODE;
                break;
            case RUNLENGTH:
                type = FilterType.RUN_LENGTH_DECODE;
                break;
            default:
                throw new IllegalArgumentException(strings[1]);
        }

        return type;
	}


    //decide if image has a colorspace resource name (refers to resource dictionary) xor custom colorspace
	private void applyColorSpace(GlobalResources resources, ImageDictionary imageDict, PdfImageColorSpaceInfo colorSpaceInfo)
	{
        //need to make sure that referenced colorspace exists
        if (colorSpaceInfo.getColorSpaceResourceName() != null)
        {
            if (resources.getColorSpaces().contains(colorSpaceInfo.getColorSpaceResourceName()))
            {
                imageDict.setColorSpaceArray(
                    resources.getColorSpaces().get(colorSpaceInfo.getColorSpaceResourceName())
                             .getColorSpaceHolder().getColorSpace());
            }
			else throw new PdfException(strings[2] + colorSpaceInfo.getColorSpaceResourceName());
        }
        else
        {
			// resolve generic colorspace name, if necessary
			ColorSpaceType resolvedColorSpace = toColorSpace(colorSpaceInfo.getColorSpace());

			if (resolvedColorSpace == ColorSpaceType.INDEXED)
			{
				//indexed colorspace: the palette is added as raw bytes
				FlateDecodeFilter indexedDecodeFilter = new FlateDecodeFilter();
				indexedDecodeFilter.add(ColorSpaceType.INDEXED);

				indexedDecodeFilter.add((colorSpaceInfo.getUnderlyingPaletteColorSpace() != null)
					                    ? colorSpaceInfo.getUnderlyingPaletteColorSpace() : ColorSpaceType.DEVICE_RGB);
				indexedDecodeFilter.add(colorSpaceInfo.getPalette().size() - 1);

				ByteArrayObject paletteAsBytes = new ByteArrayObject();
				// add palette
				byte[] plt = listToRgbBytes(colorSpaceInfo.getPalette());
				paletteAsBytes.setData(plt);
				indexedDecodeFilter.add(paletteAsBytes);

				imageDict.setColorSpaceArray(indexedDecodeFilter);
			}
			else imageDict.setColorSpace(resolvedColorSpace);
        }
	}

    private byte[] listToRgbBytes(List<PdfColor> colors)
	{
        byte[] bytes = new byte[colors.size()*3];

        for (int i=0; i<colors.size(); i++)
        {
            PdfRgbColor col = (PdfRgbColor)ReflectionUtil.as(colors.get(i), PdfRgbColor.class);
            if (col == null) { throw new PdfException(strings[3]); }

            byte data0 = (byte)(int)(col.getR() * 255.0);
            byte data1 = (byte)(int)(col.getG() * 255.0);
            byte data2 = (byte)(int)(col.getB() * 255.0);

            bytes[i*3 + 0] = data0;
            bytes[i*3 + 1] = data1;
            bytes[i*3 + 2] = data2;

        }

        return bytes;
	}

    private ColorSpaceType toColorSpace(PdfImageColorSpace space)
	{
        ColorSpaceType type;

        switch (space)
        {
            case RGB:
                type = ColorSpaceType.DEVICE_RGB;
                break;
            case CMYK:
                type = ColorSpaceType.DEVICE_CMYK;
                break;
            case GRAYSCALE:
                type = ColorSpaceType.DEVICE_GRAY;
                break;
            case INDEXED:
                type = ColorSpaceType.INDEXED;
                break;
            default:
                throw new PdfException(strings[0] + space.toString());
        }

        return type;
	}

    //#region global string store
    private static final String[] strings = new String[]{"", "", "", "", "", "", "", "", "", "", ""};
    //#endregion
}
