/*
 * Decides, during a PDF repair pass, whether a detected problem may be accepted and whether it
 * should be repaired. isProblemAllowable first asks the caller's problem selector, then dispatches
 * on the problem's runtime type to a per-category check. Each check maps a recognized problem name
 * to a boolean flag in the matching options object. repairClassifier likewise defers to a repair
 * selector, then compares the problem's severity with a configured ceiling. Problem names are
 * compared against the str table, which the static initializer builds once through decode.
 */
package com.ixleza.pdfdoc.midlevel.repair;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.ArrayProblem;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PropertyProblem;
import com.ixleza.pdfdoc.midlevel.PropertyValueProblem;
import com.ixleza.pdfdoc.midlevel.StructureNodeProblem;
import com.ixleza.pdfdoc.repair.ArrayRepairOptions;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.PropertyRepairOptions;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.pdfdoc.repair.StructureRepairOptions;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;

@AtalaInternal
public class RepairProblemResolver {

    /**
     * Without options nothing is accepted. Any selector answer other than DEFAULT is final, so a
     * selector can override every rule below.
     */
    public static ProblemAction isProblemAllowable(PdfDocument document, RepairOptions options, Object target, BaseProblem problem) {
        if (options == null)
            return ProblemAction.REJECT;

        ProblemAction action = ProblemAction.DEFAULT;
        if (options.getProblemSelector() != null)
            action = options.getProblemSelector().select(target, problem);

        if (action != ProblemAction.DEFAULT)
            return action;

        // The type checks run in this order and the first match wins, so a problem that is an
        // instance of several of these types goes to the earliest branch.
        PropertyValueProblem prop = (PropertyValueProblem) TypeCast.as(problem, PropertyValueProblem.class);
        if (prop != null)
            return isPropertyValueAllowable(document, options.getPropertyOptions(), target, prop);

        PropertyProblem prop2 = (PropertyProblem) TypeCast.as(problem, PropertyProblem.class);
        if (prop2 != null)
            return isPropertyProblemAllowable(document, options.getPropertyOptions(), target, prop2);

        StructureNodeProblem structNodeProblem = (StructureNodeProblem) TypeCast.as(problem, StructureNodeProblem.class);
        if (structNodeProblem != null)
            return isStructureNodeAllowable(document, options.getStructureOptions(), target, structNodeProblem);

        ArrayProblem arrayProblem = (ArrayProblem) TypeCast.as(problem, ArrayProblem.class);
        if (arrayProblem != null)
            return isArrayProblemAllowable(document, options.getArrayOptions(), target, arrayProblem);

        // This fallback matches on a substring of the fully qualified class name, so any problem
        // class whose name contains str[0] lands here.
        if (problem.getClass().getName().contains(str[0]))
            return isStructureProblemAllowable(document, options.getStructureOptions(), target, problem);

        return ProblemAction.REJECT;
    }

    /**
     * Maps an option flag to ACCEPT when true and REJECT when false.
     */
    private static ProblemAction acceptIf(boolean condition) {
        if (condition)
            return ProblemAction.ACCEPT;
        return ProblemAction.REJECT;
    }

    /**
     * Names not matched here are accepted unconditionally, unlike the array and node checks, which
     * throw.
     */
    private static ProblemAction isStructureProblemAllowable(PdfDocument document, StructureRepairOptions options, Object target, BaseProblem problem) {
        if (problem.getName().equals(str[7]))
            return acceptIf(options.getRepairNameTrees());

        if (problem.getName().equals(str[6]) || problem.getName().equals(str[5]))
            return acceptIf(options.getAllowPartialNameTrees());

        return ProblemAction.ACCEPT;
    }

    /**
     * Only one problem name is recognized. Any other name raises PdfException instead of returning
     * REJECT.
     */
    private static ProblemAction isArrayProblemAllowable(PdfDocument document, ArrayRepairOptions options, Object target, ArrayProblem problem) {
        if (problem.getName().equals(str[9]))
            return acceptIf(options.getRepairDamagedElements());

        throw new PdfException(str[8]);
    }

    /**
     * Three names are recognized, each tied to its own option flag. An unrecognized name raises
     * PdfException.
     */
    private static ProblemAction isStructureNodeAllowable(PdfDocument document, StructureRepairOptions options, Object target, StructureNodeProblem problem) {
        if (problem.getName().equals(str[3]))
            return acceptIf(options.getRestoreOrphanedPages());

        if (problem.getName().equals(str[1]))
            return acceptIf(options.getRebuildCrossReferenceTable());

        if (problem.getName().equals(str[2]))
            return acceptIf(options.getCorrectInvalidDataStreamLengths());

        throw new PdfException(str[4]);
    }

    /**
     * Accepted regardless of the options, the target or the problem's name.
     */
    private static ProblemAction isPropertyProblemAllowable(PdfDocument document, PropertyRepairOptions options, Object target, PropertyProblem problem) {
        return ProblemAction.ACCEPT;
    }

    /**
     * Same as the plain property case: always ACCEPT.
     */
    private static ProblemAction isPropertyValueAllowable(PdfDocument document, PropertyRepairOptions options, Object target, PropertyValueProblem problem) {
        return ProblemAction.ACCEPT;
    }

    /**
     * With no options every problem is repaired, whereas isProblemAllowable rejects in that case.
     */
    public static RepairAction repairClassifier(PdfDocument document, RepairOptions options, Object target, BaseProblem problem) {
        if (options == null)
            return RepairAction.REPAIR;

        RepairAction action = RepairAction.DEFAULT;
        if (options.getRepairSelector() != null)
            action = options.getRepairSelector().select(target, problem);

        if (action != RepairAction.DEFAULT)
            return action;

        // If the consequences are missing or of any other type, the default of repairing applies.
        PdfRepairConsequences consequences = (PdfRepairConsequences) TypeCast.as(problem.getConsequences(), PdfRepairConsequences.class);

        if (consequences == null)
            return RepairAction.REPAIR;

        // Only a strictly more severe rating skips the repair. A severity equal to the maximum is
        // still repaired.
        if (consequences.getSeverity().isMoreSevereThan(options.getMaximumAllowableSeverity()))
            return RepairAction.NO_REPAIR;

        return RepairAction.REPAIR;
    }

    /**
     * Holds the problem names and the exception message used by the checks, looked up by index.
     */
    private static final String[] str;
    static {
        str = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        // Each char is XORed with a key chosen by its index mod 5. For example, index 7 gives 7 %
        // 5 = 2 and so key 104. XORing twice with the same key restores the input, so the same
        // routine both masks and unmasks.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance for equal text.
        return new String(chars).intern();
    }
}
