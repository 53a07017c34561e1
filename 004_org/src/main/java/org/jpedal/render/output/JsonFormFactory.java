/*
 * Turns PDF annotations into JSON records and writes them to the output directory, together with
 * any appearance images, attachments and media. annotationButton (also reached through pushBut)
 * picks a Subtype and fills a JsonObject with common keys, subtype data and an appearance. It then
 * appends the record to a per-page list in a map kept in SharedFormData on the HtmlPageData, so
 * every factory given the same page data adds to one map. setDVR must run first, because it sets
 * output, that map and the optional LinkDetector. After each page, detected text links are
 * prepended, and after the end page the whole map is written to annotations.json.
 */
package org.jpedal.render.output;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.jpedal.io.ObjectStore;
import org.jpedal.objects.Javascript;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.objects.acroforms.actions.DestHandler;
import org.jpedal.objects.acroforms.actions.SoundHandler;
import org.jpedal.objects.acroforms.creation.AnnotationFactory;
import org.jpedal.objects.html.HtmlPageData;
import org.jpedal.objects.raw.FSObject;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.render.output.io.CustomIO;
import org.jpedal.render.output.io.ImageFileType;
import org.jpedal.render.output.io.ImageType;
import org.jpedal.render.output.json.Json;
import org.jpedal.render.output.json.JsonObject;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.StringUtils;

public class JsonFormFactory extends OutputFormFactory {

    /**
     * Read from output flag 64 in setDVR. When true, URI actions produce no "action" entry and no
     * LinkDetector is created.
     */
    private boolean disableOutboundLinks;
    /**
     * The same map instance that SharedFormData holds, keyed by page number. annotationButton keys
     * by formObject.getPageNumber(), and detectLinks keys by output.outputPageNumber.
     */
    private Map<Integer, ArrayList<JsonObject>> annotationsAsJson;
    /**
     * Left null unless setDVR turned detection on; detectLinks returns at once when it is null.
     */
    private LinkDetector linkDetector;

    /**
     * Each constant pairs the value returned by getParameterConstant(1147962727) with a markup
     * flag. Markup subtypes go through handleMarkupSubtypes. Of the others, only Link, Widget,
     * Screen and RichMedia get extra data.
     */
    enum Subtype {
        Text(607471684, true),
        Link(473513531, false),
        FreeText(980909433, true),
        Line(473513525, true),
        Square(1160865142, true),
        Circle(1110658926, true),
        Polygon(1230470778, true),
        PolyLine(1014528638, true),
        Highlight(1919840408, true),
        Underline(2053993372, true),
        Squiggly(1517846914, true),
        StrikeOut(2036432546, true),
        Stamp(1144077667, true),
        Caret(826422615, true),
        Ink(1654331, true),
        Popup(1061176672, false),
        FileAttachment(-1113876231, true),
        Sound(1061502534, true),
        Movie(1061566802, false),
        Widget(876043389, false),
        Screen(1110792305, false),
        PrinterMark(1536539062, false),
        TrapNet(1078097781, false),
        Watermark(1853192100, false),
        ThreeD(788, false),
        Projection(-2089577293, true),
        RichMedia(1852273008, false);

        private final int key;
        private final boolean isMarkup;

        Subtype(int key, boolean isMarkup) {
            this.key = key;
            this.isMarkup = isMarkup;
        }

        /**
         * Linear scan in declaration order. An unmatched key returns null, which annotationButton
         * logs before skipping the annotation.
         */
        static Subtype getSubtype(int key) {
            for (Subtype t : values()) {
                if (t.key == key) {
                    return t;
                }
            }
            return null;
        }

        /**
         * This text becomes the JSON "type". ThreeD is written as "3D" because a Java identifier
         * cannot start with a digit; every other constant keeps its declared name, such as
         * "FreeText".
         */
        @Override
        public String toString() {
            if (this == ThreeD)
                return "3D";
            else
                return super.toString();
        }
    }

