/*
 * Holds a document's form scripts and runs them through an ExpressionEngine chosen in the
 * constructor. registerScript stores each script under an "objectRef-type" key and, for type 4866,
 * records which objects mention quoted names in it. resolveAction and evaluateAction look a script
 * up by the form object's reference, or else its entry 36, and hand it to the engine. setState
 * feeds named code to the engine and getState reads it back. A static disabled flag makes the
 * constructor skip engine setup and makes the engine-calling methods return early.
 */
package org.jpedal.objects;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.objects.javascript.DefaultScriptEngine;
import org.jpedal.objects.javascript.ExpressionEngine;
import org.jpedal.objects.javascript.FallbackScriptEngine;
import org.jpedal.objects.javascript.LibraryScriptEngine;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.repositories.StringVector;

public class ScriptManager {

    /**
     * Script text keyed by object reference, '-' and action type, so reference "A" with type 4866
     * gives key "A-4866".
     */
    private final Map valuesByKey = new HashMap();
    private final Map typeMarkers = new HashMap();
    /**
     * Maps a quoted name found in a type 4866 script to the StringVector of object references
     * whose scripts mention it, each reference listed once.
     */
    private final Map scriptRefs = new HashMap();
    /**
     * Named code from setState; reset leaves this map untouched.
     */
    private final Map namedStrings = new HashMap();
    private ExpressionEngine scriptEngine;
    /**
     * Static, so once the system property has been seen, every later instance also uses
     * FallbackScriptEngine.
     */
    private static boolean useFallbackEngine;
    private static boolean disabled;

    public ScriptManager(final ExpressionEngine ext, final AcroRenderer currentPdfFile, final Object pageDecodeOrXfaObject) {
        // When disabled, scriptEngine stays null; every method that reaches the engine checks
        // disabled before using it.
        if (disabled) {
            return;
        }
        try {
            if (System.getProperty(strings[3]) != null) {
                useFallbackEngine = true;
            }
        } catch (Error e) {
            throw e;
        }
        try {
            if (ext != null) {
                this.scriptEngine = ext;
            } else {
                // Without an engine passed in, LibraryScriptEngine is used only if the resource
                // named by strings[2] is on the classpath, otherwise DefaultScriptEngine;
                // FallbackScriptEngine also gets this manager through setScriptManager.
                if (!useFallbackEngine) {
                    InputStream is = DefaultScriptEngine.class.getClassLoader().getResourceAsStream(strings[2]);
                    if (is != null) {
                        this.scriptEngine = new LibraryScriptEngine(this);
                    } else {
                        this.scriptEngine = new DefaultScriptEngine();
                    }
                } else {
                    FallbackScriptEngine eFP = new FallbackScriptEngine(this);
                    this.scriptEngine = eFP;
                    eFP.setScriptManager(this);
                }
            }
        } catch (Error e) {
            // Any Error or Exception while building an engine is logged and DefaultScriptEngine is
            // used, so setAcroRenderer below always has an engine.
            if (LogWriter.isLogging()) {
                LogWriter.writeLog(strings[0] + e.getMessage());
            }
            this.scriptEngine = new DefaultScriptEngine();
        } catch (Exception e2) {
            if (LogWriter.isLogging()) {
                LogWriter.writeLog(strings[1] + e2.getMessage());
            }
            this.scriptEngine = new DefaultScriptEngine();
        }
        this.scriptEngine.setAcroRenderer(currentPdfFile);
    }

    public void executeScript(final String string) {
        if (disabled) {
            return;
        }
        this.scriptEngine.executeFunctions(string, null);
    }

    public int resolveAction(final FormObject currentObject, final int type, final int formType, char keyPress) {
        int returnValue = evaluateAction(currentObject, type, formType, keyPress);
        boolean allowKeypress = true;
        // allowKeypress stays true only for form type 6 when the type is not 4866, or when it is
        // 4866 and the script returned 0 or 3.
        if (formType == 6) {
            if (type == 4866 && ((returnValue == 0 || returnValue == 3))) {
            } else if (type != 4866) {
            } else {
                allowKeypress = false;
            }
        } else {
            allowKeypress = false;
        }
        if (allowKeypress) {
            final String ref = currentObject.getStringValue(36);
            final StringVector temp = (StringVector) scriptRefs.get(ref);
            if (temp != null) {
                temp.trim();
                final String[] keys = temp.get();
                for (String key : keys) {
                    if (!key.equals(ref) || type != 4866) {
                    } else {
                    }
                }
            }
        }
        // The caller gets the engine's result, or 0 when the object is null, no script is
        // registered or scripting is disabled.
        return returnValue;
    }

