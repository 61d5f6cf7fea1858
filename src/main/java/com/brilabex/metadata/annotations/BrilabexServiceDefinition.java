/*
 * Marks a public method as a service; createInternalShape copies name, description, category and
 * the open, private, local-only and allow-override flags into a ServiceDefinition, and these flags
 * are false unless set, while getServiceNames collects only the name.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexServiceDefinition {
    String name() default "";
    String description() default "";
    String category() default "";
    boolean isDefinitionOnly() default false;
    boolean isOpen() default false;
    boolean isPrivate() default false;
    boolean isLocalOnly() default false;
    boolean isAllowOverride() default false;
    String[] aspects() default {};
}
