package com.ixleza.pdfdoc;

/**
 * Exception raised for PDF-related errors.
 * @see PdfParseException
 */
public class PdfException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PdfException(String message) {
		super(message);
	}
}