    @Override
    public void setDVR(DynamicVectorRenderer outputDisplay, Javascript javascript) {
        // Throws ClassCastException if the renderer is not an OutputDisplay.
        output = (OutputDisplay)outputDisplay;
        disableOutboundLinks = output.getBooleanValue(64);

        HtmlPageData htmlPageData = output.getHtmlPageData();
        // The first factory to see this page data creates the holder, and later factories reuse
        // its map.
        SharedFormData sharedFormData = (SharedFormData)htmlPageData.getSharedFormData();
        if (sharedFormData == null) {
            sharedFormData = new SharedFormData();
            htmlPageData.setSharedFormData(sharedFormData);
        }
        annotationsAsJson = sharedFormData.getAnnotationsAsJson();

        // Detection is on unless outbound links or link generation are disabled, or the system
        // property experimentalLinkDetection equals "false" in any case. If the property is not
        // set, detection stays on.
        if (!disableOutboundLinks && !output.disableLinkGeneration && !"false".equalsIgnoreCase(System.getProperty("experimentalLinkDetection"))) {
            linkDetector = new LinkDetector();
            output.linkDetector = linkDetector;
        }
        // Without this registration, pageDecodingFinished never runs and annotations.json is never
        // written.
        output.setPageDecodingListener(pageDecodingListener);
    }

    /**
     * Built when the factory is constructed, before setDVR runs. It reads output, linkDetector and
     * annotationsAsJson only when a callback fires.
     */
    private final OutputDisplay.PageDecodingListener pageDecodingListener = new OutputDisplay.PageDecodingListener() {

        // Produces a record with type "TextLink" and a URI action, so text found on the page is
        // output like a link annotation.
        private JsonObject detectedLinkToAnnotation(int[] bounds, String uri) {
            return new JsonObject()
                    .add("type", "TextLink")
                    .add("bounds", bounds)
                    .add("action", new JsonObject()
                            .add("type", "URI")
                            .add("uri", uri));
        }

        private void detectLinks() {
            if (linkDetector == null) {
                return;
            }

            // A failure is logged only. The method still reads whatever getDetectedLinks returns.
            try {
                linkDetector.detectLinks();
            } catch (Exception e) {
                LogWriter.writeLog("[Warning] Unexpected Exception encountered when detecting links");
            }

            List<JsonObject> detectedLinks = linkDetector.getDetectedLinks().stream().map(detectedLink -> {
                // Converts the detector's bounds into output coordinates using the display's
                // scaling and the raw page number.
                int[] bounds = ElementPositioner.getExactPosition(pageData, output.scaling, detectedLink.getBounds(), output.rawPageNumber);
                return detectedLinkToAnnotation(bounds, detectedLink.getUri());
            }).collect(Collectors.toList());

            if (!detectedLinks.isEmpty()) {
                // addAll at index 0 puts detected links before the annotations already on that
                // page and keeps their own order. Nothing is added when no links were found.
                annotationsAsJson.computeIfAbsent(output.outputPageNumber, k -> new ArrayList<>()).addAll(0, detectedLinks);
            }
        }

        @Override
        public void pageDecodingFinished() {
            // Detection runs for every page, but the file is written only when outputPageNumber
            // equals endPage, so earlier pages just accumulate in the map.
            detectLinks();
            if (output.outputPageNumber != output.endPage) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            // Each map entry becomes an object holding "page" and "annotations", and the entries
            // are listed in HashMap iteration order.
            sb.append(Json.object().add("pages", annotationsAsJson.entrySet().stream()
                    .map(entry -> Json.object()
                            .add("page", entry.getKey())
                            .add("annotations", entry.getValue().toArray(new JsonObject[0])))
                    .toArray(JsonObject[]::new)));
            // The file is written as plain text under rootDir through CustomIO.
            output.getIO().writePlainTextFile(output.rootDir, "/annotations.json", sb);
        }

        @Override
        public void pageDecodingCancelled() {
            // Discards the list stored under the raw page number so that a cancelled page leaves
            // nothing to write.
            annotationsAsJson.remove(output.rawPageNumber);
        }
    };

    @Override
    public Object pushBut(FormObject formObject) {
        // Push buttons go through the same path as annotations, so they also return null and end
        // up in annotationsAsJson.
        return annotationButton(formObject);
    }

