package com.ixleza.validation;

/**
 * Repairs a problem with a source of type S within a context of type C.
 */
public abstract class ReparationMechanism<S, C> {
    /**
     * Problem.repair passes itself and the context it was made with.
     */
    public abstract void task(Problem<S, C> problem, C context);
}
