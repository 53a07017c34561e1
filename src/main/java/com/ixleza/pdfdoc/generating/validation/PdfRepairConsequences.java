/*
 * Pairs a repair severity with a text describing what the repair does; both are fixed at
 * construction, and the benign, minor and serious factories save naming the severity.
 */
package com.ixleza.pdfdoc.generating.validation;

import com.ixleza.pdfdoc.repair.RepairSeverity;

/**
 * What repairing a problem does to the document: its severity and a description.
 */
public class PdfRepairConsequences {
	private final RepairSeverity severity;
	private final String description;

	public PdfRepairConsequences(RepairSeverity severity, String description) {
		this.severity = severity;
		this.description = description;
	}

	public static PdfRepairConsequences benign(String description) {
		return new PdfRepairConsequences(RepairSeverity.BENIGN, description);
	}

	public static PdfRepairConsequences minor(String description) {
		return new PdfRepairConsequences(RepairSeverity.MINOR, description);
	}

	public static PdfRepairConsequences serious(String description) {
		return new PdfRepairConsequences(RepairSeverity.SERIOUS, description);
	}

	public final RepairSeverity getSeverity() {
		return severity;
	}

	public final String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		// Severity, a colon and a space, then the description; e.g. severity MINOR and description
		// "x" give "MINOR: x" when the severity prints as its constant name.
		return severity + ": " + description;
	}
}
