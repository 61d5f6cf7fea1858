/*
 * Runtime-retained container on a type that lists the shapes it implements in one array, empty
 * when none are declared.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexImplementedShapeDefinitions {
    BrilabexImplementedShapeDefinition[] shapes() default {};
}
