package com.ixleza.pdfdoc.digitalsignatures;

import com.ixleza.pdfdoc.PdfDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;

/**
 * Signs a document read from a file: the document the signatures are added to.
 */
public class PdfDocumentSigner {
	private final PdfDocument document;

	public PdfDocumentSigner(PdfDocument document) {
		if (document == null)
			throw new IllegalArgumentException("document");
		this.document = document;
	}

	public final PdfDocument getDocument() {
		return document;
	}

	public final RepairOptions getRepairOptions() {
		// Read from the document at each call, so both follow its current state.
		return document.getRepairOptions();
	}

	public final int getPageCount() {
		// The number of pages listed when the document was opened.
		return document.getPages().size();
	}
}
