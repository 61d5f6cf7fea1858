/*
 * Maps a name and description to list, query and delete service names, each of which is an empty
 * string when left unset.
 */
package com.brilabex.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilabexServiceMapping {
    String name() default "";
    String description() default "";
    String listService() default "";
    String queryService() default "";
    String deleteService() default "";
}
