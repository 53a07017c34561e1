package com.ixleza.validation;

/**
 * The context a validation runs in and a repair is carried out with.
 */
public class RepairContext {
    /**
     * Holds no state; the default in Validatable makes a new one on each call.
     */
    public RepairContext() {
    }
}
