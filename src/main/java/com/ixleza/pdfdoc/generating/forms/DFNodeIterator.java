package com.ixleza.pdfdoc.generating.forms;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Visits the nodes under the root of a field tree depth first: each field before its kids, the
 * kids in order. The root itself is not visited.
 */
class DFNodeIterator implements Iterator<Object> {
	private final Deque<Object> pending = new ArrayDeque<Object>();

	DFNodeIterator(DFNodeVisitor visitor) {
		pushChildren(DFNodeVisitor.getNode(visitor));
	}

	private void pushChildren(Object node) {
		List<Object> children = FieldTreeChildren.of(node);
		// Pushed last to first so that the first child is popped first.
		for (int i = children.size() - 1; i >= 0; i--)
			pending.push(children.get(i));
	}

	@Override
	public boolean hasNext() {
		return !pending.isEmpty();
	}

	@Override
	public Object next() {
		if (pending.isEmpty())
			throw new NoSuchElementException();
		Object node = pending.pop();
		// Children go on top of the stack, above later siblings: kids A and B, with A having A1,
		// give A, A1, B.
		pushChildren(node);
		return node;
	}
}
