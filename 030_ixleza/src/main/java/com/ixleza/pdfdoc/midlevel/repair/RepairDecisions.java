package com.ixleza.pdfdoc.midlevel.repair;

import com.ixleza.internals.reflection.SafeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.ArrayProblem;
import com.ixleza.pdfdoc.midlevel.MidLevelDocument;
import com.ixleza.pdfdoc.midlevel.PropertyProblem;
import com.ixleza.pdfdoc.midlevel.StructureProblem;
import com.ixleza.pdfdoc.midlevel.ValueProblem;
import com.ixleza.pdfdoc.repair.ArrayRepairOptions;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.PropertyRepairOptions;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.pdfdoc.repair.StructureRepairOptions;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;

/**
 * Analyzes a problem and determines whether it
 * can and should be repaired.
 * 
 * <p>The analysis uses the information in {@link RepairOptions}: the caller's problem and repair selectors,
 * the option groups for properties, structures and arrays, and the maximum allowable severity
 * of a repair's consequences.</p>
 */
@AtalaInternal
public class RepairDecisions {
	/** Decides whether a problem is accepted for repair. */
	public static ProblemAction isProblemAllowable(MidLevelDocument doc, RepairOptions options, Object context, BaseProblem problem) {
		if (options == null)
			return ProblemAction.REJECT; // reject when no options are given
		
		ProblemAction action = ProblemAction.DEFAULT;
		
		if (options.getProblemSelector() != null)
			action = options.getProblemSelector().select(context, problem);
		
		// If the caller wants the default action, or there is no selector, then base the decision on the problem itself.
		if (action == ProblemAction.DEFAULT) {
			// We know the exact types of only a few problems
			ValueProblem valueProblem = (ValueProblem) SafeCast.as(problem, ValueProblem.class);
			if (valueProblem != null) {
				return valueProblemAction(doc, options.getPropertyOptions(), context, valueProblem);
			}
			PropertyProblem propProblem = (PropertyProblem) SafeCast.as(problem, PropertyProblem.class);
			if (propProblem != null) {
				return propertyProblemAction(doc, options.getPropertyOptions(), context, propProblem);
			}
			StructureProblem structProblem = (StructureProblem) SafeCast.as(problem, StructureProblem.class);
			if (structProblem != null) {
				return structureProblemAction(doc, options.getStructureOptions(), context, structProblem);
			}
			ArrayProblem arrayProblem = (ArrayProblem) SafeCast.as(problem, ArrayProblem.class);
			if (arrayProblem != null) {
				return arrayProblemAction(doc, options.getArrayOptions(), context, arrayProblem);
			}
			// Remaining problems are recognized by their class name.
			if (problem.getClass().getName().contains(strings[5]))
				return nameTreeProblemAction(doc, options.getStructureOptions(), context, problem);
			return ProblemAction.REJECT;
		}
		// If allowed problem is different from default, return user's decision.
		return action;
	}
	
	private static ProblemAction acceptIf(boolean decision) {
		return decision ? ProblemAction.ACCEPT : ProblemAction.REJECT;
	}

	private static ProblemAction nameTreeProblemAction(MidLevelDocument doc, StructureRepairOptions options, Object context, BaseProblem problem) {
		if (problem.getName().equals(strings[3]))
			return acceptIf(options.getRepairNameTrees());
		// Some problems are always repaired; if there's a choice, the answer is for the options
		if (problem.getName().equals(strings[2])
		 || problem.getName().equals(strings[4]))
			return acceptIf(options.getAllowPartialNameTrees());
		return ProblemAction.ACCEPT;
	}

	private static ProblemAction arrayProblemAction(MidLevelDocument doc, ArrayRepairOptions options, Object context, ArrayProblem problem) {		
		if (problem.getName().equals(strings[1]))
			return acceptIf(options.getRepairDamagedElements());
		throw new PdfException(strings[0]);
	}

	private static ProblemAction structureProblemAction(MidLevelDocument doc, StructureRepairOptions options, Object context, StructureProblem problem) {
		if (problem.getName().equals(strings[6]))
			return acceptIf(options.getRestoreOrphanedPages());
		if (problem.getName().equals(strings[9]))
			return acceptIf(options.getRebuildCrossReferenceTable());
		if (problem.getName().equals(strings[7]))
			return acceptIf(options.getCorrectInvalidDataStreamLengths());
		throw new PdfException(strings[8]);
	}
	
	private static ProblemAction propertyProblemAction(MidLevelDocument doc, PropertyRepairOptions options, Object context, PropertyProblem problem) {
		return ProblemAction.ACCEPT;
	}

	private static ProblemAction valueProblemAction(MidLevelDocument doc, PropertyRepairOptions options, Object context, ValueProblem problem) {
		return ProblemAction.ACCEPT;
	}

	/** Determines whether a problem should be repaired, based on the consequences of a repair.
	 * <p>The evaluation uses the repair selector
	 * in {@link RepairOptions}, then compares the severity of the problem's
	 * consequences with the maximum allowable severity.</p>
	 * @param doc			the document that contains the problem
	 * @param options		the repair options
	 * @param context		the context passed to the repair selector
	 * @param problem		the problem to classify
	 * @return				the selector's answer, or repair / no repair
	 */
	public static RepairAction repairClassifier(MidLevelDocument doc, RepairOptions options, Object context, BaseProblem problem) {
		if (options == null)
			return RepairAction.REPAIR; // repair when no options are given
		
		RepairAction action = RepairAction.DEFAULT;
		
		if (options.getRepairSelector() != null) {
			action = options.getRepairSelector().select(context, problem);
		}
		
		// If the caller wants the default action, or there is no selector, then base the decision on the options.
		if (action == RepairAction.DEFAULT) {
			PdfRepairConsequences consequences = (PdfRepairConsequences) SafeCast.as(problem.getConsequences(), PdfRepairConsequences.class);
			if (consequences == null)
				return RepairAction.REPAIR; // repair if there are no consequences
			if (consequences.getSeverity().isMoreSevereThan(options.getMaximumAllowableSeverity()))
				return RepairAction.NO_REPAIR;
			return RepairAction.REPAIR;
		}
		// If allowed problem is different from default, return user's decision.
		return action;
	}

private static final String[] strings;
static {
	// Each entry is decoded by XOR with a repeating five-value key.
	String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
	String[] inits = new String[encoded.length];
	for (int n = 0; n < encoded.length; n++) {
		char[] arr = encoded[n].toCharArray();
		for (int i = 0; i < arr.length; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 118; break;
			case 1: key = 27; break;
			case 2: key = 108; break;
			case 3: key = 121; break;
			default: key = 41; break;
			}
			arr[i] = (char)(arr[i] ^ key);
		}
		inits[n] = new String(arr).intern();
	}
	strings = inits;
}
}
