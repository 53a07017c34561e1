package com.ixleza.pdfdoc.generating.resourcehandling;

/**
 * The object a {@link BidirectionalMap} keeps its pairs for.
 */
interface MapOwner {
}
