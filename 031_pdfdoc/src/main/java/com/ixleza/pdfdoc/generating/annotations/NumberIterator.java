/*
 * Walks the owner's list by index, converting each entry with ObjectCodec.doubleFromNumber and
 * skipping entries that convert to null. hasNext finds the next value and caches it. next hands
 * that cached value out and clears it, so each next call must follow a true hasNext.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.ObjectCodec;

import java.util.Iterator;

class NumberIterator implements Iterator<Double> {

  // Constructor
  NumberIterator(NumberIterable iterable) {
    this.owner = iterable;
    currentElementIndex = 0;
    nextElement = null;
  }
  final NumberIterable owner;

  private int currentElementIndex;

  private Double nextElement;

  @Override
  public void remove() {
  }

  @Override
  public Double next() {
    Double tmp = nextElement;
    nextElement = null;
    return tmp;
  }

  @Override
  public boolean hasNext() {
    while (true) {
      if (nextElement != null) {
        return true;
      }
      else if (currentElementIndex < owner.numbers.size()) {
        // The index advances even when the conversion yields null, so a skipped entry is never
        // revisited.
        Double next = ObjectCodec.doubleFromNumber(owner.numbers.get(currentElementIndex++));
        if (next != null) {
          nextElement = next;
          return true;
        }
      }
      else {
        nextElement = null;
        return false;
      }

    }
  }
}
