package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Something that holds named resources (a page, a form).
 */
@AtalaInternal
public interface ResourceSource {
    /** @return the resource of a kind and name, or null */
    Object getResource(ResourceKind kind, String name);

    /** @return the dictionary of every resource of a kind, or null */
    Object getResourceClass(ResourceKind kind);
}
