package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public	class ContentInterpreter
{
	private	ArrayList<PdfObject>	stack;
	int							execProcDepth;
	/**
	 * The input image stream from which tokens are read.
	 */
	ImageInputStream					stream;
	
	/**
	 * A wrapper to read tokens from the input stream.
	 */
	ImageStreamSource						scanner;
	
	/**
	 * Map procedure names to implementations.
	 */
	ObjectResolver					procs = ParserSettings.getProcs();
	
	/**
	 * The document being parsed.
	 */
	PdfDocument                     document = null;
	
	/**
	 * The page being parsed.  May be null, in which case resources come only from other resources collections
	 */
	MidLevelPage                    page = null;

	/**
	 * Constructor.
	 */
	public ContentInterpreter( PdfDocument document, ImageInputStream stream )
	{
		this.document = document;
		stack = new ArrayList<PdfObject>();
		execProcDepth = 0;
		
		this.stream = stream;
		this.scanner = new ImageStreamSource( stream );
	}
	
	/**
	 * A map that maps procedure names to procedure implementations.
	 * 
	 * @return The procedure resolver.
	 */
	public ObjectResolver getProcs()
	{
		return procs;
	}
	
	public final void setProcs( ObjectResolver procs )
	{
		this.procs = procs;
	}
	
	/**
	 * The page that a content stream is read from.
	 * 
	 * @return	The page.
	 */
	public final MidLevelPage getPage()
	{
		return page;
	}
	
	/**
	 * The document being parsed.
	 */
	public	final	PdfDocument getDocument()
	{
		return this.document;
	}

	public final void setDocument( PdfDocument value )
	{
		document = value;
	}
	
	/**
	 * The page being read.
	 */
	public final void setPage( MidLevelPage value )
	{
		page = value;
	}
	
	/**
	 * Reads tokens from the scanner and executes or pushes them.
	 * 
	 * @return true if a terminal procedure ended the run, false otherwise.
	 */
	public final boolean run()
	{
		try
		{
			PdfToken		token;
			while( (token = scanner.getToken()) != null )
			{
				if( token.getTokenType() == TokenType.COMMENT )
					continue;
				
				PdfObject	obj = getObjectFromToken( token );
				if( obj == null && propagateError() )
					return false;
				
				if( obj.getType() == PdfObjectType.PROCEDURE )
				{
					PdfProcedure		proc = (PdfProcedure)obj;
					if( !inExecProc() )
						proc.execute( this );
					
					// We can only push a literal. 
					else if( token.getText().equals( "" ) )
						proc.execute( this );
					
					else
						push( obj );
					
					if( proc.isTerminal() )
						return true;
					
					if( isTerminal )
					{
						isTerminal = false;
						return true;
					}
				}
				else
					push( obj );
			}
		}
		catch( IOException e )
		{
			return false;
		}
		
		return false;
	}
	
	protected boolean propagateError()
	{
		return true;
	}
	
	protected final PdfObject getObjectFromToken( PdfToken token )
	{
		return PdfObject.fromToken( token, procs );
	}
	
	private	boolean		isTerminal = false;
	public final void setIsTerminal()
	{
		isTerminal = true;
	}
	
	public int depth()
	{
		return stack.size();
	}
	
	public final PdfObject pop()
	{
		int		i = depth();
		if( i == 0 )
			throw new PdfParseException( strings[2]); //$NON-NLS-1$
		return stack.remove(i-1);
	}
	
	public final PdfObject popAs( PdfObjectType kind )
	{
		PdfObject	obj = index(0);
		if( obj.getType() != kind )
			throw new PdfException( strings[5] + //$NON-NLS-1$
					kind.toString() + strings[6] + //$NON-NLS-1$
					obj.getType().toString() );
		return pop();
	}
	
	public final void push( PdfObject obj )
	{
		stack.add( obj );
	}
	
	public PdfObject index( int i )
	{
		int		k = depth();
		if( i >= k )
			throw new PdfParseException( strings[1]); //$NON-NLS-1$
		
		return stack.get( k-i-1 );
	}
	
	public final void dup()
	{
		push( index(0) );
	}
	
	public final void exch()
	{
		if( depth() < 2 )
			throw new PdfParseException( strings[3]); //$NON-NLS-1$
		PdfObject obj1 = pop();
		PdfObject obj2 = pop();
		push( obj1 );
		push( obj2 );
	}
	
	public final int countToMark( MarkType mark )
	{
		int		k = depth();
		for( int i = 0; i < k; i++ )
		{
			PdfObject obj = stack.get(k-i-1);
			if( obj.getType() == PdfObjectType.MARK )
			{
				PdfMark	kk = (PdfMark)obj;
				if( kk.getMarkType() == mark )
					return i;
			}
		}
		
		return -1;
	}
	
	public final PdfObject[] popThroughMark( MarkType mark )
	{
		final int		k = countToMark( mark );
		if( k < 0 )
			throw new PdfParseException( strings[4] + mark.toString()); //$NON-NLS-1$
		
		PdfObject[]	objs = new PdfObject[k];
		for( int i = k-1; i >= 0; i-- )
			objs[i] = pop();
		
		// Pop mark
		pop();
		
		return objs;
	}
	
	public final void execProcBegin()
	{
		execProcDepth++;
	}
	
	public final void execProcEnd()
	{
		execProcDepth--;
		if( execProcDepth < 0 )
			throw new PdfParseException( strings[0]); //$NON-NLS-1$
	}
	
	public final boolean inExecProc()
	{
		return execProcDepth > 0;
	}
	
	public PdfObject loadFromSpecific( XrefEntry entry, boolean literal ) throws IOException
	{
		PdfObject			obj;
		
		if (entry == null || entry.getIsFree())
			throw new IllegalArgumentException( strings[15]);
		
		ImageInputStream	streamSave = stream;
		long				posSave = streamSave.getStreamPosition();
		if (entry.getObj() != null)
			return entry.getObj();
		else
		{
			ImageStreamSource	scanner = new ImageStreamSource( streamSave );
			if (entry.getStreamID() != -1) {
				ObjectStream objstm = (ObjectStream) document.getObject( 
						entry.getStreamID(), entry.getGeneration(), ObjectStream.class );
				obj = objstm.getObjectById( entry.getID(), document );
			} else {
				ContentInterpreter	interp = new ContentInterpreter( document, streamSave );
				scanner.seekTo( entry.getOffset() );
				try {
					interp.run();
					obj = interp.pop();
				} catch (Exception e) {
					throw new PdfParseException(strings[16]);
				}
				if (obj.getType() != PdfObjectType.OBJECT_DEF)
					throw new PdfException( strings[18] + 
							obj + strings[14] + 
							entry.getID() + strings[17] );
				
				PdfObjectDef	def = (PdfObjectDef)obj;
				if (def.getId() != entry.getID())
					throw new PdfParseException(
							String.format(strings[13], 
									entry.getID(), 
									def.getId()) );

			}
			entry.setObj( ((PdfObjectDef)obj).getObject(null) );
		
			scanner.seekTo( posSave );
			
			return entry.getObj();
		}
	}	
	
	/**
	 * Load a specific object from an indirect reference.
	 * 
	 * @param objID The object ID to load.
	 * @param generation The generation of the object to load.
	 * @return The object, or null if the entry is missing or free.
	 */
	public final PdfObject load( int objID, int generation, boolean literal ) throws IOException
	{
		PdfObject			obj;
		
		ImageInputStream	streamSave = stream;
		long				posSave = streamSave.getStreamPosition();
		XrefEntry           entry = document.getXrefTable().get( objID, generation );
		if (entry == null || entry.getIsFree())
			return null;
		else
		{
			if (entry.getObj() != null)
				return entry.getObj();
			else
			{
				ImageStreamSource	scanner = new ImageStreamSource( streamSave );
				if (entry.getStreamID() != -1) {
					ObjectStream objstm = (ObjectStream) document.getObject( 
							entry.getStreamID(), entry.getGeneration(), ObjectStream.class );
					obj = objstm.getObjectById( objID, document );
				} else {
					ContentInterpreter	interp = new ContentInterpreter( document, streamSave );
					scanner.seekTo( entry.getOffset() );
					try {
						interp.run();
						obj = interp.pop();
					} catch (Exception e) {
						throw new PdfParseException(strings[8] + e.getMessage());
					}
					if (obj.getType() != PdfObjectType.OBJECT_DEF)
						throw new PdfException( strings[12] + 
								obj + strings[11] + 
								objID + strings[7] );
					
					PdfObjectDef	def = (PdfObjectDef)obj;
					if (def.getId() != entry.getID())
						throw new PdfParseException(
								strings[10] + 
								entry.getID() + strings[9] + 
								def.getId() + "" );

				}
				entry.setObj( ((PdfObjectDef)obj).getObject(null) );
				
				scanner.seekTo( posSave );
				
				return entry.getObj();
			}
		}
	}	
	
	/**
	 * An image stream source that wraps the input stream.
	 */
	public ImageStreamSource getScanner()
	{
		return scanner;
	}
	
	/**
	 * Get an object of a given kind (resource) by name.
	 * 
	 * @param kind The kind of resource to retrieve.
	 * 
	 * @param name The resource dictionary name.
	 * 
	 * @return The object, or null.
	 */
	public Object getResource( ResourceSource dict, ResourceKind kind, String name )
	{
		Object		obj = null;
		if( dict != null )
			obj = dict.getResource( kind, name );
		if( obj == null && page != null )
			obj = page.getResource( kind, name );
		return obj;
	}
	
	/**
	 * Get a class of resources (dictionary) by kind.
	 * 
	 * @param kind The kind of resource to retrieve.
	 * 
	 * @return The object, or null.
	 */
	public Object getResourceClass( ResourceSource dict, ResourceKind kind )
	{
		Object		obj = null;
		if( dict != null )
			obj = dict.getResourceClass( kind );
		if( obj == null && page != null )
			obj = page.getResourceClass( kind );
		return obj;
	}
	
	private static final String	strings[] =
	{
		"", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", ""
	};
	// Strings are stored XOR-encoded and decoded once when the class is loaded.
	static {
		int length = strings.length;
		for (int i = 0; i < length; i++) {
			char[] array = strings[i].toCharArray();
			for (int k = 0; k < array.length; k++) {
				int j = k % 5;
				array[k] = (char)(array[k] 
						^ ((j==0)?39:(j==1)?89:(j==2)?12:(j==3)?114:30));
			}
			strings[i] = new String(array).intern();
		}
	}
}
