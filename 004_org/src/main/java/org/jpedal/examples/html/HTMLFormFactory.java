/*
 * Turns PDF form fields and annotations into absolutely positioned HTML elements, with matching
 * CSS and JavaScript, one page at a time. setDVR binds the factory to an OutputDisplay, reads its
 * options, resets the per-document counters and registers a page listener. Each field method
 * (text, list, combo, button, signature, annotation) builds an HTMLFormElement through
 * createFormElement and passes it to setupUniversalFeatures, which adds position, colour, border
 * and font, then appends the element's CSS and markup to shared StringBuilders. When a page
 * finishes decoding, the listener assembles those buffers into script and form blocks, hands them
 * to the output and clears every buffer for the next page.
 */
package org.jpedal.examples.html;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jpedal.fonts.FontSource;
import org.jpedal.fonts.PdfFont;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.Javascript;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.objects.acroforms.actions.ActionHandler;
import org.jpedal.objects.acroforms.actions.DestHandler;
import org.jpedal.objects.acroforms.actions.HTMLActionHandler;
import org.jpedal.objects.acroforms.creation.AnnotationFactory;
import org.jpedal.objects.acroforms.creation.FormFactory;
import org.jpedal.objects.acroforms.creation.FormOptions;
import org.jpedal.objects.acroforms.overridingImplementations.ReadOnlyTextIcon;
import org.jpedal.objects.acroforms.utils.FormUtils;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfKeyPairsIterator;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.parser.FontResolver;
import org.jpedal.parser.PdfFontFactory;
import org.jpedal.parser.PdfObjectCache;
import org.jpedal.parser.PdfStreamDecoder;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.render.output.FontHelper;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputFormFactory;
import org.jpedal.render.output.OutputModeOptions;
import org.jpedal.render.output.html.HTMLConversionOptions;
import org.jpedal.render.output.json.JsonObject;
import org.jpedal.utils.StringUtils;

/**
 * Every field method returns null and emits its element only as a side effect on the buffers.
 * Subclasses can change the output through postProcessCss, postProcessHtml and
 * addCustomAttributes.
 */
public class HTMLFormFactory extends OutputFormFactory {

    /**
     * id to use for form object
     */
    public int id;

    /**
     * Maps the raw base font name of each embedded DR font to the HTML name FontHelper gives it.
     * setupDRFonts fills it, and setupUniversalFeatures looks it up by the field's font name. A
     * miss passes null to FormUtils.addFont.
     */
    private final Map<String, String> embeddedFontNameMappings = new HashMap<>();
    /**
     * Ensures the hidden-element CSS rule is appended only once. Only setDVR sets it back to
     * false.
     */
    private boolean disabledCSSAdded;
    /**
     * Keys are HTML-safe parent references. Each value lists the radio or checkbox widgets under
     * that parent in the order they were converted, and indexAllKids turns that order into z-index
     * rules.
     */
    private Map<String, FormObject[]> groupedForms = new HashMap<>();
    /**
     * Maps an object reference string to the tabindex value written on its element. setAnnotOrder
     * replaces the map, and setDVR empties whichever map was last supplied.
     */
    private Map<String, String> annotOrder = new HashMap<>();
    /**
     * do not allow use of images, imtead draw checkboxes
     */
    public boolean doNotUseImagesForCheckBoxesOrRadioButtons = doNotUseImagesForCheckBoxesOrRadioButtonsDefault;
    /**
     * static field to set default value of doNotUseImagesForCheckBoxesOrRadioButtons
     */
    public static boolean doNotUseImagesForCheckBoxesOrRadioButtonsDefault;
    /**
     * Source of document-level and per-field scripts, looked up by field name and action key.
     */
    private Javascript javascript;

    /**
     * Writes appearance-stream images for buttons and read-only text. Like the two objects below
     * it, it must be given the output through init in setDVR before any field is converted.
     */
    private final HTMLAPImageHandler apImageHandler = new HTMLAPImageHandler();
    private final HTMLActionFactory actionFactory = new HTMLActionFactory();
    private final HTMLActionHandler actionHandler = new HTMLActionHandler();

    /**
     * Read from output value 63 in setDVR and compared against 11, 12 and 13 to choose the script
     * style, the form wrapping and whether fields are flattened.
     */
    private int viewMode;

    /**
     * Replacement values keyed by field name, supplied by setFormValues and read by
     * getReplacementValue. The field is null until setFormValues is called.
     */
    private Map<String, Object> inputValues;

    /**
     * set the DynamicVectoryRenderer
     */
    @Override
    public void setDVR(final DynamicVectorRenderer HTMLoutput, final Javascript javascript) {

        // The cast on the next line requires the renderer to be an OutputDisplay whose conversion
        // options are HTMLConversionOptions; any other renderer fails with a ClassCastException.
        this.javascript = javascript;
        this.output = (OutputDisplay) HTMLoutput;

        final HTMLConversionOptions htmlConversionOptions = (HTMLConversionOptions) this.output.getConversionOptions();
        this.addJavaScript = htmlConversionOptions.getAddJavaScript();
        this.formTag = htmlConversionOptions.getFormTag();
        this.convertPDFExternalFileToOutputType = htmlConversionOptions.getConvertPDFExternalFileToOutputType();

        final OutputModeOptions outputModeOptions = output.getOutputModeOptions();

        // With dumping on, every script met later is also stored in acroFormJSMap, which is
        // written as js-output.json on the last page.
        this.dumpAcroformJS = outputModeOptions.getBooleanValue(SETTING_DUMP_ACROFORM_JS, false);
        this.viewMode = output.getValue(63);
        if (this.dumpAcroformJS) {
            // Records each named document-level script under the key "global_" plus its name, so a
            // script named calc is stored as global_calc.
            javascript.getJavaScriptNameEntries().forEach(s -> this.acroFormJSMap.put("global_" + s, javascript.getJavaScript(s)));
        }
        // In view mode 13 the whole document script, with a newline added, is Base64 encoded with
        // the platform default charset and assigned as the document script in formViewerFormJS.
        // Mode 13 therefore carries scripts as encoded strings instead of inline handlers.
        if (this.viewMode == 13) {
            final String documentJS = javascript.getJavaScript(null) + '\n';
            formViewerFormJS.append("\nidrscript.documentscript = \"").append(Base64.getEncoder().encodeToString(documentJS.getBytes())).append("\";");
        }
        // When the static default is true it wins, and the per-output option is never read. Only a
        // false default lets SETTING_NO_CHECKBOX_OR_RADIO_BUTTON_IMAGES switch image use off.
        if (!doNotUseImagesForCheckBoxesOrRadioButtonsDefault) {
            this.doNotUseImagesForCheckBoxesOrRadioButtons = outputModeOptions.getBooleanValue(SETTING_NO_CHECKBOX_OR_RADIO_BUTTON_IMAGES, false);
        }
        this.enableComments = output.getBooleanValue(68);

        // The three handlers receive output, currentPdfFile and pageData, so these inits must run
        // after output is assigned above.
        this.actionFactory.init(this.output, this.currentPdfFile, this);
        this.apImageHandler.init(this.output, this.currentPdfFile, this.pageData, this);
        this.actionHandler.init(this);

        // Restarting the counter makes element ids start again at form1_<page> for this output.
        this.id = 0;
        this.groupedForms = new HashMap<>();
        this.annotOrder.clear();

        this.disabledCSSAdded = false;

        // DR fonts are resolved only when the AcroForm resources exist and the option is on.
        // Otherwise embeddedFontNameMappings keeps its previous contents.
        if (this.AcroRes != null && outputModeOptions.getBooleanValue(SETTING_USE_DR_FONTS_FOR_FORM_FIELDS, false))
            setupDRFonts();

        // Without this listener the buffers would never be written out or cleared at page end.
        this.output.setPageDecodingListener(pageDecodingListener);
    }

    @Override
    public Object listField(final FormObject formObject) {

        // A list with no items produces no element at all.
        final String[] items = formObject.getItemsList();
        if (items == null)
            return null;

        final String fieldName = getFieldName(formObject);
        // Passing readonly false means the field text goes into a value attribute even when it is
        // empty. addChoice then fills the options.
        final HTMLFormElement formElement = createFormElement(formObject, "select", "", false, fieldName);
        addChoice(formObject, formElement);
        final int[] formPosition = getFormPosition(formObject, false, output.rawPageNumber);
        // The arguments mean: not a text area, not multi-line, not a button, with a border, and
        // not a non-forms annotation.
        setupUniversalFeatures(formObject, formElement, false, false, formPosition, false, true, false);

        return null;
    }

    /**
     * INTERNAL METHOD setup font for Web output
     */
    @Override
    public void setupDRFonts() {
        // Cleared first so that mappings from an earlier call do not survive a document whose DR
        // fonts differ.
        embeddedFontNameMappings.clear();

        // Reads the font dictionary under this key from the AcroForm resources. If it is absent,
        // the mapping stays empty.
        final PdfObject fontList = AcroRes.getDictionary(373243460);
        if (fontList != null) {
            final PdfObjectCache cache = new PdfObjectCache();
            // Output flag 47 decides whether FontHelper names the fonts for Base64 embedding.
            final boolean isBase64Fonts = output.getBooleanValue(47);
            final PdfKeyPairsIterator keyPairs = fontList.getKeyPairsIterator();
            final PdfStreamDecoder streamDecoder = new PdfStreamDecoder(currentPdfFile);
            streamDecoder.setParameters(true, true, 15, 15, false);
            streamDecoder.setRenderer(output);
            final PdfFontFactory pdfFontFactory = new PdfFontFactory(currentPdfFile);
            pdfFontFactory.setSource(FontSource.DR);

            final GraphicsState gs = new GraphicsState();
            // Each pair is a font id and its raw object bytes. Storing the bytes in
            // cache.unresolvedFonts is what lets FontResolver build the PdfFont for that id.
            while (keyPairs.hasMorePairs()) {
                final String id = keyPairs.getNextKeyAsString();
                final byte[] data = keyPairs.getNextValueAsBytes();

                cache.unresolvedFonts.put(id, data);

                final PdfFont font = FontResolver.resolveFont(gs, streamDecoder, id, pdfFontFactory, cache);

                // Only embedded fonts that needed no fallback are mapped. The raw name is read
                // before setHTMLName, and the name read back afterwards is the one CSS uses.
                if (font.isFontEmbedded && font.getFallbackFont() == null) {
                    final String rawFontName = font.getBaseFontName();
                    FontHelper.setHTMLName(font, isBase64Fonts, 0);
                    embeddedFontNameMappings.put(rawFontName, font.getBaseFontName());
                }
                // Advances the iterator only after both the key and the value of the current pair
                // have been read.
                keyPairs.nextPair();
            }
        }
    }

