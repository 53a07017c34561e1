/*
 * Turns the appearance streams of PDF form fields into images for HTML output and hooks them into
 * the generated form element, either as CSS backgrounds or as attributes read by an embedded page
 * script. init binds the output, the reader and the page data, and clears the per-run caches.
 * setAPImages then records the target element, chooses CSS or script mode and hands control to the
 * base class. The up, down, rollover and fallback methods each decode an appearance, write it as a
 * file or base64 stream rotated to match the page, and style the element. completeAPImages ends
 * the sequence by emitting the script data and the checked state.
 */
package org.jpedal.examples.html;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.acroforms.creation.APImageHandler;
import org.jpedal.objects.acroforms.creation.AnnotationFactory;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.io.CustomIO;
import org.jpedal.render.output.io.ImageFileType;
import org.jpedal.render.output.io.ImageType;

class HTMLAPImageHandler extends APImageHandler {

    /**
     * Output target that supplies scaling, page number, file naming, the base64 flag and the IO
     * used for writing images and the script; set only by init.
     */
    private OutputDisplay output;

    /**
     * Page data, queried in writeImageAndGetPath for the rotation of the current page.
     */
    private PdfPageData pageData;

    /**
     * When true, both caches are neither read nor written, so every appearance is decoded and
     * written separately; init sets it false for the EPOS build only.
     */
    boolean disableCachingOnSameSizeButtonImages = true;

    /**
     * Decoded appearance images keyed by getCacheKey; it is cleared in init so entries never
     * outlive one output run.
     */
    private final Map<String,BufferedImage> cachedImages = new HashMap<String,BufferedImage>();
    /**
     * Written image paths (or base64 strings) under the same keys as cachedImages, so a cache hit
     * reuses both the image and the file already written.
     */
    private final Map<String, String> cachedImagePath = new HashMap<String, String>();

    /**
     * Scale passed to FormStream.decode, copied from the output in init; it stays 0 until init has
     * run.
     */
    private float scaling;

    /**
     * True when this field's states are swapped by the generated script rather than CSS
     * pseudo-class styles; it is reset on every setAPImages call.
     */
    private boolean setupJSimages;
    /**
     * Element that the style and property calls write into; setAPImages replaces it for each
     * field, so the other methods act on the last field passed there.
     */
    private HTMLFormElement formElement;

    /**
     * Must run before any image is produced, because writeImageAndGetPath and getImage depend on
     * the fields set here. Clearing both maps keeps cached images from one run from being reused
     * in the next.
     */
    void init(final OutputDisplay output, final PdfObjectReader currentPdfFile, final PdfPageData pageData){

        this.output = output;
        this.currentPdfFile = currentPdfFile;
        this.pageData = pageData;
        scaling = output.getScaling();

        cachedImages.clear();
        cachedImagePath.clear();

        if(OutputDisplay.isEposBuild) {
            disableCachingOnSameSizeButtonImages = false;
        }
    }



    /**
     * Entry point for each field. Script mode is chosen only when the form type constant matches,
     * bit 17 of the field flags is clear and the field is a real form field. If the caller
     * disables images for checkboxes and radio buttons, it returns before appearancesUsed is reset
     * and before the base class runs.
     */
    public void setAPImages(final FormObject form,final int textPosition, final boolean doNotUseImagesForCheckBoxesOrRadioButtons,final HTMLFormElement formElement, final boolean isNonFormsAnnotation)
    {

        // Reset first so a previous field's script mode cannot leak into this one.
        setupJSimages = false;

        this.formElement =formElement;

        final int formType = form.getNameAsConstant(5668);

        if (formType == 1197118 && !form.getFieldFlags()[17] && !isNonFormsAnnotation) {

            if (doNotUseImagesForCheckBoxesOrRadioButtons) { //get user variable
                return;
            }

            setupJSimages = true;
        }

        // Cleared here so the image setters below can mark that an appearance was actually used
        // for this field.
        appearancesUsed=false;

        setAPImages(form, textPosition);//pass to main code
    }


