package com.ixleza.pdfdoc.repair;

/**
 * How severe the consequences of a repair are, from least to most severe.
 */
public enum RepairSeverity {
    BENIGN,
    MINOR,
    SERIOUS;

    /**
     * Uses declaration order: SERIOUS is more severe than MINOR. null always gives false.
     */
    public boolean isMoreSevereThan(RepairSeverity other) {
        return other != null && compareTo(other) > 0;
    }
}