    private void addJavaScript(final FormObject formObject, final HTMLFormElement formElement) {
        // Scripts are attached only in view mode 13 or when the conversion options request
        // JavaScript.
        if (this.viewMode == 13 || addJavaScript) {
            final int formType = formObject.getNameAsConstant(5668);

            //add a reference to the java script function
            if (this.CO != null) {
                for (final Object aCO : this.CO) {
                    if (aCO instanceof byte[]) {
                        final String formRef = StringUtils.getTextString((byte[]) aCO, false);
                        if (formObject.getObjectRefAsString().equals(formRef))
                            this.calculationOrder.append(FormUtils.makeNameHtmlSafe(formRef)).append("();\n");
                    }
                }
            }

            // Scripts are looked up by the field name T, or by the object reference when the field
            // has none.
            String name = formObject.getTextStreamValue(PdfDictionary.T);
            if (name == null)
                name = formObject.getObjectRefAsString();

            if (this.viewMode == 13) {

                // acroFormJSMap::put acts as the JSTracker, so every command found is also
                // recorded under "<element id>_<key name>".
                if (dumpAcroformJS) { // record JS
                    formViewerFormJS.append(getJSCommandsAsScript(formElement.getProperty("id"), name, javascript, acroFormJSMap::put));
                } else {
                    formViewerFormJS.append(getJSCommandsAsScript(formElement.getProperty("id"), name, javascript, null));
                }

            } else {
                // Outside mode 13 the commands are rewritten for browser use and attached directly
                // as event attributes.
                final Map<Integer, String> keysToCommands = getJSCommands(name, javascript);

                // The lookup above must use the raw name. Only the generated getField calls use
                // the HTML-safe form.
                name = FormUtils.makeNameHtmlSafe(name);
                if (keysToCommands.containsKey(PdfDictionary.K)) {
                    setKAction(formElement, name, keysToCommands);
                }

                if (keysToCommands.containsKey(PdfDictionary.C2)) {
                    this.formJS.append(getC2Action(formObject, name, keysToCommands));
                }

                // Builds the blur handler. The validate (V) script runs first, then the format (F)
                // script, each with PDFevent pointing at the field. For a field "a" with only a V
                // script, the result is target and value set, the script, "PDFevent.reset();",
                // then "calculateEvent();".
                String onblur = "";

                boolean hasFormatorValidate = false;
                if (keysToCommands.containsKey(PdfDictionary.V)) {
                    onblur += "\nPDFevent.target = getField('" + name + "');";
                    onblur += "\nPDFevent.value = getField('" + name + "').value;";
                    onblur += '\n' + keysToCommands.get(PdfDictionary.V);
                    hasFormatorValidate = true;
                }

                if (keysToCommands.containsKey(PdfDictionary.F)) {
                    onblur += "\ngetField('" + name + "').value = getField('" + name + "').target.value;";
                    onblur += "\nPDFevent.target = getField('" + name + "');";
                    onblur += "\nPDFevent.value = getField('" + name + "').value;";
                    onblur += '\n' + keysToCommands.get(PdfDictionary.F);

                    // If the format script leaves PDFevent.value null, the user is alerted and the
                    // field is emptied. Otherwise the formatted value is written back to the
                    // visible input.
                    onblur += "\nif(PDFevent.value == null) {\n\talert('The value entered does not match the format of the field [" + name + "]');\n\tgetField('" + name + "').value = '';\n" + '}';
                    onblur += "\ngetField('" + name + "').target.value = PDFevent.value;";
                    hasFormatorValidate = true;
                }

                if (hasFormatorValidate) {
                    onblur += "\nPDFevent.reset();";
                }

                // calculateEvent runs on every blur, so a change to any field re-runs all the
                // calculation scripts of the page.
                onblur += "calculateEvent();";

                // With neither a validate nor a format script, the typed value is simply copied
                // from the input into the field object.
                if (!keysToCommands.containsKey(PdfDictionary.V) && !keysToCommands.containsKey(PdfDictionary.F)) {
                    onblur += "\ngetField('" + name + "').value = getField('" + name + "').target.value;";
                }

                formElement.setProperty("onBlur", onblur);

                // Each mouse-related key maps to one DOM event: D to onmousedown, U to onmouseup,
                // E to onmouseover and X to onmouseout.
                if (keysToCommands.containsKey(PdfDictionary.D)) {
                    setMouseAction(formElement, name, keysToCommands, PdfDictionary.D, "onmousedown");
                }

                if (keysToCommands.containsKey(PdfDictionary.U)) {
                    setMouseAction(formElement, name, keysToCommands, PdfDictionary.U, "onmouseup");
                }

                if (keysToCommands.containsKey(PdfDictionary.E)) {
                    setMouseAction(formElement, name, keysToCommands, PdfDictionary.E, "onmouseover");
                }

                if (keysToCommands.containsKey(PdfDictionary.X)) {
                    setMouseAction(formElement, name, keysToCommands, PdfDictionary.X, "onmouseout");
                }

                // When the field type read from key 5668 is not recognised (-1), focusing the
                // field copies its stored value into the input.
                if (formType == -1) {
                    final String value = "\ngetField('" + name + "').target.value = getField('" + name + "').value;";
                    formElement.setProperty("onFocus", value);
                }
            }
        }
    }

    /**
     * For each of the eleven keys, in a fixed order, a command that exists is emitted as a line
     * assigning its Base64 text to a property named element id, underscore, suffix. A K script on
     * form3_1 becomes form3_1_K. Unlike getJSCommands, the A key is included.
     */
    private static StringBuilder getJSCommandsAsScript(final String id, final String name, final Javascript javascript, final JSTracker jsTracker) {
        final StringBuilder sb = new StringBuilder();
        final int[] javascriptCommands = {PdfDictionary.A, PdfDictionary.K, PdfDictionary.C2, PdfDictionary.V, PdfDictionary.F,
                PdfDictionary.Fo, PdfDictionary.D, PdfDictionary.U, PdfDictionary.E, PdfDictionary.X, PdfDictionary.Bl};

        for (final int jsCommand : javascriptCommands) {
            final String command = javascript.getJavascriptCommand(name, jsCommand);
            if (command != null) {
                if (jsTracker != null) {
                    jsTracker.consumeJSCommand(id + '_' + dictKeyAsString(jsCommand), command);
                }
                sb.append("\nidrscript.").append(id);
                // C2 is written with the suffix _C; keys outside this list cannot occur, so the
                // default branch is never reached by the array above.
                switch (jsCommand) {
                    case PdfDictionary.A:
                        sb.append("_A");
                        break;
                    case PdfDictionary.K:
                        sb.append("_K");
                        break;
                    case PdfDictionary.C2:
                        sb.append("_C");
                        break;
                    case PdfDictionary.V:
                        sb.append("_V");
                        break;
                    case PdfDictionary.F:
                        sb.append("_F");
                        break;
                    case PdfDictionary.Fo:
                        sb.append("_Fo");
                        break;
                    case PdfDictionary.D:
                        sb.append("_D");
                        break;
                    case PdfDictionary.U:
                        sb.append("_U");
                        break;
                    case PdfDictionary.E:
                        sb.append("_E");
                        break;
                    case PdfDictionary.X:
                        sb.append("_X");
                        break;
                    case PdfDictionary.Bl:
                        sb.append("_Bl");
                        break;
                    default:
                        sb.append("_unknown");
                        break;
                }
                // Commands are encoded with the platform default charset, so the browser side must
                // decode with the same charset.
                sb.append(" = \"").append(Base64.getEncoder().encodeToString(command.getBytes())).append("\";");
            }
        }
        return sb;
    }

    /**
     * Covers ten action keys, not A. The text is rewritten so it runs against the page's PDFevent
     * and getField helpers. For a field named x, the script event.rc = this.getField("y").value >
     * 0 becomes PDFevent.rc = getField('y').value > 0.
     */
    private static Map<Integer, String> getJSCommands(final String name, final Javascript javascript) {
        final Map<Integer, String> keysToCommands = new HashMap<>();
        final int[] javascriptCommands = {PdfDictionary.K, PdfDictionary.C2, PdfDictionary.V, PdfDictionary.F,
                PdfDictionary.Fo, PdfDictionary.D, PdfDictionary.U, PdfDictionary.E, PdfDictionary.X, PdfDictionary.Bl};

        for (final int javascriptCommand : javascriptCommands) {
            String command = javascript.getJavascriptCommand(name, javascriptCommand);
            if (command != null) {

                // The regex matches a double quote, and the replacement yields a single quote, so
                // every double quote in the script becomes a single quote.
                command = command.replaceAll("\\\"", "\\'");
                // Every occurrence of the text "event" is replaced, including inside longer words,
                // so "onevent" becomes "onPDFevent".
                command = command.replaceAll("event", "PDFevent");
                command = command.replaceAll("console.println\\(", "console.log(");

                // Plain text replacement of every occurrence of the raw field name with its
                // HTML-safe form. This keeps getField calls consistent with the names used in the
                // generated handlers.
                command = command.replace(name, FormUtils.makeNameHtmlSafe(name));
                command = command.replace("this.", "");
                keysToCommands.put(javascriptCommand, command);
            }
        }
        return keysToCommands;
    }

