/*
 * Turns the appearance streams of PDF form fields into images and attaches them to HTML form
 * elements. By default they become CSS backgrounds for the normal, :hover and :active states; for
 * checkboxes and radio buttons they are instead swapped at runtime by a generated JavaScript. init
 * binds the output, reader, page data and factory, and clears the caches. setAPImages then stores
 * the target element and picks the mode, and the overridden callbacks write each state to that
 * stored element. Images are decoded with FormStream, rotated to undo the page rotation, and
 * written as files or base64 strings. When caching is on, equal-size states share one decoded
 * image and one path.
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

/**
 * Appearance image handler for HTML form output
 */
class HTMLAPImageHandler extends APImageHandler {

    private OutputDisplay output;
    private PdfPageData pageData;
    private HTMLFormFactory htmlFormFactory;
    /**
     * While true, every state is decoded and written on its own and both caches stay empty. init
     * sets this to false for isEposBuild output, which lets same-size button images be shared.
     */
    boolean disableCachingOnSameSizeButtonImages = true;
    /**
     * Keyed by getCacheKey. This map holds decoded images and the next one holds the written path
     * or base64 string. init clears both, so entries never leak into another init.
     */
    private final Map<String, BufferedImage> cachedImages = new HashMap<String, BufferedImage>();
    private final Map<String, String> cachedImagePath = new HashMap<String, String>();
    private float scaling;
    /**
     * True while the current field is a checkbox or radio button whose images are swapped by the
     * generated script rather than by CSS states.
     */
    private boolean setupJSimages;
    private HTMLFormElement formElement;

    void init(OutputDisplay output, PdfObjectReader currentPdfFile, PdfPageData pageData, HTMLFormFactory htmlFormFactory) {
        this.output = output;
        this.currentPdfFile = currentPdfFile;
        this.pageData = pageData;
        this.htmlFormFactory = htmlFormFactory;


        // Scaling is read once per init and passed to every FormStream.decode call in getImage.
        scaling = output.getScaling();

        //Try to avoid clashes.

        cachedImages.clear();
        cachedImagePath.clear();

        if(OutputDisplay.isEposBuild) {     // EPOS builds use image caching
            disableCachingOnSameSizeButtonImages=false;
        }

    }

    /**
     * The setupJSimages reset at the start matters: without it, a previous checkbox's JS mode
     * would carry over into this field. For a button field with field flag 17 unset that is not a
     * non-forms annotation, the caller can ask for no images at all, which returns early.
     * Otherwise the field switches to JS mode. appearancesUsed is cleared before the base call so
     * that the down and rollover callbacks can set it.
     */
    public void setAPImages(FormObject form, int textPosition, boolean doNotUseImagesForCheckBoxesOrRadioButtons, HTMLFormElement formElement, boolean isNonFormsAnnotation) {
        setupJSimages = false;
        this.formElement = formElement;
        // 5668 is the Subtype key, 1197118 the button form type
        int formType = form.getNameAsConstant(5668);
        if (formType == 1197118 && !form.getFieldFlags()[17] && !isNonFormsAnnotation) {
            if(doNotUseImagesForCheckBoxesOrRadioButtons)
                return;
            else
                setupJSimages = true;
        }

        appearancesUsed = false;
        /*
          Create the On and Off images that will be displayed when toggling button states
         */
        setAPImages(form, textPosition);
    }

    @Override
    public String setRolloverImage(FormObject form, int subtype, final PdfObject dic, String key) {
        // Rollover images are decoded and written through the caches. In CSS mode the image
        // becomes the :hover background; in JS mode the path is only returned, for later use in
        // completeAPImages.
        appearancesUsed = true;

        String cacheKey = getCacheKey(form, dic, key);
        BufferedImage image = getImage(cacheKey, form,  dic, subtype);

        String name = getImagePathAndWriteIfNecessary(cacheKey, image, form, key);

        if (!setupJSimages) {
            formElement.setStyle("background-size", "100% 100%");
            //set the rollover image
            formElement.setStyleHover("background-image", "url(\"" + name + "\")");
            formElement.setStyleHover("background-repeat", "no-repeat");
        }

        return name;
    }

