/*
 * Maps a page reference that carries a page index to the page proxy that the catalog holds at that
 * index, and rejects every other kind of reference.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.ClonePhase;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfIndexedPageReference;
import com.ixleza.pdfdoc.PdfPageReference;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.AnnotationProxy;

/**
 * Resolves a PdfIndexedPageReference to a target page proxy.
 */
class IndexedPageResolver implements ClonePhase {
	/**
	 * Catalog searched for the target page proxy, fixed at construction.
	 */
	final Catalog pageProxies;
	final PdfGoToViewAction action;
	private static final String referenceErrorPrefix = decode( "" );
	IndexedPageResolver( PdfGoToViewAction action, Catalog pageProxies ){
		this.action = action;
		this.pageProxies = pageProxies;
	}
	@Override
	public AnnotationProxy get( PdfPageReference page ){
		// Only indexed references can be resolved; any other kind raises PdfException naming its
		// reference type, and a null page fails with NullPointerException at getReferenceType.
		if( !( page instanceof PdfIndexedPageReference ) ){
			throw new PdfException( IndexedPageResolver.referenceErrorPrefix + page.getReferenceType().toString() );
		}
		PdfIndexedPageReference indexedRef = (PdfIndexedPageReference)page;
		// The index is handed to the catalog as read, with no range check here.
		return pageProxies.getPageProxyFromIndex( indexedRef.getPageIndex() );
	}
	
	//XOR-decodes an obfuscated string literal with a repeating five-value key.
	private static String decode( String s ){
		char[] chars = s.toCharArray();
		for( int i = 0; i < chars.length; i++ ){
			int key;
			switch( i % 5 ){
				case 0:
					key = 86;
					break;
				case 1:
					key = 85;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 77;
					break;
				default:
					key = 16;
					break;
			}
			chars[i] = (char)( chars[i] ^ key );
		}
		// Interning makes equal results share one instance.
		return new String( chars ).intern();
	}
}
