/*
 * Decides whether a problem found while reading a PDF may be tolerated, and whether a tolerated
 * problem should be repaired, using the caller's RepairOptions. isProblemAllowable first asks the
 * options' problem selector; only when it answers DEFAULT does it sort the problem by kind and
 * hand it to a per-category helper, which turns one option flag into ACCEPT or REJECT.
 * repairClassifier follows the same pattern with the repair selector, then compares the problem's
 * severity against the configured maximum. All members are static and share only the string table
 * built at class load.
 */
package com.ixleza.pdfdoc.midlevel.repair;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PropertyNameProblem;
import com.ixleza.pdfdoc.midlevel.ArrayProblem;
import com.ixleza.pdfdoc.midlevel.PropertyValueProblem;
import com.ixleza.pdfdoc.midlevel.StructureProblem;
import com.ixleza.pdfdoc.repair.ArrayRepairOptions;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.PropertyRepairOptions;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.pdfdoc.repair.StructureRepairOptions;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;

@AtalaInternal
public class ProblemRepairPolicy
{
    /**
     * Names compared against problem names and class names, plus exception messages; filled once
     * by the static initializer, so every index used below must exist in the encoded array.
     */
    private static final String[] STRINGS;

    static
    {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
        STRINGS = new String[encoded.length];
        // Entries are decoded at the same index they were encoded at, because the helpers refer to
        // them by fixed position.
        for (int index = 0; index < encoded.length; index++)
            STRINGS[index] = decode(encoded[index]);
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * With null options every problem is rejected; a selector answer other than DEFAULT overrides
     * every built-in rule below.
     */
    public static ProblemAction isProblemAllowable(PdfDocument pdfDocument, RepairOptions options, Object current, BaseProblem problem)
    {
        if (options == null)
            return ProblemAction.REJECT;

        ProblemAction emittedDecision;
        if (options.getProblemSelector() != null)
            emittedDecision = options.getProblemSelector().select(current, problem);
        else
            emittedDecision = ProblemAction.DEFAULT;

        if (emittedDecision != ProblemAction.DEFAULT)
            return emittedDecision;

        // cast it to the most central types
        PropertyValueProblem t = (PropertyValueProblem)ReflectionUtil.as(problem, PropertyValueProblem.class);
        if (t != null)
            return acceptPropertyValueProblem(pdfDocument, options.getPropertyOptions(), current, t);

        PropertyNameProblem pt = (PropertyNameProblem)ReflectionUtil.as(problem, PropertyNameProblem.class);
        if (pt != null)
            return acceptPropertyNameProblem(pdfDocument, options.getPropertyOptions(), current, pt);

        StructureProblem st = (StructureProblem)ReflectionUtil.as(problem, StructureProblem.class);
        if (st != null)
            return decideStructureProblem(pdfDocument, options.getStructureOptions(), current, st);

        ArrayProblem at = (ArrayProblem)ReflectionUtil.as(problem, ArrayProblem.class);
        if (at != null)
            return decideArrayProblem(pdfDocument, options.getArrayOptions(), current, at);

        // Problems with no dedicated type are matched by class name and judged with the structure
        // options.
        Class<?> b = problem.getClass();
        if (b.getName().contains(STRINGS[5]))
            return decideNameTreeProblem(pdfDocument, options.getStructureOptions(), current, problem);

        // unknown problems are fatal
        return ProblemAction.REJECT;
    }

    private static ProblemAction toProblemAction(boolean val)
    {
        return val ? ProblemAction.ACCEPT : ProblemAction.REJECT;
    }

    /**
     * Some names are gated by the repair flag and others by the partial-tree flag; any other name
     * is accepted regardless of options.
     */
    private static ProblemAction decideNameTreeProblem(PdfDocument document, StructureRepairOptions opts, Object current, BaseProblem problem)
    {
        if (problem.getName().equals(STRINGS[4]))
            return toProblemAction(opts.getRepairNameTrees());
        if (problem.getName().equals(STRINGS[3]) || problem.getName().equals(STRINGS[2]))
            return toProblemAction(opts.getAllowPartialNameTrees());
        return ProblemAction.ACCEPT;
    }

    /**
     * Only one problem name is recognised; any other throws PdfException, which propagates out of
     * isProblemAllowable rather than becoming REJECT.
     */
    private static ProblemAction decideArrayProblem(PdfDocument document, ArrayRepairOptions opts, Object current, ArrayProblem problem)
    {
        if (problem.getName().equals(STRINGS[1]))
            return toProblemAction(opts.getRepairDamagedElements());

        throw new PdfException(STRINGS[0]);
    }

    /**
     * Each of the three recognised names maps to exactly one option flag; an unrecognised name
     * throws instead of being rejected.
     */
    private static ProblemAction decideStructureProblem(PdfDocument document, StructureRepairOptions opts, Object current, StructureProblem problem)
    {
        if (problem.getName().equals(STRINGS[9]))
            return toProblemAction(opts.getRestoreOrphanedPages());

        if (problem.getName().equals(STRINGS[6]))
            return toProblemAction(opts.getRebuildCrossReferenceTable());

        if (problem.getName().equals(STRINGS[7]))
            return toProblemAction(opts.getCorrectInvalidDataStreamLengths());

        throw new PdfException(STRINGS[8]);
    }

    /**
     * Accepted without consulting the options.
     */
    private static ProblemAction acceptPropertyNameProblem(PdfDocument document, PropertyRepairOptions opts, Object current, PropertyNameProblem problem)
    {
        return ProblemAction.ACCEPT;
    }

    private static ProblemAction acceptPropertyValueProblem(PdfDocument document, PropertyRepairOptions opts, Object current, PropertyValueProblem problem)
    {
        return ProblemAction.ACCEPT;
    }


    /**
     * Unlike isProblemAllowable, null options here mean repair rather than refusal.
     */
    public static RepairAction repairClassifier(PdfDocument document, RepairOptions repairOptions, Object current, BaseProblem problem)
    {
        if (repairOptions == null)
            return RepairAction.REPAIR;

        RepairAction action;
        if (repairOptions.getRepairSelector() != null)
            action = repairOptions.getRepairSelector().select(current, problem);
        else
            action = RepairAction.DEFAULT;
        if (action != RepairAction.DEFAULT)
            return action;

        // A problem whose consequences are not PdfRepairConsequences carries no severity to
        // compare, so it is repaired.
        PdfRepairConsequences consequences = (PdfRepairConsequences)ReflectionUtil.as(problem.getConsequences(), PdfRepairConsequences.class);
        if (consequences == null)
            return RepairAction.REPAIR;

        // Repair is skipped only when isMoreSevereThan reports the problem's severity beyond the
        // configured maximum; for example, with the maximum set to the problem's own severity, the
        // outcome depends on whether that comparison treats equal levels as more severe.
        if (consequences.getSeverity().isMoreSevereThan(repairOptions.getMaximumAllowableSeverity()))
            return RepairAction.NO_REPAIR;

        return RepairAction.REPAIR;
    }
}
