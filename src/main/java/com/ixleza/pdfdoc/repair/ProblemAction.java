package com.ixleza.pdfdoc.repair;

/**
 * What to do with a problem found in a document: accept it (let it be repaired), reject it,
 * or leave the decision to the default rules.
 */
public enum ProblemAction {
    /**
     * DEFAULT neither accepts nor rejects.
     */
    DEFAULT,
    ACCEPT,
    REJECT
}
