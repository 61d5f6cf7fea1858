/*
 * Names a data shape and lists its fields; getInternalDataShape matches entries by this name and
 * builds one field definition for each listed field.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexDataShapeDefinition {
    String name() default "";
    BrilabexFieldDefinition[] fields() default {};
}
