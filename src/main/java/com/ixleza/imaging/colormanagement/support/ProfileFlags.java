package com.ixleza.imaging.colormanagement.support;

/**
 * The flags of an ICC profile header.
 */
public enum ProfileFlags {
    /**
     * These constants carry no bit values, only their names and their order.
     */
    EMBEDDED_PROFILE,
    DEPENDENT_ON_DATA
}
