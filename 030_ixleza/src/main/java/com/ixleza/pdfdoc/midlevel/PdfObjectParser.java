/*
 * Interprets a stream of PDF syntax tokens with an operand stack. run pulls tokens from a scanner
 * over the input, skips comments and turns each token into an object through the procedure table.
 * Plain objects are pushed; procedure objects are executed against this parser, and they use push,
 * pop, popAs, index, dup, exch and the mark helpers to build composite values. A run ends when a
 * terminal procedure runs or setIsTerminal is called. load and loadFromSpecific resolve
 * cross-reference entries by running a nested parser at the entry offset or reading from an object
 * stream, then cache the result in the entry.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfObjectParser {

    ImageInputStream input;
    PdfCharUtil scanner;
    private java.util.ArrayList<PdfObject> stack;
    int procDepth;
    /**
     * Procedure table used to map tokens to objects; it can be replaced through setProcs before
     * parsing.
     */
    TokenResolver procs = PdfDocument2.getProcs();
    PdfDocument document = null;
    PdfPage page = null;
    boolean terminal = false;

    public PdfObjectParser(PdfDocument document, ImageInputStream input) {
        super();
        this.document = document;
        stack = new java.util.ArrayList<PdfObject>();
        procDepth = 0;
        this.input = input;
        scanner = new PdfCharUtil(input);
    }

    /**
     * Returns true when a terminal procedure or a setIsTerminal call stops the loop. Returns false
     * at end of tokens, on an IOException, or when a token yields no object and propagateError
     * returns true.
     */
    public final boolean run() {
        try {
            do {
                PdfToken token = scanner.getToken();
                if (token == null) {
                    return false;
                }
                if ((token.getTokenType() == TokenType.COMMENT)) {
                    continue;
                }
                PdfObject obj = getObjectFromToken(token);
                if (((obj == null) && propagateError())) {
                    return false;
                }
                if (((obj.getType() == PdfObjectType.PROCEDURE) == false)) {
                    push(obj);
                    continue;
                }
                PdfProcedure proc = ((PdfProcedure)(obj));
                TRY: {
                    // Inside a procedure body (procDepth above zero), a procedure token with
                    // non-empty text is pushed as data instead of executed, so the body can be
                    // collected and run later; only empty-text procedures execute there.
                    if (inExecProc()) {
                        if (token.getText().equals("") == false) {
                            push(obj);
                            break TRY;
                        }
                    }
                    proc.execute(this);
                }
                if (proc.isTerminal()) {
                    return true;
                }
                // The flag is cleared before returning so a later call to run on the same parser
                // does not stop at once.
                if (terminal) {
                    terminal = false;
                    return true;
                }
            } while (true);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Subclasses can return false so that run does not stop at a token that yields no object.
     */
    protected boolean propagateError() {
        return true;
    }

    protected final PdfObject getObjectFromToken(PdfToken token) {
        return PdfObject.fromToken(token, procs);
    }

    public final void setIsTerminal() {
        terminal = true;
    }

    public int depth() {
        return stack.size();
    }

    /**
     * The top of the stack is the last list element; an empty stack throws instead of returning
     * null.
     */
    public final PdfObject pop() {
        int c = depth();
        if ((c == 0)) {
            throw new PdfParseException(strings[11]);
        }
        PdfObject retObj = stack.remove((c - 1));
        return retObj;
    }

    /**
     * The type is checked through index(0) before anything is removed, so on a mismatch the stack
     * is left unchanged, and an empty stack throws from index.
     */
    public final PdfObject popAs(PdfObjectType type) {
        PdfObject top = index(0);
        if ((top.getType() != type)) {
            throw new PdfException((strings[1] + type.toString()) + (strings[0] + top.getType().toString()));
        }
        PdfObject obj = pop();
        return obj;
    }

    public final void push(PdfObject blah) {
        stack.add(blah);
    }

    /**
     * ndx counts down from the top. With depth 3, ndx 0 reads list position 2 and ndx 2 reads
     * position 0; any ndx of 3 or more throws.
     */
    public PdfObject index(int ndx) {
        int c = depth();
        if ((ndx >= c)) {
            throw new PdfParseException(strings[18]);
        }
        return stack.get((c - ndx) - 1);
    }

    public final void dup() {
        PdfObject top = index(0);
        push(top);
    }

    /**
     * With stack [x, y] (y on top), y and then x are popped, then y and x are pushed back, giving
     * [y, x].
     */
    public final void exch() {
        int c = depth();
        if ((c < 2)) {
            throw new PdfParseException(strings[9]);
        }
        PdfObject a = pop();
        PdfObject b = pop();
        push(a);
        push(b);
    }

    /**
     * Scans from the top down and counts the objects above the nearest mark of the requested type;
     * marks of other types are counted like any other object. For [markA, 1, 2] with 2 on top, i
     * stops at 2 on markA, so the result is 2. If the scan reaches the bottom, -1 is returned.
     */
    public final int countToMark(MarkType markType) {
        int c = depth();
        int i;
        for (i = 0; (i < c); i++) {
            PdfObject obj = stack.get((c - i) - 1);
            if ((obj.getType() == PdfObjectType.MARK)) {
                PdfMark mark = ((PdfMark)(obj));
                if ((mark.getMarkType() == markType)) {
                    break;
                }
            }
        }
        if ((c == i)) {
            return -1;
        }
        return i;
    }

    public final PdfObject[] popThroughMark(MarkType markType) {
        int n = countToMark(markType);
        if ((n < 0)) {
            throw new PdfParseException(strings[10] + markType.toString());
        }
        PdfObject[] ret = new PdfObject[n];
        // The array is filled back to front so it keeps bottom-to-top order: [markA, 1, 2] gives
        // {1, 2}, after which the mark itself is popped.
        for (int i = (n - 1); (i >= 0); i--) {
            ret[i] = pop();
        }
        PdfObject mark = pop();
        return ret;
    }

    public final void execProcBegin() {
        ++procDepth;
    }

    /**
     * Begin and end calls must pair up; an end without a matching begin drops the depth below zero
     * and throws.
     */
    public final void execProcEnd() {
        --procDepth;
        if ((procDepth < 0)) {
            throw new PdfParseException(strings[2]);
        }
    }

    public final boolean inExecProc() {
        return (procDepth > 0);
    }

    /**
     * Works like load but takes the entry itself and throws on a null or free entry instead of
     * returning null.
     */
    public PdfObject loadFromSpecific(XrefEntry entry, boolean allowLoad) throws IOException
    {
        if (((entry == null) || entry.getIsFree())) {
            throw new java.lang.IllegalArgumentException(strings[3]);
        }
        ImageInputStream oldInput = input;
        long filePos = input.getStreamPosition();
        if ((entry.getObj() != null)) {
            return entry.getObj();
        }
        PdfCharUtil localScanner = new PdfCharUtil(oldInput);
        PdfObject obj = null;
        // A stream ID of -1 means the object is stored directly in the file. Otherwise it is read
        // from the object stream with that ID.
        if ((entry.getStreamID() != -1)) {
            ObjectStream stream = ((ObjectStream)(document.getObject(entry.getStreamID(), entry.getGeneration(), ObjectStream.class)));
            obj = stream.getObjectById(entry.getID(), document);
        }
        else {
            // The nested parser reads from the same input stream, so its reads move the shared
            // position. It runs until a terminal procedure, and the top of its stack must be an
            // object definition whose ID matches the entry.
            PdfObjectParser subParser = new PdfObjectParser(document, oldInput);
            localScanner.seekTo(entry.getOffset());
            try {
                subParser.run();
                obj = subParser.pop();
            } catch (Exception ex) {
                throw new PdfParseException(strings[4]);
            }
            if ((obj.getType() != PdfObjectType.OBJECT_DEF)) {
                throw new PdfException(((((strings[5] + obj) + strings[7]) + entry.getID()) + strings[8]));
            }
            PdfObjectDef def = ((PdfObjectDef)(obj));
            if ((def.getId() != entry.getID())) {
                throw new PdfParseException(java.lang.String.format(strings[6], entry.getID(), def.getId()));
            }
        }
        // The inner object is cached in the entry, so later calls return it at the early check
        // without reparsing.
        entry.setObj(((PdfObjectDef)(obj)).getObject(null));
        // Restores the position saved before parsing, so this parser's own scanner carries on
        // where it was.
        localScanner.seekTo(filePos);
        return entry.getObj();
    }

    /**
     * Looks the entry up by ID and generation. It returns null for a missing or free entry and the
     * cached object if one exists; otherwise it parses like loadFromSpecific.
     */
    public final PdfObject load(int objID, int generation, boolean allowLoad) throws IOException
    {
        ImageInputStream oldInput = input;
        long filePos = input.getStreamPosition();
        XrefEntry entry = null;
        entry = document.getXrefTable().get(objID, generation);
        if (((entry == null) || entry.getIsFree())) {
            return null;
        }
        if ((entry.getObj() != null)) {
            return entry.getObj();
        }
        PdfCharUtil localScanner = new PdfCharUtil(oldInput);
        PdfObject obj = null;
        if ((entry.getStreamID() != -1)) {
            ObjectStream stream = ((ObjectStream)(document.getObject(entry.getStreamID(), entry.getGeneration(), ObjectStream.class)));
            obj = stream.getObjectById(objID, document);
        }
        else {
            PdfObjectParser subParser = new PdfObjectParser(document, oldInput);
            localScanner.seekTo(entry.getOffset());
            try {
                subParser.run();
                obj = subParser.pop();
            } catch (Exception ex) {
                throw new PdfParseException(strings[17] + ex.getMessage());
            }
            if ((obj.getType() != PdfObjectType.OBJECT_DEF)) {
                throw new PdfException(((((strings[15] + obj) + strings[12]) + objID) + strings[13]));
            }
            PdfObjectDef def = ((PdfObjectDef)(obj));
            if ((def.getId() != entry.getID())) {
                throw new PdfParseException(((((strings[14] + entry.getID()) + strings[16]) + def.getId()) + ""));
            }
        }
        entry.setObj(((PdfObjectDef)(obj)).getObject(null));
        localScanner.seekTo(filePos);
        return entry.getObj();
    }

    public PdfCharUtil getScanner() {
        return scanner;
    }

    public TokenResolver getProcs() {
        return procs;
    }

    public final void setProcs(TokenResolver value) {
        procs = value;
    }

    public final PdfPage getPage() {
        return page;
    }

    public final void setPage(PdfPage value) {
        page = value;
    }

    public final PdfDocument getDocument() {
        return document;
    }

    public final void setDocument(PdfDocument value) {
        document = value;
    }

    /**
     * The given provider is asked first, and the current page only when that gives null or no
     * provider is given. The result is null when neither has the resource.
     */
    public Object getResource(ResourceProvider parent, ResourceClass clazz, String name)
    {
        Object result = null;
        if ((parent != null)) {
            result = parent.getResource(clazz, name);
        }
        if (((result == null) && (page != null))) {
            result = page.getResource(clazz, name);
        }
        return result;
    }

    /**
     * Uses the same provider-then-page fallback as getResource, but for a whole resource class.
     */
    public Object getResourceClass(ResourceProvider parent, ResourceClass clazz)
    {
        Object result = null;
        if ((parent != null)) {
            result = parent.getResourceClass(clazz);
        }
        if (((result == null) && (page != null))) {
            result = page.getResourceClass(clazz);
        }
        return result;
    }

    private static final String[] strings;
    // Each entry is XOR-decoded with a repeating five-character key
    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        String[] strs = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                char key;
                switch ((index % 5)) {
                    case 0:
                        key = (char)0x4d;
                        break;

                    case 1:
                        key = (char)0xc;
                        break;

                    case 2:
                        key = (char)0x39;
                        break;

                    case 3:
                        key = (char)0xe;
                        break;

                    default:
                        key = (char)0x4c;
                        break;

                }
                chars[index] = (char)(chars[index] ^ key);
            }
            // Interning lets equal decoded messages share one String instance.
            strs[i] = new String(chars).intern();
        }
        strings = strs;
    }

}
