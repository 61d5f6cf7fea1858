/*
 * Describes one configuration table: name, description, category, ordinal and a multi-row flag
 * that is off by default, plus a data shape that has no default and must be supplied at every use.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexConfigurationTableDefinition {
    String name() default "";
    String description() default "";
    String category() default "";
    BrilabexDataShapeDefinition dataShape();
    boolean isMultiRow() default false;
    int ordinal() default 0;
}
