/*
 * Exposes an MLActionList to for-each loops as Doubles; each iterator() call returns a new
 * NumberIterator that starts at index zero.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.internals.MLActionList;

import java.util.Iterator;

final class NumberIterable implements Iterable<Double> {

  // Constructor
  NumberIterable(MLActionList numbers) {
    this.numbers = numbers;
  }

  final MLActionList numbers;

  @Override
  public Iterator<Double> iterator() {
    return new NumberIterator(this);
  }

}
