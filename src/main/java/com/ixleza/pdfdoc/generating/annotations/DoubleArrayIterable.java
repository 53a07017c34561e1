/*
 * Wraps a copy of a double array as an Iterable of boxed Doubles; each call to iterator gives a
 * new cursor that starts at the first number.
 */
package com.ixleza.pdfdoc.generating.annotations;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The numbers of an array, one after another.
 */
class DoubleArrayIterable implements Iterable<Double>, Serializable {
	private static final long serialVersionUID = 1L;
	private final double[] values;

	DoubleArrayIterable(double[] values) {
		// A null array iterates as empty, and the clone means later changes to the caller's array
		// do not show in iteration.
		this.values = values == null ? new double[0] : values.clone();
	}

	@Override
	public Iterator<Double> iterator() {
		return new Iterator<Double>() {
			private int index;

			@Override
			public boolean hasNext() {
				return index < values.length;
			}

			@Override
			public Double next() {
				if (index >= values.length)
					throw new NoSuchElementException();
				return values[index++];
			}
		};
	}
}
