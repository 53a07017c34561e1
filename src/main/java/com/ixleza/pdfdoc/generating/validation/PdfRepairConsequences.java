package com.ixleza.pdfdoc.generating.validation;

/**
 * What repairing a problem does to the document: its severity and a description.
 */
public class PdfRepairConsequences {
	private final PdfRepairSeverity severity;
	private final String description;

	public PdfRepairConsequences(PdfRepairSeverity severity, String description) {
		this.severity = severity;
		this.description = description;
	}

	public static PdfRepairConsequences benign(String description) {
		return new PdfRepairConsequences(PdfRepairSeverity.BENIGN, description);
	}

	public static PdfRepairConsequences minor(String description) {
		return new PdfRepairConsequences(PdfRepairSeverity.MINOR, description);
	}

	public static PdfRepairConsequences serious(String description) {
		return new PdfRepairConsequences(PdfRepairSeverity.SERIOUS, description);
	}

	public final PdfRepairSeverity getSeverity() {
		return severity;
	}

	public final String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return severity + ": " + description;
	}
}
