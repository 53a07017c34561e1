package com.ixleza.pdfdoc;

/**
 * The base of the pages of a document, read or generated.
 */
public abstract class BasePage {
}
