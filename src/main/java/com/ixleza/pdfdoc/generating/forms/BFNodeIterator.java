package com.ixleza.pdfdoc.generating.forms;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Visits the nodes under the root of a field tree breadth first: all nodes of one level before
 * those of the next. The root itself is not visited.
 */
class BFNodeIterator implements Iterator<Object> {
	private final Deque<Object> pending = new ArrayDeque<Object>();

	BFNodeIterator(BFNodeVisitor visitor) {
		// The root's children seed the queue, so the root itself is never returned.
		pending.addAll(FieldTreeChildren.of(BFNodeVisitor.getRoot(visitor)));
	}

	@Override
	public boolean hasNext() {
		return !pending.isEmpty();
	}

	@Override
	public Object next() {
		if (pending.isEmpty())
			throw new NoSuchElementException();
		Object node = pending.poll();
		// Children queue behind the whole current level: kids A and B, with A having A1, give A,
		// B, A1.
		pending.addAll(FieldTreeChildren.of(node));
		return node;
	}
}
