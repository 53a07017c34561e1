/*
 * Manages the document-wide set of template resources and builds templates from imported form
 * XObjects. Two templates count as matching only if their kind, transparency flags, bounds, colour
 * space, ICC name and drawing list all agree. Checks run from cheapest to dearest, with the
 * drawing lists compared last by their Java-serialized bytes. fromMLPdfForm reads a form's
 * bounding box and group settings into a new DrawingTemplate. It then imports the form's fonts,
 * colour spaces, images and nested templates, and finally its content stream.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.importing.PdfImporter;
import com.ixleza.pdfdoc.generating.rendering.OriginalPageSourceInformation;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingList;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceClass;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.generating.templates.TemplateColorSpaceKind;
import com.ixleza.pdfdoc.generating.templates.TemplateKind;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.DictCodec;
import com.ixleza.pdfdoc.midlevel.MLPdfForm;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.IccBasedParams;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.EnumSet;

public class PdfTemplateManager extends PdfResourceManager<PdfTemplateResource>
{
    public PdfTemplateManager()
    {
        super(strings[0]);
    }

    @Override
    protected PdfResourceClass getResourceClass()
    {
        return PdfResourceClass.TEMPLATES;
    }

    /**
     * Comparison looks only at the wrapped templates, so two resource wrappers around equivalent
     * templates count as a match.
     */
    @Override
    protected boolean resourcesMatch(PdfTemplateResource a,
        PdfTemplateResource b)
    {
        return templatesMatch(a.getTemplate(), b.getTemplate());
    }

    /**
     * Both overloads wrap the template in a new PdfTemplateResource. This one returns the string
     * produced by the inherited add, while the other stores it under the given name.
     */
    public String add(DrawingTemplate dt)
    {
        return add(new PdfTemplateResource(dt));
    }

    public void add(String name, DrawingTemplate dt)
    {
        add(name, new PdfTemplateResource(dt));
    }

    private static boolean templatesMatch(DrawingTemplate dta,
        DrawingTemplate dtb)
    {
        // Identity short-circuits all further checks, including the costly serialization of
        // drawing lists.
        if (dta == dtb)
        {
            return true;
        }
        if (!dta.getKind().equals(dtb.getKind()))
        {
            return false;
        }

        // The isolated and knockout flags are compared only for transparency templates, since they
        // are ignored otherwise. Kinds are already known equal at this point, so checking one side
        // is enough.
        if (dta.getKind().contains(TemplateKind.TRANSPARENCY))
        {
            if (dta.getTransparencyIsIsolated() != dtb.getTransparencyIsIsolated())
            {
                return false;
            }
            if (dta.getTransparencyIsKnockout() != dtb.getTransparencyIsKnockout())
            {
                return false;
            }
        }
        if (!dta.getBounds().equals(dtb.getBounds()))
        {
            return false;
        }

        if (dta.getColorSpace() != dtb.getColorSpace())
        {
            return false;
        }

        // The colour space kind was just compared above; this call adds the ICC resource name
        // check.
        if (!colorSpacesMatch(dta, dtb))
        {
            return false;
        }

        return drawingListsMatch(dta.getDrawingList(),dtb.getDrawingList());
    }

    private static boolean colorSpacesMatch(DrawingTemplate dta,
        DrawingTemplate dtb)
    {
        // Repeats the kind comparison so the method gives a correct answer when called on its own.
        if (dta.getColorSpace() != dtb.getColorSpace())
        {
            return false;
        }
        if (dta.getColorSpace() == TemplateColorSpaceKind.ICC)
        {
            // ICC templates must also name the same colour space resource; for every other kind
            // the name is not consulted.
            if (!dta.getICCResourceName().equals(dtb.getICCResourceName()))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean drawingListsMatch(PdfDrawingList pdfDrawingList,
        PdfDrawingList pdfDrawingList2)
    {
        if (pdfDrawingList == pdfDrawingList2)
        {
            return true;
        }
        // A size mismatch settles the answer without serializing either list.
        if (pdfDrawingList.size() != pdfDrawingList2.size())
        {
            return false;
        }
        
        // Lists of equal size are compared byte for byte after Java serialization, so equality
        // depends on the serialized form of every element.
        byte[] dla = serialize(pdfDrawingList);
        byte[] dlb = serialize(pdfDrawingList2);
        return Arrays.equals(dla, dlb);
    }

    /**
     * Writes the object with standard Java serialization into memory. The bytes are captured
     * before the streams are closed, and close failures are swallowed.
     */
    private static byte[] serialize(Object obj) 
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutput oo = null;
        try 
        {   oo = new ObjectOutputStream(out);
            oo.writeObject(obj);
            return out.toByteArray();
        } catch(IOException e) 
        {
        } finally 
        {   try 
            {  if(oo != null) 
                {   oo.close();
                }
            } catch (IOException ex) 
            {   // ignore close exception
            }
            try 
            {   out.close();
            } catch (IOException ex) 
            {   // ignore close exception
            }
        }
        // Reached only when writing throws IOException; the caller then compares a zero-length
        // array.
        return new byte[0];
    }

    @AtalaInternal
    public static PdfTemplateResource fromMLPdfForm(PdfDocument2 document,
        MLPdfForm form, GlobalResources resources)
    {
        // Builds the template from the form and wraps it in a resource without registering it with
        // any manager.
        DrawingTemplate drawingTemplate = buildTemplate(document, form, resources);

        return new PdfTemplateResource(drawingTemplate);
    }

    private static DrawingTemplate buildTemplate(PdfDocument2 document,
        MLPdfForm form, GlobalResources resources)
    {
        ImportedObjectManager iom = new ImportedObjectManager();
        // The template's bounds copy the form's bounding box as minimum x, minimum y, width and
        // height.
        DrawingTemplate dt = new DrawingTemplate(new PdfBounds(form
            .getBBox().getMinX(), form.getBBox().getMinY(), form
            .getBBox().getWidth(), form.getBBox().getHeight()));
        // Records the source document's stream, passwords and repair options with page index -1,
        // and keeps the form itself as the resource provider.
        dt.getImportResourceInfo().setPageSource(
            new OriginalPageSourceInformation(
                document.getStream(), -1, document.getUserPassword(),
                document.getOwnerPassword(), document.getRepairOptions()));
        dt.getImportResourceInfo().setResourceProvider(form);
        if (form.getGroup() != null)
        {
            // Group settings are applied only when a group exists and its subtype equals the third
            // constant; otherwise the template keeps its default kind and colour space.
            if (form.getGroup().getS().equals(strings[3]))
            {
                dt.setKind(EnumSet.of(TemplateKind.TRANSPARENCY));
                dt.setTransparencyIsIsolated(form.getGroup().getI());
                dt.setTransparencyIsKnockout(form.getGroup().getK());
                applyGroupSettings(dt, form, resources);
            }
        }
        // One ImportedObjectManager is shared across all four imports in this call. Fonts, colour
        // spaces, images and nested templates are imported in that order, before the content
        // stream.
        PdfImporter.importFonts(dt.getImportResourceInfo(),
            dt.getHiddenImportedFonts(), document, iom,
            form.getResources(), resources);
        PdfImporter.importColorspaces(dt.getImportResourceInfo(),document, iom, form.getResources(),
            resources);
        PdfImporter.importImages(dt.getImportResourceInfo(),document, iom,
            form.getResources(), resources);
        PdfImporter.importTemplates(dt.getImportResourceInfo(),document, iom,
            form.getResources(), resources);
        // Reconstitution of the content stream is tried first, and the raw import runs only if
        // that returns false.
        if(!PdfImporter.reconstituteXObjectContentStream(dt, document, form, resources))
        {
            PdfImporter.importXObjectContentStream(dt, document, form);
        }
        return dt;
    }

    private static void applyGroupSettings(DrawingTemplate dt,
        MLPdfForm form, GlobalResources resources)
    {
        // A colour space array marks the group as ICC-based, while a plain name is mapped through
        // fromMLColorSpace.
        if (form.getGroup().getCSArray() != null)
        {
            dt.setColorSpace(TemplateColorSpaceKind.ICC);

            // The ICC resource name is a fixed constant, so every ICC group imported here is
            // registered under the same name.
            dt.setICCResourceName(strings[2]);
            Object b = form.getGroup().getCSArray().get(1);
            // Element 1 of the colour space array holds the ICC parameters; a generic dictionary
            // is converted into IccBasedParams by initializing one from it.
            if (b instanceof DictCodec && !(b instanceof IccBasedParams))
            {
                IccBasedParams pis = new IccBasedParams();
                pis.initializeFromPdfDictionary(ReflectionUtil.as(b,
                    DictCodec.class));
                b = pis;
            }
            IccBasedParams clrSpace = ReflectionUtil.as(b,
                IccBasedParams.class);
            // When the parameters resolve, a base colour space is rebuilt in the shared resources
            // under the ICC resource name. Otherwise the code throws PdfException with the
            // element's class name.
            if (clrSpace != null)
            {
                // We need to construct an ICC based color space 
                // and assign it the the iccResourceName specified. 
                PdfImporter.reconstituteBaseColorSpace(resources,
                    dt.getICCResourceName(), clrSpace);
            }
            else
            {

                throw new PdfException(strings[1]
                    + form.getGroup().getCSArray().get(1).getClass()
                        .getName());
            }
        }
        else
        {
            // Without an array, the group's colour space name is converted directly to the
            // template's colour space kind.
            dt.setColorSpace(TemplateColorSpaceKind.fromMLColorSpace(form
                .getGroup().getCS()));
        }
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
        // The key cycles through five values by character position, so the pattern restarts every
        // five characters.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
