package com.ixleza.pdfdoc;

/**
 * Various ways that PDF API users can reference pages of a PDF document. 
 */
public abstract class PdfPageReference {

	public abstract PdfPageReferenceType getReferenceType();
}