    public Object getValue(final String objectRef, final int type) {
        return valuesByKey.get(objectRef + '-' + type);
    }

    private int evaluateAction(final FormObject currentObject, final int type, final int formType, char keyPress) {
        int returnValue = 0;
        if (disabled) {
            return returnValue;
        }
        if (currentObject == null) {
        } else {
            // Tries the object's own reference first, then its string entry 36, both with the
            // "-type" suffix registerScript uses.
            Object scriptText = valuesByKey.get(currentObject.getObjectRefAsString() + '-' + type);
            if (scriptText == null) {
                scriptText = valuesByKey.get(currentObject.getStringValue(36) + '-' + type);
            }
            if (scriptText == null) {
                return 0;
            }
            if (returnValue != 2) {
                returnValue = scriptEngine.execute(currentObject, type, scriptText, formType, keyPress);
            }
        }
        return returnValue;
    }

    public void setState(final String objectRef, final String state) {
        if (disabled) {
            return;
        }
        namedStrings.put(objectRef, state);
        scriptEngine.addCode(state);
    }

    public String getState(final String objRef) {
        String returnValue;
        if (objRef == null) {
            // A null reference joins all stored states with no separator, in HashMap iteration
            // order, which is not defined.
            Iterator values = namedStrings.values().iterator();
            final StringBuilder allText = new StringBuilder();
            while (values.hasNext()) {
                allText.append(values.next());
            }
            returnValue = allText.toString();
        } else {
            returnValue = (String) namedStrings.get(objRef);
        }
        return returnValue;
    }

    public void reset() {
        // The maps are cleared even when disabled; only the engine reset is skipped.
        typeMarkers.clear();
        valuesByKey.clear();
        scriptRefs.clear();
        if (disabled) {
            return;
        }
        scriptEngine.reset();
    }

    public void registerScript(String objectRef, String scriptBlock, final int type) {
        // A later registration with the same reference and type replaces the earlier script.
        valuesByKey.put(objectRef + '-' + type, scriptBlock);
        typeMarkers.put(type, "");
        if (type == 4866) {
            String ref;
            int first;
            int second;
            int nameStart = 0;
            while (true) {
                // Finds quoted names: quotes at or before one character past the strings[4] marker
                // are skipped and the next quote opens a name; quotes up to one past the
                // strings[5] marker are skipped and the next quote closes it. An absent marker
                // skips no quotes, and the loop ends when no opening or closing quote is left.
                first = scriptBlock.indexOf(strings[4], nameStart);
                // skip quotes which do not come after the marker
                while ((second = scriptBlock.indexOf('\"', nameStart)) != -1 && first != -1 && second - 1 <= first) {
                    nameStart = second + 1;
                }
                if (second != -1) {
                    nameStart = second + 1;
                    final int refStart = nameStart;
                    final int q2 = scriptBlock.indexOf(strings[5], nameStart);
                    while ((second = scriptBlock.indexOf('\"', nameStart)) != -1 && q2 != -1 && second - 1 <= q2) {
                        nameStart = second + 1;
                    }
                    if (second == -1) {
                        break;
                    }
                    ref = scriptBlock.substring(refStart, second);
                    if (ref != null) {
                        // The vector is put back even when it already existed; an objectRef
                        // already present is not added again.
                        StringVector temp = (StringVector) scriptRefs.get(ref);
                        if (temp == null) {
                            temp = new StringVector();
                            temp.addElement(objectRef);
                        } else if (!temp.contains(objectRef)) {
                            temp.addElement(objectRef);
                        }
                        scriptRefs.put(ref, temp);
                    }
                    nameStart = second + 1;
                } else {
                    break;
                }
            }
        }
    }

    public void flush() {
        if (disabled) {
            return;
        }
        scriptEngine.flush();
    }

    /**
     * Log prefixes, the resource and system property names, and the two markers used by
     * registerScript.
     */
    private static final String[] strings = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    // XOR-decodes an obfuscated string
    private static String decode(final String encoded) {
        // Each character is XORed with one of this class's five keys, chosen by position modulo 5,
        // and the result is interned.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Static, so it turns scripting off for every ScriptManager, including ones already built,
     * since each call checks the flag.
     */
    public static void disable() {
        disabled = true;
    }

}
