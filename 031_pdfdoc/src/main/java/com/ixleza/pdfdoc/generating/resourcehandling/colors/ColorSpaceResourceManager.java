/*
 * Converts a named global color space resource into a ColorSpaceHolder. The holder wraps an action
 * list of two entries: a ColorSpaceType tag followed by the matching parameter object.
 * makeMLPdfObjectForGlobalResource looks the name up in the global color spaces and tests the
 * resource against three concrete classes in a fixed order: CalGray, then CalRGB, then ICC. The
 * first match picks the converter. The new holder is stored back on the resource before it is
 * returned. hasResource checks the same global collection, and getPrefix supplies the name prefix
 * from the class's string table to the inherited store logic.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColorSpaceType;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.ResourceStore;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.CalGrayColorSpace;
import com.ixleza.pdfdoc.midlevel.CalRgbParams;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.ColorSpaceUtils;
import com.ixleza.pdfdoc.midlevel.IccBasedParams;
import com.ixleza.products.AtalaInternal;

/**
 * Local resource manager for color spaces; all storage and naming logic comes from
 * PdfLocalResourceManager, over the ResourceStore passed to the constructor.
 */
@AtalaInternal
public class ColorSpaceResourceManager extends PdfLocalResourceManager<ColorSpaceHolder>
{
    public ColorSpaceResourceManager(ResourceStore<ColorSpaceHolder> toWrap)
    {
        super(toWrap);
    }
    
    @Override
    protected ColorSpaceHolder makeMLPdfObjectForGlobalResource(String resourceName, GlobalResources globals)
    {
        // Looks the name up in the same collection that hasResource checks.
        PdfColorSpaceResource resource = globals.getColorSpaces().get(resourceName);
        MLActionList actions = null;
        // ReflectionUtil.as yields null when the resource is not of the requested class, and each
        // null result moves on to the next candidate type.
        PdfCalGrayColorSpaceResource calGray = (PdfCalGrayColorSpaceResource) ReflectionUtil.as(resource, PdfCalGrayColorSpaceResource.class);
        if(calGray != null)
        {
            actions = convertCalGray(calGray);
        }
        else
        {
            PdfCalRgbColorSpaceResource calRgb = (PdfCalRgbColorSpaceResource) ReflectionUtil.as(resource, PdfCalRgbColorSpaceResource.class);
            if(calRgb != null)
            {
                actions = convertCalRgb(calRgb);
            }
            else
            {
                PdfIccColorSpaceResource icc = (PdfIccColorSpaceResource) ReflectionUtil.as(resource, PdfIccColorSpaceResource.class);
                if(icc != null)
                {
                    actions = convertIcc(icc);
                }
            }
        }
        // A null action list means the resource matched none of the three supported classes; the
        // exception message ends with its runtime class name.
        if(actions == null)
            throw new PdfException(strings[0] + resource.getClass().getName());
        ColorSpaceHolder holder = new ColorSpaceHolder(actions);
        // The holder is attached to the resource, and the value returned is whatever the resource
        // reports after that set.
        resource.setColorSpaceHolder(holder);
        return resource.getColorSpaceHolder();
    }
    
    /**
     * Builds the pair [CAL_GRAY, params], with black point, gamma and white point copied from the
     * source.
     */
    private MLActionList convertCalGray(PdfCalGrayColorSpaceResource source)
    {
        CalGrayColorSpace params = new CalGrayColorSpace();
        params.setBlackPoint(source.getBlackPoint());
        params.setGamma(source.getGamma());
        params.setWhitePoint(source.getWhitePoint());
        MLActionList toReturn = new MLActionList();
        // The type tag goes before the parameters, and every converter keeps that order in its
        // list.
        toReturn.add(ColorSpaceType.CAL_GRAY);
        toReturn.add(params);
        return toReturn;
    }
    
    /**
     * Builds the pair [CAL_RGB, params]. Unlike CalGray, gamma comes from the source's gamma
     * array, and the component matrix is copied too.
     */
    private MLActionList convertCalRgb(PdfCalRgbColorSpaceResource source)
    {
        CalRgbParams params = new CalRgbParams();
        params.setBlackPoint(source.getBlackPoint());
        params.setGamma(source.getGammaArray());
        params.setWhitePoint(source.getWhitePoint());
        params.setMatrix(source.getComponentMatrix());
        MLActionList toReturn = new MLActionList();
        toReturn.add(ColorSpaceType.CAL_RGB);
        toReturn.add(params);
        return toReturn;
    }

    /**
     * Builds the pair [ICC_BASED, params] from the source's stream and declared color space type.
     */
    private MLActionList convertIcc(PdfIccColorSpaceResource source)
    {
        IccBasedParams params = new IccBasedParams();
        params.setAlternate(toColorSpaceName(source.getColorSpaceType()));
        // N is derived from the alternate that was just set rather than read from the source, so
        // the component count always agrees with the alternate space.
        params.setN(ColorSpaceUtils.getComponents(params.getAlternate()));
        params.setStream(source.getStream());
        MLActionList toReturn = new MLActionList();
        toReturn.add(ColorSpaceType.ICC_BASED);
        toReturn.add(params);
        return toReturn;
    }

    /**
     * Maps the four supported source types to their ColorSpaceType alternates, with CIE_LAB
     * becoming LAB. Any other value throws PdfException naming the type, and a null argument
     * throws NullPointerException from the enum switch.
     */
    private ColorSpaceType toColorSpaceName(PdfColorSpaceType colorSpaceType)
    {
        switch(colorSpaceType)
        {
        case DEVICE_RGB:
            return ColorSpaceType.DEVICE_RGB;
        case DEVICE_GRAY:
            return ColorSpaceType.DEVICE_GRAY;
        case DEVICE_CMYK:
            return ColorSpaceType.DEVICE_CMYK;
        case CIE_LAB:
            return ColorSpaceType.LAB;
        default:
            throw new PdfException(strings[1] + colorSpaceType.toString());
        }
    }
    
    /**
     * Must agree with the lookup in makeMLPdfObjectForGlobalResource, since both use
     * getColorSpaces() by name.
     */
    @Override
    protected boolean hasResource(String resourceName, GlobalResources globals)
    {
        return globals.getColorSpaces().contains(resourceName);
    }
    
    @Override
    protected String getPrefix()
    {
        return strings[2];
    }

    /**
     * Text table for the exception messages and the prefix, indexed by position and filled once in
     * the static block below.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextState = -1;
        decode: while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            if (length <= 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 78;
                                break;
                            case 1:
                                key = 10;
                                break;
                            case 2:
                                key = 125;
                                break;
                            case 3:
                                key = 9;
                                break;
                            default:
                                key = 90;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    mode = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (state) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextState = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextState = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }
}
