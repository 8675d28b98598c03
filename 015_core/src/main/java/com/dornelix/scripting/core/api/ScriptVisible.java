package com.dornelix.scripting.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to apply to an API method or type to tag it as visible to the
 * scripting layer.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface ScriptVisible
{
	/**
	 * Optional documentation provided for this API method. This text is used to
	 * document what the API method does.
	 */
	String doc() default "";	

	/** 
	 * Optional arguments explanation. 
	 */
	String args() default "";
}