    /**
     * takes the PdfObject and creates the annotation object, its appearance stream and does whatever else it is needed to convert the annotation to json
     *
     * @param formObject
     */
    @Override
    public Object annotationButton(FormObject formObject) {
        int subtypeKey = formObject.getParameterConstant(1147962727);
        Subtype subtype = Subtype.getSubtype(subtypeKey);
        if (subtype == null) {
            LogWriter.writeLog("Unknown annotation subtype: " + subtypeKey);
            return null;
        }

        // Some forms aren't marked in AcroForm, also different capturing in different formfactories if not. Here as well as in generic.
        // If the annotation is a non-forms annotation and also a widget we want to treat it as a non-forms annotation.
        if (subtype == Subtype.Widget && !allowWidgetAsNonFormsAnnotation(formObject)) {
            // These widgets are left to flattenForm, which applies the same
            // allowWidgetAsNonFormsAnnotation test.
            return null;
        }

        // Mark as added to HTML so we don't try to render it, even if popup isn't kept
        formObject.setAddedToHTML(true);
        // Popups produce no record but keep the added-to-HTML mark set on the line above.
        if (subtype == Subtype.Popup) {
            return null;
        }

        JsonObject jsonObject = new JsonObject();

        // "type", "bounds", "objref" and "contents" are added first, then subtype data, and
        // "appearance" last.
        handleCommonKeys(jsonObject, formObject, subtype);

        handleSubtype(formObject, jsonObject, subtype);

        handleAppearance(jsonObject, formObject, subtype);

        // Grouped by the annotation's own page number, with records kept in the order they were
        // added.
        annotationsAsJson
                .computeIfAbsent(formObject.getPageNumber(), k -> new ArrayList<>())
                .add(jsonObject);
        // Always returns null, because the JSON is collected in the shared map rather than
        // returned to the caller.
        return null;
    }

    private void handleAppearance(JsonObject jsonObject, FormObject formObject, Subtype subtype) {
        // check if there is an appearance dictionary and create the image
        PdfObject normalAppearance = null;
        // When either of the two nested dictionaries checked here exists, element 2 of
        // getNormalKeyValues supplies the normal appearance. Otherwise the icon from
        // AnnotationFactory is used.
        if (formObject.getDictionary(4384).getDictionary(30) != null || formObject.getDictionary(7451).getDictionary(25) != null) {
            normalAppearance = (PdfObject) FormStream.getNormalKeyValues(formObject, currentPdfFile.getObjectReader())[2];
        }

        BufferedImage image;
        if (normalAppearance != null) {
            // The appearance is rendered at the display's scaling, and the subtype constant is
            // passed through to FormStream.decode.
            image = FormStream.decode(formObject, currentPdfFile, normalAppearance, subtype.key, 0, 0, 0, output.getScaling());
        } else { // Use Icon instead
            image = AnnotationFactory.getIcon(formObject);
        }

        // If neither decoding nor the icon gives an image, the record has no "appearance" key.
        if (image != null) {
            CustomIO customIO = output.getIO();
            ImageFileType imageFileType = customIO.getImageTypeUsed(ImageType.FORM);

            String appearance;
            // When flag 58 is set, the image is embedded as a base64 string. Otherwise it is
            // written to a file and its relative path is recorded; for example, fileName "doc" and
            // object 12 give "doc/annots/12" followed by the FORM image type's extension.
            if (output.getBooleanValue(58)) {
                appearance = customIO.createBase64ImageStream(image, imageFileType);
            } else {
                String path = output.fileName + "/annots/" + formObject.getObjectRefID();
                customIO.writeImage(output.rootDir, path, image, ImageType.FORM);
                appearance = path + imageFileType.getFileExtension();
            }
            jsonObject.add("appearance", appearance);
        }

    }


    private void handleCommonKeys(JsonObject jsonObject, FormObject formObject, Subtype subtype) {
        jsonObject.add("type", subtype.toString());
        // Uses output.rawPageNumber, the page being decoded, with no border allowance.
        jsonObject.add("bounds", getFormPosition(formObject, false, output.rawPageNumber));
        String objref = String.valueOf(formObject.getObjectRefID());
        // The "objref" key is left out when the object reference id is 0.
        if (!"0".equals(objref)) {
            jsonObject.add("objref", objref);
        }
        jsonObject.add("contents", formObject.getTextStreamValue(1216184967));
    }

