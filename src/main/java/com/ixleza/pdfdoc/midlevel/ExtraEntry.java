package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A font dictionary, as a named entry of the fonts of a resource dictionary holds it: a simple
 * font or a CID-keyed font.
 */
@AtalaInternal
public class ExtraEntry extends DictCodec {
}
