package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * The operators written to a graphics writer, in order, each with its operands (Double for a
 * number, String for a name or text, double[] for an array of numbers).
 */
@AtalaInternal
public class DisplayList {
    private final List<String> operators = new ArrayList<String>();
    private final List<Object[]> operands = new ArrayList<Object[]>();

    /**
     * The operand array is stored as passed, so later changes to it show up when ripped.
     */
    public void add(String operator, Object... operatorOperands) {
        operators.add(operator);
        operands.add(operatorOperands);
    }

    /** Hands every operator, in order, to a ripper. */
    public void rip(GraphicsStateRipper ripper) {
        // Both lists grow together, so index i pairs each operator with its operands.
        for (int i = 0; i < operators.size(); i++)
            ripper.operation(operators.get(i), operands.get(i));
    }

    public void clear() {
        operators.clear();
        operands.clear();
    }
}