    /**
     * Decodes the rollover appearance, writes it or reuses a cached path, and in CSS mode shows it
     * on hover; in script mode the returned path is only collected for completeAPImages.
     */
    @Override
    public String setRolloverImage(final FormObject form,final int subtype,final PdfObject dic,final String key)
    {


        appearancesUsed=true;
        final String cacheKey = getCacheKey(form, dic, key);
        final BufferedImage image = getImage(cacheKey, form, dic, subtype);
        final String name = getImagePathAndWriteIfNecessary(cacheKey, image, form, key);

        if (!setupJSimages) {

            //write how to display on mouse over
            formElement.setStyleHover("background-image", "url(\"" + name + "\")");
            formElement.setStyleHover("background-repeat", "no-repeat");
        }

        return name;

    }

    /**
     * Used when the field has no usable appearance: it draws the icon from AnnotationFactory,
     * writes it under the suffix "Off" and reserves label space from that icon's size.
     */
    @Override
    public String setUpImageToFallbackAppearance(final FormObject form,final int textPosition)
    {

        final BufferedImage down = AnnotationFactory.getIcon(form);

        //write out image
        final String down_image_name= writeImageAndGetPath(down, form.getObjectRefAsString() + "Off");

        if(!setupJSimages) {
            //set up image to be used
            formElement.setStyle("background-image", "url(\"" + down_image_name + "\")");
            formElement.setStyle("background-repeat", "no-repeat");
        }

        //if label to be displayed we need to add space for it

        if (textPosition != -1) {
            // Padding uses the icon's pixel size, so the label text sits beside or below the image
            // rather than over it.
            addPadding(textPosition, formElement, down.getHeight(), down.getWidth());
        }

        return  down_image_name;

    }

    @Override
    public void setNoDownIcon() {}

    /**
     * Called after all state images are known. A null name means that state had no image.
     */
    @Override
    public void completeAPImages(final FormObject form,String off_image_name,String on_image_name, String down_off_image_name,String down_on_image_name, String roll_off_image_name,String roll_on_image_name)
    {
        // The script needs both an on and an off image to toggle between. If only one exists, an
        // opaque placeholder is written for the other. For example, with on present and off null,
        // the placeholder is written as the field ref plus "Off".
        if(setupJSimages){

            //produce image if no on/off state pair
            if (off_image_name == null && on_image_name != null) {
                off_image_name = writeImageAndGetPath(FormObject.getOpaqueImage(), form.getObjectRefAsString()+ "Off");
            }

            if (on_image_name == null && off_image_name != null) {
                on_image_name = writeImageAndGetPath(FormObject.getOpaqueImage(), form.getObjectRefAsString()+ "On");
            }


            // Emits the script and sets its attributes only in script mode; CSS mode already
            // styled the element in the individual setters.
            writeOutJSForImages(on_image_name, off_image_name, down_on_image_name, down_off_image_name, roll_on_image_name, roll_off_image_name,formElement);
        }

        //checkbox or radio button
        final String defaultState=form.getName(4387);

        //checked if default state matches On name
        if(defaultState!=null && defaultState.equals(form.getNormalOnState())){
            // Pre-checks the input when the field's default state equals its normal on state, so
            // the initial image the script or browser shows matches the PDF.
            formElement.setProperty("checked","checked");
        }

    }

    /**
     * Same pipeline as setRolloverImage, but in CSS mode the image is bound to the active
     * (pressed) style.
     */
    @Override
    protected String setDownImage(final FormObject form,final int subtype,final PdfObject dic,final int downStyle,final String key)
    {

        appearancesUsed=true;
        final String cacheKey = getCacheKey(form, dic, key);
        final BufferedImage image = getImage(cacheKey, form, dic, subtype);
        final String name = getImagePathAndWriteIfNecessary(cacheKey, image, form, key);

        if(!setupJSimages) {
            //set up image to be used
            formElement.setStyleActive("background-image", "url(\"" + name + "\")");
            formElement.setStyleActive("background-repeat", "no-repeat");
        }

        return name;
    }

