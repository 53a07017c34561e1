/*
 * Checks that RepairRules.repairClassifier repairs a problem only while its consequences are no
 * more severe than the options' maximum allowed severity. It also checks that null options mean
 * the problem is repaired, and that a repair selector set on the options decides instead of the
 * severity limit.
 */
package com.ixleza.pdfdoc.midlevel.repair;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.repair.RepairSeverity;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.validation.BaseProblem;

/** A problem is repaired unless its consequences are more severe than the options allow. */
class RepairRulesTest {
    /**
     * Wraps the given consequences in a BaseProblem whose source is null and whose repair does
     * nothing, since only the classifier's decision is checked.
     */
    private static BaseProblem problem(PdfRepairConsequences c) {
        return new BaseProblem("p", "a problem", c) {
            @Override
            public Object getSource() {
                return null;
            }

            @Override
            public void repair() {
            }
        };
    }

    @Test
    void severityLimitDecidesTheRepair() {
        RepairOptions options = new RepairOptions();
        options.setMaximumAllowableSeverity(RepairSeverity.MINOR);
        // With MINOR as the limit, benign and minor consequences are within it and give REPAIR.
        assertEquals(RepairAction.REPAIR, RepairRules.repairClassifier(null, options, null,
                problem(PdfRepairConsequences.benign("b"))));
        assertEquals(RepairAction.REPAIR, RepairRules.repairClassifier(null, options, null,
                problem(PdfRepairConsequences.minor("m"))));
        // Serious is above MINOR, so the same options give NO_REPAIR.
        assertEquals(RepairAction.NO_REPAIR, RepairRules.repairClassifier(null, options, null,
                problem(PdfRepairConsequences.serious("s"))));
        // With null options the serious problem is still repaired, so no limit applies without
        // options.
        assertEquals(RepairAction.REPAIR, RepairRules.repairClassifier(null, null, null,
                problem(PdfRepairConsequences.serious("s"))));
        // The selector answers NO_REPAIR even for a benign problem that the MINOR limit would
        // allow, so the selector's answer wins over the limit.
        options.setRepairSelector((obj, p) -> RepairAction.NO_REPAIR);
        assertEquals(RepairAction.NO_REPAIR, RepairRules.repairClassifier(null, options, null,
                problem(PdfRepairConsequences.benign("b"))));
    }
}
