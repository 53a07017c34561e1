package com.ixleza.products;

import java.lang.annotation.Documented;

/**
 * Marks a type or member as internal to the products: public for the parts' own use, not for callers.
 */
@Documented
public @interface AtalaInternal {
}
