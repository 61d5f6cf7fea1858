/*
 * Describes a handler by name, class name and description; a handler counts as user-definable
 * unless isUserDefinable is set to false.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexHandlerDefinition {
    String name() default "";
    String className() default "";
    String description() default "";
    boolean isUserDefinable() default true;
}
