/*
 * Collects link annotations on each page as small JSON strings and writes them to one annotations
 * file per page when decoding of that page finishes. setDVR must run first, because it stores the
 * output display and registers the listener that flushes the buffer. annotationButton and
 * handleAction then add entries that carry the raw page number and the bounds. A Link with a
 * direct destination becomes a GoTo entry; otherwise its action dictionary yields a URI, GoTo or
 * Named entry. flattenForm keeps links and accepted widgets out of flattening so they reach this
 * path.
 */
package org.jpedal.examples.svg;

import java.util.ArrayList;

import org.jpedal.objects.Javascript;
import org.jpedal.objects.acroforms.actions.DestHandler;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputFormFactory;

public class SVGFormFactory extends OutputFormFactory{

    /**
     * Per-page buffer holding one JSON object per recorded link. It is emptied after each page is
     * written or when decoding is cancelled, so entries do not carry over into the next page.
     */
    private final ArrayList<String> annotationsAsJsonCustom = new ArrayList<>();

    /**
     * set render
     */
    @Override
    public void setDVR(final DynamicVectorRenderer HTMLoutput, final Javascript javascript){
        // The renderer must be an OutputDisplay or the cast throws; the javascript argument is not
        // kept.
        output = (OutputDisplay) HTMLoutput;
        ((OutputDisplay) this.output).setPageDecodingListener(pageDecodingListener);
    }

    private final OutputDisplay.PageDecodingListener pageDecodingListener = new OutputDisplay.PageDecodingListener() {
        @Override
        public void pageDecodingFinished() {
            final StringBuilder sb = new StringBuilder();
            // With two buffered entries a and b this builds {"annotations":[a,b]}; an empty buffer
            // still yields {"annotations":[]}.
            sb.append("{\"annotations\":[").append(String.join(",", annotationsAsJsonCustom)).append("]}");
            // The file name uses outputPageNumber, while each entry records rawPageNumber.
            output.getIO().writePlainTextFile(output.rootDir, "/annotations/" + output.outputPageNumber + ".json", sb);
            annotationsAsJsonCustom.clear();
        }

        @Override
        public void pageDecodingCancelled() {
            annotationsAsJsonCustom.clear();
        }
    };

    @Override
    public Object annotationButton(final FormObject formObject){
        // Entries are collected only in an EPOS build, and the method returns null in every case.
        if(OutputDisplay.isEposBuild) {
            final int subtype = formObject.getParameterConstant(PdfDictionary.Subtype);
            if (subtype == PdfDictionary.Link) {
                // A Link with a non-empty Dest array becomes a GoTo entry pointing at the resolved
                // page; one without a Dest falls back to its A action dictionary.
                final PdfArrayIterator Dest = DestHandler.resolveIfIndirect(formObject, formObject.getMixedArray(PdfDictionary.Dest), currentPdfFile);
                if (Dest != null && Dest.getTokenCount() > 0) {
                    // The four position values are written in order as the bounds array.
                    final int[] formPosition = getFormPosition(formObject, false, output.rawPageNumber);
                    final int page = DestHandler.getPageNumberFromLink(Dest, currentPdfFile);
                    annotationsAsJsonCustom.add("{\"type\":\"Link\"," +
                            "\"page\":" + output.rawPageNumber + "," +
                            "\"bounds\":[" + formPosition[0] + ',' + formPosition[1] + ',' + formPosition[2] + ',' + formPosition[3] + "]," +
                            "\"action\":{" +
                            "\"type\":\"GoTo\"," +
                            "\"page\":" + page + "}}");
                } else {
                    handleAction(formObject);
                }
            } else if (subtype == PdfDictionary.Widget) {
                // Widgets are used only when allowWidgetAsNonFormsAnnotation accepts them, which
                // is the same check flattenForm uses.
                if(allowWidgetAsNonFormsAnnotation(formObject)) {
                    handleAction(formObject);
                }
            }
        }
        return null;
    }

