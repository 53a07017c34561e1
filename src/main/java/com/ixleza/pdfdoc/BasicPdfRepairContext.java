package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.repair.RepairRules;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.validation.BaseProblem;

/**
 * A repair context that decides by the standard repair rules: a problem is repaired when the
 * options allow it and its consequences are within the allowed severity.
 */
public class BasicPdfRepairContext extends PdfDocumentRepairContext {
    public BasicPdfRepairContext(Object doc) {
        super(doc);
    }

    @Override
    protected boolean repairThisProblem(Object data, BaseProblem problem, RepairOptions options) {
        // Both tests must pass: the options must accept the problem, and it must be classified for
        // repair. Otherwise the problem is left as it is.
        return RepairRules.isProblemAllowable(null, options, data, problem) == ProblemAction.ACCEPT
                && RepairRules.repairClassifier(null, options, data, problem) == RepairAction.REPAIR;
    }
}