    /**
     * Down image for a field without a separate off state; the fixed key "DownOff" also decides
     * the written file name and the cache key.
     */
    @Override
    public String setDownImageForNoOff(final FormObject form,final int subtype,final PdfObject dic,final int downStyle)
    {

        return setDownImage(form,subtype,dic, downStyle, "DownOff");

    }

    /**
     * Normal appearance for the given on/off state. The state string is both part of the cache key
     * and the file name suffix, so each state gets its own image.
     */
    @Override
    public String setUpImage(final FormObject form,final  PdfObject dic,final int textPosition, final int subtype, final String onOffState)
    {

        final String cacheKey = getCacheKey(form, dic, onOffState);
        final BufferedImage image = getImage(cacheKey, form, dic, subtype);
        final String imagePath = getImagePathAndWriteIfNecessary(cacheKey, image, form, onOffState);

        if (!setupJSimages) {
            //write how to display
            formElement.setStyle("background-image", "url(\"" + imagePath + "\")");
            formElement.setStyle("background-repeat", "no-repeat");
        }

        if (textPosition != -1) { //if label to be displayed we need to add space for it

            // A null decode result gives a null path and no padding, and the styles above then
            // hold a null url.
            if (image != null) {
                addPadding(textPosition, formElement, image.getHeight(), image.getWidth());
            }
        }

        return imagePath;

    }

    /**
     * Builds the key shared by getImage and getImagePathAndWriteIfNecessary. The dictionary is
     * resolved first so its array can be read. With key "Off" and an array whose entries 2 and 3
     * are 20 and 15, the key is "Off20.0-15.0". Two fields whose appearances have these same
     * values then share one decoded image and one written file. Without the array, the field's
     * object ref makes the key unique to that field.
     */
    private String getCacheKey(final FormObject form, final PdfObject imageDic, final String key) {
        currentPdfFile.checkResolved(imageDic);

        final float[] BBox = imageDic.getFloatArray(303185736);

        final String cacheKey;

        if (BBox != null) {
            //key on box size so images of the same size share one cache entry
            cacheKey = key + BBox[2] + '-' + BBox[3];
        }
        else {
            cacheKey = key + form.getObjectRefAsString();
        }
        return cacheKey;
    }