    @Override
    public String setUpImageToFallbackAppearance(FormObject form, int textPosition) {
        // The fallback icon is written under the object ref plus "Off" and bypasses both caches.
        // In CSS mode it becomes the normal background.
        BufferedImage fallbackAppearance = AnnotationFactory.getIcon(form);

        //write image and get path
        String name = writeImageAndGetPath(fallbackAppearance, form.getObjectRefAsString() + "Off");

        //set the image as the background
        if (!setupJSimages) {
            formElement.setStyle("background-size", "100% 100%");
            formElement.setStyle("background-image", "url(\"" + name + "\")");
            formElement.setStyle("background-repeat", "no-repeat");
        }

        // A textPosition of -1 means no caption offset. Other values are passed to addPadding,
        // which sizes the padding from the icon.
        if (textPosition != -1) {
            // locate text and move off
            addPadding(textPosition, formElement, fallbackAppearance.getHeight(), fallbackAppearance.getWidth());
        }

        return name;
    }

    @Override
    public void setNoDownIcon() {
        //do nothing
    }

    @Override
    public void completeAPImages(FormObject form, String offName, String onName, String downOffName, String downOnName, String rollOffName, String rollOnName) {

        // The script's initial image uses mask positions 0 (On) or 1 (Off). So when exactly one of
        // the two exists, an opaque placeholder is written for the other. If both are null,
        // nothing is added and all six names go to the script builder as they are.
        if (setupJSimages) {
            /* if there is no Off-State, write a placeholder image for Off */
            if (offName == null && onName != null) {
                offName = writeImageAndGetPath(FormObject.getOpaqueImage(), form.getObjectRefAsString() + "Off");
            }

            /* if there is no On-State, write a placeholder image for On */
            if (onName == null && offName != null) {
                onName = writeImageAndGetPath(FormObject.getOpaqueImage(), form.getObjectRefAsString() + "On");
            }

            /* add the form js script for the rollover rendering */
            writeOutJSForImages(onName, offName, downOnName, downOffName, rollOnName, rollOffName, formElement);
        }

        // 4387 is the default value (DV) key
        String defaultState = form.getName(4387);
        if (defaultState != null && defaultState.equals(form.getNormalOnState())) {
            formElement.setProperty("checked", "checked");
        }
    }

    @Override
    protected String setDownImage(FormObject form, int subtype, PdfObject dic, int downStyle, String key) {
        appearancesUsed = true;

        // Down images follow the same cache path as rollovers. In CSS mode they become the :active
        // background.
        String cacheKey = getCacheKey(form, dic, key);
        BufferedImage image = getImage(cacheKey, form,  dic, subtype);

        String name = getImagePathAndWriteIfNecessary(cacheKey, image, form, key);

        if (!setupJSimages) {
            formElement.setStyle("background-size", "100% 100%");
            //set the down (active) image
            formElement.setStyleActive("background-image", "url(\"" + name + "\")");
            formElement.setStyleActive("background-repeat", "no-repeat");
        }

        return name;
    }

    @Override
    public String setDownImageForNoOff(FormObject form, int subtype, PdfObject dic, int downStyle) {
        // Used when there is no off state. The "DownOff" key serves both as the cache key prefix
        // and as the file name suffix.
        return setDownImage(form, subtype, dic, downStyle, "DownOff");
    }

    @Override
    public String setUpImage(FormObject form, PdfObject dic, int textPosition, int subtype, String onOffState) {
        // onOffState is both the cache key prefix and the file name suffix. For example, "On"
        // gives a file named from the object ref plus "On".
        String cacheKey = getCacheKey(form, dic, onOffState);
        BufferedImage image = getImage(cacheKey, form,  dic, subtype);
        String imagePath = getImagePathAndWriteIfNecessary(cacheKey, image, form, onOffState);

        if (!setupJSimages) {
            formElement.setStyle("background-size", "100% 100%");
            formElement.setStyle("background-image", "url(\"" + imagePath + "\")");
            formElement.setStyle("background-repeat", "no-repeat");
        }

        // The image can be null when no appearance was decoded. In that case no padding is added,
        // although the path from writeImageAndGetPath is still applied.
        if (textPosition != -1 && image != null) {
            addPadding(textPosition, formElement, image.getHeight(), image.getWidth());
        }

        return imagePath;
    }

