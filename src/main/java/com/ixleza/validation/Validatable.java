package com.ixleza.validation;

/**
 * An object that can check itself and report its problems.
 */
public interface Validatable {
    void validate(ProblemList problems, RepairContext context);

    /** The context the problems of this object are repaired in, within an outer context (or object). */
    default RepairContext makeRepairContext(Object outer) {
        // The outer object is not used; each call gives a new, empty context.
        return new RepairContext();
    }
}
