package com.brilalor.datingapp.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code that should only exist in debug mode.
*/
@Retention(RetentionPolicy.SOURCE)
public @interface ForDevelopmentOnly {
    /**
     * SOURCE retention drops the marker at compile time, so it cannot be checked at runtime.
     */
    String value() default "";
}
