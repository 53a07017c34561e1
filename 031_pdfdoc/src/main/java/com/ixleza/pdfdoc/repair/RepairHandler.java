/*
 * Supplies the operators that a PostScript-style interpreter resolves while a damaged PDF is
 * parsed, and records the byte ranges it finds invalid. Lookups go first to the handlers
 * registered in the constructor, each bound to one of this class's public methods, and otherwise
 * to the default procedure table from ParserContext. The dictionary and stream operators rebuild
 * dictionaries from the operand stack and check or recompute each stream's length. After a stream
 * ends, an invalid range is opened, and the object-end operator closes it and binds the finished
 * object to its definition. All interpreters share the inStream flag and the current range, while
 * termination depth is tracked per interpreter.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.MethodDelegate;
import com.ixleza.pdfdoc.midlevel.MarkType;
import com.ixleza.pdfdoc.midlevel.ObjectResolver;
import com.ixleza.pdfdoc.midlevel.ObjectType;
import com.ixleza.pdfdoc.midlevel.OperatorHandler;
import com.ixleza.pdfdoc.midlevel.ParserContext;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfIndirectRef;
import com.ixleza.pdfdoc.midlevel.PostScriptMark;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfToken;
import com.ixleza.pdfdoc.midlevel.PdfSyntax;
import com.ixleza.pdfdoc.midlevel.PdfTokenType;
import com.ixleza.pdfdoc.midlevel.PostScriptInterpreter;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Because inStream and currentRange are single fields, interleaving parses through one instance
 * would mix their ranges.
 */
@AtalaInternal
public class RepairHandler implements ObjectResolver {

    /**
     * Constructs a handler which repairs the document being parsed.
     */
    public RepairHandler() {
        // The defaults are kept so that get can fall back to them for any key that has no handler
        // here.
        fallback = ParserContext.getProcs();
        nestingDepths = new HashMap<PostScriptInterpreter, Integer>();
        registerHandlers();
    }
    
    /** {@inheritDoc} */
    @Override
    public PdfObject get(String key) {
        // An entry registered here takes precedence over a default procedure with the same key.
        PdfObject ret = cachedObjects.get(key);
        if (ret != null) {
            return ret;
        }
        return fallback.get(key);
    }
    
    /**
     * Returns the ranges of bytes that were considered invalid during the repair.
     * @return Collection of invalid ranges.
     */
    public final Collection<InvalidRange> getInvalidRanges() {
        // The live list is returned, so ranges added by later objectEnd calls also appear in a
        // collection fetched earlier.
        return invalidRanges;
    }
    
    /**
     * Marks the interpreter so that it is flagged as a terminal when the next
     * dictionary it opens is closed.
     * @param interp The interpreter.
     */
    public void setTermination(PostScriptInterpreter interp) {
        // A depth of 1 arms the counter, since dictBegin only counts for interpreters whose depth
        // is above zero. The next opened dictionary raises it to 2, and its matching dictEnd
        // brings it back to 1, which flags the interpreter as terminal and resets the depth to 0.
        nestingDepths.put(interp, 1);
    }

    // Handlers call back into the methods of this class by name
    private void registerHandlers() {
        cachedObjects.put(STRINGS[7], new OperatorHandler(
                new MethodDelegate(this, STRINGS[12], PostScriptInterpreter.class), false)
        );
        cachedObjects.put(STRINGS[5], new OperatorHandler(
                new MethodDelegate(this, STRINGS[11], PostScriptInterpreter.class), false)
        );
        cachedObjects.put(STRINGS[9], new OperatorHandler(
                new MethodDelegate(this, STRINGS[8], PostScriptInterpreter.class), false)
        );
        cachedObjects.put(STRINGS[6], new OperatorHandler(
                new MethodDelegate(this, STRINGS[10], PostScriptInterpreter.class), false)
        );
        cachedObjects.put(STRINGS[3], new OperatorHandler(
                new MethodDelegate(this, STRINGS[4], PostScriptInterpreter.class), true)
        );
    }

    /**
     * Pushes a dictionary mark for dictEnd to pop back to, and deepens the termination counter
     * only for interpreters armed by setTermination.
     */
    public final void dictBegin(PostScriptInterpreter interp) {
        interp.push(new PostScriptMark(MarkType.DICTIONARY));
        if (nestingDepths.containsKey(interp) && nestingDepths.get(interp).intValue() > 0) {
            nestingDepths.put(interp, nestingDepths.get(interp).intValue() + 1);
        }
    }

    public final void dictEnd(PostScriptInterpreter interp) {
        // Inside stream data a dictionary-end token is treated as stray bytes: the open range is
        // stretched to the scanner position and the operand stack is left untouched.
        if (inStream) {
            try {
                currentRange.extendTo(interp.getScanner().getStream().getStreamPosition());
            } catch (IOException e) {
                PdfErrors.exception(e);
            }
            return;
        }
        PdfDictionary dict = new PdfDictionary();
        PdfObject[] d = interp.popThroughMark(MarkType.DICTIONARY);
        // Operands above the mark alternate key and value, so an odd count, say five items, cannot
        // form pairs and is rejected.
        if ((d.length & 1) != 0) {
            throw new PdfException(STRINGS[14]);
        }
        for (int i = 0; i < d.length; i += 2) {
            PdfObject o1 = d[i];
            PdfObject o2 = d[i + 1];
            if (o1.getType() != ObjectType.NAME) {
                throw new PdfException(STRINGS[15]);
            }
            PdfName key = (PdfName)o1;
            dict.put(key, o2);
        }
        interp.push(dict);
        // Example: setTermination sets 1, this dictionary's dictBegin made it 2, and an inner pair
        // went to 3 and back to 2. Closing this one drops it to 1, which marks the interpreter
        // terminal and disarms it.
        if (nestingDepths.containsKey(interp) && nestingDepths.get(interp).intValue() > 0) {
            nestingDepths.put(interp, nestingDepths.get(interp).intValue() - 1);
            if (nestingDepths.get(interp).intValue() == 1) {
                nestingDepths.put(interp, 0);
                interp.setIsTerminal();
            }
        }
    }

