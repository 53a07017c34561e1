package com.ixleza.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
/**
 * Annotation used to detect proper getters/setters for XMP parsing
 * 
 */
public @interface AtalaXmpProp {
    String format() default "";
}
