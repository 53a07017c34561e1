/*
 * Turns PDF action dictionaries into HTML behaviour by setting attributes, styles and child markup
 * on an HTMLFormElement. `processActionDictionary` is the entry point: it dispatches on the action
 * subtype to one builder per action kind, and the dispatcher or the builder marks the element with
 * a pointer cursor. `init` must run first, because the builders read the shared output display and
 * PDF reader it stores. Two system properties, read once when the class loads, shape every link.
 * `legacyLinks` picks inline `onclick` JavaScript or `data-*` attributes for a page script to
 * read, and `noLinkToolTips` can turn off `title` tooltips.
 */
package org.jpedal.examples.html;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.acroforms.actions.DestHandler;
import org.jpedal.objects.acroforms.actions.SoundHandler;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputUtils;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.StringUtils;

class HTMLActionFactory {

    /**
     * Both fields are set only by init. Every non-static builder reads them, so calling
     * processActionDictionary before init leaves them null.
     */
    private OutputDisplay output;
    private PdfObjectReader currentPdfFile;

    /**
     * Tooltips are suppressed only when this property is exactly "true" (case-sensitive); any
     * other value, or no value, keeps them.
     */
    private static final String noLinkToolTips = System.getProperty("org.jpedal.noURLaccess");

    /**
     * True unless experimentalSelection equals "true", ignoring case. When true, links get inline
     * onclick scripts; when false, they get data-action-type and related data-* attributes
     * instead.
     */
    private static final boolean legacyLinks = System.getProperty("experimentalSelection")==null || !System.getProperty("experimentalSelection").equalsIgnoreCase("true");

    void init(final OutputDisplay output, final PdfObjectReader currentPdfFile){
        this.output = output;
        this.currentPdfFile = currentPdfFile;
    }

    /**
     * Escapes backslashes and single quotes so the value can sit inside a single-quoted javascript string.
     */
    private static String escapeForJsString(final String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; for example a'b\c becomes a\'b\\c. A null input is returned as null.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void createNamed_link(final HTMLFormElement formElement, final PdfObject aData) {

        String nameAsString = null;
        // Only the six cases below are recognised. Each sets the navigation or onclick behaviour
        // and records the action name used for the data-name attribute.
        switch (aData.getNameAsConstant(30)) {
            case 1500740239:
                nameAsString = "FirstPage";
                addNavigationOnClick(formElement, 1, this.output);
                break;

            case 1013086841:
                nameAsString = "LastPage";
                addNavigationOnClick(formElement, this.output.getEndPage(), this.output);

                break;

            case 1046904697:
                nameAsString = "NextPage";
                // Next and previous targets are relative to the page being converted,
                // rawPageNumber; on page 4 they give 5 and 3.
                addNavigationOnClick(formElement, this.output.rawPageNumber + 1, this.output);
                break;

            case 1081306235:
                nameAsString = "PrevPage";
                addNavigationOnClick(formElement, this.output.rawPageNumber - 1, this.output);
                break;

            case 1111047780:
                nameAsString = "Print";
                formElement.setProperty("onclick","window.print();");
                break;

            case 1177891956:
                nameAsString = "SaveAs";
                formElement.setProperty("onclick","alert('To save this web page click File then click Save As from the drop down menu in your web browser or use the shortcut key combination CTRL+S');");

                break;

        }

        // An unrecognised name leaves nameAsString null, so the element gets no behaviour, no data
        // attributes and no pointer cursor.
        if (nameAsString != null) {
            if (!legacyLinks) {
                formElement.setProperty("data-action-type", "Named");
                formElement.setProperty("data-name", nameAsString);
            }

            formElement.setStyle("cursor", "pointer");
        }
    }

    private static void createJavaScript_link(final HTMLFormElement formElement, final PdfObject aData) {

        String JSscript;
        // The script is taken from a stream dictionary when present and decoded to text; otherwise
        // it is read as a plain text value under the same key.
        final PdfObject JSobj = aData.getDictionary(6691);

        if (JSobj != null)
            JSscript = StringUtils.getTextString(JSobj.getDecodedStream(),true);
        else
            JSscript = aData.getTextStreamValue(6691);

        if (JSscript != null) {
            // CRLF is replaced before lone CR so each Windows line break becomes one newline
            // rather than two.
            JSscript = JSscript.replace("\r\n", "\n");
            JSscript = JSscript.replace("\r", "\n");
            try {
                JSscript= new JavaScriptQuoteAdjuster().process(JSscript);
            } catch (final Exception e) {
                // If the quote adjustment throws, the whole script is wrapped in a JavaScript
                // comment. The handler then does nothing when clicked, but the source stays
                // visible in the page and the failure is logged.
                JSscript = "// Invalid JavaScript /*"+JSscript+"*/";
                LogWriter.writeLog("Exception: " + e.getMessage());
            }

        }
        formElement.setProperty("onclick",JSscript);
    }

