/*
 * A repair step that, when run on a problem, stores the length given at construction as a number
 * in the given dictionary under a fixed key.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

class ResourceRegistrar extends ReparationMechanism<PdfDocument, RepairState> {
  final ParserSettings   context;
  final PdfDictionary    registry;
  final long             length;
  private static final String key = "".intern();
  
  ResourceRegistrar(ParserSettings context, PdfDictionary dict, long length) {
    this.context = context;
    this.registry = dict;
    this.length = length;
  }

  @Override
  public void task(Problem<PdfDocument, RepairState> problem, RepairState state) {
    // The (int) cast keeps only the low 32 bits, so a length above Integer.MAX_VALUE is stored
    // wrapped.
    registry.put(key, new PdfNumber((int)length));
  }
}
