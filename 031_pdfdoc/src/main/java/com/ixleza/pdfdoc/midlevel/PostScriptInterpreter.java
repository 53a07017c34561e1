package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.stream.ImageInputStream;

/** Interprets a chunk of PDF data and fills in a PdfDocument2. This is a partial implementation of PostScript.
* This is not thread safe.
*/
@AtalaInternal
public class PostScriptInterpreter
{
    int execProcDepth;

    PdfSyntax scanner;
    private ArrayList<PdfObject> stack;
    ObjectResolver procs = ParserContext.getProcs();
    ImageInputStream inputStream;
    PdfDocument2 document = null;
    PdfMidlevelPage page = null;
    boolean terminalRequested = false;
    
    public PostScriptInterpreter(PdfDocument2 doc, ImageInputStream inputStream)
    {
        document = doc;
        stack = new ArrayList<PdfObject>();
        execProcDepth = 0;
        this.inputStream = inputStream;
        scanner = new PdfSyntax(inputStream);
    }

    /** Run the interpreter. If setIsTerminal() is called, this will return at that point and can be resumed
     * by calling run again.
     * @return true if stopped by a terminal procedure or setIsTerminal(), false at the end of input or on an error
     */
    public final boolean run()
	{
		while (true)
		{
	        // If we're at the end, get out.
	        PdfToken t;
	        try
	        {
		        t = scanner.getToken();
		        if (t == null)
		        {
		        	return false;
		        }
	        } catch(IOException ie) {
	        	return false;
	        }
	        if(t.getTokenType() == PdfTokenType.COMMENT)
	        	continue;
	        
	        PdfObject o = getObjectFromToken(t);
	        if (o == null && propagateError())
	        {
	        	return false;
	        }
	
	        if (o.getType() == ObjectType.PROCEDURE)
	        {
	            PostScriptProcedure proc = (PostScriptProcedure)o;
	
	            // When we're in a procedure definition and the token text isn't empty,
	            // we just push the entire procedure on the stack rather than executing it.
	            if (!inExecProc() || (t.getText().equals("")))
	            {
	                proc.execute(this);
	            }
	            else
	            {
	                push(o);
	            }
	
	            if (proc.isTerminal())
	                return true;
	            if (this.terminalRequested)
	            {
	                this.terminalRequested = false;
	                return true;
	            }
	        }
	        else
	        {
	            push(o);
	        }
		}
    }
    
    protected boolean propagateError()
    {
    	return true;
    }
    
    protected final PdfObject getObjectFromToken(PdfToken t)
    {
        return PdfObject.fromToken(t, this.procs);
    }

    public final void setIsTerminal()
    {
        this.terminalRequested = true;
    }

    public int depth()
    {
        return stack.size();
    }

    public final PdfObject pop()
    {
        int idx = depth();
        if (idx == 0)
            throw new PdfParseException(messages[12]);

        return stack.remove(idx - 1);

    }

    public final PdfObject popAs(ObjectType type)
    {
        PdfObject o = index(0);
        if(o.getType() != type)
        {
            throw new PdfException(messages[9] + type.toString() + messages[10] + o.getType().toString());
        }
        return pop();
    }

    public final void push(PdfObject o)
    {
        stack.add(o);
    }

    public PdfObject index(int idx)
    {
        int initialdepth = depth();
        if (idx >= initialdepth)
        {
            throw new PdfParseException(messages[7]);
        }

        return stack.get(initialdepth - idx - 1);
    }

    public final void dup()
    {
        push(index(0));
    }

    public final void exch()
    {
        if (depth() < 2)
            throw new PdfParseException(messages[0]);
        PdfObject o1 = pop();
        PdfObject o2 = pop();
        push(o1);
        push(o2);
    }

