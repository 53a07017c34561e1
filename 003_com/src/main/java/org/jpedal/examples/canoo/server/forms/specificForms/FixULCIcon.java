package org.jpedal.examples.canoo.server.forms.specificForms;

import com.ulcjava.base.application.util.ULCIcon;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.utils.LogWriter;

/**
 * contains code to allow conversion of JPedal imaged to ULC on server side
 */
public class FixULCIcon extends ULCIcon {

    /**
     * Only set when a second dictionary is given, so swapImage sends nothing to the client for
     * single-image icons.
     */
    private boolean imageSwappable;

    /**
     * Stays false until storeSelAndUnSel runs, so reDefineImages and the extra client state are
     * skipped for icons built from raw bytes only.
     */
    private boolean decodeImage;
    private PdfObjectReader objectReader;
    private int subtype;
    private int rotation;
    private PdfObject downOffDic;
    private PdfObject downOnDic;
    private int offsetDownImage;

    /**
     * -1 is passed to the decoder when no usable size has been set yet; setWH only ever grows
     * these values.
     */
    private int width = -1;
    private int height = -1;

    private byte[] selectedIcon;
    private byte[] unSelectedIcon;

    /**
     * prepare FixULCIcon to work with passed in image objects
     * @param downOnDic - usually normal image, the only required dictionary
     * @param downOffDic - usually rollover image, this can be null
     * @param subtype - subtype of this object
     * @param rotation - rotation of button this is used on
     * @param objectReader - pdf object reader
     */
    public void storeSelAndUnSel(PdfObject downOnDic, PdfObject downOffDic, int subtype, int rotation,
                                 PdfObjectReader objectReader, int offsetDownImage) {
        // The selected image is required, so fail at once rather than send an icon with no
        // selected state.
        if (downOnDic == null) {
            throw new NullPointerException("first PdfObject is null, and should always be a valid image dictionary");
        }

        this.objectReader = objectReader;
        this.subtype = subtype;
        this.rotation = rotation;
        this.offsetDownImage = offsetDownImage;
        this.downOffDic = downOffDic;
        this.downOnDic = downOnDic;

        if(downOffDic != null)
            imageSwappable = true;

        // From here on every uploadStateUI and growing setWH call decodes both images again.
        decodeImage = true;
    }


    /**
     * decode the image objects on the server and create new UI representation on client
     */
    protected void reDefineImages() {
        // Icons made from a byte array alone have no dictionaries to decode.
        if (!decodeImage)
            return;

        //dont allow 0 values in w or h
        if (width < 1)
            width = -1;
        // A value of 0 or below is turned into -1, the same as "not set", so the decoder never
        // gets a zero size.
        if (height < 1)
            height = -1;

        //object back into bytes
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // Always true once decodeImage is set, because storeSelAndUnSel rejects a null first
            // dictionary.
            if (downOnDic != null) {
                BufferedImage selImg = FormStream.rotate(FormStream.decode(null, objectReader, downOnDic, subtype, width, height, offsetDownImage, 1), rotation);

                if (selImg != null) {
                    ImageIO.write(selImg, "png", baos);
                    selectedIcon = baos.toByteArray();
                    // The stream is reused for the second image, so it must be cleared or the
                    // unselected bytes would hold both PNGs.
                    baos.reset();
                }
            }

            // With no second dictionary, unSelectedIcon keeps its earlier value, which is null
            // unless set by an earlier decode.
            if (downOffDic != null) {
                BufferedImage unSelImg = FormStream.rotate(FormStream.decode(null, objectReader, downOffDic, subtype, width, height, offsetDownImage, 1), rotation);

                if (unSelImg != null) {
                    ImageIO.write(unSelImg, "png", baos);

                    unSelectedIcon = baos.toByteArray();
                    baos.reset();
                }
            }

        } catch (IOException e) {
            // An IO failure is only logged; the client still gets whatever byte arrays were made
            // before the failure.
            LogWriter.writeLog("Exception " + e);

        }

        //load icon images into FixULCButton in client
        invokeUI("reDefineImages", new Object[]{selectedIcon, unSelectedIcon});
    }

    /**
     * tell client to swap between the selected and unselected icons
     * @param selected
     */
    public void swapImage(boolean selected) {
        // Calls for single-image icons are dropped silently.
        if (imageSwappable)
            invokeUI("swapImage", new Object[]{selected});
    }

    /**
     * sets the icons to be used on the client
     */
    @Override
    protected void uploadStateUI() {
        super.uploadStateUI();

        // Decoding happens before the client state is created, so the icon bytes exist when the
        // client side is set up.
        reDefineImages();

        if (decodeImage)
            createStateUI(new Object[]{selectedIcon, unSelectedIcon});
    }


    public FixULCIcon(byte[] byteArray) {
        super(byteArray);
    }

    protected String typeString() {
        return "org.jpedal.examples.canoo.client.customcomponents.UIFixULCIcon";
    }

    /**
     * reset the width and height parameters to redecode the iamge at that size
     * @param w
     * @param h
     */
    public void setWH(int w, int h) {
        // A zero in either value is ignored entirely, and nothing is sent to the client.
        if (w != 0 && h != 0) {
            // Decoding is only repeated when the size grows in some direction; for example 100x50
            // then 80x60 decodes again at 80x60, while 80x40 after that only resizes on the
            // client.
            if (width < w || height < h) {
                this.width = w;
                this.height = h;

                reDefineImages();
            }

            // The client is told every new non-zero size, even when no new decode was needed.
            invokeUI("setWH", new Object[]{w, h});
        }
    }
}