    private void handleSubtype(FormObject formObject, JsonObject jsonObject, Subtype subtype) {
        if (subtype.isMarkup) {
            handleMarkupSubtypes(formObject, jsonObject, subtype);
        }
        else {
            // Non-markup subtypes other than these four get only the common keys and an
            // appearance.
            switch (subtype) {
                case Link:
                    handleLink(formObject, jsonObject);
                    break;
                case Widget:
                    handleWidget(formObject, jsonObject);
                    break;
                case Screen:
                    handleScreen(formObject, jsonObject);
                    break;
                case RichMedia:
                    handleRichMedia(formObject, jsonObject);
                    break;
            }
        }
    }

    /**
     * Returns a map from output path to MIME type in document order, empty when the names array is
     * absent or empty. The array is read as pairs of file name and file reference, and a repeated
     * path overwrites its type but keeps its first position.
     */
    private Map<String, String> writeOutRichMedia(FormObject formObject) {
        Map<String, String> media = new LinkedHashMap<>();
        PdfArrayIterator names = getRichMediaNames(formObject);
        if (names == null) {
            return media;
        }
        while (names.hasMoreTokens()) {
            // Drops any directory part of the embedded name, using both '/' and '\\' as
            // separators.
            String fileName = getBaseName(StringUtils.getTextString(names.getNextValueAsByte(true), false));
            String objRef = names.getNextValueAsString(true);

            PdfObject file = getRichMediaFile(objRef);
            // References that do not resolve to an embedded stream are skipped without output.
            if (file == null)
                continue;

            String type = getRichMediaFileType(fileName);
            // Files whose extension is not recognised are neither written nor listed.
            if (type != null) {
                // For example, "clip.mp4" with object id 7 becomes "media/clip_" + getUniqueID(7)
                // + ".mp4".
                String path = "media/" + getOutputFilename(fileName, file.getObjectRefID());
                // The file name comes from the document, so a name such as ".." is rejected if
                // the resolved path would land outside media/.
                if (!isInsideOutputDir("media/", path)) {
                    LogWriter.writeLog("Skipping rich media with invalid file name " + fileName);
                    continue;
                }
                writeFileCheckingCache(file, path, file);
                media.put(path, type);
            }
        }
        return media;
    }

    /**
     * Cuts after the later of the last '/' and the last '\\'. For example, "a/b\\c.mp3" gives 3,
     * so the result is "c.mp3". With no separator, p is -1 and the whole name is returned.
     */
    private static String getBaseName(String fileName) {
        int p = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(p + 1);
    }

    /**
     * Expects a '.' in the name. This holds because the method is only called after
     * getRichMediaFileType returned non-null, which needs a dot. The unique id goes just before
     * the extension.
     */
    private static String getOutputFilename(String fileName, int objID) {
        return fileName.substring(0, fileName.lastIndexOf('.')) +
                '_' + OutputUtils.getUniqueID(objID) + fileName.substring(fileName.lastIndexOf('.'));
    }

    /**
     * The extension after the last dot is lower-cased, so "Clip.MOV" maps to "video/mp4". m4v and
     * mov files are also labelled "video/mp4".
     */
    private static String getRichMediaFileType(String fileName) {
        int p = fileName.lastIndexOf('.');
        if (p == -1)
            return null;
        String type = fileName.substring(p + 1).toLowerCase();
        switch (type) {
            case "m4v":
            case "mov":
            case "mp4":
                return "video/mp4";
            case "mp3":
                return "audio/mpeg";
            default:
                return null;
        }
    }

    private PdfObject getRichMediaFile(String objRef) {
        PdfObject fileSpecObj = new FSObject(objRef);

        // A reference string that starts with '<' gets status 2 and any other gets status 1. The
        // status is set before the bytes are handed over as unresolved data and resolved.
        if (objRef.charAt(0) == '<') {
            fileSpecObj.setStatus(2);
        } else {
            fileSpecObj.setStatus(1);
        }
        fileSpecObj.setUnresolvedData(StringUtils.toBytes(objRef), 5667);
        currentPdfFile.checkResolved(fileSpecObj);

        PdfObject embeddedFileStream = fileSpecObj.getDictionary(5398);
        if (embeddedFileStream == null)
            return null;
        currentPdfFile.checkResolved(embeddedFileStream);
        // Returns null when the first nested dictionary is missing; otherwise returns the stream
        // found inside the resolved dictionary.
        return embeddedFileStream.getDictionary(22);
    }