    /**
     * The BBox must be resolved before it is read. The key is the state name plus the box width
     * and height. For example, key "On" with BBox [0,0,12,12] gives "On12.0-12.0", so two fields
     * with equal-size boxes in the same state share one cache entry. Without a BBox the object ref
     * is used, so nothing is shared.
     */
    private String getCacheKey(FormObject form, PdfObject imageDic, String key) {
        currentPdfFile.checkResolved(imageDic);
        // 303185736 is the BBox key
        float[] BBox = imageDic.getFloatArray(303185736);
        String cacheKey;
        if (BBox != null){
            cacheKey = key + BBox[2] + '-' + BBox[3];
        } else {
            cacheKey = key + form.getObjectRefAsString();
        }
        return cacheKey;
    }

    /**
     * Positions 2 to 5 pad the top, bottom, left or right so the text clears the image. Vertical
     * padding uses the image height and horizontal padding uses the width; for example, 4 with a
     * 30-pixel-wide image sets padding-left to 30px. Any other value adds nothing.
     */
    private static void addPadding(int textPosition, HTMLFormElement formElement2, int imageHeight, int imageWidth) {
        switch (textPosition) {

            case 2:
                formElement2.setStyle("padding-top", imageHeight + "px");
                break;
            case 3:
                formElement2.setStyle("padding-bottom", imageHeight + "px");
                break;

            case 4:
                formElement2.setStyle("padding-left", imageWidth + "px");
                break;

            case 5:
                formElement2.setStyle("padding-right", imageWidth + "px");
                break;
        }
    }

