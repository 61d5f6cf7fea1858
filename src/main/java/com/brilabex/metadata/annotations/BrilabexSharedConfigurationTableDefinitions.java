package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Container for configuration tables, using the same element type as
 * BrilabexConfigurationTableDefinitions.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexSharedConfigurationTableDefinitions {
    BrilabexConfigurationTableDefinition[] tables() default {};
}