    /**
     * Runs with the stream's dictionary on top of the stack, records where the content starts and
     * decides whether the declared length can be believed.
     */
    public final void streamBegin(PostScriptInterpreter interp) {
        try {
            PdfObject obj = interp.index(0);
            if (obj.getType() != ObjectType.DICTIONARY) {
                throw new PdfException(STRINGS[0] + obj.getClass().getName());
            }
            PdfDictionary dict = (PdfDictionary)obj;
            PdfSyntax scan = (PdfSyntax)ReflectionUtil.as(
                interp.getScanner(), PdfSyntax.class);
            // Back up to the last character before this token
            scan.seekRelative(-1);
            // Skip through newline before the start of content:
            long startPos = scan.scanThroughNextNewline();
            // A missing, indirect or non-numeric length yields 0, which forces a search for the
            // end.
            long length = getStreamLength(interp, dict);
            
            boolean searchForEnd = length <= 0;
            
            dict.setIsStream(true);
            dict.setStreamStart(startPos);
            if (length > 0) {
                // We have to seek to end to verify that the object does
                // indeed end here (we may be running into a bad object def)
                scan.seekTo(startPos + length);
                PdfToken t = scan.getToken();
                // Seeking back after reading the probe token leaves the scanner at the declared
                // end whatever the check finds.
                scan.seekTo(startPos + length);
                // The declared length is kept only if the token right after it is a word with the
                // expected text; otherwise the end is searched for from the content start.
                searchForEnd = t.getTokenType() != PdfTokenType.WORD || !t.getText().equals(STRINGS[2]);
            }
            if (searchForEnd) {
                scan.seekTo(startPos);
                AtomicReference<Boolean> stopped = new AtomicReference<Boolean>();
                stopped.set(false);
                length = ParserContext.findStreamLength(scan, startPos, length, stopped);
                // If findStreamLength leaves the flag false, the interpreter is flagged terminal
                // and streamEnd runs at once, opening an invalid range at the current scanner
                // position.
                if (!stopped.get()) {
                    interp.setIsTerminal();
                    streamEnd(interp);
                }
                setStreamLength(dict, length);
            }
            
        } catch (IOException e) {
            // The read failure is reported through PdfErrors instead of being rethrown from this
            // operator.
            PdfErrors.exception(STRINGS[1], e);
        }
    }

    public final void streamEnd(PostScriptInterpreter interp) {
        try {
            // create a range and mark that we're in a stream
            inStream = true;
            currentRange = new InvalidRange(interp.getScanner().getStream().getStreamPosition());
        } catch (IOException e) {
            PdfErrors.exception(e);
        }
    }

    public final void objectEnd(PostScriptInterpreter interp) {
        // Clearing the flag ends range collection. An empty range is not recorded and stays as
        // currentRange until the next streamEnd replaces it.
        inStream = false;
        if (currentRange != null) {
            if (currentRange.getLength() > 0) {
                invalidRanges.add(currentRange);
                currentRange = null;
            }
        }
        
        // The object is on top of the stack, its object definition right below it
        PdfObject obj = interp.pop();
        PdfObject ref = interp.pop();
        // Anything other than an object definition below the value means the stack is out of step,
        // so parsing stops with an exception.
        if (ref.getType() != ObjectType.OBJECT_DEF) {
            throw new PdfException(STRINGS[17] + ref);
        }
        PdfIndirectRef reference = (PdfIndirectRef)ref;
        reference.setObject(obj);
        // The reference, now holding its object, replaces both popped items on the stack.
        interp.push(reference);
    }

    /**
     * Only a direct number is used; every other case returns 0, which streamBegin treats as an
     * unknown length.
     */
    private long getStreamLength(PostScriptInterpreter interp, PdfDictionary dict) {
        PdfObject obj = dict.get(STRINGS[13]);
        if (obj == null) {
            return 0;
        } else if (obj.getType() == ObjectType.NUMBER) {
            return ((PdfNumber)obj).getIValue();
        } else if (obj.getType() == ObjectType.OBJECT_DEF) {
            return 0;
        } else {
            return 0;
        }
    }

    private void setStreamLength(PdfDictionary dict, long length) {
        dict.put(STRINGS[16], new PdfNumber((int)length));
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, so applying it twice
     * restores the input. Results are interned, so equal strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Operator handlers keyed by operator name, consulted before the fallback.
     */
    private HashMap<String, PdfObject> cachedObjects = new HashMap<String, PdfObject>();
    private ObjectResolver fallback;
    /**
     * Per-interpreter termination depth: absent or 0 means disarmed, 1 means armed, and higher
     * values count open dictionaries plus one.
     */
    private HashMap<PostScriptInterpreter, Integer> nestingDepths;
    /**
     * Shared by all interpreters that use this handler; streamEnd sets it and objectEnd clears it.
     */
    private boolean inStream;
    private ArrayList<InvalidRange> invalidRanges = new ArrayList<InvalidRange>();
    /**
     * The range growing after a stream; it is null until the first streamEnd and after a non-empty
     * range is recorded.
     */
    private InvalidRange currentRange;

    /** Strings used by this class, stored obfuscated and decoded when the class loads. */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
}
