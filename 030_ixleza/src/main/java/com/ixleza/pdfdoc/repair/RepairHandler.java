/*
 * Repairs PDF object parsing by binding a few lexed commands to methods of this class and sending
 * every other command name to the default procedure table from ParserSettings. The handlers build
 * dictionaries from the interpreter's stack, locate stream data, and wrap a finished value into
 * its object definition. A declared stream length is used only when an end word follows it;
 * otherwise the handlers scan for the end. Per-interpreter dictionary depth counts, started by
 * setTermination, stop an interpreter once its outermost dictionary closes. After a stream ends,
 * dictEnd only widens an InvalidRange, and objectEnd files non-empty ranges for getInvalidRanges.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.ExceptionHelper;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.Procs;
import com.ixleza.pdfdoc.midlevel.TokenType;
import com.ixleza.pdfdoc.midlevel.PdfMark;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfObjectDef;
import com.ixleza.pdfdoc.midlevel.PdfOperator;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.ContentInterpreter;
import com.ixleza.pdfdoc.midlevel.ObjectResolver;
import com.ixleza.pdfdoc.midlevel.ParserSettings;
import com.ixleza.pdfdoc.midlevel.PdfToken;
import com.ixleza.pdfdoc.midlevel.MarkType;
import com.ixleza.pdfdoc.midlevel.PdfObjectType;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class RepairHandler implements ObjectResolver
{
    /**
     * Maps a command name to an operator; get consults it before the fallback, so an entry here
     * replaces the default procedure of the same name.
     */
    private HashMap<String, PdfObject> handlers;
    private ObjectResolver fallback;
    /**
     * Dictionary depth per interpreter; only interpreters passed to setTermination get an entry,
     * and a value of 0 means tracking has finished for that interpreter.
     */
    private HashMap<ContentInterpreter, Integer> nestingDepths;
    /**
     * Set by streamEnd and cleared by objectEnd; while it is set, dictEnd extends currentRange
     * instead of building a dictionary.
     */
    private boolean inStream;
    private ArrayList<InvalidRange> invalidRanges = new ArrayList<>();
    /**
     * Range opened by streamEnd and extended by dictEnd until objectEnd decides whether to record
     * it.
     */
    private InvalidRange currentRange;
    
    public RepairHandler()
    {
        handlers = new HashMap<>();
        fallback = ParserSettings.getProcs();
        nestingDepths = new HashMap<>();
        registerHandlers();
    }
    
    @Override
    public PdfObject get(String key)
    {
        PdfObject handle;
        handle = handlers.get(key);
        if (handle != null) return handle;

        return fallback.get(key);
    }
    
    /**
     * Returns the live list itself, so ranges added by later objectEnd calls appear in a
     * collection already handed out.
     */
    public final Collection<InvalidRange> getInvalidRanges()
    {
        return invalidRanges;
    }
    
    /**
     * Starts depth tracking at 1 for this interpreter; dictBegin and dictEnd then count nested
     * dictionaries above that baseline.
     */
    public void setTermination(ContentInterpreter interpreter)
    {
        nestingDepths.put(interpreter, 1);
    }
    
    /*-----------------------------------------------------------------------------
    ' registers procedures for lexed commands that need special handling.
    '-----------------------------------------------------------------------------*/
    private void registerHandlers()
    {
        // Each entry binds a command name to a method of this object, invoked through Procs with
        // the current ContentInterpreter.
        handlers.put(strings[8], new PdfOperator(new Procs(this, strings[13], ContentInterpreter.class), false));
        handlers.put(strings[6], new PdfOperator(new Procs(this, strings[12], ContentInterpreter.class), false));
        handlers.put(strings[10], new PdfOperator(new Procs(this, strings[9], ContentInterpreter.class), false));
        handlers.put(strings[7], new PdfOperator(new Procs(this, strings[11], ContentInterpreter.class), false));
        handlers.put(strings[4], new PdfOperator(new Procs(this, strings[5], ContentInterpreter.class), true));
    }
    
    public final void dictBegin(ContentInterpreter interpreter)
    {
        interpreter.push(new PdfMark(MarkType.DICTIONARY));
        // The mark is pushed before the depth check, so dictEnd can pop through it whether or not
        // depth is tracked.
        if (!nestingDepths.containsKey(interpreter)) 
            return;
        // A depth of 0 means the terminating dictionary has already closed, so counting stops.
        if (nestingDepths.get(interpreter) > 0)
            nestingDepths.put(interpreter, nestingDepths.get(interpreter) + 1);
    }
    
    public final void dictEnd(ContentInterpreter interpreter)
    {
        // While handling data after a stream end, this command is not paired with a mark; the
        // range grows to the scanner position and the stack is left untouched.
        if (inStream)
        {
            try
            {
                currentRange.extendTo(interpreter.getScanner().getStream().getStreamPosition());
            }
            catch (IOException ex)
            {
                ExceptionHelper.exception(ex);
            }
            return;
        }
        PdfDictionary dict = new PdfDictionary();
        PdfObject[] objs = interpreter.popThroughMark(MarkType.DICTIONARY);
        // Entries alternate key and value, so an odd count means a key without a value.
        if ((objs.length & 1) != 0)
            throw new PdfException(strings[14]);
        for (int i = 0; i < objs.length; i += 2)
        {
            PdfObject key = objs[i];
            PdfObject value = objs[i + 1];
            if (key.getType() != PdfObjectType.NAME)
                throw new PdfException(strings[15]);
            dict.put((PdfName)key, value);
        }
        interpreter.push(dict);
        if (!nestingDepths.containsKey(interpreter)) 
            return;
        // Example: setTermination gives 1, the outer dictBegin 2, a nested one 3; the nested
        // dictEnd drops it to 2, the outer one to 1, which becomes 0 and ends the interpreter.
        if (nestingDepths.get(interpreter) > 0)
        {
            nestingDepths.put(interpreter, nestingDepths.get(interpreter) - 1);
            if (nestingDepths.get(interpreter) == 1)
            {
                    nestingDepths.put(interpreter, 0);
                    interpreter.setIsTerminal();
            }
        }
    }
    
    public final void streamBegin(ContentInterpreter interpreter) 
    {
        try {
            // The stream's dictionary must be on top of the stack when this command is handled.
            PdfObject dictObj = interpreter.index(0);
            if (dictObj.getType() != PdfObjectType.DICTIONARY)
                throw new PdfException(strings[0] + dictObj.getClass().getName());
            PdfDictionary dict = (PdfDictionary)dictObj;
            RepairScanner baseScanner = (RepairScanner)ReflectionUtil.as(((RepairInterpreter)ReflectionUtil.as(interpreter, RepairInterpreter.class)).getScanner(), 
                RepairScanner.class);
            // Steps back one byte so the newline scan starts at the last byte read; the scan's
            // return value becomes the first byte of stream data.
            baseScanner.seekRelative(-1L);

            long startOfStream = baseScanner.scanThroughNextNewline();
            long length = getStreamLength(interpreter, dict);
            // A missing, indirect or non-positive length gives 0 or less, which forces a scan.
            boolean mustScan = length <= 0;
            dict.setIsStream(true);
            dict.setStreamStart(startOfStream);

            // also scan if the length wasn't the beginning of an EndStream token
            if (length > 0)
            {
                // Example: with data starting at 1000 and length 500, the length is trusted only
                // if the expected end word starts at 1500; the scanner is put back at 1500 after
                // the peek.
                long endOfStream = startOfStream + length;
                baseScanner.seekTo(endOfStream);
                PdfToken token = baseScanner.getToken();
                baseScanner.seekTo(endOfStream);
                if (token.getTokenType() != TokenType.WORD || !token.getText().equals(strings[2]))
                    mustScan = true;
            }
            if (mustScan)
            {
                // then scan the stream data
                baseScanner.seekTo(startOfStream);
                AtomicReference<Boolean> found = new AtomicReference<>();
                found.set(false);
                // Scans from the data start for the stream end and reports through found whether
                // it was located; the scanned length replaces the declared one.
                long scanLength = ParserSettings.findStreamLength(baseScanner, startOfStream, length, found);
                if (!found.get())
                {
                    // No end was found, so the interpreter is stopped and streamEnd opens an
                    // invalid range at the current position.
                    interpreter.setIsTerminal();
                    streamEnd(interpreter);
                }
                setStreamLength(dict, scanLength);
            }
        }
        catch (IOException e)
        {
            ExceptionHelper.exception(strings[1], e);
        }
    }
    
    public final void streamEnd(ContentInterpreter interpreter) 
    {
        try {
            inStream = true;

            // The range starts at the current scanner position; each later dictEnd extends it
            // until objectEnd.
            currentRange = new InvalidRange(
                interpreter.getScanner().getStream().getStreamPosition());
        }
        catch (IOException ex) 
        {
            ExceptionHelper.exception(ex);
        }
    }
    
    public final void objectEnd(ContentInterpreter interpreter) 
    {
        inStream = false;
        if (currentRange != null)
        {
            // Only a range that grew is recorded and cleared; an empty one stays as currentRange.
            if (currentRange.getLength() > 0)
            {
                invalidRanges.add(currentRange);
                currentRange = null;
            }
        }
        // The value must sit directly above its object definition; the value is attached and the
        // definition is pushed back as the single result.
        PdfObject obj = interpreter.pop();
        PdfObject originObj = interpreter.pop();
        if (originObj.getType() != PdfObjectType.OBJECT_DEF)
            throw new PdfException(strings[3] + originObj);
        PdfObjectDef originTok = (PdfObjectDef)originObj;
        originTok.setObject(obj);
        interpreter.push(originTok);
    }
    
    private long getStreamLength(ContentInterpreter interpreter, PdfDictionary dict) 
    {
        // Only a direct number is used; a missing entry, a reference to another object or any
        // other type yields 0, so streamBegin scans instead.
        PdfObject obj;
        obj = dict.get(strings[16]);
        if (obj == null) 
            return 0;
        
        if (obj.getType() == PdfObjectType.NUMBER)
            return ((PdfNumber)obj).getIValue();
        
        if (obj.getType() == PdfObjectType.OBJECT_DEF)
            return 0;
        
        return 0;
    }
    
    private void setStreamLength(PdfDictionary dict, long length)
    {
        // The cast narrows the length to int, so it must fit in 32 bits.
        dict.put(strings[17], new PdfNumber((int)length));
    }

    /**
     * Text used as handler keys, method names, dictionary keys and exception messages, filled once
     * by the static initializer below.
     */
    private static final String[] strings;
    static{
        String decoded[] = new String[18];
        String text = "";
        int index = -1;
        next:
        while(true){
            char[] chars = text.toCharArray();
            int length = chars.length;
            boolean checkEnd = length > 1;
            for(int pos = 0;;){
                if(!checkEnd){
                    char ch=chars[pos];
                    int key;
                    // Each character is XORed with a key that cycles through five values by
                    // position.
                    switch(pos%5){
                        case 0 : key=28;
                        break;
                        case 1 : key=58;
                        break;
                        case 2 : key=53;
                        break;
                        case 3 : key=47;
                        break;
                        default : key=67;
                    }
                    chars[pos]=(char)(ch^key);
                    pos++;
                    checkEnd=true;
                    continue;
                }
                if(length<=pos){
                    text=new String(chars).intern();
                    // Slots are filled in order, the first pass landing in slot 0 through the
                    // default branch; after slot 17 the array is published as strings.
                    switch(index){
                        case 0 : decoded[1]=text;text="";index=1;continue next;
                        case 1 : decoded[2]=text;text="";index=2;continue next;
                        case 2 : decoded[3]=text;text="";index=3;continue next;
                        case 3 : decoded[4]=text;text="";index=4;continue next;
                        case 4 : decoded[5]=text;text="";index=5;continue next;
                        case 5 : decoded[6]=text;text="";index=6;continue next;
                        case 6 : decoded[7]=text;text="";index=7;continue next;
                        case 7 : decoded[8]=text;text="";index=8;continue next;
                        case 8 : decoded[9]=text;text="";index=9;continue next;
                        case 9 : decoded[10]=text;text="";index=10;continue next;
                        case 10 : decoded[11]=text;text="";index=11;continue next;
                        case 11 : decoded[12]=text;text="";index=12;continue next;
                        case 12 : decoded[13]=text;text="";index=13;continue next;
                        case 13 : decoded[14]=text;text="";index=14;continue next;
                        case 14 : decoded[15]=text;text="";index=15;continue next;
                        case 15 : decoded[16]=text;text="";index=16;continue next;
                        case 16 : decoded[17]=text;strings=decoded;
                        break next;
                        default : decoded[0]=text;text="";index=0;continue next;
                    }
                }
                checkEnd=false;
            }
        }
    }
}
