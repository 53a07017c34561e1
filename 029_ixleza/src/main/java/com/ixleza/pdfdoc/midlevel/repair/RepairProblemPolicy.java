/*
 * Decides, for each problem found while repairing a PDF, whether it is accepted or rejected and
 * whether a repair is carried out, based on RepairOptions. isProblemAllowable lets a
 * caller-supplied selector decide first, then dispatches on the problem's runtime type to per-kind
 * checks that map known problem names onto boolean options. repairClassifier likewise consults a
 * repair selector first, then compares the problem's consequence severity against the allowed
 * maximum. Problem names and exception texts come from a ten-slot table decoded once at class
 * load, and no other state is kept.
 */
package com.ixleza.pdfdoc.midlevel.repair;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.ArrayProblem;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PropertyProblem;
import com.ixleza.pdfdoc.midlevel.PropertyValueProblem;
import com.ixleza.pdfdoc.midlevel.StructureProblem;
import com.ixleza.pdfdoc.repair.ArrayRepairOptions;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.PropertyRepairOptions;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.pdfdoc.repair.StructureRepairOptions;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;

@AtalaInternal
public class RepairProblemPolicy {
	/**
	 * Slots 1 to 4 and 6 to 8 are compared with problem names, slots 0 and 5 are exception
	 * messages, and slot 9 is matched as a substring of a problem's class name.
	 */
	private static final String[] strings;

	// Decodes the XOR-encoded string table.
	static {
		String[] decoded = null;
		// Slots are filled in order: the starting state -1 takes the default case for slot 0, and
		// states 0 to 8 fill slots 1 to 9, with state 8 ending the decoding.
		String[] table = new String[10];
		String[] current = table;
		int index = 0;
		String encoded = "";
		int state = -1;
		decode: while (true) {
			int step = state;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int done;
			if (length <= 1) {
				done = 0;
			} else {
				done = 1;
			}
			while (true) {
				if (done == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int key;
						// Key by position mod 5, so position 6 uses key 64, and XOR with the same
						// key reverses the encoding.
						switch (pos % 5) {
						case 0:
							key = 36;
							break;
						case 1:
							key = 64;
							break;
						case 2:
							key = 84;
							break;
						case 3:
							key = 112;
							break;
						default:
							key = 79;
							break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if (end != 0) {
							break;
						}
						work = buffer;
						at = end;
					}
					done = 1;
					continue;
				}
				if (end <= pos) {
					String value = new String(buffer).intern();
					switch (step) {
					case 0:
						current[index] = value;
						current = table;
						index = 2;
						encoded = "";
						state = 1;
						continue decode;
					case 1:
						current[index] = value;
						current = table;
						index = 3;
						encoded = "";
						state = 2;
						continue decode;
					case 2:
						current[index] = value;
						current = table;
						index = 4;
						encoded = "";
						state = 3;
						continue decode;
					case 3:
						current[index] = value;
						current = table;
						index = 5;
						encoded = "";
						state = 4;
						continue decode;
					case 4:
						current[index] = value;
						current = table;
						index = 6;
						encoded = "";
						state = 5;
						continue decode;
					case 5:
						current[index] = value;
						current = table;
						index = 7;
						encoded = "";
						state = 6;
						continue decode;
					case 6:
						current[index] = value;
						current = table;
						index = 8;
						encoded = "";
						state = 7;
						continue decode;
					case 7:
						current[index] = value;
						current = table;
						index = 9;
						encoded = "";
						state = 8;
						continue decode;
					case 8:
						current[index] = value;
						decoded = table;
						break decode;
					default:
						current[index] = value;
						current = table;
						index = 1;
						encoded = "";
						state = 0;
						continue decode;
					}
				}
				done = 0;
			}
		}
		strings = decoded;
	}

