package com.ixleza.validation;

/**
 * A problem with a source object of type S that a ReparationMechanism repairs within a context of type C.
 */
public class Problem<S, C> extends BaseProblem {
    private final S source;
    private final C context;
    private final ReparationMechanism<S, C> reparationMechanism;

    public Problem(S source, String name, String description, Object consequences, C context,
            ReparationMechanism<S, C> reparationMechanism) {
        super(name, description, consequences);
        this.source = source;
        // The mechanism gets this problem and the context stored here, not a context given at
        // repair time.
        this.context = context;
        this.reparationMechanism = reparationMechanism;
    }

    @Override
    public S getSource() {
        return source;
    }

    public C getContext() {
        return context;
    }

    public ReparationMechanism<S, C> getReparationMechanism() {
        return reparationMechanism;
    }

    @Override
    public void repair() {
        // Without a mechanism nothing is done, yet ProblemList still removes the problem and tells
        // its listeners.
        if (reparationMechanism != null)
            reparationMechanism.task(this, context);
    }
}