    /**
     * Mouse handlers follow the same pattern as blur: set the target and value, run the script,
     * then reset PDFevent so that state does not leak into the next event.
     */
    private static void setMouseAction(final HTMLFormElement formElement, final String name, final Map<Integer, String> keysToCommands, final int keyName, final String eventName) {
        String value = "\nPDFevent.target = getField('" + name + "');";
        value += "\nPDFevent.value = getField('" + name + "').value;";
        value += '\n' + keysToCommands.get(keyName);
        value += "\nPDFevent.reset();";
        formElement.setProperty(eventName, value);
    }

    /**
     * Defines a function named after the safe object reference. It runs the calculation (C2)
     * script and copies PDFevent.value into the input only when PDFevent.rc is true. These
     * definitions go into formJS, which pageDecodingFinished places inside calculateEvent ahead of
     * the calculationOrder calls.
     */
    private static String getC2Action(final FormObject formObject, final String name, final Map<Integer, String> keysToCommands) {
        return "function " + FormUtils.makeNameHtmlSafe(formObject.getObjectRefAsString()) + "() {\nPDFevent.target = getField('" + name + "');\n" + keysToCommands.get(PdfDictionary.C2) + "\nif(PDFevent.rc) {\n\tgetField('" + name + "').target.value = PDFevent.value;}\n\nPDFevent.reset();\n}\n";
    }

    /**
     * Builds the keypress handler. Enter (13) blurs the input if it has a blur handler, runs
     * calculateEvent and cancels the key. Arrow keys (37 to 40), backspace (8) and tab (9) always
     * pass. Any other key sets PDFevent.value to the typed character, and the K script's
     * PDFevent.rc decides whether the key is accepted.
     */
    private static void setKAction(final HTMLFormElement formElement, final String name, final Map<Integer, String> keysToCommands) {
        String value = "PDFevent.reset();\n";
        value += "PDFevent.target = getField('" + name + "');\n";
        value += "var key = event.keyCode || event.charCode;\n";
        value += "if(key===13){\n";
        value += "\tif(getField('" + name + "').target.getAttribute('onBlur') !== null){\n";
        value += "\t\tgetField('" + name + "').target.blur();\n";
        value += "\t}\n";
        value += "\tcalculateEvent();\n";
        value += "\treturn false;\n";
        value += "}\n";
        value += "if((key >= 37 && key <= 40) || (key >= 8 && key <= 9)) return true;\n";
        value += "PDFevent.value=String.fromCharCode(key);\n";
        value += keysToCommands.get(PdfDictionary.K);
        value += "return PDFevent.rc\n;";

        formElement.setProperty("onkeyPress", value);
    }


    /**
     * method to convert comboBox and setup
     */
    @Override
    public Object comboBox(final FormObject formObject) {
        final String fieldName = getFieldName(formObject);
        // readonly is true here only so that createFormElement writes no value attribute for
        // non-XFA combos; the selected option is set by handleCombo instead.
        final HTMLFormElement formElement = createFormElement(formObject, "select", "", true, fieldName);
        addChoice(formObject, formElement);
        final int[] formPosition = getFormPosition(formObject, false, output.rawPageNumber);
        setupUniversalFeatures(formObject, formElement, false, false, formPosition, false, true, false);

        return null;
    }

    /**
     * method to convert a singleLineText
     */
    @Override
    public Object singleLineText(final FormObject formObject) {
        // When the appearance stream shows text that differs from V, that text replaces V so the
        // HTML matches what the PDF displays.
        final String aptext = readAPimagesForText(formObject);
        if (aptext != null && !aptext.equals(formObject.getTextStreamValue(PdfDictionary.V))) {
            formObject.setTextStreamValue(PdfDictionary.V, aptext);
        }

        String htmlType = "text";
        boolean readonly = false;

        final boolean[] flags = formObject.getFieldFlags();
        final boolean[] characteristics = formObject.getCharacteristics();
        // Field flag 1 or characteristic 9 makes the field read-only. Non-XFA read-only fields
        // become button inputs, and the same test marks the element disabled in
        // addDisabledAndHidden.
        if ((flags != null && flags[1]) || (characteristics != null && characteristics[9])) {
            if (!formObject.isXFAObject()) {
                htmlType = "button";
            }
            readonly = true;
        }

        boolean isButton = false;
        boolean hasBorder = false;

        final String fieldName = getFieldName(formObject);
        final HTMLFormElement formElement = createFormElement(formObject, "input", htmlType, readonly, fieldName);

        // A read-only field with appearance text becomes a button whose caption setupButton fills.
        // Without such text the field is drawn to an image and used as the background. In both
        // cases it has no border, while editable fields keep one.
        if (readonly) {
            if (aptext != null) {
                isButton = true;
            } else {
                createCustomIconForTextField(formObject, formElement);
            }
            formElement.setStyle("border-style", "none");
        } else {
            hasBorder = true;
        }
        // The second argument is true only for editable fields, when the position is computed.
        final int[] formPosition = getFormPosition(formObject, !readonly, output.rawPageNumber);
        setupUniversalFeatures(formObject, formElement, false, false, formPosition, isButton, hasBorder, false);
        return null;
    }

    private void createCustomIconForTextField(final FormObject formObject, final HTMLFormElement formElement) {
        // XFA fields are skipped and keep their plain value. Other fields are rendered with their
        // alignment, appearance settings and V text, written out under the object reference plus
        // "Off", and stretched to fill the element.
        if (!formObject.isXFAObject()) {
            final ReadOnlyTextIcon textIcon = new ReadOnlyTextIcon(formObject, 0, this.currentPdfFile, this.AcroRes);
            textIcon.setAlignment(formObject.getAlignment());
            textIcon.decipherAppObject(formObject);
            final String V = formObject.getTextStreamValue(PdfDictionary.V);
            if (V != null)
                textIcon.setText(V);
            final BufferedImage img = textIcon.drawToBufferedImage();
            final String imgName = this.apImageHandler.writeImageAndGetPath(img, formObject.getObjectRefAsString() + "Off");
            formElement.setStyle("background-size", "100% 100%");
            formElement.setStyle("background-image", "url(\"" + imgName + "\")");
            formElement.setStyle("background-repeat", "no-repeat");
        }
    }

    /**
     * Ids combine a running count and the page number; count 3 on page 2 gives "form3_2".
     */
    public static String generateFormElementId(final FormObject formObject, final int elementCount) {
        return "form" + elementCount + '_' + formObject.getPageNumber();
    }

    private HTMLFormElement createFormElement(final FormObject formObject, final String tagName, final String htmlType, final boolean readonly, final String fieldName) {
        // The pre-increment means the first element after setDVR gets count 1, and each call
        // consumes one number even if the element is later discarded.
        final HTMLFormElement formElement = new HTMLFormElement(tagName, generateFormElementId(formObject, ++id));

        if ("input".equals(tagName)) {
            formElement.setProperty("type", htmlType);
        }
        // Every element starts at z-index 2. indexAllKids later adds rules for grouped radios and
        // checkboxes.
        formElement.setStyle("z-index", "2");

        addRequired(formObject, formElement);
        addJavaScript(formObject, formElement);
        addTabOrderAndMaxLen(formObject, formElement);

        final String value = FormUtils.htmlEncodeTextForProperty(formObject.getTextString());
        // A value is written when the field is editable or XFA, and only if the text is non-empty
        // or the input is a text box. A read-only non-XFA field therefore never gets one, and an
        // editable checkbox with empty text gets none either.
        if ((!readonly || formObject.isXFAObject()) && (!value.isEmpty() || "text".equals(htmlType))) {
            formElement.setProperty("value", value);
        }

        addDisabledAndHidden(formObject, formElement);

        final String objref = formObject.getObjectRefAsString();
        // Only genuine indirect references, which end in " R", are exposed as data-objref.
        if (objref.endsWith(" R")) {
            formElement.setProperty("data-objref", formObject.getObjectRefAsString());
        }

        final String title = getToolTip(formObject);
        if (title != null) {
            formElement.setProperty("title", FormUtils.htmlEncodeTextForProperty(title));
        }

        // Annotations pass a null field name and so carry no name attribute. The static build flag
        // chooses which attribute name carries the encoded field name.
        if (fieldName != null) {
            final String encodedFieldName = FormUtils.htmlEncodeTextForProperty(fieldName);
            if (OutputDisplay.isEposBuild) {
                formElement.setProperty("pdfFieldName", encodedFieldName);
            } else {
                formElement.setProperty("data-field-name", encodedFieldName);
            }
        }

        return formElement;
    }

    private static void addRequired(final FormObject formObject, final HTMLFormElement formElement) {
        // Field flag 2 marks a required field. The flags array is read without a null check here.
        if (formObject.getFieldFlags()[2]) {
            formElement.setProperty("required", "required");
        }
    }

    private static void addChoice(final FormObject formObject, final HTMLFormElement formElement) {

        // Field flag 18 selects a combo box. When there are no flags, the field is treated as a
        // list.
        boolean isCombo = false;
        final boolean[] flags = formObject.getFieldFlags();
        if (flags != null) {
            isCombo = flags[18];
        }

        final String[] items = formObject.getItemsList();
        final Map<String, String> exportItems = formObject.getValuesMap(false);

        if (isCombo) {
            handleCombo(formObject, formElement, items, exportItems);
        } else { // list
            handleList(formObject, formElement, items, exportItems);
        }
    }