    private static void addNavigationOnClick(final HTMLFormElement formElement, final int pageNumber,final OutputDisplay output){

        // In legacy mode, an output value 63 of 12 sends navigation through IDRViewer.goToPage;
        // any other value loads the page's own HTML file. Non-legacy mode only records the target
        // in data-page.
        if(legacyLinks) {
            if(output.getValue(63)==12)
                formElement.setProperty("onclick","IDRViewer.goToPage("+pageNumber+");");
            else
                formElement.setProperty("onclick", "window.location.href='" + output.getPageAsHTMLRef(pageNumber) + ".html';");
        }else {
            formElement.setProperty("data-page", String.valueOf(pageNumber));
        }
    }


    private static void createURI_link(final HTMLFormElement formElement, final PdfObject aData) {

        String text = aData.getTextStreamValue(2433561);

        //ignore javascript in uri
        final String scheme = text.replaceAll("[\\x00-\\x20]", "").toLowerCase();
        if (!scheme.startsWith("javascript") && !scheme.startsWith("vbscript") && !scheme.startsWith("data:")) {

            //escape ampersands and double quotes
            text = text.replaceAll("&", "&amp;");
            text = text.replaceAll("\"", "&quot;");

            if (!text.contains(":")) {//ensure http inserted
                text = "http://" + text;
            }

            /* Add the tool tip if it has not been disabled by the user. */
            if (noLinkToolTips==null || !noLinkToolTips.equals("true"))
                formElement.setProperty("title", StringUtils.correctSpecialChars(text));

            if(legacyLinks){
                // mailto links replace the current location so the mail handler opens; every other
                // URI opens in a new browser tab.
                if (text.startsWith("mailto:"))
                    formElement.setProperty("onclick","window.location.href='" + escapeForJsString(text) + "';");
                else
                    formElement.setProperty("onclick","window.open('" + escapeForJsString(text) + "','_blank');");
            }else{
                formElement.setProperty("data-action-type","URI");
                formElement.setProperty("data-uri",text);
            }
        }
    }

    private void createGotoR_link(final HTMLFormElement formElement, final PdfObject aData) {

        String filename = aData.getTextStreamValue(22);

        // The remote file name is read directly, or failing that from a nested file dictionary
        // under the same key.
        if (filename == null) {
            final PdfObject fDic = aData.getDictionary(22);
            if (fDic != null)
                filename = fDic.getTextStreamValue(22);
        }

        /* Replace the PDF reference to point to new Web structure. */
        if ((filename != null) && this.output.getBooleanValue(38))
            filename = "../" + filename.substring(0, filename.length() - 4).replaceAll(" ", "_") + '/' + this.output.getPageAsHTMLRef(1) + ".html";

        /* Put the correct javascript into the page. */

        if (legacyLinks){
            // When output flag 38 is set, the name was rewritten above to the converted document's
            // first page. It drops its last four characters (the extension) and turns spaces into
            // underscores, so "My File.pdf" becomes ../My_File/<first page ref>.html.
            formElement.setProperty("onclick","window.location.href='" +
                    escapeForJsString(filename) + "';");
        }else{
            formElement.setProperty("data-action-type","GoToR");
            formElement.setProperty("data-file",filename);
        }
    }

