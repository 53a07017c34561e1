/*
 * Collects a document's JavaScript. The constructor walks the JavaScript name tree once and keeps
 * each named script in reading order. Field event scripts are looked up in the AcroForm on each
 * call: first in the field's own additional actions, then in those of its widgets. The script text
 * comes from either a string or a stream.
 */
package org.jpedal.objects;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDJavascriptNameTreeNode;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.utils.LogWriter;

/**
 * the JavaScript of a document: its named document scripts and the scripts its form fields run
 * on events (the additional actions K, F, V, C, Fo, Bl, D, U, E, X)
 */
public class Javascript {

    private final PDDocument document;
    /**
     * Name to script text, in the order the name tree was walked; a name met again replaces the
     * text but keeps its first place.
     */
    private final Map<String, String> documentScripts = new LinkedHashMap<>();

    public Javascript(final PDDocument document) {
        this.document = document;
        final PDDocumentNameDictionary names = document.getDocumentCatalog().getNames();
        final PDJavascriptNameTreeNode tree = names == null ? null : names.getJavaScript();
        if (tree != null) {
            try {
                // An IOException stops the walk part way; scripts read before it stay in the map
                // and the failure is only logged.
                readTree(tree, 0);
            } catch (final IOException e) {
                LogWriter.writeLog(e);
            }
        }
    }

    private void readTree(final PDJavascriptNameTreeNode node, final int depth) throws IOException {
        final Map<String, PDActionJavaScript> scripts = node.getNames();
        if (scripts != null) {
            for (final Map.Entry<String, PDActionJavaScript> script : scripts.entrySet()) {
                documentScripts.put(script.getKey(), script.getValue().getAction());
            }
        }
        // Descent stops below depth 32, so a tree whose kids lead back to an ancestor cannot
        // recurse without end.
        if (node.getKids() != null && depth < 32) {
            for (final org.apache.pdfbox.pdmodel.common.PDNameTreeNode<PDActionJavaScript> kid : node.getKids()) {
                readTree(new PDJavascriptNameTreeNode(kid.getCOSObject()), depth + 1);
            }
        }
    }

    /** the names of the document scripts */
    public Set<String> getJavaScriptNameEntries() {
        return documentScripts.keySet();
    }

    /** the document script of that name, or all of them one after another for null */
    public String getJavaScript(final String name) {
        if (name != null) {
            return documentScripts.get(name);
        }
        // With null, each script is followed by a newline: scripts x=1 and y=2 give x=1, newline,
        // y=2, newline; no scripts give an empty string.
        final StringBuilder all = new StringBuilder();
        for (final String script : documentScripts.values()) {
            all.append(script).append('\n');
        }
        return all.toString();
    }

    /**
     * the script the field (fully qualified name) runs on the event with that key
     * (PdfDictionary.K, F, V, C2 for calculate, Fo, Bl, D, U, E, X), or null
     */
    public String getJavascriptCommand(final String fieldName, final int eventKey) {
        final PDAcroForm form = document.getDocumentCatalog().getAcroForm();
        final PDField field = form == null || fieldName == null ? null : form.getField(fieldName);
        if (field == null) {
            return null;
        }
        // The calculate action is stored under the name C, so C2 is turned into the int key of C
        // before matching.
        final int key = eventKey == PdfDictionary.C2 ? PdfDictionary.getIntKey("C") : eventKey;
        String script = getScript(field.getCOSObject(), key);
        if (script == null) {
            // Only when the field itself has no script for the key are its widgets tried, in their
            // order, and the first hit wins.
            for (final PDAnnotationWidget widget : field.getWidgets()) {
                script = getScript(widget.getCOSObject(), key);
                if (script != null) {
                    break;
                }
            }
        }
        return script;
    }

    private static String getScript(final COSDictionary owner, final int key) {
        final COSDictionary actions = owner.getCOSDictionary(COSName.AA);
        if (actions == null) {
            return null;
        }
        for (final COSName name : actions.keySet()) {
            // Entries are matched by the int key of their name; a matching entry that is not a
            // dictionary is passed over and the search goes on.
            if (PdfDictionary.getIntKey(name.getName()) == key) {
                final COSBase action = actions.getDictionaryObject(name);
                if (action instanceof COSDictionary) {
                    return scriptText(((COSDictionary) action).getItem(COSName.JS));
                }
            }
        }
        return null;
    }

    private static String scriptText(final COSBase js) {
        // An indirect JS value is resolved first; a string or a stream yields text, and any other
        // type yields null.
        final COSBase value = js instanceof COSObject ? ((COSObject) js).getObject() : js;
        if (value instanceof COSString) {
            return ((COSString) value).getString();
        } else if (value instanceof COSStream) {
            try (InputStream in = ((COSStream) value).createInputStream()) {
                // Each stream byte becomes one character, as ISO-8859-1 maps bytes 0 to 255
                // straight to chars; a failed read is logged and gives null.
                return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            } catch (final IOException e) {
                LogWriter.writeLog(e);
            }
        }
        return null;
    }
}
