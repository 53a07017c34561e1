package com.ixleza.validation;

/**
 * An object that can check itself and report its problems.
 */
public interface Validatable {
    void validate(ProblemList problems, RepairContext context);
}
