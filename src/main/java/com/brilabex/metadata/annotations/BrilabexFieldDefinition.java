/*
 * Describes one data shape field; the parser takes name and description as written, resolves
 * baseType (STRING by default) with BaseTypes.valueOf, parses aspects against that type and keeps
 * ordinal as given.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexFieldDefinition {

    String name() default "";

    String description() default "";

    String baseType() default "STRING";

    String category() default "";

    String[] aspects() default {};

    int ordinal() default 0;
}
