/*
 * Type annotation kept at runtime that lists the script interfaces able to stand behind an
 * abstract one; reflection reads it.
 */
package com.sytalin.scripting.core.sapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SuppressWarnings( "unused" )
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.TYPE } )
public @interface ConcreteTypes
{
    Class<?>[] value() default {};
}
