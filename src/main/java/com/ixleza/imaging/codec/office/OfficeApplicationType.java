package com.ixleza.imaging.codec.office;

/**
 * The office application a document belongs to.
 */
public enum OfficeApplicationType {
    /**
     * Only these two applications are told apart.
     */
    WORD,
    EXCEL
}