    //write JavaScript code to show the current image at the correct Situation (Upstate, Down, Rollover)
    private void writeOutJSForImages(String onName, String offName, String downOnName,
                                     String downOffName, String rollOnName, String rollOffName, HTMLFormElement formElement) {

        // option 58 selects base64 embedded images
        boolean isBase64 = output.getBooleanValue(58);
        // validImageStr is a six-character mask in the order On, Off, DownOn, DownOff, RollOn,
        // RollOff, which matches the script's states arrays. For example, only On and Off give
        // "110000". In file mode, imgRef is the path prefix taken from the first non-null name
        // with its state suffix removed, so "x/form/aOn.png" gives "x/form/a". The script then
        // appends "Off.png" and the other suffixes to that prefix. In base64 mode each data string
        // is stored in its own attribute instead.
        String imgRef = null;
        String validImageStr = "";

        if (onName != null) {
            validImageStr += "1";
            //store image path/data to replace in JavaScript
            if (isBase64) {
                formElement.setProperty("imageOn", onName);
            } else {
                imgRef = onName.substring(0, onName.indexOf("On.png"));
            }
        } else {
            validImageStr += "0";
        }
        if (offName != null) {
            validImageStr += "1";
            if (isBase64) {
                formElement.setProperty("imageOff", offName);
            } else if (imgRef == null) {
                imgRef = offName.substring(0, offName.indexOf("Off.png"));
            }
        } else {
            validImageStr += "0";
        }
        if (downOnName != null) {
            validImageStr += "1";
            if (isBase64) {
                formElement.setProperty("imageDownOn", downOnName);
            } else if (imgRef == null) {
                imgRef = downOnName.substring(0, downOnName.indexOf("DownOn.png"));
            }
        } else {
            validImageStr += "0";
        }
        if (downOffName != null) {
            validImageStr += "1";
            if (isBase64) {
                formElement.setProperty("imageDownOff", downOffName);
            } else if (imgRef == null) {
                imgRef = downOffName.substring(0, downOffName.indexOf("DownOff.png"));
            }
        } else {
            validImageStr += "0";
        }
        if (rollOnName != null) {
            validImageStr += "1";
            if (isBase64) {
                formElement.setProperty("imageRollOn", rollOnName);
            } else if (imgRef == null) {
                imgRef = rollOnName.substring(0, rollOnName.indexOf("RollOn.png"));
            }
        } else {
            validImageStr += "0";
        }
        if (rollOffName != null) {
            validImageStr += "1";
            if (isBase64) {
                formElement.setProperty("imageRollOff", rollOffName);
            } else if (imgRef == null) {
                imgRef = rollOffName.substring(0, rollOffName.indexOf("RollOff.png"));
            }
        } else {
            validImageStr += "0";
        }
        // In base64 mode the script is always attached. In file mode it is attached only when some
        // name yielded a prefix.
        if (!(!isBase64 && imgRef == null)) {
            // replaceChecks hides each visible checkbox or radio button that has an images
            // attribute and has not been handled before. It puts an absolutely positioned img,
            // copying the input's computed position and size, in front of it. Mouse handlers pick
            // a mask index: 0 or 1 for checked or unchecked, 2 or 3 when pressed, 4 or 5 on hover.
            // setImage changes the src only when that mask character is '1'. Checking one input
            // unchecks every other input with the same name, and each handler re-dispatches its
            // event on the hidden input.
            String jsImageScript = "<script type=\"text/javascript\">\n" +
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
                    "                let imageIndex = i;\n" +
                    "                img.addEventListener(\"click\", function(event) {\n" +
                    "                    checkClick(imageIndex);\n" +
                    "                });\n" +
                    "                img.addEventListener(\"mousedown\", function(event) {\n" +
                    "                    checkDown(imageIndex);\n" +
                    "                });\n" +
                    "                img.addEventListener(\"mouseover\", function(event) {\n" +
                    "                    checkOver(imageIndex);\n" +
                    "                });\n" +
                    "                img.addEventListener(\"mouseup\", function(event) {\n" +
                    "                    checkRelease(imageIndex);\n" +
                    "                });\n" +
                    "                img.addEventListener(\"mouseout\", function(event) {\n" +
                    "                    checkRelease(imageIndex);\n" +
                    "                });\n" +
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
                    "    inputs[i].dispatchEvent(new Event('click'));\n" +
                    "}\n" +
                    "\n" +
                    "function checkRelease(i) {\n" +
                    "    if(!inputs[i].hasAttribute('images')) return;\n" +
                    "    if(inputs[i].checked) {\n" +
                    "        setImage(i, 0);\n" +
                    "    } else {\n" +
                    "        setImage(i, 1);\n" +
                    "    }\n" +
                    "    inputs[i].dispatchEvent(new Event('mouseup'));\n" +
                    "}\n" +
                    "\n" +
                    "function checkDown(i) {\n" +
                    "    if(!inputs[i].hasAttribute('images')) return;\n" +
                    "    if(inputs[i].checked) {\n" +
                    "        setImage(i, 2);\n" +
                    "    } else {\n" +
                    "        setImage(i, 3);\n" +
                    "    }\n" +
                    "    inputs[i].dispatchEvent(new Event('mousedown'));\n" +
                    "}\n" +
                    "\n" +
                    "function checkOver(i) {\n" +
                    "    if(!inputs[i].hasAttribute('images')) return;\n" +
                    "    if(inputs[i].checked) {\n" +
                    "        setImage(i, 4);\n" +
                    "    } else {\n" +
                    "        setImage(i, 5);\n" +
                    "    }\n" +
                    "    inputs[i].dispatchEvent(new Event('mouseover'));\n" +
                    "}\n" +
                    "\n" +
                    "</script>\n";

            // The same script text is handed to the factory for every JS-mode field. The imageName
            // and images attributes set here are the per-input values the script reads.
            htmlFormFactory.setFormImagesScript(jsImageScript);
            formElement.setProperty("imageName", imgRef);
            formElement.setProperty("images", validImageStr);
        }
    }

