/*
 * Gives form creators shared state and helpers; the subclasses build the actual fields. setup
 * stores the raw form dictionary, its extra parameters, the action handler, the resources and the
 * file reader, and it empties both maps, so it must run before readText or any subclass work that
 * uses these fields. readText uses the reader stored by setup to read a nested dictionary as a
 * text stream. padImage puts an image inside a transparent border. rejectFlags, reset,
 * resolveValue and render are default behaviour for subclasses to override. The static checks sort
 * FormFactory type constants into button or list kinds.
 */
package org.jpedal.objects.acroforms.creation;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.AcroRenderer;
import org.jpedal.objects.PdfResources;
import org.jpedal.objects.acroforms.actions.ActionHandler;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.objects.raw.TextStreamReader;
import org.jpedal.render.DynamicVectorRenderer;

public abstract class BaseFormCreator {

    public PdfResources resources;

    public PdfObjectReader fileReader;

    /**
     * Set from element 0 of the array given to setup; extraParams comes from element 1.
     */
    public PdfObject formDict;
    public Object[] extraParams;

    protected ActionHandler actionHandler;

    /**
     * setup clears both maps, so their entries only last for one set of form data.
     */
    public final Map cache = new HashMap();
    public final Map lookup = new HashMap();

    /**
     * Built once when the class loads and used only as the message prefix in rejectFlags.
     */
    private static final String REJECT_FLAGS_MESSAGE = decode("");

    /**
     * strings are stored XOR-encoded with a repeating five value key
     */
    private static String decode(final String encoded) {

        final char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key repeats every five characters, so character 5 uses the same key as character
            // 0. XOR undoes itself, so this one loop both encodes and decodes.
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        // intern returns the pooled instance, so equal decoded strings are the same object.
        return new String(chars).intern();
    }


    public void setup(final Object[] rawFormData, final ActionHandler actionHandler, final PdfResources formRes, final PdfObjectReader currentPdfFile) {

        // rawFormData must hold at least two elements: a PdfObject, then an Object[]. Otherwise an
        // index or cast exception is thrown, and it may come after formDict has already been
        // assigned.
        formDict = (PdfObject) rawFormData[0];
        extraParams = (Object[]) rawFormData[1];
        this.actionHandler = actionHandler;
        resources = formRes;
        fileReader = currentPdfFile;

        cache.clear();
        lookup.clear();
    }


    /**
     * default handler will read field as a raw text stream
     */
    protected String readText(final FormObject formObject) {

        // The outer getDictionary result is used without a null check. Only the inner lookup may
        // be null, which makes the method return null.
        final PdfObject raw = formObject.getDictionary(4384).getDictionary(30);

        try {
            // Depends on the fileReader stored by setup.
            return (raw != null) ? TextStreamReader.readText(fileReader, raw) : null;

        } catch (final RuntimeException ex) {

            throw ex;
        }
    }

    /**
     * does nothing by default, subclasses may override
     */
    public void reset() {

    }

    /**
     * returns null by default, subclasses may override
     */
    public Object resolveValue(final FormObject formObject, final PdfObject parent, final int newWidget) {

        return null;
    }

    public void render(final DynamicVectorRenderer currentPdfDecoderView, final AcroRenderer acroRenderer) {


    }

    /**
     * copies the image into a new ARGB image with a one pixel border, returns null for a null image
     */
    protected BufferedImage padImage(final Image image) {

        BufferedImage finalImage = null;

        try {

            if (image == null) {
                return null;
            }

            // Each side gains one pixel and the source is drawn at (1,1), so the border is
            // transparent. For example, a 10x20 image gives a 12x22 result.
            finalImage = new BufferedImage(image.getWidth(null) + 2, image.getHeight(null) + 2, BufferedImage.TYPE_INT_ARGB);

            final Graphics2D ig2 = (Graphics2D) finalImage.getGraphics();
            ig2.drawImage(image, 1, 1, null);

            ig2.dispose();

        } catch (final RuntimeException e) {

            throw e;
        }

        return finalImage;
    }

    public void rejectFlags(final EnumSet flagset) {

        // Always throws unless overridden, and adds this creator's toString to the message.
        throw new RuntimeException(REJECT_FLAGS_MESSAGE + this);
    }

    /**
     * check if we have one of the button types
     */
    public static boolean isButtonType(final int type) {
        // Any of these four FormFactory constants counts as a button.
        return type == FormFactory.radiobutton || type == FormFactory.annotation || type == FormFactory.pushbutton || type == FormFactory.checkboxbutton;
    }

    public static boolean isListType(final int type) {

        return type == FormFactory.list || type == FormFactory.combobox;
    }

}