    private static void handleList(final FormObject formObject, final HTMLFormElement formElement, final String[] items, final Map<String, String> exportItems) {
        // Field flag 22 allows multiple selection. The visible size is the item count, but never
        // less than 2: one item gives 2 and five items give 5.
        if (formObject.getFieldFlags()[22]) {
            formElement.setProperty("multiple", "multiple");
        }
        formElement.setProperty("size", String.valueOf(items.length > 1 ? items.length : 2));

        final StringBuilder input = new StringBuilder();
        final int[] topIndexs = formObject.getSelectionIndices();
        final String selItem = formObject.getSelectedItem();
        // The export value is looked up with the raw item text. When it is missing or empty, the
        // encoded display text serves as the option value.
        for (int i = 0; i < items.length; i++) {
            String itm = items[i];
            itm = FormUtils.htmlEncodeTextForProperty(itm);

            String exportItem;
            if (exportItems == null) {
                exportItem = itm;
            } else {
                exportItem = exportItems.get(items[i]);
                if (exportItem == null || exportItem.isEmpty()) {
                    exportItem = itm;
                } else {
                    exportItem = FormUtils.htmlEncodeTextForProperty(exportItem);
                }
            }

            input.append("\n\t<option value=\"").append(exportItem).append("\" ");

            // Selection uses the selection indices when present. Otherwise the raw item is
            // compared with the selected item, so in that case at most the matching entries are
            // marked.
            if (topIndexs == null) {
                if (items[i].equals(selItem)) {
                    input.append("selected=\"selected\" ");
                }
            } else {
                for (final int topIndex : topIndexs) {
                    if (topIndex == i) {
                        input.append("selected=\"selected\" ");
                    }
                }
            }
            input.append('>').append(itm).append("</option>");
        }
        input.append('\n');
        formElement.appendChild(input.toString());
    }

