package com.ixleza.pdfdoc.generating.resourcehandling;

/**
 * Passed through one import of content from another document (a page, form or annotation), so
 * that the parts of that import share one context.
 */
public class ImportedObjectManager {
}
