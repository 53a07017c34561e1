/*
 * Runs PDF syntax as a stack machine. run pulls tokens from a PdfCharUtil over the shared
 * ImageInputStream and turns each into a PdfObject through the procedure resolver. It pushes plain
 * operands and executes procedure objects, which work the operand stack through push, pop, index,
 * exch and the mark helpers. load and loadFromSpecific resolve cross-reference entries either from
 * an object stream or by running a nested parser at the entry's offset, then cache the result on
 * the entry. Resource lookups try a given provider first and fall back to the current page.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfStackParser {
    /**
     * Resolver that maps tokens to objects and procedures; it defaults to the shared context's
     * resolver and can be swapped with setProcs before run.
     */
    PdfProcedureResolver procs = ObjectContext.getProcs();
    MidLevelDocument document = null;
    /**
     * Operand stack whose last list element is the top; index, pop and countToMark all count from
     * that end.
     */
    private ArrayList<PdfObject> stack;
    /**
     * Nesting counter kept by execProcBegin and execProcEnd; any value above zero makes run
     * collect named procedures instead of executing them.
     */
    int procDepth;
    /**
     * Raised by a procedure through setIsTerminal and cleared by run as it returns, so the next
     * call to run starts fresh.
     */
    boolean terminal = false;
    ImageInputStream stream;
    PdfCharUtil scanner;
    PdfPage page = null;

    public PdfStackParser(MidLevelDocument document, ImageInputStream stream) {
        this.document = document;
        this.stack = new ArrayList<>();
        this.procDepth = 0;
        this.stream = stream;
        this.scanner = new PdfCharUtil(stream);
    }

    /**
     * Returns true only when a procedure ends the run, either by being terminal itself or by
     * raising the flag; returns false when tokens run out, an object cannot be built and errors
     * propagate, or reading throws IOException.
     */
    public final boolean run() {
        try {
            while(true) {
                PdfToken token = this.scanner.getToken();
                if(token == null) {
                    return false;
                }

                if(token.getTokenType() == TokenType.COMMENT) {
                    continue;
                }

                PdfObject obj = this.getObjectFromToken(token);
                if(obj == null && this.propagateError()) {
                    return false;
                }

                // Procedures see the whole parser and act on its stack, so run itself never pops
                // operands for them.
                if(obj.getType() == PdfType.PROCEDURE) {
                    PdfProcedure p = (PdfProcedure)obj;
                    // Inside a procedure body, named procedures are collected instead of executed.
                    if(this.inExecProc() && !token.getText().equals("")) {
                        this.push(obj);
                    } else {
                        p.execute(this);
                    }

                    if(p.isTerminal()) {
                        return true;
                    }

                    // The flag is checked after isTerminal, so a procedure that is terminal and
                    // also set the flag returns without clearing it.
                    if(this.terminal) {
                        this.terminal = false;
                        return true;
                    }
                } else {
                    this.push(obj);
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hook for subclasses; the default true makes a token that yields no object stop run with
     * false.
     */
    protected boolean propagateError() {
        return true;
    }

    protected final PdfObject getObjectFromToken(PdfToken token) {
        return PdfObject.fromToken(token, this.procs);
    }

    public final void setIsTerminal() {
        this.terminal = true;
    }

    public int depth() {
        return this.stack.size();
    }

    /**
     * Throws PdfParseException on an empty stack rather than letting the list index fail.
     */
    public final PdfObject pop() {
        int depth = this.depth();
        if(depth == 0) {
            throw new PdfParseException(strings[2]);
        } else {
            return this.stack.remove(depth - 1);
        }
    }

    /**
     * The type is checked on the top object before removal, so on a mismatch a PdfException is
     * thrown and the stack is left untouched.
     */
    public final PdfObject popAs(PdfType type) {
        PdfObject obj = this.index(0);
        if(obj.getType() != type) {
            throw new PdfException(strings[5] + type.toString() + strings[6] + obj.getType().toString());
        } else {
            return this.pop();
        }
    }

    public final void push(PdfObject obj) {
        this.stack.add(obj);
    }

    /**
     * Zero means the top. With three entries, index 1 reads list position 3 - 1 - 1 = 1, the
     * middle one; an index at or past the depth throws PdfParseException.
     */
    public PdfObject index(int index) {
        int depth = this.depth();
        if(index >= depth) {
            throw new PdfParseException(strings[1]);
        } else {
            return this.stack.get(depth - index - 1);
        }
    }

    public final void dup() {
        this.push(this.index(0));
    }

    /**
     * With a on top of b, popping gives top = a and next = b, and pushing a then b leaves b on
     * top.
     */
    public final void exch() {
        int depth = this.depth();
        if(depth < 2) {
            throw new PdfParseException(strings[3]);
        } else {
            PdfObject top = this.pop();
            PdfObject next = this.pop();
            this.push(top);
            this.push(next);
        }
    }

    /**
     * Counts the entries above the nearest mark of the given type, or returns -1. For a stack of
     * mark, x, y with y on top it returns 2. Marks of other types are counted as ordinary entries.
     */
    public final int countToMark(MarkType markType) {
        int depth = this.depth();

        for(int i = 0; i < depth; ++i) {
            PdfObject val = this.stack.get(depth - i - 1);
            if(val.getType() == PdfType.MARK) {
                PdfMark m = (PdfMark)val;
                if(m.getMarkType() == markType) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Fills the array from its last slot, so index 0 holds the deepest object and push order is
     * kept. For mark, x, y the result is x, y, and the final pop removes the mark itself.
     */
    public final PdfObject[] popThroughMark(MarkType markType) {
        int count = this.countToMark(markType);
        if(count < 0) {
            throw new PdfParseException(strings[4] + markType.toString());
        } else {
            PdfObject[] objs = new PdfObject[count];

            for(int i = count - 1; i >= 0; --i) {
                objs[i] = this.pop();
            }

            this.pop();
            return objs;
        }
    }

    public final void execProcBegin() {
        ++this.procDepth;
    }

    /**
     * The counter is decremented before the check, so an unmatched end leaves it at -1 when the
     * exception is thrown.
     */
    public final void execProcEnd() {
        --this.procDepth;
        if(this.procDepth < 0) {
            throw new PdfParseException(strings[0]);
        }
    }

    public final boolean inExecProc() {
        return this.procDepth > 0;
    }

    /**
     * Works like load but takes the entry directly, and throws IllegalArgumentException for a null
     * or free entry instead of returning null.
     */
    public PdfObject loadFromSpecific(CrossRefEntry xref, boolean salvage) throws IOException {
        if(xref != null && !xref.getIsFree()) {
            ImageInputStream currentStream = this.stream;
            long tempPos = this.stream.getStreamPosition();
            if(xref.getObj() != null) {
                return xref.getObj();
            } else {
                PdfCharUtil tempScanner = new PdfCharUtil(currentStream);
                PdfObject thisObj = null;
                // A stream id of -1 means the object sits directly in the file. Otherwise it is
                // read out of the containing object stream, which is itself fetched through the
                // document.
                if(xref.getStreamID() != -1) {
                    ObjectStream stream = (ObjectStream)this.document.getObject(xref.getStreamID(), xref.getGeneration(), ObjectStream.class);
                    thisObj = stream.getObjectById(xref.getID(), this.document);
                } else {
                    // The nested parser shares this stream, and the scanner seek places the stream
                    // at the entry's offset. Its run should leave the object definition on top of
                    // its own stack.
                    PdfStackParser overParser = new PdfStackParser(this.document, currentStream);
                    tempScanner.seekTo(xref.getOffset());

                    try {
                        overParser.run();
                        thisObj = overParser.pop();
                    } catch (Exception e) {
                        throw new PdfParseException(strings[16]);
                    }

                    // Only an object definition is accepted, and its id must match the entry,
                    // which catches offsets that point at the wrong object.
                    if(thisObj.getType() != PdfType.OBJECT_DEF) {
                        throw new PdfException(strings[18] + thisObj + strings[14] + xref.getID() + strings[17]);
                    }

                    PdfReference reference = (PdfReference)thisObj;
                    if(reference.getId() != xref.getID()) {
                        throw new PdfParseException(String.format(strings[13], Integer.valueOf(xref.getID()), Integer.valueOf(reference.getId())));
                    }
                }

                // Unwraps the definition into the object it defines. The object is cached on the
                // entry so later lookups return it without parsing, and the scanner is then put
                // back at the position saved before the lookup.
                thisObj = ((PdfReference)thisObj).getObject(null);
                xref.setObj(thisObj);
                tempScanner.seekTo(tempPos);
                return xref.getObj();
            }
        } else {
            throw new IllegalArgumentException(strings[15]);
        }
    }

    /**
     * Looks the entry up in the document's cross-reference table by id and generation. It returns
     * null for an unknown or free entry and returns the cached object when one is present.
     */
    public final PdfObject load(int id, int generation, boolean salvage) throws IOException {
        ImageInputStream currentStream = this.stream;
        long tempPos = this.stream.getStreamPosition();
        CrossRefEntry xref = this.document.getXrefTable().get(id, generation);
        if(xref != null && !xref.getIsFree()) {
            if(xref.getObj() != null) {
                return xref.getObj();
            } else {
                PdfCharUtil tempScanner = new PdfCharUtil(currentStream);
                PdfObject thisObj = null;
                if(xref.getStreamID() != -1) {
                    ObjectStream stream = (ObjectStream)this.document.getObject(xref.getStreamID(), xref.getGeneration(), ObjectStream.class);
                    thisObj = stream.getObjectById(id, this.document);
                } else {
                    PdfStackParser overParser = new PdfStackParser(this.document, currentStream);
                    tempScanner.seekTo(xref.getOffset());

                    try {
                        overParser.run();
                        thisObj = overParser.pop();
                    } catch (Exception e) {
                        // Any failure in the nested run or pop, including an empty stack, is
                        // reported as a PdfParseException carrying the cause's message.
                        throw new PdfParseException(strings[7] + e.getMessage());
                    }

                    if(thisObj.getType() != PdfType.OBJECT_DEF) {
                        throw new PdfException(strings[10] + thisObj + strings[9] + id + strings[12]);
                    }

                    PdfReference reference = (PdfReference)thisObj;
                    if(reference.getId() != xref.getID()) {
                        throw new PdfParseException(strings[11] + xref.getID() + strings[8] + reference.getId() + "");
                    }
                }

                thisObj = ((PdfReference)thisObj).getObject(null);
                xref.setObj(thisObj);
                tempScanner.seekTo(tempPos);
                return xref.getObj();
            }
        } else {
            return null;
        }
    }

    public PdfCharUtil getScanner() {
        return this.scanner;
    }

    public PdfProcedureResolver getProcs() {
        return this.procs;
    }

    public final void setProcs(PdfProcedureResolver procs) {
        this.procs = procs;
    }

    public final PdfPage getPage() {
        return this.page;
    }

    public final void setPage(PdfPage page) {
        this.page = page;
    }

    public final MidLevelDocument getDocument() {
        return this.document;
    }

    public final void setDocument(MidLevelDocument document) {
        this.document = document;
    }

    /**
     * Returns the provider's resource when it has one and falls back to the current page. The
     * result is null when neither has it or both sources are absent.
     */
    public Object getResource(ResourceProvider provider, ResourceKey resourceClass, String name) {
        Object d = null;
        if(provider != null) {
            d = provider.getResource(resourceClass, name);
        }

        if(d == null && this.page != null) {
            d = this.page.getResource(resourceClass, name);
        }

        return d;
    }

    /**
     * Uses the same fallback order as getResource, but for a whole resource class rather than a
     * single named entry.
     */
    public Object getResourceClass(ResourceProvider provider, ResourceKey resourceClass) {
        Object d = null;
        if(provider != null) {
            d = provider.getResourceClass(resourceClass);
        }

        if(d == null && this.page != null) {
            d = this.page.getResourceClass(resourceClass);
        }

        return d;
    }

    /**
     * Message table for the exceptions above, addressed by fixed index; it is filled once when the
     * class loads.
     */
    private static final String[] strings;
    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[19];
        // Each entry is decoded separately, and its position in the array is the index the throw
        // sites use.
        for(int i = 0; i < encoded.length; ++i) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    // Reverses the XOR encoding of a string literal; the first character is always processed.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int c;
            switch(i % 5) {
                case 0:
                    c = 95;
                    break;
                case 1:
                    c = 119;
                    break;
                case 2:
                    c = 25;
                    break;
                case 3:
                    c = 3;
                    break;
                default:
                    c = 7;
            }

            // The key cycles through five constants by character position, so the same character
            // encodes differently at different offsets.
            chars[i] = (char)(chars[i] ^ c);
            ++i;
        } while(i < chars.length);
        // Interning returns the canonical instance of each message string.
        return new String(chars).intern();
    }
}