    private static void handleCombo(final FormObject formObject, final HTMLFormElement formElement, final String[] items, final Map<String, String> exportItems) {
        final StringBuilder input = new StringBuilder();

        // The selected value is encoded before the comparison because the export values it is
        // compared with are encoded too.
        String singleSelectedValue = formObject.getSelectedItem();
        singleSelectedValue = FormUtils.htmlEncodeTextForProperty(singleSelectedValue);

        boolean selectedFound = false;
        final int[] topIndexs = formObject.getSelectionIndices();
        // When items is null, the loop is skipped and the hidden empty option below becomes the
        // only option.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                String itm = items[i];
                itm = FormUtils.htmlEncodeTextForProperty(itm);

                String exportItem;
                if (exportItems == null) {
                    exportItem = itm;
                } else {
                    exportItem = exportItems.get(items[i]);
                    if (exportItem == null || exportItem.isEmpty()) {
                        exportItem = itm;
                    } else {
                        exportItem = FormUtils.htmlEncodeTextForProperty(exportItem);
                    }
                }

                input.append("\n\t<option value=\"").append(exportItem).append("\" ");

                if (topIndexs != null) {
                    for (final int topIndex : topIndexs) {
                        if (topIndex == i) {
                            input.append("selected=\"selected\" ");
                            selectedFound = true;
                        }
                    }
                } else if (exportItem != null && exportItem.equals(singleSelectedValue)) {
                    input.append("selected=\"selected\" ");
                    selectedFound = true;
                }
                input.append('>').append(itm).append("</option>");
            }
        }
        // With nothing selected, a hidden empty option is appended and selected, so the box shows
        // blank instead of defaulting to its first item.
        if (!selectedFound) {
            final String emptyOption = "\n\t<option value=\"\" selected=\"selected\" style=\"display:none\"></option>";
            input.append(emptyOption);
        }
        input.append('\n');
        formElement.appendChild(input.toString());
    }

    private void addTabOrderAndMaxLen(final FormObject formObject, final HTMLFormElement formElement) {
        //set tab order from objectUsage array
        final String ref = formObject.getObjectRefAsString();
        // The tabindex comes from the order map set by setAnnotOrder. A form whose reference is
        // not in that map gets no tabindex.
        final String id = this.annotOrder.get(ref);
        if (id != null) {
            formElement.setProperty("tabindex", id);
        }

        //deal with max len
        final int maxLength = formObject.getInt(1209815663);
        // The value under this key is written as maxlength only when it is positive; zero or a
        // missing value means no limit.
        if (maxLength > 0) {
            formElement.setProperty("maxlength", String.valueOf(maxLength));
        }
    }

    private void addDisabledAndHidden(final FormObject formObject, final HTMLFormElement formElement) {

        final boolean[] flags = formObject.getFieldFlags();
        final boolean[] characteristics = formObject.getCharacteristics();
        if ((flags != null && flags[1]) || (characteristics != null && characteristics[9])) {
            formElement.setProperty("disabled", "disabled");
        }

        // The element is hidden when either of two conditions holds. One is that the boolean key
        // is false and the subtype is the same constant annotationButton sends to handlePopup. The
        // other is that characteristic 0, 1 or 5 is set. A null characteristics array skips both
        // checks.
        if (characteristics != null && ((!formObject.getBoolean(524301630) && formObject.getParameterConstant(1147962727) == 1061176672) ||
                characteristics[0] || characteristics[1] ||
                characteristics[5])) {
            formElement.setProperty("class", "idr-hidden");
            if (!disabledCSSAdded) {
                // The hidden class rule goes into formCSS once. Later hidden fields only reference
                // the class.
                formCSS.append(".idr-hidden {\n" +
                        "\tvisibility:hidden;\n" +
                        '}' + '\n');
                disabledCSSAdded = true;
            }
        }
    }

    /**
     * The tooltip is the text stored under key 9253. When it is absent, the element gets no title
     * attribute.
     */
    private static String getToolTip(final FormObject formObject) {
        return formObject.getTextStreamValue(9253);
    }

    private void setupButton(final FormObject form, final HTMLFormElement formElement, final boolean isNonFormsAnnotation) {
        boolean drawIcons = true;
        boolean drawCaptions = true;

        // Text position 0 suppresses icons, 1 suppresses captions, and 2 to 5 place the background
        // image at the top, bottom, left or right. Any other value, including -1, keeps both icons
        // and captions with no extra style.
        final int textPosition = form.getTextPosition();

        if (textPosition != -1) {
            switch (textPosition) {
                case 0: // caption only
                    drawIcons = false;
                    break;
                case 1: // icon only
                    drawCaptions = false;
                    break;
                case 2:
                    formElement.setStyle("background-position", "top");
                    break;
                case 3:
                    formElement.setStyle("background-position", "bottom");
                    break;
                case 4:
                    formElement.setStyle("background-position", "left");
                    break;
                case 5:
                    formElement.setStyle("background-position", "right");
                    break;
                default:
                    break;
            }
        }

        // Appearance images are used when icons are allowed and the form uses an appearance or has
        // a name under key 506543413. Otherwise non-checkbox, non-radio buttons show a caption:
        // first the normal caption, then any text read from the appearance stream.
        if (drawIcons && (form.isAppearanceUsed() || form.getName(506543413) != null)) {
            this.apImageHandler.setAPImages(form, textPosition, doNotUseImagesForCheckBoxesOrRadioButtons, formElement, isNonFormsAnnotation);
        } else if (drawCaptions && form.getFormType() != FormFactory.CHECKBOXBUTTON && form.getFormType() != FormFactory.RADIOBUTTON) {
            String normalCaption = form.getDictionary(7451).getTextStreamValue(4881);
            if (normalCaption != null) {
                //show normal caption if present
                normalCaption = FormUtils.htmlEncodeTextForProperty(normalCaption);
                formElement.setProperty("value", normalCaption);
            } else {
                //else show any text found in the appearance stream
                String aptext = readAPimagesForText(form);
                if (aptext != null) {
                    aptext = FormUtils.htmlEncodeTextForProperty(aptext);
                    formElement.setProperty("value", aptext);
                }
            }
        }
    }

    private void setupUniversalFeatures(final FormObject formObject, final HTMLFormElement formElement, final boolean area, final boolean isMultiLine, final int[] position, final boolean isButton, final boolean hasBorder, final boolean isNonFormsAnnotation) {

        // Every field method ends here, and it is the only place, along with handlePopup, where
        // elements reach the output. Styles are set first because getCss is read only after all of
        // them, including the font, are in place.
        setFormPositionWithCSS(position, formElement);
        setTextColor(formObject, formElement);
        setTextAlignment(formObject, formElement);
        setBackgroundColor(formObject, formElement);

        //setup buttons
        if (isButton) {
            setupButton(formObject, formElement, isNonFormsAnnotation);
        }

        if (hasBorder) {
            setBorder(formObject, formElement);
        }

        // The font string uses the embedded DR font name when one is mapped for this field's font,
        // and the page scaling of the current output.
        formElement.setStyle("font", FormUtils.addFont(formObject, embeddedFontNameMappings.get(formObject.getFontName()), area, isMultiLine, this.pageData, output.rawPageNumber, output.getScaling()));

        // The CSS is appended before the markup, so postProcessCss sees the element before
        // postProcessHtml does.
        this.formCSS.append(postProcessCss(formElement, formElement.getCss()));
        this.form.append(postProcessHtml(formElement, formElement.toString()));
    }

    /**
     * Hook for subclasses. By default it returns the CSS unchanged.
     */
    protected String postProcessCss(HTMLFormElement formElement, String string) {
        return string;
    }

    /**
     * Hook for subclasses. By default it returns the element markup unchanged.
     */
    protected String postProcessHtml(HTMLFormElement formElement, String string) {
        return string;
    }

    private static void setBackgroundColor(final FormObject formObject, final HTMLFormElement formElement) {
        // The background comes from the float array under key 4631 of the dictionary at key 7451.
        // The packed RGB is split by shifts: 0xFF336699 gives r=51, g=102, b=153.
        final float[] col = formObject.getDictionary(7451).getFloatArray(4631);
        final Color backgroundColor = FormObject.generateColor(col);

        if (backgroundColor != null) {
            final int r, g, b;
            final int col2 = backgroundColor.getRGB();
            r = (col2 >> 16) & 0xFF;
            g = (col2 >> 8) & 0xFF;
            b = (col2) & 0xFF;
            formElement.setStyle("background-color", "rgb(" + r + ',' + g + ',' + b + ')');
        } else if (FormObject.FieldsHightlightColor != null) {
            final Color cc = FormObject.FieldsHightlightColor;
            formElement.setStyle("background-color", "rgba(" + cc.getRed() + ',' + cc.getGreen() + ',' + cc.getBlue() + ',' + cc.getAlpha() / 255f + ')');
        } else {
            formElement.setStyle("background", "transparent");
        }
    }

    private static void setTextAlignment(final FormObject formObject, final HTMLFormElement formElement) {
        // Alignment 0 maps to center, 2 to left and 4 to right. Any other value except -1 gives
        // justify, and -1 leaves text-align unset.
        final int align = formObject.getAlignment();
        if (align != -1) {
            final String alignment;

            switch (align) {
                case 0: {
                    alignment = "center";
                }
                break;
                case 2: {
                    alignment = "left";
                }
                break;
                case 4: {
                    alignment = "right";
                }
                break;
                default: {
                    alignment = "justify";
                }
                break;
            }

            formElement.setStyle("text-align", alignment);
        }
    }

    private static void setTextColor(final FormObject formObject, final HTMLFormElement formElement) {
        // The text colour is split into RGB the same way as the background, and its alpha is
        // dropped.
        final Color textCol = formObject.getTextColor();
        if (textCol != null) {
            final int col = textCol.getRGB();
            final int r = (col >> 16) & 0xFF;
            final int g = (col >> 8) & 0xFF;
            final int b = col & 0xFF;
            formElement.setStyle("color", "rgb(" + r + ',' + g + ',' + b + ')');
        }
    }

    /**
     * xywh holds left, top, width and height in pixels, in that order. The element is absolutely
     * positioned with zero padding.
     */
    private static void setFormPositionWithCSS(final int[] xywh, final HTMLFormElement formElement) {
        formElement.setStyle("padding", "0px");
        formElement.setStyle("position", "absolute");
        formElement.setStyle("left", xywh[0] + "px");
        formElement.setStyle("top", xywh[1] + "px");
        formElement.setStyle("width", xywh[2] + "px");
        formElement.setStyle("height", xywh[3] + "px");
    }


    private static void setBorder(final FormObject formObject, final HTMLFormElement formElement) {

        // Beveled and inset borders use this fixed white as their light side.
        int[] borderBackgroundColor = new int[]{255, 255, 255, 255};
        int[] borderColor = FormUtils.getBorderColor(formObject);
        // Without a border colour, a non-XFA field gets no border and returns here. XFA fields
        // fall through with black.
        if (borderColor == null) {
            formElement.setStyle("border", "none");
            if (!formObject.isXFAObject()) {
                return;
            } else {
                // default to black border
                borderColor = new int[]{0, 0, 0, 255};
            }
        }

        final PdfObject BS = formObject.getDictionary(4643);

        final int w = FormUtils.getBorderWidth(formObject);

        formElement.setStyle("border-width", w + "px");
        // default to solid border
        int style = 35;
        if (BS != null) {
            style = BS.getNameAsConstant(PdfDictionary.S);
            if (style == -1) {
                style = 35;
            }
        }

        if (formObject.isXFAObject()) {
            setXFAFormBorder(formObject, formElement, borderColor);
        } else {
            setAcroFormBorder(formElement, borderColor, borderBackgroundColor, style);
        }
    }

    private static void setAcroFormBorder(final HTMLFormElement formElement, final int[] borderColor, final int[] borderBackgroundColor, final int style) {
        // Beveled draws a light top and left with the border colour on the right and bottom; inset
        // reverses these. Underline sets only the bottom style, and a style value not listed here
        // leaves border-style unset.
        switch (style) {
            case 18: { // beveled
                formElement.setStyle("border-style", "solid");
                formElement.setStyle("border-top-color", "rgb(" + borderBackgroundColor[0] + ',' + borderBackgroundColor[1] + ',' + borderBackgroundColor[2] + ')');
                formElement.setStyle("border-left-color", "rgb(" + borderBackgroundColor[0] + ',' + borderBackgroundColor[1] + ',' + borderBackgroundColor[2] + ')');
                formElement.setStyle("border-right-color", "rgb(" + borderColor[0] + ',' + borderColor[1] + ',' + borderColor[2] + ')');
                formElement.setStyle("border-bottom-color", "rgb(" + borderColor[0] + ',' + borderColor[1] + ',' + borderColor[2] + ')');
            }
            break;
            case 20: { // dashed
                formElement.setStyle("border-style", "dashed");
                formElement.setStyle("border-color", "rgb(" + borderColor[0] + ',' + borderColor[1] + ',' + borderColor[2] + ')');
            }
            break;
            case 25: { // inset
                formElement.setStyle("border-style", "solid");
                formElement.setStyle("border-top-color", "rgb(" + borderColor[0] + ',' + borderColor[1] + ',' + borderColor[2] + ')');
                formElement.setStyle("border-left-color", "rgb(" + borderColor[0] + ',' + borderColor[1] + ',' + borderColor[2] + ')');
                formElement.setStyle("border-right-color", "rgb(" + borderBackgroundColor[0] + ',' + borderBackgroundColor[1] + ',' + borderBackgroundColor[2] + ')');
                formElement.setStyle("border-bottom-color", "rgb(" + borderBackgroundColor[0] + ',' + borderBackgroundColor[1] + ',' + borderBackgroundColor[2] + ')');
            }
            break;
            case 35: { // solid
                formElement.setStyle("border-style", "solid");
                formElement.setStyle("border-color", "rgb(" + borderColor[0] + ',' + borderColor[1] + ',' + borderColor[2] + ')');
            }
            break;
            case 37: { // underline
                formElement.setStyle("border-bottom-style", "solid");
                formElement.setStyle("border-color", "rgb(" + borderColor[0] + ',' + borderColor[1] + ',' + borderColor[2] + ')');
            }
        }
    }

    private static void setXFAFormBorder(final FormObject formObject, final HTMLFormElement formElement, final int[] borderColor) {
        // XFA borders show a red 1px border on hover. Entries 0 to 3 of the matte details set the
        // top, right, bottom and left widths; extra entries are ignored.
        formElement.setStyleHover("border", "1px solid #d00");
        final int[] t = formObject.getMatteBorderDetails();
        for (int i = 0; i < t.length; i++) {
            final int xw = t[i];

            switch (i) {
                case 0: {
                    // top
                    formElement.setStyle("border-top-style", "solid");
                    formElement.setStyle("border-top-width", xw + "px");
                }
                break;
                case 1: {
                    // right
                    formElement.setStyle("border-right-style", "solid");
                    formElement.setStyle("border-right-width", xw + "px");
                }
                break;
                case 2: {
                    // bottom
                    formElement.setStyle("border-bottom-style", "solid");
                    formElement.setStyle("border-bottom-width", xw + "px");
                }
                break;
                case 3: {
                    // left
                    formElement.setStyle("border-left-style", "solid");
                    formElement.setStyle("border-left-width", xw + "px");
                }
                break;
            }
        }
        formElement.setStyle("border-color", "rgb(" + borderColor[0] + ',' + borderColor[1] + ',' + borderColor[2] + ')');
    }

    @Override
    public Object singleLinePassword(final FormObject formObject) {
        final String fieldName = getFieldName(formObject);
        // A password input uses the same pipeline as a single-line text field but is always
        // editable and bordered.
        final HTMLFormElement formElement = createFormElement(formObject, "input", "password", false, fieldName);
        final int[] formPosition = getFormPosition(formObject, true, output.rawPageNumber);
        setupUniversalFeatures(formObject, formElement, false, false, formPosition, false, true, false);
        return null;
    }

    @Override
    public Object multiLineText(final FormObject formObject) {
        final String fieldName = getFieldName(formObject);
        // The text is encoded and placed as the textarea's child content rather than a value
        // attribute. Resizing is disabled so the box keeps its PDF size.
        final HTMLFormElement formElement = createFormElement(formObject, "textarea", "", false, fieldName);
        formElement.appendChild(FormUtils.htmlEncodeTextForProperty(formObject.getTextString()));
        formElement.setStyle("resize", "none");
        final int[] formPosition = getFormPosition(formObject, true, output.rawPageNumber);
        setupUniversalFeatures(formObject, formElement, true, true, formPosition, false, true, false);
        return null;
    }

    @Override
    public Object multiLinePassword(final FormObject formObject) {
        final String fieldName = getFieldName(formObject);
        // Rendered as a single-line password input. The multi-line flags affect only the font
        // sizing in setupUniversalFeatures.
        final HTMLFormElement formElement = createFormElement(formObject, "input", "password", false, fieldName);
        final int[] formPosition = getFormPosition(formObject, true, output.rawPageNumber);
        setupUniversalFeatures(formObject, formElement, true, true, formPosition, false, true, false);
        return null;
    }

    @Override
    public Object pushBut(final FormObject formObject) {
        final String fieldName = getFieldName(formObject);
        final HTMLFormElement formElement = createFormElement(formObject, "input", "button", false, fieldName);

        // The position is computed before the action because actionFactory receives it along with
        // the element.
        final int[] formPosition = getFormPosition(formObject, false, output.rawPageNumber);
        // The A action is used when present. Otherwise the D entry of the dictionary under key
        // 4369 is used, and with neither the button has no action.
        PdfObject aData = formObject.getDictionary(PdfDictionary.A);
        if (aData == null) {
            final PdfObject aaData = formObject.getDictionary(4369);
            if (aaData != null)
                aData = aaData.getDictionary(PdfDictionary.D);
        }
        if (aData != null) {
            final int actionSubType = aData.getNameAsConstant(PdfDictionary.S);
            this.actionFactory.processActionDictionary(formElement, aData, actionSubType, formPosition);
        }
        formElement.setStyle("border-style", "none");
        setupUniversalFeatures(formObject, formElement, false, false, formPosition, true, false, false);
        return null;
    }

    @Override
    public Object radioBut(final FormObject formObject) {
        final String fieldName = getFieldName(formObject);
        final HTMLFormElement formElement = createFormElement(formObject, "input", "radio", false, fieldName);

        // Radios sharing a parent are grouped so indexAllKids can stack them. The element id is
        // stored on the form object because indexAllKids writes its CSS rules by that id. Each
        // addition copies the array, which keeps conversion order.
        final String parentRef = FormUtils.makeNameHtmlSafe(formObject.getParentRef());
        if (parentRef != null) {
            formObject.setHTMLElementId(formElement.getProperty("id"));
            FormObject[] kidForms = groupedForms.get(parentRef);
            if (kidForms == null) {
                kidForms = new FormObject[]{formObject};
            } else {
                final FormObject[] tmp = new FormObject[kidForms.length + 1];
                System.arraycopy(kidForms, 0, tmp, 0, kidForms.length);
                tmp[kidForms.length] = formObject;
                kidForms = tmp;
            }
            groupedForms.put(parentRef, kidForms);
        }

        // In HTML, radio inputs with the same name are mutually exclusive, so this attribute
        // groups the buttons of one field.
        formElement.setProperty("name", fieldName == null ? null : FormUtils.htmlEncodeTextForProperty(fieldName));

        // Only when images are not used is checked set directly. It is set when the name under key
        // 4387 equals the normal on state.
        if (this.doNotUseImagesForCheckBoxesOrRadioButtons) {
            final String ds = formObject.getName(4387);
            if (ds != null && ds.equals(formObject.getNormalOnState())) {
                formElement.setProperty("checked", "checked");
            }
        }

        // XFA radios export their text. Other radios export the on-state name.
        if (formObject.isXFAObject()) {
            formElement.setProperty("value", encodeProperty(formObject.getTextString()));
        } else {
            formElement.setProperty("value", encodeProperty(formObject.getNormalOnState()));
        }

        formElement.setStyle("border-style", "none");

        // The page rotation is applied only when images are used for the buttons.
        final int rot = this.pageData.getRotation(formObject.getPageNumber());
        if (rot != 0 && !doNotUseImagesForCheckBoxesOrRadioButtons) {
            addRotationCss(formElement, rot);
        }

        final int[] formPosition = getFormPosition(formObject, false, output.rawPageNumber);
        setupUniversalFeatures(formObject, formElement, false, false, formPosition, true, false, false);

        return null;
    }

    @Override
    public Object checkBoxBut(final FormObject formObject) {
        final String fieldName = getFieldName(formObject);
        final HTMLFormElement formElement = createFormElement(formObject, "input", "checkbox", false, fieldName);

        // Grouping works exactly as for radio buttons. Checkboxes get no name attribute, so the
        // browser does not treat them as a set.
        final String parentRef = FormUtils.makeNameHtmlSafe(formObject.getParentRef());
        if (parentRef != null) {
            formObject.setHTMLElementId(formElement.getProperty("id"));
            FormObject[] kidForms = groupedForms.get(parentRef);
            if (kidForms == null) {
                kidForms = new FormObject[]{formObject};
            } else {
                final FormObject[] tmp = new FormObject[kidForms.length + 1];
                System.arraycopy(kidForms, 0, tmp, 0, kidForms.length);
                tmp[kidForms.length] = formObject;
                kidForms = tmp;
            }
            groupedForms.put(parentRef, kidForms);
        }

        if (this.doNotUseImagesForCheckBoxesOrRadioButtons) {
            final String ds = formObject.getName(4387);
            if (ds != null && ds.equals(formObject.getNormalOnState())) {
                formElement.setProperty("checked", "checked");
            }
        }

        if (formObject.isXFAObject()) {
            formElement.setProperty("value", encodeProperty(formObject.getTextString()));
        } else {
            formElement.setProperty("value", encodeProperty(formObject.getNormalOnState()));
        }

        formElement.setStyle("border-style", "none");

        final int rot = this.pageData.getRotation(formObject.getPageNumber());
        if (rot != 0 && !this.doNotUseImagesForCheckBoxesOrRadioButtons) {
            addRotationCss(formElement, rot);
        }

        final int[] formPosition = getFormPosition(formObject, false, output.rawPageNumber);
        setupUniversalFeatures(formObject, formElement, false, false, formPosition, true, false, false);
        return null;
    }

    /**
     * Writes the same rotation three times with vendor prefixes; 90 gives "rotate(90deg)".
     */
    private static void addRotationCss(final HTMLFormElement formElement, final int rotation) {
        formElement.setStyle("-webkit-transform", "rotate(" + rotation + "deg)");
        formElement.setStyle("-ms-transform", "rotate(" + rotation + "deg)");
        formElement.setStyle("transform", "rotate(" + rotation + "deg)");
    }

    private static String getFieldName(final FormObject formObject) {
        return formObject.getTextStreamValue(PdfDictionary.T);
    }

    private static String encodeProperty(final String value) {
        // Null stays null, so setProperty receives null for a missing value.
        return value == null ? null : FormUtils.htmlEncodeTextForProperty(value);
    }

    /**
     * method to convert annotationButton and setup.
     */
    @Override
    public Object annotationButton(final FormObject formObject) {

        // Widgets of subtype 876043389 are converted here only when
        // allowWidgetAsNonFormsAnnotation accepts them. All other subtypes always proceed.
        final int subtype = formObject.getParameterConstant(1147962727);
        if (subtype == 876043389 && !allowWidgetAsNonFormsAnnotation(formObject)) {
            return null;
        }

        HTMLFormElement formElement;
        // Popup annotations produce a floating note through handlePopup instead of an element.
        // They are still marked as added below.
        if (subtype == 1061176672) {
            handlePopup(formObject);
        } else {
            final int[] formPosition = getFormPosition(formObject, false, output.rawPageNumber);

            switch (subtype) {
                case 1852273008: {
                    // Rich media becomes a video element with one source per written file; each
                    // map entry is a file path and the format used in its MIME type.
                    formElement = createFormElement(formObject, "video", "", true, null);
                    formElement.setProperty("controls", "controls");
                    formElement.setStyle("object-fit", "fill");
                    final Map<String, String> media = RichMediaHelper.writeOutRichMedia(formObject, this.output, this.currentPdfFile);
                    for (final Map.Entry<String, String> file : media.entrySet()) {
                        formElement.appendChild("\t<source src=\"" + FormUtils.htmlEncodeTextForProperty(file.getKey()) + "\" type=\"video/" + FormUtils.htmlEncodeTextForProperty(file.getValue()) + "\" />\n");
                    }
                    formElement.appendChild("\tYour browser does not support the video tag.\n");
                }
                break;
                case 1160865142: {
                    formElement = createFormElement(formObject, "input", "button", false, null);
                    final byte[] bContents = formObject.getTextStreamValueAsByte(1216184967);

                    final String contents;
                    // The tooltip is the T text, a newline, then the contents, or an empty string
                    // when there are none.
                    if (bContents != null) {
                        contents = StringUtils.getTextString(bContents, true, true);
                    } else {
                        contents = "";
                    }
                    final String t = formObject.getTextStreamValue(PdfDictionary.T);
                    formElement.setProperty("title", FormUtils.htmlEncodeTextForProperty(t + '\n' + contents));
                }
                break;
                case 473513531: {
                    // A destination with at least one token becomes a clickable link. Otherwise
                    // the A action is used if there is one, and else a plain button is created.
                    final PdfArrayIterator Dest = DestHandler.resolveIfIndirect(formObject, formObject.getMixedArray(339034948), this.currentPdfFile);
                    if (Dest != null && Dest.getTokenCount() > 0) {
                        formElement = createFormElement(formObject, "input", "button", false, null);
                        this.actionFactory.createDestination_link(formElement, Dest, formPosition);
                        formElement.setStyle("cursor", "pointer");
                    } else {
                        final PdfObject aData = formObject.getDictionary(PdfDictionary.A);
                        if (aData != null) {
                            formElement = handleAction(aData, formObject, formPosition);
                        } else {
                            formElement = createFormElement(formObject, "input", "button", false, null);
                        }
                    }
                }
                break;
                case 876043389: {
                    final PdfObject aData = formObject.getDictionary(PdfDictionary.A);
                    if (aData != null) {
                        formElement = handleAction(aData, formObject, formPosition);
                    } else {
                        formElement = createFormElement(formObject, "input", "button", false, null);
                    }
                }
                break;
                case -1113876231: {
                    // The icon is drawn to an image, written under the reference plus "Off", and
                    // used as the image input's source.
                    formElement = createFormElement(formObject, "input", "image", false, null);
                    formElement.setStyle("cursor", "pointer");
                    final BufferedImage img = AnnotationFactory.getIcon(formObject);
                    final String imgName = this.apImageHandler.writeImageAndGetPath(img, formObject.getObjectRefAsString() + "Off");
                    formElement.setProperty("src", imgName);
                }
                break;
                default: {
                    formElement = createFormElement(formObject, "input", "button", false, null);
                }
                break;
            }

            // An annotation with a popup toggles it on click. The id is "popup_" plus the popup
            // reference made HTML-safe, the same form handlePopup builds from the popup's parent
            // reference.
            if (formObject.getDictionary(1061176672) != null) {
                final String popupRef = FormUtils.findPopupRef(formObject, this.currentPdfFile);
                formElement.setProperty("onclick", "toggleAnnotation('" + FormUtils.makeNameHtmlSafe("popup_" + popupRef) + "');");
            }

            formElement.setStyle("border-style", "none");
            // Annotations are always treated as buttons without a border, and flagged as non-forms
            // annotations for setupButton.
            setupUniversalFeatures(formObject, formElement, false, false, formPosition, true, false, true);
        }

        formObject.setAddedToHTML(true);

        return null;
    }

    private void handlePopup(final FormObject formObject) {
        // The note's text, subject, date and position come from the parent annotation. A popup
        // without a parent is skipped.
        final PdfObject parentObj = formObject.getParentPdfObj();
        if (parentObj == null) {
            return;
        }
        String id = "popup_" + parentObj.getObjectRefAsString();
        id = FormUtils.makeNameHtmlSafe(id);
        final String subj = parentObj.getTextStreamValue(591737402);
        String contents = null;
        final byte[] bContents = parentObj.getTextStreamValueAsByte(1216184967);
        if (bContents != null) {
            contents = StringUtils.getTextString(bContents, true, true);
        }
        if (contents == null) {
            contents = "";
        }
        final String mDate = FormUtils.convertMDateToString(parentObj.getTextStreamValue(PdfDictionary.M));
        final String t = parentObj.getTextStreamValue(PdfDictionary.T);
        // The boolean key decides whether the note starts visible or hidden. toggleAnnotation
        // flips this later in the browser.
        final String visibility = formObject.getBoolean(524301630) ? "visible" : "hidden";

        // The contents are encoded, and each carriage return becomes a line break. The drag bar
        // builds a Draggable the first time the pointer moves over it.
        final String input = "<div style='visibility:" + visibility + ";' id=\"" + id + "\" class='annotPopup'>\n" +
                "  <div class=\"annotDragbar\" onmousemove=\"new Draggable(this);\" ontouchstart=\"new Draggable(this);\" title=\"Press to minimise\"></div>" +
                "    <div class='annotHeader'>\n" +
                "        " + (t == null ? "" : FormUtils.htmlEncodeTextForProperty(t)) + "<br/>\n" +
                "        " + (subj == null ? "" : FormUtils.htmlEncodeTextForProperty(subj)) + "<br/>\n" +
                "        " + mDate + "<br/>\n" +
                "    </div>\n" +
                "    <div class='annotContent'>" + FormUtils.htmlEncodeTextForProperty(contents).replace("\r", "<br/>") + "</div>\n" +
                "</div>\n";

        //position
        final float[] Rect = parentObj.getFloatArray(573911876);
        // PDF y grows upward, so the top is the crop box height minus the lower y of Rect. A
        // height of 792 and Rect[1]=700 give top 92px, and left is Rect[0] as a float, such as
        // 72.0px.
        final float cropHeight = this.pageData.getCropBoxHeight(formObject.getPageNumber());
        final int yPos = (int) (cropHeight - Rect[1]);

        this.formCSS.append('#').append(id).append('{');
        this.formCSS.append("top: ").append(yPos).append("px;");
        this.formCSS.append("left: ").append(Rect[0]).append("px;");
        this.formCSS.append("}\n");

        this.form.append(input);

        // The shared popup script and CSS are written by the first popup on each page. This
        // matters because clearPageData empties those buffers after every page.
        if (this.lastPage != output.rawPageNumber) {
            writeGenericAnnotationCode();
            this.lastPage = output.rawPageNumber;
        }
    }

    /**
     * Starts at -1 so the first popup always writes the shared code. setDVR does not reset it.
     */
    private int lastPage = -1;

    private HTMLFormElement handleAction(final PdfObject aData, final FormObject formObject, final int[] formPosition) {
        HTMLFormElement formElement;
        final int actionSubType = aData.getNameAsConstant(PdfDictionary.S);
        // An action of this subtype becomes an audio element with controls; any other action
        // becomes a button. In both cases actionFactory then adds the behaviour.
        if (actionSubType == 1061502534) {
            formElement = createFormElement(formObject, "audio", "", true, null);
            formElement.setProperty("controls", "controls");
        } else {
            formElement = createFormElement(formObject, "input", "button", false, null);
        }
        this.actionFactory.processActionDictionary(formElement, aData, actionSubType, formPosition);
        return formElement;
    }

    private static <T> T getValueOrDefault(final T value, final T defaultValue) {
        // Returns defaultValue only when value is null.
        return value == null ? defaultValue : value;
    }

    @Override
    public Object signature(final FormObject formObject) {
        final String fieldName = getFieldName(formObject);
        // Signatures become button inputs drawn through setupButton. The subclass hook runs before
        // the border and position styles are added.
        final HTMLFormElement formElement = createFormElement(formObject, "input", "button", false, fieldName);
        addCustomAttributes(formObject, formElement);
        formElement.setStyle("border-style", "none");

        final int[] formPosition = getFormPosition(formObject, false, output.rawPageNumber);
        setupUniversalFeatures(formObject, formElement, false, false, formPosition, true, false, false);

        return null;
    }

    /**
     * Hook for subclasses to add extra attributes to signature fields
     */
    public void addCustomAttributes(final FormObject formObject, final HTMLFormElement formElement) {
    }


    /**
     * get type of factory
     *
     * @return integer value of implementing factory, SVG, HTML, FXP.
     */
    @Override
    public int getType() {
        // The constant identifying this factory type to callers.
        return 3;
    }

    /**
     * check if form flattened
     *
     * @return true when flattened
     */
    @Override
    public boolean flattenForm(final FormObject formObject) {
        // Only non-annotation fields are flattened, and only in view modes 11 and 12.
        return !AcroRenderer.isAnnotation(formObject) && (this.viewMode == 12 || this.viewMode == 11);
    }

    @Override
    public void indexAllKids() {
        // Within each group the first widget gets the highest z-index: for three widgets, the
        // values are 4, 3 and 2, so all stay at or above the default of 2.
        for (final Map.Entry<String, FormObject[]> stringEntry : this.groupedForms.entrySet()) {
            final FormObject[] forms = stringEntry.getValue();
            for (int i = 0; i < forms.length; i++) {
                this.formCSS.append('#').append(forms[i].getHTMLElementId()).append(" { z-index:").append(forms.length - i + 1).append("; }\n");
            }
        }
    }

    @Override
    public void setAnnotOrder(final Map<String, String> annotOrder) {
        // The map is kept by reference. The next setDVR calls clear() on it, emptying the caller's
        // map too.
        this.annotOrder = annotOrder;
    }

    @Override
    public void setOptions(final EnumSet<FormOptions> formSettings) {
        // Options only switch features on. Nothing here switches them back off, and a null set
        // changes nothing.
        if (formSettings != null) {
            final Iterator<FormOptions> it = formSettings.iterator();
            while (it.hasNext()) {
                final FormOptions key = it.next();
                if (key == FormOptions.DO_NOT_USE_IMAGES_FOR_CHECKBOXES_OR_RADIO_BUTTONS) {
                    doNotUseImagesForCheckBoxesOrRadioButtons = true;
                } else if (key == FormOptions.DISABLE_CACHING_ON_SAME_SIZE_BUTTON_IMAGES) {
                    this.apImageHandler.disableCachingOnSameSizeButtonImages = true;
                }
            }
        }
    }

    @Override
    public void setFormValues(final Map<String, Object> inputValues) {
        this.inputValues = inputValues;
    }

    @Override
    public Object getReplacementValue(final String name) {
        // Returns null when the name is null, no values were supplied, or the name has no entry.
        Object val = null;
        if (name != null && this.inputValues != null) {
            val = this.inputValues.get(name);
        }
        return val;
    }

    @Override
    public void addPageScript(final int pageNumber, final int key, final String script) {
        // Page scripts are used only in view mode 13. With dumping on, each is recorded as
        // "page<n>_<key name>". Only key 31 becomes the Base64 page script.
        if (this.viewMode == 13) {
            if (dumpAcroformJS) {
                acroFormJSMap.put("page" + pageNumber + '_' + dictKeyAsString(key), script);
            }
            if (key == 31) {
                formViewerFormJS.append("\nidrscript.pagescript = \"").append(Base64.getEncoder().encodeToString(script.getBytes())).append("\";");
            }
        }
    }

    /**
     * toggleAnnotation flips a popup's visibility. Draggable is created from the drag bar, clears
     * that bar's onmousemove so it is set up once, and then moves the popup with mouse or touch.
     * The dragged popup is raised to z-index 5 and the previous one dropped to 4. A click with no
     * movement toggles the popup closed.
     */
    private static final String POPUP_ANNOTATION_SCRIPT = "<script type=text/javascript>\n" +
            "    function toggleAnnotation(id){\n" +
            "       var annotation = document.getElementById(id).style;\n" +
            "       annotation.visibility = annotation.visibility === 'hidden' ? 'visible' : 'hidden';\n" +
            "    }\n" +
            "    var lastDragged;\n" +
            "    function Draggable(element){\n" +
            "        this.element=element;\n" +
            "        this.offsets={};\n" +
            "        this.mousePos={};\n" +
            "        this.isMoving=false;\n" +
            "        this.newPos={};\n" +
            "        this.html=document.getElementsByTagName(\"html\").item(0);\n" +
            "        this.isTouch='ontouchstart' in window;\n" +
            "        var self=this;\n" +
            "        this.element.onmousemove=null;\n" +
            "        if(this.html.addEventListener){\n" +
            "            if(this.isTouch){\n" +
            "                this.element.addEventListener(\"touchstart\", moveStart);\n" +
            "                this.html.addEventListener(\"touchmove\", movePopup);\n" +
            "                this.html.addEventListener(\"touchend\", releaseAnnot);\n" +
            "                try{moveStart(event);}catch(ex){}\n" +
            "            }else{\n" +
            "                this.element.addEventListener(\"mousedown\", moveStart);\n" +
            "                this.html.addEventListener(\"mousemove\", movePopup);\n" +
            "                this.html.addEventListener(\"mouseup\", releaseAnnot);\n" +
            "            }\n" +
            "        }else if(this.html.attachEvent){\n" +
            "            this.html.attachEvent(\"onmousedown\", moveStart);\n" +
            "            this.html.attachEvent(\"onmousemove\", movePopup);\n" +
            "            this.html.attachEvent(\"onmouseup\", releaseAnnot);\n" +
            "        }\n" +
            "\n" +
            "        function moveStart(event){\n" +
            "            event = event || window.event;\n" +
            "            self.isMoving = true;\n" +
            "            self.mousePos.x=event.clientX || event.touches[0].pageX;\n" +
            "            self.mousePos.y=event.clientY || event.touches[0].pageY;\n" +
            "            self.offsets.left=self.element.parentNode.offsetLeft;\n" +
            "            self.offsets.top=self.element.parentNode.offsetTop;\n" +
            "            self.newPos.left=self.offsets.left;\n" +
            "            self.newPos.top=self.offsets.top;\n" +
            "            self.element.parentNode.style.zIndex=5;\n" +
            "            if(lastDragged)\n" +
            "                lastDragged.style.zIndex=4;\n" +
            "        }\n" +
            "\n" +
            "        function releaseAnnot(event){\n" +
            "            self.isMoving=false;\n" +
            "            lastDragged=self.element.parentNode;\n" +
            "        }\n" +
            "\n" +
            "        function movePopup(event){\n" +
            "            if(self.isMoving === false)\n" +
            "                return;\n" +
            "            (event.preventDefault) ? event.preventDefault() : event.returnValue = false;\n" +
            "            event = event || window.event;            \n" +
            "            self.newPos.left=(event.clientX || event.touches[0].pageX) - self.mousePos.x + self.offsets.left;\n" +
            "            self.newPos.top =(event.clientY || event.touches[0].pageY) - self.mousePos.y + self.offsets.top;\n" +
            "            self.element.parentNode.style.top = self.newPos.top+\"px\";\n" +
            "            self.element.parentNode.style.left = self.newPos.left+\"px\";\n" +
            "        }\n" +
            "\n" +
            "        element.onclick =function(event){\n" +
            "            if(self.offsets.left === self.newPos.left && self.newPos.top === self.offsets.top){\n" +
            "                toggleAnnotation(self.element.parentNode.id);\n" +
            "                self.isMoving=false;\n" +
            "            }\n" +
            "        }\n" +
            "    }\n" +
            "</script>\n";

    /**
     * Appends the popup script and the popup, drag bar and header CSS. handlePopup calls it at
     * most once per page.
     */
    private void writeGenericAnnotationCode() {
        this.popupAnnotationScript.append(POPUP_ANNOTATION_SCRIPT);
        this.formCSS.append(".annotPopup{position: absolute;background-color:#FFFF99;border: 2px solid black;font-family:sans-serif;font-size:14px;z-index:2;width:200px;}\n");
        this.formCSS.append(".annotDragbar{overflow:auto; border-bottom:1px solid black; background-color:#aaa659; height:20px; cursor:move;}\n");
        this.formCSS.append(".annotHeader{border-bottom:1px solid black;}\n");
    }

    /**
     * Only the first script per page is kept. A non-empty script also makes pageDecodingFinished
     * emit the replaceChecks call.
     */
    void setFormImagesScript(final String script) {
        if (this.formImagesScript.length() == 0) {
            this.formImagesScript.append(script);
        }
    }

    private String comment(final String comment) {
        // Returns an empty string when comments are disabled, so HTML comment markers vanish from
        // the output.
        return enableComments ? comment : "";
    }

    @Override
    public ActionHandler getActionHandler() {
        return this.actionHandler;
    }

    private static String dictKeyAsString(final int key) {
        // Strips the class prefix from the constant's name; a key with no name gives "unknown".
        // Only key 4866 has "C2" rewritten to "C", the same suffix getJSCommandsAsScript writes
        // for C2.
        String value = PdfDictionary.showAsConstant(key);
        if (value == null)
            return "unknown";
        value = value.replace("PdfDictionary.", "");
        return key == 4866 ? value.replace("C2", "C") : value;
    }

    public static final String SETTING_DUMP_ACROFORM_JS = "SETTING_DUMP_ACROFORM_JS";

    public static final String SETTING_NO_CHECKBOX_OR_RADIO_BUTTON_IMAGES = "SETTING_NO_CHECKBOX_OR_RADIO_BUTTON_IMAGES";

    /**
     * The option is looked up by this string value, which differs from the constant's name.
     */
    public static final String SETTING_USE_DR_FONTS_FOR_FORM_FIELDS = "SETTING_INCLUDE_DR_FONTS_FOR_FORM_FIELDS";

    /**
     * A TreeMap keeps the dumped JSON sorted by key. It accumulates across pages and is cleared
     * only after the end page.
     */
    private final Map<String, String> acroFormJSMap = new TreeMap<>();
    private boolean dumpAcroformJS;
    boolean addJavaScript;
    private String formTag;
    boolean convertPDFExternalFileToOutputType;
    private boolean enableComments;

    /**
     * These buffers hold one page's output: C2 functions, encoded viewer scripts, calculation
     * calls, CSS, markup, popup script and image script. They are filled by the field methods and
     * flushed and cleared by the listener below.
     */
    private final StringBuilder formJS = new StringBuilder();
    private final StringBuilder formViewerFormJS = new StringBuilder();
    private final StringBuilder calculationOrder = new StringBuilder();
    private final StringBuilder formCSS = new StringBuilder();
    private final StringBuilder form = new StringBuilder();
    private final StringBuilder popupAnnotationScript = new StringBuilder();
    private final StringBuilder formImagesScript = new StringBuilder();

    private final OutputDisplay.PageDecodingListener pageDecodingListener = new OutputDisplay.PageDecodingListener() {
        private void clearPageData() {
            // The JS map is kept until the end page because the JSON file is written only then.
            if (HTMLFormFactory.this.dumpAcroformJS && HTMLFormFactory.this.output.outputPageNumber == HTMLFormFactory.this.output.getEndPage()) {
                acroFormJSMap.clear();
            }
            // trimToSize after setLength(0) also releases the capacity, so a large page does not
            // keep its memory for later pages.
            formJS.setLength(0);
            formJS.trimToSize();
            formViewerFormJS.setLength(0);
            formViewerFormJS.trimToSize();
            calculationOrder.setLength(0);
            calculationOrder.trimToSize();
            formCSS.setLength(0);
            formCSS.trimToSize();
            form.setLength(0);
            form.trimToSize();
            popupAnnotationScript.setLength(0);
            popupAnnotationScript.trimToSize();
            formImagesScript.setLength(0);
            formImagesScript.trimToSize();
        }

        @Override
        public void pageDecodingFinished() {

            // Scripts for popups and checkbox images go before the page content, so their
            // functions exist by the time the later replaceChecks call and onclick handlers run.
            final StringBuilder prePageContent = new StringBuilder();
            if (HTMLFormFactory.this.popupAnnotationScript.length() > 0) {
                prePageContent.append(HTMLFormFactory.this.popupAnnotationScript).append('\n');
            }
            if (HTMLFormFactory.this.formImagesScript.length() > 0) {
                prePageContent.append(HTMLFormFactory.this.formImagesScript).append('\n');
            }

            final StringBuilder pageJavaScript = new StringBuilder();
            // calculateEvent is declared after the document script. Its body holds the C2
            // functions from formJS followed by the calls from calculationOrder, which run those
            // functions in the PDF's calculation order.
            if (HTMLFormFactory.this.addJavaScript) {
                pageJavaScript.append("<script type=\"text/javascript\">\n");
                pageJavaScript.append(HTMLFormFactory.this.javascript.getJavaScript(null)).append("\n\n");
                pageJavaScript.append("function calculateEvent() {\n");
                pageJavaScript.append(HTMLFormFactory.this.formJS).append('\n');
                pageJavaScript.append(HTMLFormFactory.this.calculationOrder);
                pageJavaScript.append("}\n");
                pageJavaScript.append("</script>");
            }

            final StringBuilder postPageContent = new StringBuilder();
            if (pageJavaScript.length() > 0) {
                postPageContent.append(HTMLFormFactory.this.comment("\n<!-- Begin form JavaScript -->\n"));
                postPageContent.append(pageJavaScript).append('\n');
                postPageContent.append(HTMLFormFactory.this.comment("\n<!-- End form JavaScript -->\n"));
            }
            if (HTMLFormFactory.this.form.length() > 0) {
                postPageContent.append(HTMLFormFactory.this.comment("\n<!-- Begin Form Data -->\n"));
                // Outside view mode 13 the fields are wrapped in the configured form tag and a
                // closing form tag.
                if (HTMLFormFactory.this.viewMode != 13) {
                    postPageContent.append(HTMLFormFactory.this.formTag).append('\n');
                }
                postPageContent.append(HTMLFormFactory.this.form).append('\n');
                if (HTMLFormFactory.this.viewMode != 13) {
                    postPageContent.append("</form>\n");
                }
                postPageContent.append(HTMLFormFactory.this.comment("<!-- End Form Data -->\n"));
            }
            // When images replace checkboxes and radios, replaceChecks is called after the form
            // markup, with output flag 58 as its argument.
            if (HTMLFormFactory.this.formImagesScript.length() > 0) {
                postPageContent.append("\n<!-- call to setup Radio and Checkboxes as images, without this call images dont work for them -->\n<script type=\"text/javascript\">replaceChecks(").append(HTMLFormFactory.this.output.getBooleanValue(58)).append(");</script>\n");
            }

            // The JSON is written once, on the end page, and only if any script was recorded.
            if (HTMLFormFactory.this.dumpAcroformJS && HTMLFormFactory.this.output.outputPageNumber == HTMLFormFactory.this.output.getEndPage()) {
                final JsonObject jsonObject = new JsonObject();
                acroFormJSMap.forEach(jsonObject::add);

                if (!acroFormJSMap.isEmpty()) {
                    HTMLFormFactory.this.output.getIO().writePlainTextFile(HTMLFormFactory.this.output.rootDir, "js-output.json", new StringBuilder(jsonObject.toString()));
                }
            }

            // The four blocks are handed to the output under fixed keys: viewer scripts, CSS,
            // pre-page content and post-page content.
            HTMLFormFactory.this.output.writeCustom(80, formViewerFormJS);
            HTMLFormFactory.this.output.writeCustom(5, formCSS);
            HTMLFormFactory.this.output.writeCustom(81, prePageContent);
            HTMLFormFactory.this.output.writeCustom(82, postPageContent);

            // The buffers are cleared only after writing, so each page starts empty. A cancelled
            // page is cleared without anything being written.
            clearPageData();
        }

        @Override
        public void pageDecodingCancelled() {
            clearPageData();
        }
    };

    /**
     * Receives every script found in mode 13 when dumping, keyed by element id and key name;
     * acroFormJSMap::put satisfies it.
     */
    private interface JSTracker {
        void consumeJSCommand(final String key, final String value);
    }
}