	/**
	 * Decides whether this problem is accepted or rejected.
	 * 
	 * The options' problem selector is consulted first; if it yields DEFAULT, the
	 * standard rules for the problem's kind apply.
	 * @param problem 
	 * @param target 
	 * @param doc 
	 */
	public static ProblemAction isProblemAllowable(PdfDocument doc, RepairOptions options, Object target,
			BaseProblem problem) {

		// With no options at all, every problem is rejected, whereas repairClassifier treats the
		// same case as REPAIR.
		if (options == null)
			return ProblemAction.REJECT;

		ProblemAction action = options.getProblemSelector() != null
				? options.getProblemSelector().select(target, problem)
						: ProblemAction.DEFAULT;

				if (action != ProblemAction.DEFAULT)
					return action;

				// Each cast attempt is null-checked, and the first type that matches decides the
				// outcome, so the order of these checks matters.
				PropertyValueProblem pvp = ReflectionUtil.as(problem, PropertyValueProblem.class);
				if (pvp != null)
					return checkPropertyValueProblem(doc, options.getPropertyOptions(), target, pvp);

				// not a problem value - perhaps this is a missing property?
				PropertyProblem pp = ReflectionUtil.as(problem, PropertyProblem.class);
				if (pp != null)
					return checkPropertyProblem(doc, options.getPropertyOptions(), target, pp);

				StructureProblem sp = ReflectionUtil.as(problem, StructureProblem.class);
				if (sp != null)
					return checkStructureProblem(doc, options.getStructureOptions(), target, sp);

				ArrayProblem ap = ReflectionUtil.as(problem, ArrayProblem.class);
				if (ap != null)
					return checkArrayProblem(doc, options.getArrayOptions(), target, ap);

				// Name-tree problems are recognised by a substring of their class name rather than
				// by type.
				if (problem.getClass().getName().contains(strings[9]))
					return checkNameTreeProblem(doc, options.getStructureOptions(), target, problem);

				// any other problem is rejected
				return ProblemAction.REJECT;
	}

	/**
	 * Maps any boolean option to a decision: true accepts and false rejects.
	 */
	private static ProblemAction toProblemAction(boolean repairDamagedArrays) {
		return repairDamagedArrays ? ProblemAction.ACCEPT : ProblemAction.REJECT;
	}

	/**
	 * Name slot 8 follows the repair-name-trees option, and slots 6 and 7 follow the
	 * partial-name-tree option. Any other name-tree problem is accepted.
	 */
	private static ProblemAction checkNameTreeProblem(PdfDocument doc, StructureRepairOptions options, Object target,
			BaseProblem problem) {
		if (problem.getName().equals(strings[8]))
			return toProblemAction(options.getRepairNameTrees());
		if ((problem.getName().equals(strings[6])) || (problem.getName().equals(strings[7])))
			return toProblemAction(options.getAllowPartialNameTrees());
		return ProblemAction.ACCEPT;
	}

	/**
	 * Only the damaged-element problem name is recognised; any other array problem name throws, so
	 * a new array problem kind needs a branch here.
	 */
	private static ProblemAction checkArrayProblem(PdfDocument doc, ArrayRepairOptions options, Object target,
			ArrayProblem ap) {
		if (ap.getName().equals(strings[1]))
			return toProblemAction(options.getRepairDamagedElements());
		throw new PdfException(strings[0]);
	}

	/**
	 * Three structure problem names map to the orphaned-page, cross-reference and stream-length
	 * options; an unknown name throws a PdfException.
	 */
	private static ProblemAction checkStructureProblem(PdfDocument doc, StructureRepairOptions options, Object target,
			StructureProblem sp) {
		if (sp.getName().equals(strings[4]))
			return toProblemAction(options.getRestoreOrphanedPages());
		if (sp.getName().equals(strings[3]))
			return toProblemAction(options.getRebuildCrossReferenceTable());
		if (sp.getName().equals(strings[2]))
			return toProblemAction(options.getCorrectInvalidDataStreamLengths());
		throw new PdfException(strings[5]);
	}

	/**
	 * Accepts every missing-property problem; the options are not consulted.
	 */
	private static ProblemAction checkPropertyProblem(PdfDocument doc, PropertyRepairOptions options, Object target,
			PropertyProblem pp) {
		return ProblemAction.ACCEPT;
	}

	/**
	 * Accepts every property value problem regardless of the options.
	 */
	private static ProblemAction checkPropertyValueProblem(PdfDocument doc, PropertyRepairOptions options,
			Object target, PropertyValueProblem pvp) {
		return ProblemAction.ACCEPT;
	}

	/**
	 * The repair selector overrides the severity rule whenever it returns anything other than
	 * DEFAULT.
	 */
	public static RepairAction repairClassifier(PdfDocument pdfDocument, RepairOptions options, Object obj, BaseProblem p) {
		if (options == null)
			return RepairAction.REPAIR;
		RepairAction action = options.getRepairSelector() != null
				? options.getRepairSelector().select(obj, p)
						: RepairAction.DEFAULT;
						
		if (action != RepairAction.DEFAULT)
			return action;
		// Problems without PdfRepairConsequences carry no severity, so they are always repaired.
		PdfRepairConsequences consequences = ReflectionUtil.as(p.getConsequences(), PdfRepairConsequences.class);

		if (consequences != null) {
			// Only strictly greater severity blocks the repair, so a problem exactly at the
			// maximum is still repaired.
			if (consequences.getSeverity().isMoreSevereThan(options.getMaximumAllowableSeverity())) {
				return RepairAction.NO_REPAIR;
			}
		}
		else
			return RepairAction.REPAIR;
		
		return RepairAction.REPAIR;
	}
}
