package com.ixleza.pdfdoc.midlevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean property of a midlevel object as an entry of its PDF dictionary.
 * flags holds the entry's write flags, version the PDF version that brought the entry in,
 * elementClass the class of the elements of a list-valued entry.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface PdfProperty {
    // Runtime retention keeps the annotation readable through reflection.
    int flags() default 0;

    // 1.0 unless given; the F entries of PdfStream give 1.2.
    double version() default 1.0;

    Class<?> elementClass() default Object.class;
}
