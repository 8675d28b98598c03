package com.sytalin.scripting.core.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required so the annotation can be read reflectively while the program runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface MethodDoc {
	/**
	 * A short visible description of the function
	 * 
	 * @return The description or the empty string if unspecified
	 */
	public String description() default "";

	/**
	 * A list of argument names used for the parameters
	 * 
	 * @return The array of argument names
	 */
	public String[] argNames() default {};

	/**
	 * A list of documentation annotations used to describe each argument
	 * 
	 * @return The array of argument descriptions
	 */
	public String[] argDocs() default {};
}
