/*
 * Exercises ProblemRegistry, which keeps problems grouped by the object that registered them. Each
 * problem's source is a StringBuilder, and its repair mechanism, Mark, appends "repaired" to it,
 * so a test reads a source's text to tell whether that problem was repaired. The tests cover
 * repair with a reporting callback and a chooser, repairAll with null callbacks, and the null
 * checks.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Problems registered for an object are repaired as the chooser decides, reported, and dropped
 * from the registry once repaired.
 */
class ProblemRegistryTest {
    /**
     * Marks its problem as repaired by writing into the problem's source, which is the only effect
     * the tests check.
     */
    private static final class Mark extends ReparationMechanism<StringBuilder, RepairContext> {
        @Override
        public void task(Problem<StringBuilder, RepairContext> problem, RepairContext context) {
            problem.getSource().append("repaired");
        }
    }

    /**
     * The name fills both of the first two strings; the chooser in the first test matches on
     * getName.
     */
    private static Problem<StringBuilder, RepairContext> problem(StringBuilder source, String name) {
        return new Problem<StringBuilder, RepairContext>(source, name, name, null, new RepairContext(), new Mark());
    }

    @Test
    void onlyChosenProblemsAreRepairedAndReported() {
        ProblemRegistry registry = new ProblemRegistry();
        Object invoker = new Object();
        StringBuilder first = new StringBuilder();
        StringBuilder second = new StringBuilder();
        Problem<StringBuilder, RepairContext> accepted = problem(first, "accepted");
        registry.add(invoker, accepted);
        registry.add(invoker, problem(second, "declined"));
        List<BaseProblem> reported = new ArrayList<BaseProblem>();

        // The second lambda chooses only the problem named accepted, and the first records each
        // problem passed to it; declined is left registered, so the invoker still has one problem.
        registry.repair(invoker, (who, p) -> reported.add(p), (who, p) -> p.getName().equals("accepted"));

        assertEquals("repaired", first.toString());
        assertEquals("", second.toString());
        assertEquals(Collections.singletonList(accepted), reported);
        assertTrue(registry.hasProblems(invoker));
        assertEquals(1, registry.remainingProblems().size());
    }

    @Test
    void objectLeavesRegistryWhenAllItsProblemsAreRepaired() {
        ProblemRegistry registry = new ProblemRegistry();
        Object invoker = new Object();
        registry.add(invoker, problem(new StringBuilder(), "only"));

        // Passing null for both callbacks still repairs the single problem, after which the
        // invoker leaves the registry.
        registry.repairAll(null, null);

        assertFalse(registry.hasProblems(invoker));
        assertTrue(registry.isEmpty());
    }

    @Test
    void repairAllRepairsEveryObjectWhenEachLeavesTheRegistry() {
        ProblemRegistry registry = new ProblemRegistry();
        StringBuilder first = new StringBuilder();
        StringBuilder second = new StringBuilder();
        StringBuilder third = new StringBuilder();
        registry.add("a", problem(first, "a"));
        registry.add("b", problem(second, "b"));
        registry.add("c", problem(third, "c"));

        // Each of the three invokers leaves the registry as it is repaired; all three sources must
        // read repaired, so removing an entry during the pass must not skip the next one.
        registry.repairAll(null, null);

        assertEquals("repaired repaired repaired", first + " " + second + " " + third);
        assertTrue(registry.isEmpty());
    }

    @Test
    void missingInvokerOrProblemIsRejected() {
        ProblemRegistry registry = new ProblemRegistry();
        // A null invoker or a null problem in add, and a null invoker in hasProblems, each throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> registry.add(null, problem(new StringBuilder(), "x")));
        assertThrows(IllegalArgumentException.class, () -> registry.add(new Object(), null));
        assertThrows(IllegalArgumentException.class, () -> registry.hasProblems(null));
    }
}
