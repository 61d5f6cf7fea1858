/*
 * Describes one service parameter; createInternalShape turns it into a field whose base type,
 * STRING by default, comes from BaseTypes.valueOf and whose ordinal is its position among the
 * annotated parameters.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexServiceParameter {
    String name() default "";
    String description() default "";
    String baseType() default "STRING";
    BrilabexDataShapeDefinition localDataShape() default @BrilabexDataShapeDefinition();
    String[] aspects() default {};
}
