/*
 * Turns a PDF action dictionary into HTML attributes on an HTMLFormElement, mostly an onclick
 * script, plus a title tooltip and a pointer cursor. After init supplies the output display, the
 * PDF reader and the form factory, processActionDictionary dispatches on the action subtype to one
 * private builder per kind: page navigation, named commands, JavaScript, URIs, remote and launched
 * files, form reset and sound. The builders share the output display for page references and
 * settings, and the form factory's flags for file conversion and script support. Strings placed
 * inside single-quoted script literals go through escapeForJsString first.
 */
package org.jpedal.examples.html;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.acroforms.actions.DestHandler;
import org.jpedal.objects.acroforms.actions.SoundHandler;
import org.jpedal.objects.acroforms.utils.FormUtils;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputUtils;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.StringUtils;

/**
 * Write out Actions associated with page
 */
class HTMLActionFactory {
    /**
     * Set by init and read by every builder, so init has to run before processActionDictionary or
     * createDestination_link.
     */
    private OutputDisplay output;
    private PdfObjectReader currentPdfFile;
    /**
     * Copied from the output's boolean setting 64 in init; when true, URI actions add nothing to
     * the element.
     */
    private boolean disableOutboundLinks;

    /**
     * Read once when the class loads; when it equals "true", URI, destination and launch links get
     * no title tooltip.
     */
    private static final String noLinkToolTips = System.getProperty("org.jpedal.noURLaccess");

    private HTMLFormFactory htmlFormFactory;

    void init(OutputDisplay output, PdfObjectReader currentPdfFile, HTMLFormFactory htmlFormFactory) {
        this.output = output;

        this.currentPdfFile = currentPdfFile;
        this.htmlFormFactory = htmlFormFactory;
        disableOutboundLinks = output.getBooleanValue(64);
    }

