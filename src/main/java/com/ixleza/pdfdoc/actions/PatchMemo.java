package com.ixleza.pdfdoc.actions;

/**
 * A patch held back while a copied document is written, made once what it points at is written.
 */
interface PatchMemo {
    /** @return true when the patch was made */
    boolean patch();
}
