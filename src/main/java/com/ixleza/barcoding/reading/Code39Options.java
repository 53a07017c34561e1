package com.ixleza.barcoding.reading;

/**
 * Options for reading Code 39; none is used by the readers present.
 */
public enum Code39Options {
}