    public final int countToMark(MarkType mt)
    {
        PdfObject obj = null;
        int d = depth();
        for (int i = 0; i < d; i++)
        {
            obj = stack.get(d - i - 1);
            if (obj.getType() == ObjectType.MARK)
            {
                PostScriptMark m = (PostScriptMark)obj;
                if (m.getMarkType() == mt)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    public final PdfObject[] popThroughMark(MarkType mt)
    {
        int objectCount = countToMark(mt);

        if (objectCount < 0)
        {
            throw new PdfParseException(messages[11] + mt.toString());
        }

        PdfObject[] pages = new PdfObject[objectCount];
        while (objectCount > 0)
        {
            PdfObject page = pop();
            pages[objectCount-1] = page;
            objectCount--;
        }

        pop();

        return pages;

    }
    public final void execProcBegin()
    {
        execProcDepth++;
    }

    public final void execProcEnd()
    {
        execProcDepth--;
        if (execProcDepth < 0)
            throw new PdfParseException(messages[8]);
    }
    
    public final boolean inExecProc()
    {
        return execProcDepth > 0;
    }
    
    public PdfObject loadFromSpecific(XrefEntry ref, boolean reportErrors)
    	throws IOException
    {
        if (ref == null || ref.getIsFree())
        {
            throw new IllegalArgumentException(messages[3]);
        }
        // Keep track of the scanner's current position and restore it to that when
        // we're done.
        ImageInputStream input = this.inputStream;
        long savedPos = this.inputStream.getStreamPosition();

        if (ref.getObj() != null)
        {
        	return ref.getObj();
        }
        
        PdfSyntax scanner = new PdfSyntax(input);
        PdfObject obj = null;
        if(ref.getStreamID() == -1)
        {
            PostScriptInterpreter interp = new PostScriptInterpreter(this.document, input);
            PdfIndirectRef objref = null;
            scanner.seekTo(ref.getOffset());
            try
            {
                interp.run();
                obj = interp.pop();
            }
            catch(Exception e)
            {
                throw new PdfParseException(messages[4]);
            }
            if (obj.getType() != ObjectType.OBJECT_DEF)
                throw new PdfException(messages[6] + obj + messages[2] +
                        ref.getID() + messages[5]);
            
            objref = (PdfIndirectRef)obj;
            if (objref.getId() != ref.getID())
                throw new PdfParseException(String.format(messages[1],ref.getID(),objref.getId()));
        }
        else
        {
            // Need to find the object in an object stream.
            ObjectStream objstm = (ObjectStream)this.document.getObject(ref.getStreamID(), ref.getGeneration(), ObjectStream.class);
            obj = objstm.getObjectById(ref.getID(), this.document);
        }

        ref.setObj(((PdfIndirectRef)obj).getObject(null));

        scanner.seekTo(savedPos);

        return ref.getObj();
    
    }

    public final PdfObject load(int objId, int gen, boolean reportErrors)
    	throws IOException
    {
    	// Keep track of the scanner's current position and restore it to that when
        // we're done.
        ImageInputStream input = this.inputStream;
        long savedPos = this.inputStream.getStreamPosition();

        XrefEntry ref = document.getXrefTable().get(objId, gen);
        if (ref == null || ref.getIsFree())
        {
            return null;
        }
        if (ref.getObj() != null)
        {
        	return ref.getObj();
        }
        
        PdfSyntax scanner = new PdfSyntax(input);
        PdfObject obj = null;
        if(ref.getStreamID() == -1)
        {
            PostScriptInterpreter interp = new PostScriptInterpreter(document, input);
            PdfIndirectRef objref = null;
            scanner.seekTo(ref.getOffset());
            try
            {
                interp.run();
                obj = interp.pop();
            }
            catch(Exception e)
            {
                throw new PdfParseException(messages[13] + e.getMessage());
            }
            if (obj.getType() != ObjectType.OBJECT_DEF)
                throw new PdfException(messages[18] + obj + messages[15] + objId + messages[16]);
            
            objref = (PdfIndirectRef)obj;
            if (objref.getId() != ref.getID())
                throw new PdfParseException(messages[17] + ref.getID() + messages[14] + objref.getId() + "");
        }
        else
        {
            // Need to find the object in an object stream.
            ObjectStream objstm = (ObjectStream)this.document.getObject(ref.getStreamID(), ref.getGeneration(), ObjectStream.class);
            obj = objstm.getObjectById(objId, this.document);
        }

        ref.setObj(((PdfIndirectRef)obj).getObject(null));

        scanner.seekTo(savedPos);

        return ref.getObj();
    
    }

    public PdfSyntax getScanner() { return scanner; }

	public ObjectResolver getProcs() { return procs; }
    public final void setProcs(ObjectResolver value) { procs = value; }

    /** The (if present) current page context we are running in.
     * Its resources are searched when a resource is not found in the current context.
     */
    public final PdfMidlevelPage getPage() { return page; }
    public final void setPage(PdfMidlevelPage value) { page = value; }

    /** Gets the document that we're interpreting. */
    public final PdfDocument2 getDocument() { return document; }
    public final void setDocument(PdfDocument2 value) { document = value; }

    /**
     * Get the resource of type specified by the ResourceKind. The resource is looked up first in the
     * current resource source and then in the current page.
     * @param currentResourceSource The current resource being interpreted.
     * @param kind The kind of resource to resolve.
     * @param name The name of the resource.
     * @return The resource to find or null if it cannot be located.
     */
    public Object getResource(ResourceSource currentResourceSource, ResourceKind kind, String name)
    {
        Object res = null;
        if (currentResourceSource != null)
        {
            res = currentResourceSource.getResource(kind, name);
        }
        if (res == null && page != null)
        {
            res = page.getResource(kind, name);
        }
        return res;
    }

    public Object getResourceClass(ResourceSource currentResourceSource, ResourceKind kind)
    {
        Object res = null;
        if (currentResourceSource != null)
        {
            res = currentResourceSource.getResourceClass(kind);
        }
        if (res == null && page != null)
        {
            res = page.getResourceClass(kind);
        }
        return res;
    }

    private final static String [] messages = new String []
    {
    	l(""), //$NON-NLS-1$
    	/* 1 */ l(""), //$NON-NLS-1$
    	/* 2 */ l(""), //$NON-NLS-1$
    	/* 3 */ l(""), //$NON-NLS-1$
    	/* 4 */ l(""), //$NON-NLS-1$
    	/* 5 */ l(""), //$NON-NLS-1$
    	/* 6 */ l(""), //$NON-NLS-1$
    	/* 7 */ l(""), //$NON-NLS-1$
    	/* 8 */ l(""), //$NON-NLS-1$
    	/* 9 */ l(""), //$NON-NLS-1$
    	/* 10 */ l(""), //$NON-NLS-1$
    	/* 11 */ l(""), //$NON-NLS-1$
    	/* 12 */ l(""), //$NON-NLS-1$
    	/* 13 */ l(""), //$NON-NLS-1$
    	/* 14 */ l(""), //$NON-NLS-1$
    	/* 15 */ l(""), //$NON-NLS-1$
    	/* 16 */ l(""), //$NON-NLS-1$
    	/* 17 */ l(""), //$NON-NLS-1$
    	/* 18 */ l(""), //$NON-NLS-1$
     };
    
    private static String l(String in)
    {
    	char[] chars = in.toCharArray();
    	for(int i=0; i < chars.length; i++)
    	{
    		int mask;
    		switch(i % 5)
    		{
    			case 0:
    				mask = 30;
    				break;
    			case 1:
    				mask = 15;
    				break;
    			case 2:
    				mask = 2;
    				break;
    			case 3:
    				mask = 92;
    				break;
    			default:
    				mask = 2;
    				break;
    		}
    		chars[i] = (char) ((int)chars[i] ^ mask);
    	}
    	return new String(chars).intern();
    }

}