    /**
     * Escapes backslashes and single quotes so the value can sit inside a single-quoted javascript string.
     */
    private static String escapeForJsString(final String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, because the reverse order would also
        // double the backslash just put in front of each quote. Example: a\b's becomes a\\b\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Next and previous go to the output's current rawPageNumber plus or minus one, last goes to
     * the output's end page and first to page 1. An unrecognised name sets nothing, and
     * nameAsString only decides whether the pointer cursor is added.
     */
    private void createNamed_link(HTMLFormElement formElement, PdfObject aData) {

        final int name = aData.getNameAsConstant(30);
        String nameAsString = null;
        switch (name) {

            case 1046904697:

                nameAsString = "NextPage";
                addNavigationOnClick(formElement, output.rawPageNumber + 1, output);
                break;

            case 1013086841:

                nameAsString = "LastPage";
                addNavigationOnClick(formElement, output.getEndPage(), output);
                break;

            case 1081306235:

                nameAsString = "PrevPage";
                addNavigationOnClick(formElement, output.rawPageNumber - 1, output);
                break;

            case 1500740239:

                nameAsString = "FirstPage";
                addNavigationOnClick(formElement, 1, output);
                break;

            case 1111047780:

                nameAsString = "Print";
                //set document as printable by JavaScript
                formElement.setProperty("onclick", "window.print();");
                break;


            case 1177891956:

                nameAsString = "SaveAs";
                //tell the user how to save the page from the browser
                formElement.setProperty(
                        "onclick", "alert('To save this web page click File then click Save As from the drop down menu in your web browser or use the shortcut key combination CTRL+S');");
                break;
        }
        if (nameAsString != null) {
            formElement.setStyle("cursor", "pointer");
        }
    }

    /**
     * Prefers the decoded stream when the script entry is a dictionary, and otherwise falls back
     * to the entry's plain text value.
     */
    private static void createJavaScript_link(HTMLFormElement formElement, PdfObject aData) {

        String JSscript;

        //check  JS stream
        PdfObject JSobj = aData.getDictionary(6691);

        if (JSobj != null) {
            JSscript = StringUtils.getTextString(JSobj.getDecodedStream(), true);
        } else {
            JSscript = aData.getTextStreamValue(6691);
        }
        if (JSscript != null) {
            // convert line breaks to HTML standard ('\n')
            JSscript = JSscript.replace("\r\n", "\n");
            JSscript = JSscript.replace("\r", "\n");

            try {
                // If the quote adjuster throws, the raw script is wrapped in a block comment so
                // the onclick does nothing when run, and the failure is logged.
                JSscript = new JavaScriptQuoteAdjuster().process(JSscript);
            } catch (Exception e) {
                JSscript = "// Invalid JavaScript /*" + JSscript + "*/";
                LogWriter.writeLog("Exception: " + e.getMessage());
            }
        }

        formElement.setProperty("onclick", JSscript);
    }


    /**
     * Example for page 3: with output setting 63 equal to 12 this emits IDRViewer.goToPage(3);
     * otherwise the browser loads page 3's HTML reference with .html appended.
     */
    private static void addNavigationOnClick(HTMLFormElement formElement, int pageNumber, OutputDisplay output) {

        if (output.getValue(63) == 12) {
            formElement.setProperty("onclick", "IDRViewer.goToPage(" + pageNumber + ");");
        } else {
            formElement.setProperty("onclick", "window.location.href='" + output.getPageAsHTMLRef(pageNumber) + ".html';");
        }
    }


    private static void createURI_link(HTMLFormElement formElement, PdfObject aData) {

        String text = aData.getTextStreamValue(2433561);

        // Control characters and spaces (code points 0 to 32) are stripped and the text is
        // lowercased only for this check, so forms such as " JavaScript:" are still caught. A
        // rejected scheme leaves the element untouched.
        final String scheme = text.replaceAll("[\\x00-\\x20]", "").toLowerCase();
        if (!scheme.startsWith("javascript") && !scheme.startsWith("vbscript") && !scheme.startsWith("data:")) {

            //allow for & in JS code
            text = text.replaceAll("&", "&amp;");
            text = text.replaceAll("\"", "&quot;");

            if (!text.contains(":")) {
                text = "http://" + text;
            }

            if (!"true".equals(noLinkToolTips)) {

                formElement.setProperty("title", FormUtils.htmlEncodeTextForProperty(text));
            }

            // mailto links load in the current window; every other URL opens in a new one through
            // _blank.
            if (text.startsWith("mailto:")) {
                formElement.setProperty("onclick", "window.location.href='" + escapeForJsString(text) + "';");
            } else {
                formElement.setProperty("onclick", "window.open('" + escapeForJsString(text) + "','_blank');");
            }
        } // ignore so links do not return errors

    }

    /**
     * The file name is read as text from the action's file entry, or from the same key inside that
     * entry when it is a dictionary.
     */
    private void createGotoR_link(HTMLFormElement formElement, PdfObject aData) {

        String filename = aData.getTextStreamValue(22); //name of file
        if (filename == null) {
            final PdfObject fDic = aData.getDictionary(22);
            if (fDic != null) {
                filename = fDic.getTextStreamValue(22);
            }
        }

        // When external PDFs are converted too, the link points at page 1 of that file's output
        // folder. The last four characters are dropped and spaces become underscores, so Report
        // Q1.pdf becomes ../Report_Q1/ plus page 1's HTML reference and .html.
        if (filename != null && htmlFormFactory.convertPDFExternalFileToOutputType) {
            filename = "../" + filename.substring(0, filename.length() - 4).replaceAll(" ", "_") + '/' + output.getPageAsHTMLRef(1) + ".html";
        }
        formElement.setProperty("onclick", "window.location.href='" + escapeForJsString(filename) + "';");
    }

    public void createDestination_link(HTMLFormElement formElement, PdfArrayIterator destination, int[] formPosition) {

        int page = DestHandler.getPageNumberFromLink(destination, currentPdfFile);

        // Rewinds the iterator so the zoom lookup reads the destination from its first entry,
        // whatever position the page lookup left it at.
        destination.resetToStart();

        Object[] zoomArray = DestHandler.getZoomFromDest(currentPdfFile, destination);

        String extension = ".html";

        if (output.getValue(63) == 12) {
            formElement.setProperty("onclick", "IDRViewer.goToPage(" + page + ");");
        } else {
            formElement.setProperty("onclick", "window.location.href='" + output.getPageAsHTMLRef(page) + extension + "';");
        }

        // The data- attributes are written only when a zoom exists. The zoom string is rescaled
        // using the target page's scaling, crop box and rotation.
        if (zoomArray != null) {
            formElement.setProperty("data-action-type", "GoTo");
            formElement.setProperty("data-page", String.valueOf(page));

            final String zoom = OutputUtils.applyScalingToZoomValues(DestHandler.convertZoomArrayToString(zoomArray),
                    output.getPageScaling(page), output.getCropBox(page), output.getPageRotation(page));

            formElement.setProperty("data-zoom", zoom);
        }

        if (!"true".equals(noLinkToolTips)) {
            if (page == 69561) {
                page = -1;
            }
            formElement.setProperty("title", "Page " + page);

        }
    }

    /**
     * Unlike GotoR, the rewrite applies only to names ending in .pdf, ignoring case. Nothing at
     * all is emitted when the file entry is not a dictionary.
     */
    private void createLaunch_link(HTMLFormElement formElement, PdfObject aData) {

        PdfObject dict = aData.getDictionary(22); //name of file to open

        if (dict != null) {
            String target = dict.getTextStreamValue(22); //name of file

            if (htmlFormFactory.convertPDFExternalFileToOutputType && target != null && target.toLowerCase().endsWith(".pdf")) {
                target = "../" + target.substring(0, target.length() - 4).replaceAll(" ", "_") + '/' + output.getPageAsHTMLRef(1) + ".html";
            }

            if (!"true".equals(noLinkToolTips)) {

                formElement.setProperty("title", FormUtils.htmlEncodeTextForProperty("External file " + target));
            }
            formElement.setProperty("onclick", "window.location.href='" + escapeForJsString(target) + "';");
            formElement.setStyle("cursor", "pointer");
        }
    }

    /**
     * Bit 1 of the flags turns the field list into an exclusion list. With JavaScript support the
     * call reads like resetForm(true, new Array('a', 'b')); without it every form on the page is
     * reset and the field list is not used.
     */
    private void createResetForm_link(HTMLFormElement formElement, PdfObject aData) {

        //reset fields specified
        final int flags = aData.getInt(1009858393);

        //set flag is we include or exclude fields in submit
        boolean shouldExclude = false;
        if ((flags & 1) == 1) {
            shouldExclude = true;
        }
        PdfArrayIterator fields = aData.getMixedArray(893143676); //field names
        StringBuilder fieldsStringStr = new StringBuilder();
        // Each name is quoted and escaped on its own, with commas only between entries, so an
        // empty field array gives new Array().
        while (fields.hasMoreTokens()) {

            final String field = fields.getNextValueAsString(true);

            fieldsStringStr.append('\'').append(escapeForJsString(field)).append('\'');

            if (fields.hasMoreTokens()) {
                fieldsStringStr.append(", ");
            }
        }
        String fieldsString = fieldsStringStr.toString();
        String resetScript;
        if (htmlFormFactory.addJavaScript) {
            resetScript = "resetForm(" + (shouldExclude ? "true" : "false") +
                    ", new Array(" + fieldsString + ')' + ");";
        } else {
            resetScript = "var list = document.getElementsByTagName('form');\n" +
                    "for(var i = 0; i < list.length; i ++) {\n" +
                    "\tvar form = list.item(i);\n" +
                    "\tform.reset();\n" +
                    "}";
        }
        // Appended in both branches; checkRelease runs for each entry only when inputs is truthy.
        resetScript += "if (inputs) { for (var i = 0; i < inputs.length; i ++) { checkRelease(i); } }";

        formElement.setProperty("onclick", resetScript);

    }

    /**
     * Writes the sound stream as a WAV file, named after the sound object's reference, into the
     * audio folder under the output folder, creating that folder if needed. It then appends a
     * source child with the relative path. If the write fails, the error is logged and neither the
     * child nor the pointer cursor is added.
     */
    private void createSound_link(HTMLFormElement formElement, PdfObject aData) {
        PdfObject soundObj = aData.getDictionary(1061502534);

        if (soundObj != null) {

            currentPdfFile.checkResolved(soundObj);

            String location = output.fileName + "/audio/";
            File audioDir = new File(output.rootDir + location);
            if (!audioDir.exists()) {
                audioDir.mkdirs();
            }

            String fileTarget = location + soundObj.getObjectRefAsString() + ".wav";
            try {
                AudioSystem.write(SoundHandler.getAudioInputStream(soundObj), AudioFileFormat.Type.WAVE, new File(output.rootDir + fileTarget));

                String input = "\t<source src=\"" + fileTarget+ "\" type=\"audio/wav\" />\n";
                input += "\tYour browser does not support the audio tag.\n";

                formElement.appendChild(input);
                formElement.setStyle("cursor", "pointer");
            } catch (Exception e) {
                LogWriter.writeLog("Exception: " + e.getMessage());
            }

        }
    }

    /**
     * Unknown subtypes leave the element unchanged. JavaScript actions are emitted only when the
     * system property org.jpedal.pdf2html.enableJsAnnotations is true, and URI actions only when
     * outbound links are enabled. Launch, sound and named actions set the pointer cursor
     * themselves, and only when they produce something.
     */
    public void processActionDictionary(HTMLFormElement formElement, PdfObject aData, int actionSubType, int[] formPosition) {

        switch (actionSubType) {

            case -2006286978:

                if (Boolean.getBoolean("org.jpedal.pdf2html.enableJsAnnotations")) {
                    createJavaScript_link(formElement, aData);
                    formElement.setStyle("cursor", "pointer");
                }
                break;

            case 2433561:

                if (!disableOutboundLinks) {
                    createURI_link(formElement, aData);
                    formElement.setStyle("cursor", "pointer");
                }
                break;

            case 1059340089:

                createGotoR_link(formElement, aData);
                formElement.setStyle("cursor", "pointer");
                break;

            case 390014015:

                PdfArrayIterator D = DestHandler.resolveIfIndirect(aData, aData.getMixedArray(20), currentPdfFile);
                createDestination_link(formElement, D, formPosition);
                formElement.setStyle("cursor", "pointer");
                break;

            case 1161711465:

                createLaunch_link(formElement, aData);
                break;

            case 1266841507:

                createResetForm_link(formElement, aData);
                formElement.setStyle("cursor", "pointer");
                break;

            case 1061502534:

                createSound_link(formElement, aData);
                break;

            case 826094930:

                createNamed_link(formElement, aData);
                break;
        }
    }
}
