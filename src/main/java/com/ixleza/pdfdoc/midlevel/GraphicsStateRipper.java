/*
 * Replays content-stream operators against a stack of graphics states. Each call to operation
 * changes the current state, while q pushes it and continues on a copy and Q pops back to the
 * saved one. Operand lists are read leniently: numbers are taken as Double values, and missing or
 * non-numeric operands count as 0. Operators it does not know leave the state unchanged.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Follows the operators of a display list and keeps the graphics state they build: q saves the
 * state, Q restores it, and the state operators change the current one.
 */
@AtalaInternal
public class GraphicsStateRipper {
    /** The saved graphics states and the current one. */
    public static class GraphicsStateStack {
        private final Deque<GraphicsState> saved = new ArrayDeque<GraphicsState>();
        private GraphicsState current = new GraphicsState();

        public final GraphicsState getCurrent() {
            return current;
        }

        /**
         * The saved object is pushed and a copy becomes current, so later changes never reach the
         * saved state; the copy clones the matrix and colour arrays.
         */
        void save() {
            saved.push(current);
            current = new GraphicsState(current);
        }

        /**
         * An unmatched Q finds the stack empty and keeps the current state.
         */
        void restore() {
            if (!saved.isEmpty())
                current = saved.pop();
        }
    }

    private final GraphicsStateStack gs = new GraphicsStateStack();

    public final GraphicsStateStack getGS() {
        return gs;
    }

    /** Takes one operator with its operands. */
    public void operation(String operator, Object[] operands) {
        // Fetched before the switch; only the q and Q branches replace the current state, and
        // neither uses this reference.
        GraphicsState state = gs.getCurrent();
        switch (operator) {
            case "q":
                gs.save();
                break;
            case "Q":
                gs.restore();
                break;
            case "cm":
                state.setCTM(concat(numbers(operands), state.getCTM()));
                break;
            case "w":
                state.setLineWidth(number(operands, 0));
                break;
            case "g":
            case "rg":
            case "k":
            case "sc":
            case "scn":
                state.setFillColor(numbers(operands));
                break;
            case "G":
            case "RG":
            case "K":
            case "SC":
            case "SCN":
                state.setStrokeColor(numbers(operands));
                break;
            case "Tf":
                // Tf is taken only with exactly a name and a size; any other operand list leaves
                // font and size unchanged.
                if (operands.length == 2 && operands[0] instanceof String) {
                    state.setFontName((String) operands[0]);
                    state.setFontSize(number(operands, 1));
                }
                break;
            case "Tc":
                state.setCharSpacing(number(operands, 0));
                break;
            case "Tw":
                state.setWordSpacing(number(operands, 0));
                break;
            case "Tz":
                state.setHorizontalScaling(number(operands, 0));
                break;
            case "TL":
                state.setLeading(number(operands, 0));
                break;
            case "Ts":
                state.setRise(number(operands, 0));
                break;
            case "Tr":
                // A fractional operand is truncated toward zero.
                state.setRenderMode((int) number(operands, 0));
                break;
            default:
                break;
        }
    }

    private static double number(Object[] operands, int index) {
        // An index past the end or a non-Double operand reads as 0.
        return index < operands.length && operands[index] instanceof Double ? (Double) operands[index] : 0;
    }

    /** The numeric operands (a colour operator may end with a pattern name, which is left out). */
    private static double[] numbers(Object[] operands) {
        int n = 0;
        for (Object o : operands)
            if (o instanceof Double)
                n++;
        double[] result = new double[n];
        n = 0;
        for (Object o : operands)
            if (o instanceof Double)
                result[n++] = (Double) o;
        return result;
    }

    /** The product m x ctm of two matrices [a b c d e f]. */
    private static double[] concat(double[] m, double[] ctm) {
        // Anything but six numbers leaves the matrix as it was, so a malformed cm changes nothing.
        if (m.length != 6)
            return ctm;
        // Row-vector product m x ctm, the new transform applied before the old; for example, with
        // ctm [2 0 0 2 10 20], m [1 0 0 1 5 5] gives e = 5*2 + 5*0 + 10 = 20 and f = 5*0 + 5*2 +
        // 20 = 30.
        return new double[] {
            m[0] * ctm[0] + m[1] * ctm[2], m[0] * ctm[1] + m[1] * ctm[3],
            m[2] * ctm[0] + m[3] * ctm[2], m[2] * ctm[1] + m[3] * ctm[3],
            m[4] * ctm[0] + m[5] * ctm[2] + ctm[4], m[4] * ctm[1] + m[5] * ctm[3] + ctm[5]};
    }
}
