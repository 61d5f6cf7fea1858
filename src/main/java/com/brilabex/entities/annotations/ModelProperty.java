/*
 * Runtime-visible field annotation giving a referenced class, a key and a storage base type; unset
 * values default to Class.class, an empty key and STRING.
 */
package com.brilabex.entities.annotations;

import com.brilabex.types.BaseTypes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelProperty {
    Class<?> ref() default Class.class;

    String key() default "";

    BaseTypes dbtype() default BaseTypes.STRING;
}