    /**
     * Adds CSS padding equal to the image size on the side that holds the image, so the label
     * clears it. Height is used for top and bottom, width for left and right. For example, a 20x16
     * image with position 4 gives padding-left 20px. Any other position adds nothing.
     */
    private static void addPadding(final int textPosition, final HTMLFormElement formElement, final int imageHeight, final int ImageWidth) {
        switch (textPosition) {
            case 2: //image top Text bellow
                formElement.setStyle("padding-top", imageHeight + "px");
                break;
            case 3: //image bellow Text above
                formElement.setStyle("padding-bottom", imageHeight + "px");
                break;
            case 4: //image LHS
                formElement.setStyle("padding-left", ImageWidth + "px");
                break;
            case 5: //image RHS
                formElement.setStyle("padding-right", ImageWidth + "px");
                break;

        }
    }
    /**
     * Encodes which of the six states have images as a string of 0s and 1s. The order is On, Off,
     * DownOn, DownOff, RollOn, RollOff, the same as the script's states arrays, so charAt(state)
     * in setImage picks the right slot. For example, only on and off give "110000".
     */
    private void writeOutJSForImages(final String onName, final String offName, final String downOnName, final String downOffName, final String rollOnName, final String rollOffName, final HTMLFormElement formElement) {

        // In base64 mode each image string is stored in its own attribute. Otherwise one shared
        // path prefix is kept, and the script adds the state suffix to it.
        final boolean isBase64 = output.getBooleanValue(58);
        String imgRef=null;
        String validImageStr="";

        if(onName!=null){
            validImageStr+="1";
            if(isBase64)
                formElement.setProperty("imageOn", onName);
            else
                imgRef = onName.substring(0, onName.indexOf("On.png"));

        }else
            validImageStr+="0";

        if(offName!=null){
            validImageStr+="1";
            if(isBase64)
                formElement.setProperty("imageOff", offName);
            else if(imgRef==null)
                imgRef = offName.substring(0, offName.indexOf("Off.png"));

        }else
            validImageStr+="0";

        if(downOnName!=null){
            validImageStr+="1";
            if(isBase64)
                formElement.setProperty("imageDownOn", downOnName);
            else if(imgRef==null)
                imgRef = downOnName.substring(0, downOnName.indexOf("DownOn.png"));

        }else
            validImageStr+="0";

        if(downOffName!=null){
            validImageStr+="1";
            if(isBase64)
                formElement.setProperty("imageDownOff", downOffName);
            else if(imgRef==null)
                imgRef = downOffName.substring(0, downOffName.indexOf("DownOff.png"));

        }else
            validImageStr+="0";

        if(rollOnName!=null){
            validImageStr+="1";
            if(isBase64)
                formElement.setProperty("imageRollOn", rollOnName);
            else if(imgRef==null)
                imgRef = rollOnName.substring(0, rollOnName.indexOf("RollOn.png"));

        }else
            validImageStr+="0";

        if(rollOffName!=null){
            validImageStr+="1";
            if(isBase64)
                formElement.setProperty("imageRollOff", rollOffName);
            else if(imgRef==null)
                imgRef = rollOffName.substring(0, rollOffName.indexOf("RollOff.png"));

        }else
            validImageStr+="0";

        // In file mode with no image at all there is nothing for the script to show, so neither
        // the script nor the attributes are emitted.
        if(!isBase64 && imgRef==null)
            return;

        // The script replaces each checkbox or radio input carrying an images attribute with an
        // absolutely positioned img at the same place and size. It marks the input with
        // data-imageAdded so it is not replaced twice, then swaps the src on click, press, hover
        // and release. Clicking a checked input unchecks it, and clicking an unchecked one clears
        // every other input with the same name, as radio groups do.
        final String jsImageScript = "" +
                "<script type=\"text/javascript\">\n" +
                "//global variables that can be used by ALL the functions on this page.\n" +
                "var is64;\n" +
                "var inputs;\n" +
                "var states = ['On.png', 'Off.png', 'DownOn.png', 'DownOff.png', 'RollOn.png', 'RollOff.png'];\n" +
                "var states64 = ['imageOn', 'imageOff', 'imageDownOn', 'imageDownOff', 'imageRollOn', 'imageRollOff'];\n" +
                "\n" +
                "function setImage(input, state) {\n" +
                "    if (inputs[input].getAttribute('images').charAt(state) === '1') {\n" +
                "        document.getElementById(inputs[input].getAttribute('id') + \"_img\").src = getSrc(input, state);\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "function getSrc(input, state) {\n" +
                "    var src;\n" +
                "    if (is64) {\n" +
                "        src = inputs[input].getAttribute(states64[state]);\n" +
                "    } else {\n" +
                "        src = inputs[input].getAttribute('imageName') + states[state];\n" +
                "    }\n" +
                "    return src;\n" +
                "}\n" +
                "\n" +
                "function replaceChecks(isBase64) {\n" +
                "\n" +
                "    is64 = isBase64;\n" +
                "    //get all the input fields on the page\n" +
                "    inputs = document.getElementsByTagName('input');\n" +
                "\n" +
                "    //cycle trough the input fields\n" +
                "    for(var i=0; i<inputs.length; i++) {\n" +
                "        if(inputs[i].hasAttribute('images'))\n" +
                "\n" +
                "        //check if the input is a checkbox\n" +
                "            if(inputs[i].getAttribute('class') !== 'idr-hidden' && inputs[i].getAttribute('data-imageAdded') !== 'true'\n" +
                "                && (inputs[i].getAttribute('type') === 'checkbox' || inputs[i].getAttribute('type') === 'radio')) {\n" +
                "\n" +
                "                //create a new image\n" +
                "                var img = document.createElement('img');\n" +
                "\n" +
                "                //check if the checkbox is checked\n" +
                "                if(inputs[i].checked) {\n" +
                "                    if(inputs[i].getAttribute('images').charAt(0) === '1')\n" +
                "                        img.src = getSrc(i, 0);\n" +
                "                } else {\n" +
                "                    if(inputs[i].getAttribute('images').charAt(1) === '1')\n" +
                "                        img.src = getSrc(i, 1);\n" +
                "                }\n" +
                "\n" +
                "                //set image ID\n" +
                "                img.id = inputs[i].getAttribute('id') + \"_img\";\n" +
                "\n" +
                "                //set action associations\n" +
                "                img.onclick = new Function('checkClick('+i+')');\n" +
                "                img.onmousedown = new Function('checkDown('+i+')');\n" +
                "                img.onmouseover = new Function('checkOver('+i+')');\n" +
                "                img.onmouseup = new Function('checkRelease('+i+')');\n" +
                "                img.onmouseout = new Function('checkRelease('+i+')');\n" +
                "\n" +
                "                img.style.position = \"absolute\";\n" +
                "                var style = window.getComputedStyle(inputs[i]);\n" +
                "                img.style.top = style.top;\n" +
                "                img.style.left = style.left;\n" +
                "                img.style.width = style.width;\n" +
                "                img.style.height = style.height;\n" +
                "                img.style.zIndex = style.zIndex;\n" +
                "\n" +
                "                //place image in front of the checkbox\n" +
                "                inputs[i].parentNode.insertBefore(img, inputs[i]);\n" +
                "                inputs[i].setAttribute('data-imageAdded','true');\n" +
                "\n" +
                "                //hide the checkbox\n" +
                "                inputs[i].style.display='none';\n" +
                "            }\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "//change the checkbox status and the replacement image\n" +
                "function checkClick(i) {\n" +
                "    if(!inputs[i].hasAttribute('images')) return;\n" +
                "    if(inputs[i].checked) {\n" +
                "        inputs[i].checked = '';\n" +
                "        setImage(i, 1);\n" +
                "    } else {\n" +
                "        inputs[i].checked = 'checked';\n" +
                "\n" +
                "        setImage(i, 0);\n" +
                "\n" +
                "        if(inputs[i].getAttribute('name') !== null){\n" +
                "            for(var index=0; index<inputs.length; index++) {\n" +
                "                if(index !== i && inputs[index].getAttribute('name') === inputs[i].getAttribute('name')){\n" +
                "                    inputs[index].checked = '';\n" +
                "                    setImage(index, 1);\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "function checkRelease(i) {\n" +
                "    if(!inputs[i].hasAttribute('images')) return;\n" +
                "    if(inputs[i].checked) {\n" +
                "        setImage(i, 0);\n" +
                "    } else {\n" +
                "        setImage(i, 1);\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "function checkDown(i) {\n" +
                "    if(!inputs[i].hasAttribute('images')) return;\n" +
                "    if(inputs[i].checked) {\n" +
                "        setImage(i, 2);\n" +
                "    } else {\n" +
                "        setImage(i, 3);\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "function checkOver(i) {\n" +
                "    if(!inputs[i].hasAttribute('images')) return;\n" +
                "    if(inputs[i].checked) {\n" +
                "        setImage(i, 4);\n" +
                "    } else {\n" +
                "        setImage(i, 5);\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "</script>";

        // The script text is handed to the output's custom write slot 9; the image attributes
        // below are what it reads.
        output.writeCustom(9, jsImageScript);

        formElement.setProperty("imageName", imgRef);
        formElement.setProperty("images", validImageStr);
    }

    /**
     * Writes one image and returns how HTML should refer to it: the relative path
     * fileName/form/imageName plus the extension in file mode, or the base64 stream string
     * otherwise. A null image gives null, which callers treat as a missing state.
     */
    public final String writeImageAndGetPath(BufferedImage image, final String imageName) {

        if(image==null) {
            return null;
        }

        // The page rotation is in degrees and changes the image only when it is positive; values
        // below 90 become 0 quarter turns and fall to the default case unchanged.
        int rot=pageData.getRotation(output.rawPageNumber);

        if(rot>0) {

            //turn page rotation in degrees into quarter turns
            rot /= 90;

            // The rotation is built from the quarter-turn count. For example, 270 degrees becomes
            // 3 and rotates by 3π/2. The translate in each case moves the rotated image back into
            // the positive area of the new canvas.
            final AffineTransform af = AffineTransform.getRotateInstance(rot * Math.PI / 2.0);

            switch (rot) {
                case 1: {
                    af.translate(1.0, -image.getHeight());
                    // For odd quarter turns the canvas swaps width and height, so a 40x20 image
                    // becomes 20x40.
                    final BufferedImage im90 = new BufferedImage(image.getHeight(), image.getWidth(), image.getType());
                    ((Graphics2D) im90.getGraphics()).drawImage(image, af, null);
                    image = im90;
                    break;
                }
                case 2: {
                    af.translate(-image.getWidth(), -image.getHeight());
                    final BufferedImage im180 = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
                    final Graphics2D g = (Graphics2D) im180.getGraphics();
                    g.drawImage(image, af, null);
                    image = im180;
                    break;
                }
                case 3: {
                    af.translate(-image.getWidth(), 1.0);
                    final BufferedImage im270 = new BufferedImage(image.getHeight(), image.getWidth(), image.getType());
                    ((Graphics2D) im270.getGraphics()).drawImage(image, af, null);
                    image = im270;
                    break;
                }
                default:
                    break;
            }

        }

        final CustomIO customIO = (CustomIO) output.getIO();
        final ImageFileType imageFileType = customIO.getImageTypeUsed(ImageType.FORM);
        // The path is built from the same name that is written below, so the returned reference
        // matches the file on disk; in base64 mode it is replaced by the stream.
        String name = output.fileName + "/form/" + imageName + imageFileType.getFileExtension();

        if(output.getBooleanValue(58)) {
            name = customIO.createBase64ImageStream(image, imageFileType);
        }

        else {
            customIO.writeImage(output.rootDir, output.fileName + "/form/" + imageName, image, ImageType.FORM);
        }

        return name;
    }

    private BufferedImage getImage(final String cacheKey, final FormObject form, final PdfObject dic, final int subtype) {
        // Reads the cache only when caching is enabled, so with the default setting every call
        // decodes again.
        BufferedImage image = disableCachingOnSameSizeButtonImages ? null : cachedImages.get(cacheKey);
        if (image == null) {

            // Decodes at the output's scaling, so cached images are valid only within one init
            // run.
            image = FormStream.decode(form, currentPdfFile, dic, subtype, 0, 0, 0, scaling);

            if(!disableCachingOnSameSizeButtonImages) {
                // A null decode result is stored too, but a null lookup decodes again, so it never
                // counts as a cache hit.
                cachedImages.put(cacheKey, image);
            }
        }
        return image;
    }

    /**
     * Writes the image under this field's ref plus the state suffix unless the key is cached. On a
     * cache hit the path of the first field with the same key is returned, so several same-size
     * fields can point to one file named after that first field.
     */
    private String getImagePathAndWriteIfNecessary(final String cacheKey, final BufferedImage image, final FormObject form, final String onOffState) {
        String imagePath = disableCachingOnSameSizeButtonImages ? null : cachedImagePath.get(cacheKey);
        if (imagePath == null) {
            imagePath = writeImageAndGetPath(image, form.getObjectRefAsString() + onOffState);

            if(!disableCachingOnSameSizeButtonImages) {
                cachedImagePath.put(cacheKey, imagePath);
            }
        }
        return imagePath;
    }
}
