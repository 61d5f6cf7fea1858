package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines one event inside BrilabexEventDefinitions. Events are invocable unless isInvocable is
 * set to false. The parser stores dataShape as the event's data shape name.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexEventDefinition {
    String name() default "";
    String description() default "";
    String category() default "";
    String dataShape() default "";
    BrilabexDataShapeDefinition localDataShape() default @BrilabexDataShapeDefinition();
    String[] aspects() default {};
    boolean isInvocable() default true;
    boolean isPropertyEvent() default false;
    boolean isLocalOnly() default false;
}
