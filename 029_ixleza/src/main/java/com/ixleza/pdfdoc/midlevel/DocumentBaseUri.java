package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.net.URI;

@AtalaInternal
public class DocumentBaseUri extends MLDictionaryBase {
    private URI base;

    /**
     * @return the base
     */
    @BeanProperty(flags = 4)
    public final URI getBase() {
        return base;
    }

    /**
     * @param base the base to set
     */
    public final void setBase(URI base) {
        this.base = base;
    }

    /**
     * For the key handled here, the property counts as initialized only when a value is present.
     */
    @Override
    protected boolean initializePropertyFromRealizedObject(PdfReader cache,
            String propertyName, PropertyAccessor property, FieldDescriptor descriptor,
            Object propertyValue) {
        if (propertyName.equals(propertyKey)) {
            return propertyValue != null;
        }
        return super.initializePropertyFromRealizedObject(cache, propertyName, property, descriptor, propertyValue);
    }
    private static final String propertyKey = "";
}
