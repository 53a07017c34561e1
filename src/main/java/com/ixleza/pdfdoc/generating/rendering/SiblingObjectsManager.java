package com.ixleza.pdfdoc.generating.rendering;

/**
 * Passed through the writing of the annotations of one page, so that the objects written for one
 * annotation (its popup, the widgets of one field) are found by the others written with it.
 */
public class SiblingObjectsManager {
}