    /**
     * Each level is resolved before its child is read. A missing level or an empty array returns
     * null, which writeOutRichMedia treats as no media.
     */
    private PdfArrayIterator getRichMediaNames(PdfObject formObject) {
        PdfObject richMedia = formObject.getDictionary(-1263082253);
        if (richMedia == null)
            return null;
        currentPdfFile.checkResolved(richMedia);
        PdfObject assets = richMedia.getDictionary(1127568774);
        if (assets == null)
            return null;
        currentPdfFile.checkResolved(assets);
        PdfArrayIterator names = assets.getMixedArray(826094945);
        if (names == null || names.getTokenCount() == 0)
            return null;
        return names;
    }

    private void handleMarkupSubtypes(FormObject formObject, JsonObject jsonObject, Subtype subtype) {
        // Every markup subtype gets "title". Only FileAttachment and Sound add more here.
        getMarkupValues(formObject, jsonObject);
        switch (subtype) {
            case FileAttachment:
                handleFileAttachment(formObject, jsonObject);
                break;
            case Sound:
                handleSound(formObject, jsonObject);
                break;
            default: // Markup subtype annotations can be rendered to an appearance stream if needed, done at end of annotationButton()
                break;
        }
    }

    private static void getMarkupValues(FormObject formObject, JsonObject jsonObject) {
        jsonObject.add("title", formObject.getTextStreamValue(36));
    }

    private void handleLink(FormObject formObject, JsonObject jsonObject) {
        // A non-empty destination takes precedence, and the action dictionary is read only when
        // the destination is absent or empty.
        PdfArrayIterator dest = DestHandler.resolveIfIndirect(formObject, formObject.getMixedArray(339034948), currentPdfFile);
        if (dest != null && dest.getTokenCount() > 0) {
            handleDestOrGoToAction(dest, jsonObject);
        } else {
            PdfObject aData = formObject.getDictionary(17);
            if (aData != null) {
                handleAction(aData, jsonObject);
            }
        }
    }

    private void handleDestOrGoToAction(PdfArrayIterator destination, JsonObject jsonObject) {
        // The page number comes from DestHandler. The zoom is converted using that target page's
        // scaling, crop box and rotation, and with no zoom the action has only "type" and "page".
        int page = DestHandler.getPageNumberFromLink(destination, currentPdfFile);
        JsonObject actionObject = new JsonObject();
        actionObject.add("type", "GoTo");
        actionObject.add("page", page);

        Object[] zoomArray = DestHandler.getZoomFromDest(currentPdfFile, destination);
        if (zoomArray != null) {
            String zoom = OutputUtils.applyScalingToZoomValues(DestHandler.convertZoomArrayToString(zoomArray), output.getPageScaling(page), output.getCropBox(page), output.getPageRotation(page));
            actionObject.add("zoom", zoom);
        }

        jsonObject.add("action", actionObject);
    }

    private void handleAction(PdfObject aData, JsonObject jsonObject) {
        int actionSubType = aData.getNameAsConstant(35);
        // Action constants not listed here add no "action" key.
        switch (actionSubType) {
            case 390014015: // GoTo
                PdfArrayIterator dest = DestHandler.resolveIfIndirect(aData, aData.getMixedArray(20), currentPdfFile);
                handleDestOrGoToAction(dest, jsonObject);
                break;
            case 826094930: // Named
                String nameAsString = getNamedActionAsString(aData);
                // Named actions other than the four mapped come back as "", so no action is added.
                if (!nameAsString.isEmpty()) {
                    jsonObject.add("action", Json.object()
                            .add("type", "Named")
                            .add("name", nameAsString));
                }
                break;
            case 2433561: // URI
                if (!disableOutboundLinks) {
                    String uri = aData.getTextStreamValue(2433561);
                    jsonObject.add("action", Json.object()
                            .add("type", "URI")
                            .add("uri", uri));
                }
                break;
            case 1061502534: // Sound
                // The sound is written out as a WAV file. If writing fails, null comes back and no
                // action is added.
                String soundTarget = writeOutSound(aData.getDictionary(1061502534));
                if (soundTarget != null) {
                    jsonObject.add("action", Json.object()
                            .add("type", "Sound")
                            .add("sound", soundTarget));
                }
                break;
            case 1161711465: // Launch
                // The Launch target is read from a nested dictionary, and a missing or empty
                // target adds nothing.
                PdfObject dict = aData.getDictionary(22);
                if (dict != null) {
                    String target = dict.getTextStreamValue(22);
                    if (target != null && !target.isEmpty()) {
                        jsonObject.add("action", Json.object()
                                .add("type", "Launch")
                                .add("target", target));
                    }
                }
                break;
            case 2037871513: // Rendition
                handleRenditionAction(aData, jsonObject);
                break;
        }
    }

