package com.ixleza.products;

/**
 * The key a caller shows to set or read a product's metadata.
 */
@AtalaInternal
public abstract class ProductToken {
}
