/*
 * Runtime-visible marker for a type that carries a single name element, which defaults to an empty
 * string.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexBaseTemplateDefinition {
    String name() default "";
}
