package com.ixleza.pdfdoc.repair;

/**
 * Whether an accepted problem is repaired, or the decision is left to the default rules.
 */
public enum RepairAction {
    /**
     * DEFAULT neither repairs nor declines.
     */
    DEFAULT,
    REPAIR,
    NO_REPAIR
}
