/*
 * Runtime-retained container that lists several configuration table definitions for one type in a
 * single array, which is empty when none are given.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexConfigurationTableDefinitions {
    BrilabexConfigurationTableDefinition[] tables() default {};
}
