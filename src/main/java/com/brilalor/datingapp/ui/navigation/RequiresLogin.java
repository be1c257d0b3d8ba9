/*
 * Marker annotation for types, kept at runtime so reflection can read it while the app runs.
 */
package com.brilalor.datingapp.ui.navigation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RequiresLogin {
}
