package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.NamedAction;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

/**
 * This is an action that is identified by its name.  The name is normally one of the standard names, but other names are accepted.
 */
public class PdfNamedAction extends PdfAction {
	
	private String name;
	private static String[] standardNames = { decode( "" ), decode( "" ), decode( "" ), decode( "" ) };
	
	private static final String nullNameMessage = decode( "" );
	
	/**
	 * creates a PdfNamedAction with the first standard name.
	 */
	public PdfNamedAction() {
		this( standardNames[0] );
	}
	
	/**
	 * Constructs a PdfNamedAction with the passed value.  Non-standard names are accepted, null is not.
	 * @param name the name of the action.
	 */
	public PdfNamedAction( String name ){
		if( name == null ){
			throw new IllegalArgumentException( nullNameMessage );
		}
		this.setName( name );
	}
	
	/**
	 * see PdfAction.getActionType()
	 */
	@Override
	public PdfActionType getActionType(){
		return PdfActionType.PERFORM_NAMED_ACTION;
	}
	
	/**
	 * static member to take a named action read from a document and attach a PdfNamedAction object to an actionList,
	 * followed by the actions of its next list.
	 */
	@AtalaInternal
	public static void fromMLPdfNamedAction( PdfDocument2 doc, NamedAction a, PdfActionList actionList ){
		if( a == null ) return;
		String name = (a.getN() == null ) ? PdfNamedAction.standardNames[0]: a.getN();
		actionList.add( new PdfNamedAction( name ) );
		if( a.getNext() != null ){
			for( Object o : a.getNext() ){
				if(o instanceof Action){
					FromMLPdfAction( doc, (Action)o, actionList );
				}
			}
		}
	}
	
	/**
	 * see PdfAction.toMLPdfAction()
	 */
	@Override
	@AtalaInternal
	public Action toMLPdfAction( Catalog doc, PdfDocumentWriter dww ) {
		NamedAction namedActionObject = new NamedAction();
		namedActionObject.setN( this.getName() );
		return namedActionObject;
	}

	/**
	 * @return The name of the named action.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the name of the named action.
	 * @param name The new name.
	 */
	public final void setName(String name) {
		this.name = name;
	}
	
	/**
	 * returns true if the passed name is a standard name
	 */
	public static boolean isStandardName( String name ){
		for( String n : standardNames ){
			if( name.equals( n ) ){
				return true;
			}
		}
		return false;
	}
	
	//XOR-decodes an obfuscated string literal with a repeating five-value key.
	private static String decode( String s ){
		char[] chars = s.toCharArray();
		for( int i = 0; i < chars.length; i++ ){
			int key;
			switch( i % 5 ){
				case 0:
					key = 94;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 118;
					break;
			}
			chars[i] = (char)( chars[i] ^ key );
		}
		return new String( chars ).intern();
	}
}
