/*
 * Method annotation, kept at runtime so reflection can read it, carrying a description plus
 * argument names and docs, all empty by default.
 */
package com.sytalin.scripting.core.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
public @interface FunctionDoc {

	String description() default "";
	String[] argNames() default {};
	String[] argDocs() default {};
	
}
