/*
 * Interprets a PDF token stream with a PostScript-like operand stack. run() pulls tokens from a
 * ContentScanner, turns each into a PdfObject through the current OperatorSet, pushes operands and
 * executes procedures, which work on the stack through push, pop, index, exch, dup and the mark
 * helpers. execProcBegin and execProcEnd track nesting, so that procedures met inside another
 * procedure's execution are pushed rather than run. load and loadFromSpecific resolve
 * cross-reference entries by running a temporary parser at the entry's offset, caching the result
 * in the entry and seeking back to the saved stream position. Resource lookups consult a local
 * scope first, then the current page.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfContentParser
{
    /**
     * Operand stack whose last list element is the top, so pop, index(0) and dup all work on the
     * end of the list.
     */
    private ArrayList<PdfObject> operandStack;
    ImageInputStream stream;
    /**
     * Reads tokens from the stream given at construction; load and loadFromSpecific build extra
     * scanners and parsers over that same stream.
     */
    ContentScanner scanner;
    /**
     * Operator table used by getObjectFromToken to turn tokens into objects; it starts as the
     * runtime default and can be replaced with setProcs before run.
     */
    OperatorSet procs = PdfRuntime.getProcs();
    PdfDocument document = null;
    // The current MidLevelPage.
    MidLevelPage page = null;
    /**
     * Set by a procedure through setIsTerminal to make run stop after that procedure; run clears
     * it so the next run starts fresh.
     */
    boolean terminalFlag = false;
    /**
     * Nesting count of procedure execution; while it is above zero, run pushes procedures named by
     * a token instead of executing them.
     */
    int procDepth;

    public PdfContentParser(PdfDocument doc, ImageInputStream stream)
    {
        this.document = doc;
        operandStack = new ArrayList<PdfObject>();
        procDepth = 0;
        this.stream = stream;

        scanner = new ContentScanner(stream);
    }

    /**
     * Returns false when the scanner runs out of tokens, when a token yields no object and
     * propagateError agrees, or on an IOException. It returns true only when an executed procedure
     * is terminal or raised the terminal flag. Comments are skipped without touching the stack.
     */
    public final boolean run()
    {
        try
        {
            while (true)
            {
                PdfToken token = scanner.getToken();
                if (token == null)
                    return false;

                if (token.getTokenType() == PdfTokenType.COMMENT)
                {
                    continue;
                }

                PdfObject obj = getObjectFromToken(token);

                // A null object ends the run only if propagateError returns true, which the base
                // class always does; subclasses can override that hook.
                if (obj == null && propagateError())
                {
                    return false;
                }
                if (obj.getType() == PdfObjectType.PROCEDURE)
                {
                    PdfProcedure proc = (PdfProcedure)obj;
                    // Inside a procedure body, procedures spelled by non-empty token text are
                    // deferred onto the stack for the enclosing procedure; otherwise they run at
                    // once against this parser.
                    if (inExecProc() && !token.getText().equals(""))
                        push(obj);
                    else
                        proc.execute(this);

                    // Checked after execution, so a terminal procedure still takes effect before
                    // the loop stops.
                    if (proc.isTerminal())
                        break;
                    if (terminalFlag)
                    {
                        terminalFlag = false;
                        break;
                    }
                }
                else
                {
                    push(obj);
                }
            }
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    protected boolean propagateError()
    {
        return true;
    }

    protected final PdfObject getObjectFromToken(PdfToken token)
    {
        return PdfObject.fromToken(token, procs);
    }

    public final void setIsTerminal()
    {
        terminalFlag = true;
    }

    public int depth()
    {
        return operandStack.size();
    }

    /**
     * Removes the top element; an empty stack throws PdfParseException rather than returning null.
     */
    public final PdfObject pop()
    {
        int count = depth();
        if (count == 0)
            throw new PdfParseException(lookupStrings[11]);

        PdfObject obj = operandStack.remove(count-1);
        return obj;
    }

    /**
     * Peeks at the top first, so on a type mismatch the object stays on the stack and the
     * PdfException names both the expected and the actual type.
     */
    public final PdfObject popAs(PdfObjectType expectedType)
    {
        PdfObject top = index(0);
        if (top.getType() != expectedType)
        {
            throw new PdfException(lookupStrings[7] + expectedType.toString() + lookupStrings[8] + top.getType().toString());
        }
        return pop();
    }

    public final void push(PdfObject obj)
    {
        operandStack.add(obj);
    }

    /**
     * i counts down from the top: with stack [a, b, c] where c was pushed last, index(0) is c and
     * index(2) is a; an i equal to or beyond the depth throws.
     */
    public PdfObject index(int i)
    {
        int count = depth();
        if (i >= count)
            throw new PdfParseException(lookupStrings[18]);
        return operandStack.get(count-i-1);
    }

    /**
     * Pushes the same object reference a second time; no copy is made.
     */
    public final void dup()
    {
        push(index(0));
    }

    /**
     * The depth is checked before anything is popped, so a failed exch leaves the stack unchanged;
     * [a, b] becomes [b, a].
     */
    public final void exch()
    {
        int count = depth();
        if (count < 2)
            throw new PdfParseException(lookupStrings[10]);
        PdfObject top = pop();
        PdfObject next = pop();
        push(top);
        push(next);
    }

    /**
     * Walks from the top down and returns how many objects lie above the nearest mark of the given
     * type, or -1 if there is none; marks of other types count as ordinary objects. For [x, M, a,
     * b] with M matching, the result is 2.
     */
    public final int countToMark(MarkType markType)
    {
        int stackCount = depth();
        for (int i = 0; i < stackCount; i++)
        {
            PdfObject obj = operandStack.get(stackCount-i-1);
            if (obj.getType() == PdfObjectType.MARK)
            {
                PdfMark mark = (PdfMark)obj;
                if (mark.getMarkType() == markType)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Objects are popped top first into the array from its end, so the array keeps push order: [x,
     * M, a, b] yields [a, b] and leaves [x]. Throws if no matching mark exists.
     */
    public final PdfObject[] popThroughMark(MarkType markType)
    {
        int count = countToMark(markType);
        if (count < 0)
            throw new PdfParseException(lookupStrings[0] + markType.toString());
        PdfObject[] objs = new PdfObject[count];
        for (int i = count-1; i >= 0; i--)
            objs[i] = this.pop();

        // discard the mark itself
        this.pop();

        return objs;
    }

    public final void execProcBegin()
    {
        procDepth++;
    }

    /**
     * Each call must follow a matching execProcBegin; dropping below zero throws
     * PdfParseException.
     */
    public final void execProcEnd()
    {
        procDepth--;
        if (procDepth < 0)
            throw new PdfParseException(lookupStrings[9]);
    }

    public final boolean inExecProc()
    {
        return procDepth > 0;
    }

    /**
     * Returns the entry's cached object when it has one. Entries stored in an object stream are
     * fetched from that stream's XrefTable; others are read by running a fresh parser at the
     * entry's offset and popping the indirect-object definition it leaves. Null or free entries
     * throw IllegalArgumentException.
     */
    public PdfObject loadFromSpecific(XrefEntry entry, boolean prescan) throws IOException
    {
        if (entry == null || entry.getIsFree())
            throw new IllegalArgumentException(lookupStrings[3]);

        ImageInputStream stream = this.stream;
        // Captured before any seek, so the caller's read position can be restored at the end.
        long saveFilePtr = this.stream.getStreamPosition();
        if (entry.getObj() != null)
            return entry.getObj();

        ContentScanner scanner = new ContentScanner(stream);

        PdfObject test = null;
        if (entry.getStreamID() != -1)
        {
            XrefTable streamXref = (XrefTable)document.getObject(entry.getStreamID(), entry.getGeneration(), XrefTable.class);
            int streamId = entry.getID();
            test = streamXref.getObjectById(streamId, document);
        }
        else
        {
            PdfContentParser tempReader = new PdfContentParser(document, stream);
            // The seek goes through a separate scanner over the shared stream and happens before
            // tempReader.run(), so the temporary parser starts reading at the object's offset.
            scanner.seekTo(entry.getOffset());
            try
            {
                tempReader.run();
                test = tempReader.pop();
            }
            catch (Exception pe)
            {
                // Any failure while parsing, including pop on an empty stack, is rethrown as
                // PdfParseException.
                throw new PdfParseException(lookupStrings[6]);
            }

            // check to see that parsed object def and what we're looking for aren't different
            if (test.getType() != PdfObjectType.OBJECT_DEF)
                throw new PdfException(lookupStrings[1] + test + lookupStrings[4] + entry.getID() + lookupStrings[2]);
            IndirectObject idirobj = (IndirectObject)test;
            // The parsed definition must carry the same object id as the entry; otherwise the xref
            // data and the file content disagree.
            if (idirobj.getId() != entry.getID())
                throw new PdfParseException(String.format(lookupStrings[5], entry.getID(), idirobj.getId()));
        }

        // Stores the unwrapped object in the entry, so later lookups return it without parsing
        // again.
        entry.setObj(((IndirectObject)test).getObject(null));
        // Seeks back to the position captured at the start, so the outer parser resumes where it
        // was.
        scanner.seekTo(saveFilePtr);

        return entry.getObj();
    }

    /**
     * Follows the same steps as loadFromSpecific, but finds the entry by id and generation in the
     * document's xref table, returns null for a missing or free entry instead of throwing, and
     * adds the cause's message to parse failures.
     */
    public final PdfObject load(int id, int generation, boolean prescan) throws IOException
    {
        ImageInputStream stream = this.stream;
        long saveFilePtr = this.stream.getStreamPosition();
        XrefEntry entry = document.getXrefTable().get(id, generation);

        if(entry==null || entry.getIsFree())
            return null;
        if (entry.getObj() != null)
            return entry.getObj();

        ContentScanner scanner = new ContentScanner(stream);

        PdfObject test = null;
        if (entry.getStreamID() != -1)
        {
            XrefTable streamXref = (XrefTable)document.getObject(entry.getStreamID(), entry.getGeneration(), XrefTable.class);
            test = streamXref.getObjectById(id, document);
        }
        else
        {
            PdfContentParser tempReader = new PdfContentParser(document, stream);
            scanner.seekTo(entry.getOffset());
            try
            {
                tempReader.run();
                test = tempReader.pop();
            }
            catch (Exception pe)
            {
                throw new PdfParseException(lookupStrings[16] + pe.getMessage());
            }

            // check to see that parsed object def and what we're looking for aren't different
            if (test.getType() != PdfObjectType.OBJECT_DEF)
                throw new PdfException(lookupStrings[13] + test + lookupStrings[17] + id + lookupStrings[14]);
            IndirectObject idirobj = (IndirectObject)test;
            if (idirobj.getId() != entry.getID())
                throw new PdfParseException(lookupStrings[15] + entry.getID() + lookupStrings[12] + idirobj.getId() + "");
        }

        entry.setObj(((IndirectObject)test).getObject(null));
        scanner.seekTo(saveFilePtr);

        return entry.getObj();
    }

    public ContentScanner getScanner()
    {
        return scanner;
    }

    public OperatorSet getProcs()
    {
        return procs;
    }

    public final void setProcs(OperatorSet statementSet)
    {
        procs = statementSet;
    }

    public final MidLevelPage getPage()
    {
        return page;
    }

    public final void setPage(MidLevelPage page)
    {
        this.page = page;
    }

    public final PdfDocument getDocument()
    {
        return document;
    }

    public final void setDocument(PdfDocument document)
    {
        this.document = document;
    }

    // The idea here is that look-ups ask first the local lookup (a Content stream level thing - ResourceDictionary etc.) and
    // fall back to the Page level if they have a page.

    public Object getResource(ResourceLookup local, ResourceKind kind, String name)
    {
        // A null from the local lookup, or having no local lookup at all, falls through to the
        // page; the result is null when neither one has the resource.
        Object value = null;
        if (local != null)
        {
            value = local.getResource(kind, name);
        }
        if (value == null && page != null)
        {
            value = page.getResource(kind, name);
        }
        return value;
    }

    public Object getResourceClass(ResourceLookup local, ResourceKind kind)
    {
        // Uses the same local-then-page fallback as getResource, for a whole resource category
        // rather than one named entry.
        Object value = null;
        if (local != null)
        {
            value = local.getResourceClass(kind);
        }
        if (value == null && page != null)
        {
            value = page.getResourceClass(kind);
        }
        return value;
    }

    /**
     * Message fragments for the exceptions above, indexed by position and filled in by the static
     * block.
     */
    private static final String[] lookupStrings;

    // Decodes the obfuscated string table.
    static
    {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] table = new String[encoded.length];
        for (int groupIndex = 0; groupIndex < encoded.length; groupIndex++)
        {
            // Each character is XORed in place with one of five keys chosen by its position modulo
            // 5, and the result is interned.
            char[] arr = encoded[groupIndex].toCharArray();
            int length = arr.length;
            int index = 0;
            // short strings are decoded before the length check, longer ones after it
            boolean notDone = (length <= 1);
            while (true)
            {
                if (notDone)
                {
                    char val = arr[index];
                    int key = index % 5;
                    val = (char)(val ^ ((key == 0) ? 41 : ((key == 1) ? 55 : ((key == 2) ? 57 : ((key == 3) ? 5 : 127)))));
                    arr[index] = val;
                    index++;
                    notDone = false;
                    continue;
                }
                // Ends once every character has been transformed; otherwise it flags the next
                // character for the transform branch.
                if (length <= index)
                    break;
                notDone = true;
            }
            table[groupIndex] = new String(arr).intern();
        }
        lookupStrings = table;
    }
}
