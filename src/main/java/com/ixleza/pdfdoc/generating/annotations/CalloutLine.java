package com.ixleza.pdfdoc.generating.annotations;

/**
 * The callout line of a free text annotation (its CL array).
 */
public abstract class CalloutLine {
	/**
	 * The numbers in the order they are written to the CL array.
	 */
	public abstract double[] toDoubleArray();
}
