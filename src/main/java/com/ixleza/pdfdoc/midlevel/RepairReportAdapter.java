package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemEvent;
import com.ixleza.validation.ProblemRepairedListener;

/**
 * Passes the repairs of a problem list on to a registry's reporter, with the object the problems belong to.
 */
@AtalaInternal
class RepairReportAdapter implements ProblemRepairedListener {
    private final MLPdfProblemCache.RepairReporter reporter;
    private final Object invoker;

    RepairReportAdapter(ProblemRegistry registry, MLPdfProblemCache.RepairReporter reporter, Object invoker) {
        this.reporter = reporter;
        this.invoker = invoker;
    }

    @Override
    public void problemRepaired(ProblemEvent event) {
        // Only the event's problem is passed on, together with the object the problems belong to.
        reporter.problemRepaired(invoker, event.getProblem());
    }
}
