/*
 * Describes the result of a service on its method; the base type defaults to NOTHING, and when
 * this annotation is present createInternalShape builds the service's result field from it.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexServiceResult {
    String name() default "";
    String description() default "";
    String baseType() default "NOTHING";
    BrilabexDataShapeDefinition localDataShape() default @BrilabexDataShapeDefinition();
    String[] aspects() default {};
}
