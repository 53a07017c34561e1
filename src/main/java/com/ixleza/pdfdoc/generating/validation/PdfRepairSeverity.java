package com.ixleza.pdfdoc.generating.validation;

/**
 * How much a repair changes a document, from least to most.
 */
public enum PdfRepairSeverity {
	BENIGN, MINOR, SERIOUS;

	public boolean isMoreSevereThan(PdfRepairSeverity other) {
		return compareTo(other) > 0;
	}
}
