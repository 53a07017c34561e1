package com.ixleza.pdfdoc.generating.forms;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Visits the elements of a form breadth first: the top-level fields, then their children, and so on.
 */
class BreadthFirstIterator implements Iterator<FormElement> {
	private final Deque<FormElement> pending = new ArrayDeque<FormElement>();

	BreadthFirstIterator(BreadthFirstIterable iterable) {
		// Seeded with the top-level fields; a form without fields gives an empty iteration.
		pending.addAll(BreadthFirstIterable.getForm(iterable).getFields());
	}

	@Override
	public boolean hasNext() {
		return !pending.isEmpty();
	}

	@Override
	public FormElement next() {
		if (pending.isEmpty())
			throw new NoSuchElementException();
		FormElement element = pending.poll();
		// A null child list counts as no children. FIFO order yields the elements level by level.
		if (element.getChildFields() != null)
			pending.addAll(element.getChildFields());
		return element;
	}
}