    /**
     * Converts the sound to WAVE in memory and then writes it as media/<uniqueID>.wav. Any
     * exception is logged and gives null, as does a null sound object.
     */
    private String writeOutSound(PdfObject soundObj) {
        if (soundObj != null) {
            currentPdfFile.checkResolved(soundObj);
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                AudioSystem.write(SoundHandler.getAudioInputStream(soundObj), AudioFileFormat.Type.WAVE, byteArrayOutputStream);
                String fileTarget = "media/" + OutputUtils.getUniqueID(soundObj.getObjectRefID()) + ".wav";
                try (ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray())) {
                    output.getIO().writeFileFromStream(output.rootDir, fileTarget, byteStream);
                }
                return fileTarget;
            } catch (Exception e) {
                LogWriter.writeLog("Exception: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Walks a chain of dictionaries and returns without adding an action as soon as any step is
     * missing. It only goes on for the MediaRendition subtype and the MIME types that
     * getRenditionFileExtension knows.
     */
    private void handleRenditionAction(PdfObject aData, JsonObject jsonObject) {
        PdfObject rObj = aData.getDictionary(34);
        if (rObj == null) {
            return;
        }

        PdfObject cObj = rObj.getDictionary(19);
        if (cObj == null) {
            return;
        }

        int subtype = cObj.getNameAsConstant(35);
        if (subtype != 1905428) { // MediaRendition
            return;
        }

        PdfObject dObj = cObj.getDictionary(20);
        if (dObj == null) {
            return;
        }

        String type = cObj.getTextStreamValue(4900);
        if (type == null) {
            return;
        }
        String ext = getRenditionFileExtension(type);
        if (ext == null) {
            return;
        }

        PdfObject efObj = dObj.getDictionary(5398);
        if (efObj == null) {
            return;
        }
        currentPdfFile.checkResolved(efObj);
        PdfObject fObj = efObj.getDictionary(22);
        if (fObj == null) {
            return;
        }

        // For example, object id 9 with "audio/mpeg" gives "media/" + getUniqueID(9) + ".mp3".
        String path = "media/" + OutputUtils.getUniqueID(fObj.getObjectRefID()) + '.' + ext;
        writeFileCheckingCache(fObj, path, fObj);

        jsonObject.add("action", Json.object()
                .add("type", "Rendition")
                .add("media", Json.object()
                        .add("src", path)
                        .add("type", type)
                )
        );
    }

    /**
     * Covers only the two MIME types that getRichMediaFileType produces; any other type stops the
     * rendition.
     */
    private static String getRenditionFileExtension(String type) {
        switch (type) {
            case "video/mp4":
                return "mp4";
            case "audio/mpeg":
                return "mp3";
            default:
                return null;
        }
    }

    /**
     * Maps the same four page-navigation names that allowWidgetAsNonFormsAnnotation accepts, and
     * returns "" for any other name.
     */
    private static String getNamedActionAsString(PdfObject actionData) {
        int name = actionData.getNameAsConstant(30);
        switch (name) {
            case 1013086841: // LastPage
                return "LastPage";
            case 1046904697: // NextPage
                return "NextPage";
            case 1081306235: // PrevPage
                return "PrevPage";
            case 1500740239: // FirstPage
                return "FirstPage";
            default:
                return "";
        }
    }

    private void handleFileAttachment(FormObject formObject, JsonObject jsonObject) {
        PdfObject fileAttachObj = formObject.getDictionary(5667);
        currentPdfFile.checkResolved(fileAttachObj);
        // The path has no extension, and the original name is given separately as "filename". The
        // JSON references the path even when no embedded file dictionary exists and nothing is
        // written.
        String fileTarget = output.fileName + "/attachments/" + fileAttachObj.getObjectRefID();
        jsonObject.add("attachment", fileTarget).add("filename", fileAttachObj.getTextStreamValue(22));
        PdfObject efObj = fileAttachObj.getDictionary(5398);
        if (efObj != null) {
            currentPdfFile.checkResolved(efObj);
            writeFileCheckingCache(fileAttachObj, fileTarget, efObj.getDictionary(22));
        }
    }

    private boolean isInsideOutputDir(final String directory, final String fileTarget) {
        try {
            // Canonical paths resolve ".." and links before the prefix test. The added separator
            // stops a sibling such as "media2/x" from passing as inside "media/". For example,
            // "media/../x.mp4" resolves to rootDir/x.mp4, so the check fails, and any IOException
            // also gives false.
            final String base = new File(output.rootDir + directory).getCanonicalPath() + File.separator;
            return new File(output.rootDir + fileTarget).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Prefers the container's cached stream file. It falls back to the decoded stream of file when
     * there is no cache or the cache read fails, and writes nothing when both are null. Write
     * errors are only logged.
     */
    private void writeFileCheckingCache(PdfObject container, String fileTarget, PdfObject file) {
        String nameOnDisk = container.getCachedStreamFile(currentPdfFile.getObjectReader());
        byte[] fileBytes = null;
        if (nameOnDisk != null) {
            try {
                fileBytes = ObjectStore.readFromFile(nameOnDisk, null);
            } catch (IOException e) {
                LogWriter.writeLog("Exception reading cached file " + nameOnDisk);
            }
        }
        if (fileBytes == null) {
            fileBytes = file.getDecodedStream();
        }
        if (fileBytes != null) {
            try (ByteArrayInputStream byteStream = new ByteArrayInputStream(fileBytes)) {
                output.getIO().writeFileFromStream(output.rootDir, fileTarget, byteStream);
            } catch (IOException e) {
                LogWriter.writeLog("Exception writing file from Stream");
            }
        }
    }


    private void handleSound(FormObject formObject, JsonObject jsonObject) {
        // fileTarget is a relative path
        String soundTarget = writeOutSound(formObject.getDictionary(1061502534));
        if (soundTarget != null) {
            jsonObject.add("sound", soundTarget);
        }
    }

    private void handleScreen(FormObject formObject, JsonObject jsonObject) {
        // Screens use only the A dictionary, unlike widgets, which also fall back to AA.
        PdfObject aData = formObject.getDictionary(17);
        if (aData != null) {
            handleAction(formObject.getDictionary(17), jsonObject);
        }
    }

    // In widgets, the action may not be in the A key of the annotation object, but in a sub-object of the AA key.
    // The sub-objects are each an event trigger for a different event.
    private void handleWidget(FormObject formObject, JsonObject jsonObject) {
        // getWidgetAction falls back to the AA dictionary when A is absent.
        PdfObject aData = getWidgetAction(formObject);
        if (aData != null) {
            handleAction(aData, jsonObject);
        }

    }

    private void handleRichMedia(FormObject formObject, JsonObject jsonObject) {
        Map<String, String> media = writeOutRichMedia(formObject);
        JsonObject[] mediaArr = new JsonObject[media.size()];
        int i = 0;
        for (Map.Entry<String, String> file : media.entrySet()) {
            mediaArr[i++] = Json.object().add("src", file.getKey()).add("type", file.getValue());
        }

        // The "richmedia" array is added even when it is empty.
        jsonObject.add("richmedia", mediaArr);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public boolean flattenForm(FormObject formObject) {
        // Don't render widgets, unless it should be treated as a non-forms annotation
        return !AcroRenderer.isAnnotation(formObject) || (formObject.getParameterConstant(1147962727) == Subtype.Widget.key && !allowWidgetAsNonFormsAnnotation(formObject));
    }

    /**
     * One instance per HtmlPageData, created lazily in setDVR; the private constructor keeps
     * creation inside this class.
     */
    private static class SharedFormData {
        private final Map<Integer, ArrayList<JsonObject>> annotationsAsJson;

        private SharedFormData() {
            annotationsAsJson = new HashMap<>();
        }

        private Map<Integer, ArrayList<JsonObject>> getAnnotationsAsJson() {
            return annotationsAsJson;
        }
    }
}
