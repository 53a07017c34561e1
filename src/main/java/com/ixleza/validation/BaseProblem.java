package com.ixleza.validation;

/**
 * A problem found while validating an object: its name, description and consequences,
 * and the means to repair it.
 */
public abstract class BaseProblem {
    private final String name;
    private final String description;
    private final Object consequences;

    /**
     * No value is checked, so any of the three may be null.
     */
    protected BaseProblem(String name, String description, Object consequences) {
        this.name = name;
        this.description = description;
        this.consequences = consequences;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The consequences of the problem (for PDF documents a PdfRepairConsequences). */
    public Object getConsequences() {
        return consequences;
    }

    public abstract Object getSource();

    /** Repairs the problem. */
    public abstract void repair();

    @Override
    public String toString() {
        // A problem named Fonts with description Missing gives Fonts: Missing, and a null part
        // shows as null.
        return name + ": " + description;
    }
}