    public void createDestination_link(final HTMLFormElement formElement, final PdfArrayIterator destination, final int[] formPosition) {

        // Reading the page number advances the destination iterator, so it is rewound before the
        // zoom entries are read from the same array.
        final int page = DestHandler.getPageNumberFromLink(destination, this.currentPdfFile);

        /* Reset the destination array. */
        destination.resetToStart();

        final Object[] zoomArray = DestHandler.getZoomFromDest(this.currentPdfFile, destination);

        String extension=".html";

        // Only legacy mode writes an onclick here. In non-legacy mode the data-* navigation
        // attributes below are written only when the destination carries a zoom.
        if(legacyLinks){
            if(output.getValue(63)==12){
                formElement.setProperty("onclick","IDRViewer.goToPage("+page+");");
            }else{
                formElement.setProperty("onclick","window.location.href='"+(output.getPageAsHTMLRef(page)+extension)+"';");
            }
        }

        /* If a zoom is given, add the attributes to handle it. */
        if (zoomArray != null) {

            // Zoom attributes are added in both modes whenever the destination holds a zoom.
            formElement.setProperty("data-action-type","GoTo");
            formElement.setProperty("data-page",String.valueOf(page));

            String zoom=DestHandler.convertZoomArrayToString(zoomArray);

            final float pageScaling = output.getPageScaling(page);
            final int[] cb = output.getCropBox(page);
            final int pageRotation = output.getPageRotation(page);

            // The PDF zoom string is adjusted by the target page's scaling, crop box and rotation
            // so the stored values match positions in the generated page.
            zoom = OutputUtils.applyScalingToZoomValues(zoom, pageScaling, cb, pageRotation);

            formElement.setProperty("data-zoom",zoom);

        }

        // The tooltip names the target page; page value 69561 is shown as "Page -1".
        if (noLinkToolTips==null || !noLinkToolTips.equals("true")){
            if (page==69561)
                formElement.setProperty("title", "Page -1");
            else
                formElement.setProperty("title", "Page " + page);
        }
    }

    private void createLaunch_link(final HTMLFormElement formElement, final PdfObject aData) {

        // A Launch action with no file dictionary is ignored entirely, with no cursor change.
        final PdfObject dict = aData.getDictionary(22);
        if (dict != null) {

            // Only targets ending in .pdf (any case) are rewritten to the converted document's
            // first page, and only when output flag 38 is set. Other files keep their original
            // path.
            String target = dict.getTextStreamValue(22);

            /* Replace the PDF reference to point to new Web structure. */
            if (this.output.getBooleanValue(38) && target != null && target.toLowerCase().endsWith(".pdf"))
                target = "../" + target.substring(0, target.length() - 4).replaceAll(" ", "_") + '/' + this.output.getPageAsHTMLRef(1) + ".html";

            /* Add the tool tip if it has not been disabled by the user. */
            if (noLinkToolTips==null || !noLinkToolTips.equals("true"))
                formElement.setProperty("title", StringUtils.correctSpecialChars("External file " + target));

            /* Put the correct javascript into the page. */
            if(legacyLinks){
                formElement.setProperty("onclick", "window.location.href='" + escapeForJsString(target) + "';");
            }else{
                formElement.setProperty("data-action-type","Launch");
                formElement.setProperty("data-file",target);
            }

            formElement.setStyle("cursor", "pointer");
        }
    }


    /**
     * Internal method to create a Reset Form link.
     */
    private void createResetForm_link(final HTMLFormElement formElement, final PdfObject aData) {

        /* Get the flag to determine if the field names should be included or
         * excluded from the list.
         */
        final int flags = aData.getInt(1009858393);
        // Bit 0 of the flags decides whether the listed fields are excluded from the reset (bit
        // set) or are the only ones reset (bit clear).
        boolean shouldExclude = false;
        if ((flags & 1) == 1)
            shouldExclude = true;

        /* Get the list of field names for inclusion or exclusion from the list.
         * Navigate the fields array, getting the name of each field in turn,
         * and append it to the StringBuilder in a format javascript
         * can decode.
         */
        final PdfArrayIterator fields = aData.getMixedArray(893143676);
        final StringBuilder fieldsStringStr = new StringBuilder();
        String field;
        String fieldsString = null;
        // Names are quoted and comma-separated for a JavaScript array. Fields a and b with bit 0
        // set give resetForm(true, new Array('a', 'b')); with no fields the array is empty.
        while (fields.hasMoreTokens()) {
            field = fields.getNextValueAsString(true);
            fieldsStringStr.append('\'').append(escapeForJsString(field)).append('\'');

            if (fields.hasMoreTokens())
                fieldsStringStr.append(", ");
        }

        fieldsString = fieldsStringStr.toString();

        /* Add the correct javascript output to the page. */
        final String resetScript;

        // With output flag 56 set, the generated resetForm helper handles the field list.
        // Otherwise every form on the page is reset and the field list is not used.
        if(output.getBooleanValue(56)) {
             resetScript
                    = "resetForm(" + (shouldExclude ? "true" : "false") + ", " + "new Array(" + fieldsString + ')' + ");";
        }else{
            resetScript= "var list = document.getElementsByTagName('form');\n"
                    +"for(var i = 0; i < list.length; i ++) {\n"
                    +"\tvar form = list.item(i);\n"
                    +"\tform.reset();\n"
                    +"}";
        }

        // After either reset, checkRelease runs for each entry of the page's inputs array, if that
        // array exists.
        final String resetVariable = resetScript + "if (inputs) { for (var i = 0; i < inputs.length; i ++) { checkRelease(i); } }";
        formElement.setProperty("onclick",resetVariable);
    }