    /**
     * Write image and get path.
     *
     * @param image     - image to write out, rotated to match the page
     * @param imageName - name for the image file
     * @return path to image written out, or the base64 image data
     */
    public final String writeImageAndGetPath(BufferedImage image, String imageName) {

        // A missing image yields null, which callers store as a missing state.
        if(image==null){
            return null;
        }

        // The rotation in degrees is divided into quarter turns, so 270 becomes 3. That gives a
        // rotation by 3π/2 followed by a translation that brings the content back into the new
        // image's bounds. A rotation of 0 leaves the image unchanged.
        int rot = pageData.getRotation(output.rawPageNumber);

        if (rot > 0) {

            rot /= 90;

            //rotate back to imageData
            final AffineTransform af = AffineTransform.getRotateInstance((rot * Math.PI) / 2);

            // Cases 1 and 3 swap the dimensions, so a 20x10 image comes out 10x20. Case 2 keeps
            // the size and draws into a new image of the same size.
            switch (rot) {
                case 1:
                    af.translate(1, -image.getHeight());

                    final BufferedImage im90 = new BufferedImage(image.getHeight(), image.getWidth(), image.getType());
                    ((Graphics2D) im90.getGraphics()).drawImage(image, af, null);
                    image = im90;
                    break;

                case 2:
                    af.translate(-image.getWidth(), -image.getHeight());

                    final BufferedImage im180 = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
                    ((Graphics2D) im180.getGraphics()).drawImage(image, af, null);
                    image = im180;
                    break;

                case 3:
                    af.translate(-image.getWidth(), 1);

                    final BufferedImage im270 = new BufferedImage(image.getHeight(), image.getWidth(), image.getType());
                    ((Graphics2D) im270.getGraphics()).drawImage(image, af, null);
                    image = im270;

                    break;


            }
        }

        // The returned name is the output-relative path plus the form image type's extension.
        // writeImage receives the name without the extension under rootDir. When option 58 is set,
        // the name is replaced by the base64 stream and no file is written.
        CustomIO customIO = output.getIO();
        ImageFileType imageFileType = customIO.getImageTypeUsed(ImageType.FORM);

        String name = output.fileName + "/form/" + imageName + imageFileType.getFileExtension();

        if (output.getBooleanValue(58)) {
            name = customIO.createBase64ImageStream(image, imageFileType);
        } else {

            /*
             * Create file
             */
            customIO.writeImage(output.rootDir, output.fileName + "/form/" + imageName, image, ImageType.FORM);

        }
        return name;

    }

    /**
     * With caching off, every call decodes again. With caching on, a key already holding a
     * non-null image is reused without decoding; otherwise the decoded result is stored under the
     * key.
     */
    private BufferedImage getImage(String cacheKey, FormObject form,  PdfObject dic, int subtype) {
        BufferedImage image = (disableCachingOnSameSizeButtonImages ) ? null : cachedImages.get(cacheKey);
        if(image == null) {
            image = FormStream.decode(form, currentPdfFile, dic, subtype, 0, 0, 0, scaling);
            if(!disableCachingOnSameSizeButtonImages) {
                cachedImages.put(cacheKey, image);
            }
        }
        return image;
    }

    /**
     * With caching on, the first form that writes a key names the file after its own object ref.
     * Later forms with the same key reuse that path, so the image is written only once.
     */
    private String getImagePathAndWriteIfNecessary(String cacheKey, BufferedImage image, FormObject form, String onOffState) {
        String imagePath =  (disableCachingOnSameSizeButtonImages ) ?  null : cachedImagePath.get(cacheKey);
        if(imagePath == null) {
            //write image and get path
            imagePath = writeImageAndGetPath(image, form.getObjectRefAsString() + onOffState);
            if(!disableCachingOnSameSizeButtonImages) {
                cachedImagePath.put(cacheKey, imagePath);
            }
        }
        return imagePath;
    }
}
