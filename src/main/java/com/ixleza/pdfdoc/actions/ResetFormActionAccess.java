package com.ixleza.pdfdoc.actions;

/**
 * Access a reset-form clone task is given to the action it copies.
 */
final class ResetFormActionAccess {
}
