/*
 * Holds a type's event definitions; createInternalShape turns each entry into an EventDefinition
 * stored under the event's name.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexEventDefinitions {
    BrilabexEventDefinition[] events() default {};
}