    /**
     * Adds at most one entry for the annotation's A action. Nothing is added when there is no A
     * dictionary or when the action type is not URI, GoTo or Named.
     */
    private void handleAction(final FormObject formObject) {
        final PdfObject aData = formObject.getDictionary(PdfDictionary.A);
        if (aData != null) {
            final int[] formPosition = getFormPosition(formObject, false, output.rawPageNumber);
            final int actionSubType = aData.getNameAsConstant(PdfDictionary.S);
            switch (actionSubType) {
                case PdfDictionary.URI -> {
                    // For example, the URI a"b&c becomes a&quot;b&amp;c inside the JSON string
                    // after both replacements.
                    String text = aData.getTextStreamValue(PdfDictionary.URI);
                    // Backslashes and control characters are escaped first. Then "&" must be
                    // replaced before the quote, or each "&quot;" would become "&amp;quot;".
                    text = escapeJsonControlChars(text);
                    text = text.replaceAll("&", "&amp;");
                    text = text.replaceAll("\"", "&quot;");
                    annotationsAsJsonCustom.add("{\"type\":\"Link\"," +
                            "\"page\":" + output.rawPageNumber + "," +
                            "\"bounds\":[" + formPosition[0] + ',' + formPosition[1] + ',' + formPosition[2] + ',' + formPosition[3] + "]," +
                            "\"action\":{" +
                            "\"type\":\"URI\"," +
                            "\"uri\":\"" + text + "\"}}");
                }
                case PdfDictionary.GoTo -> {
                    // The destination comes from the action's D entry and is turned into a page
                    // number the same way as a direct Dest.
                    final PdfArrayIterator D = DestHandler.resolveIfIndirect(aData, aData.getMixedArray(PdfDictionary.D), currentPdfFile);
                    final int page = DestHandler.getPageNumberFromLink(D, currentPdfFile);
                    annotationsAsJsonCustom.add("{\"type\":\"Link\"," +
                            "\"page\":" + output.rawPageNumber + "," +
                            "\"bounds\":[" + formPosition[0] + ',' + formPosition[1] + ',' + formPosition[2] + ',' + formPosition[3] + "]," +
                            "\"action\":{" +
                            "\"type\":\"GoTo\"," +
                            "\"page\":" + page + "}}");
                }
                case PdfDictionary.Named -> {
                    final int name = aData.getNameAsConstant(PdfDictionary.N);
                    // The empty string marks an unrecognised name, so named actions outside these
                    // six add no entry.
                    String nameAsString = "";
                    switch (name) {
                        case PdfDictionary.LastPage -> nameAsString = "LastPage";
                        case PdfDictionary.NextPage -> nameAsString = "NextPage";
                        case PdfDictionary.PrevPage -> nameAsString = "PrevPage";
                        case PdfDictionary.Print -> nameAsString = "Print";
                        case PdfDictionary.SaveAs -> nameAsString = "SaveAs";
                        case PdfDictionary.FirstPage -> nameAsString = "FirstPage";
                    }
                    if (!nameAsString.isEmpty()) {
                        annotationsAsJsonCustom.add("{\"type\":\"Link\"," +
                                "\"page\":" + output.rawPageNumber + "," +
                                "\"bounds\":[" + formPosition[0] + ',' + formPosition[1] + ',' + formPosition[2] + ',' + formPosition[3] + "]," +
                                "\"action\":{" +
                                "\"type\":\"Named\"," +
                                "\"name\":\"" + nameAsString + "\"}}");
                    }
                }
            }
        }
    }

    private static String escapeJsonControlChars(final String value) {
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public int getType() {
        // SVG output type
        return 4;
    }

    @Override
    public boolean flattenForm(final FormObject formObject) {
        // Returns true for everything except Links and the widgets that
        // allowWidgetAsNonFormsAnnotation accepts. Only the annotation kinds that annotationButton
        // can record are kept out of flattening.
        final int subtype = formObject.getParameterConstant(PdfDictionary.Subtype);
        return subtype != PdfDictionary.Link && !allowWidgetAsNonFormsAnnotation(formObject);
    }
}
