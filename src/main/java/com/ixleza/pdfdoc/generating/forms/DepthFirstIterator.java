/*
 * Walks a form's field tree in pre-order with an explicit stack: the constructor pushes the
 * top-level fields, and each next() pops one element and pushes its children, so they come out
 * before that element's later siblings.
 */
package com.ixleza.pdfdoc.generating.forms;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Visits the elements of a form depth first: each field before its children, in order.
 */
class DepthFirstIterator implements Iterator<FormElement> {
	private final Deque<FormElement> pending = new ArrayDeque<FormElement>();

	DepthFirstIterator(DepthFirstIterable iterable) {
		pushAll(DepthFirstIterable.getForm(iterable).getFields());
	}

	private void pushAll(List<FormElement> elements) {
		if (elements == null)
			return;
		// Pushing from the last index down leaves the first element on top, so siblings come out
		// in list order: [A, B] pushes B, then A, and A pops first.
		for (int i = elements.size() - 1; i >= 0; i--)
			pending.push(elements.get(i));
	}

	@Override
	public boolean hasNext() {
		return !pending.isEmpty();
	}

	@Override
	public FormElement next() {
		if (pending.isEmpty())
			throw new NoSuchElementException();
		FormElement element = pending.pop();
		pushAll(element.getChildFields());
		return element;
	}
}
