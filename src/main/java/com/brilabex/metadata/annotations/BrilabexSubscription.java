/*
 * Describes, on a method, a subscription to an event by event name, handler, source and source
 * property; enabled is false unless it is set.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexSubscription {
    String eventName() default "";
    String handler() default "";
    String source() default "";
    String sourceProperty() default "";
    boolean enabled() default false;
}
