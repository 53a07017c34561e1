/*
 * Turns a named template held in the shared resources into a PDF form XObject for local use.
 * makeMLPdfObjectForGlobalResource validates its arguments and looks the template up by name. It
 * then builds the form at most once per template resource and caches it on that resource, so later
 * lookups reuse the same holder. pdfFormFromResource copies the template's procedure sets,
 * bounding box and matrix onto the form. For a template whose kind is exactly transparency, it
 * also adds a transparency group whose colour space applyColorSpace picks.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.ResourceStore;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.generating.templates.TemplateKind;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.MLPdfForm;
import com.ixleza.pdfdoc.midlevel.MLPdfGroupAttributes;
import com.ixleza.products.AtalaInternal;

import java.awt.geom.Rectangle2D;
import java.util.EnumSet;

public class PdfLocalTemplateManager extends PdfLocalResourceManager<PdfFormHolder>
{

    public PdfLocalTemplateManager(ResourceStore<PdfFormHolder> al_)
    {
        super(al_);
    }

    /**
     * Null arguments are rejected before any lookup, and a name with no matching template raises
     * PdfException carrying that name.
     */
    @Override
    protected PdfFormHolder makeMLPdfObjectForGlobalResource(String resourceName,
        GlobalResources sharedResources)
    {
        if (resourceName == null)
        {
            throw new IllegalArgumentException(strings[1]);
        }
        if (sharedResources == null)
        {
            throw new IllegalArgumentException(strings[3]);
        }
        PdfTemplateResource resourceObject = sharedResources.getTemplates().get(resourceName);
        if (resourceObject == null)
        {
            throw new PdfException(strings[2] + resourceName);

        }
        // The form is built lazily and stored on the shared resource object, so every call for the
        // same resource returns the same PdfFormHolder.
        if (resourceObject.getFormHolder() == null)
        {
            MLPdfForm ml = pdfFormFromResource(sharedResources, resourceObject);
            resourceObject.setFormHolder(new PdfFormHolder(ml));
        }
        return resourceObject.getFormHolder();
    }

    @AtalaInternal
    public static MLPdfForm pdfFormFromResource(GlobalResources sharedResources,
            PdfTemplateResource resourceObject)
    {
        // Enables the ImageB, ImageC, ImageI and Text procedure sets on every form, regardless of
        // the template's content.
        MLPdfForm postData = new MLPdfForm();
        postData.getResources().getProcSet().setImageB(true);
        postData.getResources().getProcSet().setImageC(true);
        postData.getResources().getProcSet().setImageI(true);
        postData.getResources().getProcSet().setText(true);
        // Rectangle2D.Float takes (x, y, width, height), so the box is anchored at the bounds'
        // left and bottom. For example, left 10, bottom 20, width 100, height 50 gives a box
        // spanning x 10 to 110 and y 20 to 70.
        postData.setBBox(
            new Rectangle2D.Float(
                (float)resourceObject.getTemplate().getBounds().getLeft(),
                (float)resourceObject.getTemplate().getBounds().getBottom(),
                (float)resourceObject.getTemplate().getBounds().getWidth(),
                (float)resourceObject.getTemplate().getBounds().getHeight()));
        postData.setMatrix(resourceObject.getTemplate().getTransformationMatrix().getMatrix());
        
        // This test uses equals, not contains, so only a kind set holding TRANSPARENCY alone gets
        // a group; a set with further kinds gets none.
        if (resourceObject.getTemplate().getKind().equals(EnumSet.of(TemplateKind.TRANSPARENCY)))
        {

            // The group is created first so the isolated and knockout flags and the colour space
            // can be written onto it.
            postData.setGroup(new MLPdfGroupAttributes());
            postData.getGroup().setI(resourceObject.getTemplate().getTransparencyIsIsolated());
            postData.getGroup().setK(resourceObject.getTemplate().getTransparencyIsKnockout());
            applyColorSpace(sharedResources, postData.getGroup(), resourceObject.getTemplate());
        }
        return postData;
    }


    private static void applyColorSpace(GlobalResources sharedResources,
        MLPdfGroupAttributes gpa, DrawingTemplate dt)
    {
        // Each predefined kind maps straight to a device or calibrated colour space name. ICC
        // instead sets a colour space array taken from the shared resources. Any other kind throws
        // IllegalArgumentException naming the kind.
        switch (dt.getColorSpace())
        {
            case DEFAULT_RGB :
                // default is rgb.
                gpa.setCS(ColorSpaceType.DEVICE_RGB);
                return;
            case DEFAULT_GRAY :
                gpa.setCS(ColorSpaceType.DEVICE_GRAY);
                return;
            case DEFAULT_CMYK :
                gpa.setCS(ColorSpaceType.DEVICE_CMYK);
                return;
            case CALIBRATED_RGB :
                gpa.setCS(ColorSpaceType.CAL_RGB);
                return;
            case CALIBRATED_GRAY :
                gpa.setCS(ColorSpaceType.CAL_GRAY);
                return;
            case ICC :
                // An ICC template with no resource name, null or empty, falls back to DeviceRGB
                // rather than looking anything up.
                if (dt.getICCResourceName() == null || dt.getICCResourceName().isEmpty())
                {
                    gpa.setCS(ColorSpaceType.DEVICE_RGB);
                    return;
                }

                // The ICC name is resolved through the shared colour space resources, and the
                // resulting colour space is stored as an array instead of a plain name.
                gpa.setCSArray(
                    sharedResources.getColorSpaces().get(
                        dt.getICCResourceName()).getColorSpaceHolder().getColorSpace());
                return;
            default :
                throw new IllegalArgumentException(strings[0] + dt.getColorSpace().toString());
        }
    }

    @Override
    protected boolean hasResource(String resourceName, GlobalResources sharedResources)
    {
        // Reports only whether the shared template store holds the name; it builds nothing.
        return sharedResources.getTemplates().contains(resourceName);
    }

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // Reverses the XOR applied to the string constants.
    private static String decode(String encoded)
    {
        // The key is chosen by position modulo five, so it repeats every five characters.
        // Interning returns the pooled instance for equal text.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
