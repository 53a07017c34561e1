package org.jpedal.spotbugs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * marks code where a static analysis warning is known and accepted
 */
@Retention(RetentionPolicy.CLASS)
public @interface SuppressFBWarnings {

    /** the warnings accepted */
    String[] value() default {};

    /** why they are accepted */
    String justification() default "";
}
