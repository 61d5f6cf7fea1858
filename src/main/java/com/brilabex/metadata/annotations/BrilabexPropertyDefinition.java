package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines one property inside BrilabexPropertyDefinitions. baseType must be a name that
 * BaseTypes.valueOf accepts, and the aspects are parsed against that type.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexPropertyDefinition {

    String name() default "";

    String description() default "";

    String baseType() default "STRING";

    String category() default "";

    boolean isLocalOnly() default false;

    BrilabexDataShapeDefinition localDataShape() default @BrilabexDataShapeDefinition();

    String[] aspects() default {};

}
