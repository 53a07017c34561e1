/*
 * Builds the HTML for annotation popups and rich-media video, writing page-level CSS, markup and
 * script through the output display's custom channels. `init` must run first to supply the output
 * and the PDF reader. `addPopup` sets a click handler that toggles a popup id, and `popup` writes
 * the div with that id, positioned from the annotation rectangle. `popup` writes the shared toggle
 * and drag script and the popup styles at most once per page, tracked in `lastPage`. `richMedia`
 * copies embedded media assets to a video folder and adds `source` tags for each one.
 */
package org.jpedal.examples.html;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.raw.FSObject;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.utils.StringUtils;

class HTMLAnnotFactory {

    /**
     * Set only by init; every method except the static helpers depends on them.
     */
    private OutputDisplay output;
    private PdfObjectReader currentPdfFile;

    //page on which the shared popup script and styles were last written
    private int lastPage=-1;

    void init(final OutputDisplay output, final PdfObjectReader currentPdfFile){
        this.output = output;
        this.currentPdfFile = currentPdfFile;
    }

    /**
     * Escapes text so it is shown as plain text inside HTML.
     */
    private static String escapeHtml(final String value) {
        // & is replaced first so the entities produced by the later replacements are not escaped
        // again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Returns true if target resolves to a location within dir.
     */
    private static boolean isInsideFolder(final File dir, final File target) {
        try {
            // A separator is appended so a sibling folder sharing the prefix, such as video2 next
            // to video, does not count as inside. Canonical paths resolve ".." parts first, so a
            // name like ../x resolves outside and is rejected. An IOException also counts as
            // outside.
            final String base = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (final IOException e) {
            return false;
        }
    }

    private Map<String,String> writeOutRichMedia(final FormObject formObject){
        // Returns the written media paths, relative to rootDir, mapped to their video type. An
        // annotation with no assets, or with an empty names array, yields an empty map and creates
        // no folder.
        final PdfObject richMediaObj = formObject.getDictionary(-1263082253);

        this.currentPdfFile.checkResolved(richMediaObj);

        final PdfObject AssetsObj = richMediaObj.getDictionary(1127568774);

        final LinkedHashMap<String, String> media = new LinkedHashMap<String,String>();

        if(AssetsObj!=null){
            this.currentPdfFile.checkResolved(AssetsObj);

            String fileTarget, type;
            PdfObject FObj,EFobj,Fobj;
            byte[] fileData;

            // The names array holds pairs: an asset name followed by a file specification, read in
            // that order on each pass.
            final PdfArrayIterator namesArray=AssetsObj.getMixedArray(826094945);

            if(namesArray!=null && namesArray.getTokenCount()>0){

                final String Location = output.fileName + "/video/";

                final File videoDir = new File(output.rootDir + Location);
                if (!videoDir.exists())
                    videoDir.mkdirs();

                byte[] jsData;
                String value;

                while(namesArray.hasMoreTokens()){

                    // The asset name becomes a file name inside the video folder under the output
                    // file name.
                    fileTarget=Location+StringUtils.getTextString(namesArray.getNextValueAsByte(true),false);

                    value = namesArray.getNextValueAsString(true);

                    // Assets whose name would resolve outside the video folder are skipped and
                    // never written or listed.
                    if (!isInsideFolder(videoDir, new File(output.rootDir + fileTarget))) {
                        continue;
                    }

                    // The type is the lowercased text after the last dot, with m4v and mov mapped
                    // to mp4; "clip.MOV" gives mp4, and a path with no dot gives "unknown".
                    final int ptr= fileTarget.lastIndexOf('.');
                    if(ptr==-1) {
                        type = "unknown";
                    }else {
                        type = fileTarget.substring(ptr + 1).toLowerCase();
                        if (type.equals("m4v") || type.equals("mov")) {
                            type = "mp4";
                        }
                    }

                    FObj = new FSObject(value);

                    jsData=StringUtils.toBytes(value);

                    // A value starting with '<' is treated as hex data and gets status 2; anything
                    // else gets status 1. The file specification is then resolved from these raw
                    // bytes.
                    if(jsData[0]=='<') {  // its hex
                        FObj.setStatus(2);
                    }else {
                        FObj.setStatus(1);
                    }

                    FObj.setUnresolvedData(jsData, 5667);

                    this.currentPdfFile.checkResolved(FObj);
                    
                    EFobj=FObj.getDictionary(5398);
                    
                    if(EFobj!=null){
                        
                        this.currentPdfFile.checkResolved(EFobj);

                        Fobj=EFobj.getDictionary(22);

                        // If the embedded file is already cached on disk it is copied; otherwise
                        // its decoded stream, when present, is written out. Write errors are
                        // printed and the asset is still listed.
                        final String nameOnDisk=Fobj.getCachedStreamFile(this.currentPdfFile.getObjectReader());

                        if(nameOnDisk!=null){
                            ObjectStore.copy(nameOnDisk,output.rootDir+fileTarget);

                        }else{
                            fileData=Fobj.getDecodedStream();

                            if(fileData!=null){
                                try {
                                    ObjectStore.writeToFile(output.rootDir + fileTarget, fileData);
                                } catch (final IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // A LinkedHashMap keeps the assets in array order for the source tags. A
                    // repeated name overwrites the type but keeps its first position.
                    media.put(fileTarget,type);

                }
            }
        }

        return media;
    }

    void richMedia(final FormObject formObject, final HTMLFormElement formElement){

        final Map<String, String> media=writeOutRichMedia(formObject);

        for(final Map.Entry<String, String> entry:media.entrySet()){
            // Paths and types are HTML-escaped because both come from names in the PDF.
            formElement.appendChild("\t<source src=\"" + escapeHtml(entry.getKey()) + "\" type=\"video/" + escapeHtml(entry.getValue())+ "\" />\n");
        }

        formElement.appendChild("\tYour browser does not support the video tag.\n");

        formElement.setStyle("object-fit", "fill");
    }

    void addPopup(final FormObject formObject, final HTMLFormElement formElement) {
        //only show popup if top level /IRT
        String popupRef = formObject.getObjectRefAsString();
        // Follows the in-reply-to chain to its topmost annotation, so every reply toggles the
        // popup of the thread's root.
        FormObject IRT = (FormObject) formObject.getDictionary(1647140);
        while (IRT != null) {
            this.currentPdfFile.checkResolved(IRT);
            popupRef = IRT.getObjectRefAsString();
            IRT = (FormObject) IRT.getDictionary(1647140);
        }

        // The id is built the same way as in popup, "popup_" plus the reference made HTML-safe, so
        // the handler and the div must keep the same scheme.
        formElement.setProperty("onclick","toggleAnnotation('"+StringUtils.makeHTMLNameSafe("popup_"+popupRef)+"');");
    }

    void popup(final FormObject formObject, final PdfPageData pageData) {

        // Popups without a parent annotation produce nothing; subject, contents, date, author and
        // rectangle are all read from that parent.
        if (formObject.getParentPdfObj() == null) {
            return;
        }

        String id = "popup_" + formObject.getParentPdfObj().getObjectRefAsString();
        id = StringUtils.makeHTMLNameSafe(id);

        String subj = formObject.getParentPdfObj().getTextStreamValue(591737402);

        String contents = null;
        final byte[] bContents = formObject.getParentPdfObj().getTextStreamValueAsByte(1216184967);
        if (bContents != null) {
            contents = StringUtils.getTextString(bContents, true,true);
        }

        if (contents == null) {
            contents = "";
        }

        final String m = formObject.getParentPdfObj().getTextStreamValue(29);
        String t = formObject.getParentPdfObj().getTextStreamValue(36);

        // The popup starts visible or hidden according to the form object's boolean flag.
        final String visibility = (formObject.getBoolean(524301630)) ? "visible" : "hidden";

        if (subj == null) {
            subj = "";
        }

        if (t == null) {
            t = "";
        }

        final StringBuilder mDate = new StringBuilder();
        // Expects a PDF date with a two-character prefix followed by at least fourteen digits.
        // D:YYYYMMDDHHmmSS… becomes DD/MM/YYYY HH:mm:SS GMT; anything after the seconds, such as a
        // time-zone offset, is dropped.
        if (m != null) {
            mDate.append(m);
            mDate.delete(0, 2);
            mDate.insert(10, ':');
            mDate.insert(13, ':');
            mDate.delete(16, mDate.length());
            mDate.insert(16, " GMT");

            final String year = mDate.substring(0, 4);
            final String day = mDate.substring(6, 8);

            mDate.delete(6, 8);
            mDate.delete(0, 4);

            mDate.insert(0, day);
            mDate.insert(4, year);
            mDate.insert(2, '/');
            mDate.insert(5, '/');
            mDate.insert(10, ' ');
        }

        // Every text value is HTML-escaped before insertion, and carriage returns in the contents
        // then become line breaks.
        final String input = "<div style='visibility:" + visibility + ";'"+" id=\"" + id + "\" class='annotPopup'>\n" +
                "  <div class=\"annotDragbar\" onmousemove=\"new Draggable(this);\" ontouchstart=\"new Draggable(this);\" title=\"Press to minimise\"></div>" +
                "    <div class='annotHeader'>\n" +
                "        " + escapeHtml(t) + "<br/>\n" +
                "        " + escapeHtml(subj) + "<br/>\n" +
                "        " + escapeHtml(mDate.toString()) + "<br/>\n" +
                "    </div>\n" +
                "    <div class='annotContent'>" + escapeHtml(contents).replace("\r", "<br/>") + "</div>\n" +
                "</div>\n";

        final float[] Rect = formObject.getParentPdfObj().getFloatArray(573911876);

        // PDF y runs upward from the bottom, so the top offset is the crop box height minus the
        // rectangle's y; a height of 792 with y 700 gives top 92px.
        final int yPos = (int) (pageData.getCropBoxHeight(formObject.getPageNumber()) - Rect[1]);

        // Channel 5 receives CSS rules, channel 3 the popup markup and channel 1 the script.
        output.writeCustom(5, '#' + id + '{');
        output.writeCustom(5, "top: " + yPos + "px;");
        // Rect index 0 is used as the left offset.
        output.writeCustom(5, "left: " + Rect[0] + "px;");
        output.writeCustom(5, "}\n");
        output.writeCustom(3, input);

        // Writes the shared script and styles only on the first popup of each page, since lastPage
        // starts at -1 and is then set to the current page.
        if(lastPage!=output.rawPageNumber){
            writeGenericAnnotationCode();
            lastPage = output.rawPageNumber;
        }
    }

    private void writeGenericAnnotationCode() {
        // toggleAnnotation flips a popup's visibility. Draggable lets the drag bar move its parent
        // popup with mouse or touch, brings the dragged popup forward, and toggles it on a click
        // that did not move it.
        output.writeCustom(1, "<script type=text/javascript>\n    function toggleAnnotation(id){\n       var annotation = document.getElementById(id).style;\n       annotation.visibility = annotation.visibility === 'hidden' ? 'visible' : 'hidden';\n    }\n    var lastDragged;\n    function Draggable(element){\n        this.element=element;\n        this.offsets={};\n        this.mousePos={};\n        this.isMoving=false;\n        this.newPos={};\n        this.html=document.getElementsByTagName(\"html\").item(0);\n        this.isTouch='ontouchstart' in window;\n        var self=this;\n        this.element.onmousemove=null;\n        if(this.html.addEventListener){\n            if(this.isTouch){\n                this.element.addEventListener(\"touchstart\", moveStart);\n                this.html.addEventListener(\"touchmove\", movePopup);\n                this.html.addEventListener(\"touchend\", releaseAnnot);\n                try{moveStart(event);}catch(ex){}\n            }else{\n                this.element.addEventListener(\"mousedown\", moveStart);\n                this.html.addEventListener(\"mousemove\", movePopup);\n                this.html.addEventListener(\"mouseup\", releaseAnnot);\n            }\n        }else if(this.html.attachEvent){\n            this.html.attachEvent(\"onmousedown\", moveStart);\n            this.html.attachEvent(\"onmousemove\", movePopup);\n            this.html.attachEvent(\"onmouseup\", releaseAnnot);\n        }\n\n        function moveStart(event){\n            event = event || window.event;\n            self.isMoving = true;\n            self.mousePos.x=event.clientX || event.touches[0].pageX;\n            self.mousePos.y=event.clientY || event.touches[0].pageY;\n            self.offsets.left=self.element.parentNode.offsetLeft;\n            self.offsets.top=self.element.parentNode.offsetTop;\n            self.newPos.left=self.offsets.left;\n            self.newPos.top=self.offsets.top;\n            self.element.parentNode.style.zIndex=5;\n            if(lastDragged)\n                lastDragged.style.zIndex=4;\n        }\n\n        function releaseAnnot(event){\n            self.isMoving=false;\n            lastDragged=self.element.parentNode;\n        }\n\n        function movePopup(event){\n            if(self.isMoving === false)\n                return;\n            (event.preventDefault) ? event.preventDefault() : event.returnValue = false;\n            event = event || window.event;            \n            self.newPos.left=(event.clientX || event.touches[0].pageX) - self.mousePos.x + self.offsets.left;\n            self.newPos.top =(event.clientY || event.touches[0].pageY) - self.mousePos.y + self.offsets.top;\n            self.element.parentNode.style.top = self.newPos.top+\"px\";\n            self.element.parentNode.style.left = self.newPos.left+\"px\";\n        }\n\n        element.onclick =function(event){\n            if(self.offsets.left === self.newPos.left && self.newPos.top === self.offsets.top){\n                toggleAnnotation(self.element.parentNode.id);\n                self.isMoving=false;\n            }\n        }\n    }\n</script>\n");
        // Popups are absolutely positioned and 200px wide; the rules written above place each one
        // by id.
        output.writeCustom(5, ".annotPopup{position: absolute;background-color:#FFFF99;border: 2px solid black;font-family:sans-serif;font-size:14px;z-index:2;width:200px;}\n");
        output.writeCustom(5, ".annotDragbar{overflow:auto; border-bottom:1px solid black; background-color:#aaa659; height:20px; cursor:move;}\n");
        output.writeCustom(5, ".annotHeader{border-bottom:1px solid black;}\n");
    }
}