    private void createSound_link(final HTMLFormElement formElement, final PdfObject aData) {

        final PdfObject soundObj = aData.getDictionary(1061502534);

        if (soundObj == null) {
            return;
        }

        // The sound dictionary must be resolved before its stream is read for audio data.
        this.currentPdfFile.checkResolved(soundObj);

        final String Location = output.fileName + "/audio/";

        // Audio files go in an audio folder under the output file name inside rootDir, and the
        // folder is created on first use.
        final File audioDir = new File(output.rootDir + Location);
        if (!audioDir.exists())
            audioDir.mkdirs();

        //write out the sound file
        final String fileTarget = Location + soundObj.getObjectRefAsString() + ".wav";
        try {
            // The WAV file is named after the sound object's reference, so one sound used by
            // several links is written to the same file.
            AudioSystem.write(SoundHandler.getAudioInputStream(soundObj), AudioFileFormat.Type.WAVE, new File(output.rootDir + fileTarget));

            //Create triggering object seen on page
            final StringBuilder input = new StringBuilder();
            // The source path omits rootDir, so it is relative to the output root rather than an
            // absolute disk path.
            input.append("\t<source src=\"").append(fileTarget).append("\" type=\"audio/wav\" />\n");
            input.append("\tYour browser does not support the audio tag.\n");

            formElement.appendChild(input.toString());
            formElement.setStyle("cursor", "pointer");
        } catch (final Exception e) {
            // If writing the audio fails, the error is logged and the element gets no source
            // markup and no pointer cursor.
            LogWriter.writeLog("Exception: " + e.getMessage());
        }
    }

    public void processActionDictionary(final HTMLFormElement formElement,final PdfObject aData,final int actionSubType,final int[] formPosition){

        // Each known subtype goes to its builder. Any other subtype leaves the element unchanged.
        // GoTo, GoToR and ResetForm get the pointer cursor here; Launch, Named and Sound set it
        // inside their builders, and only when they produce something.
        switch(actionSubType){
            case 390014015:
                // The destination array may be an indirect reference, so it is resolved to an
                // iterator before the page and zoom are read.
                final PdfArrayIterator D = DestHandler.resolveIfIndirect(aData, aData.getMixedArray(20), currentPdfFile);
                createDestination_link(formElement, D, formPosition);
                formElement.setStyle("cursor", "pointer");
                break;

            case 1059340089:
                createGotoR_link(formElement, aData);
                formElement.setStyle("cursor", "pointer");
                break;

            case 1161711465:
                createLaunch_link(formElement, aData);
                break;

            case 826094930:
                createNamed_link(formElement, aData);
                break;

            case 1266841507:
                createResetForm_link(formElement, aData);
                formElement.setStyle("cursor", "pointer");
                break;

            case 1061502534:
                createSound_link(formElement, aData);
                break;

            case -2006286978:

                // JavaScript actions are emitted only when the system property
                // org.jpedal.pdf2html.enableJsAnnotations is "true"; otherwise they are dropped.
                if(Boolean.getBoolean("org.jpedal.pdf2html.enableJsAnnotations")) {
                    createJavaScript_link(formElement, aData);
                    formElement.setStyle("cursor", "pointer");
                }
                break;

            case 2433561:
                // Setting disableOutboundLinks to "true" (any case) drops all URI links.
                if(!"true".equalsIgnoreCase(System.getProperty("disableOutboundLinks"))){
                    createURI_link(formElement, aData);
                    formElement.setStyle("cursor", "pointer");
                }
                break;
        }
    }
}
