package com.sytalin.engine.iapi.formula;

import com.sytalin.engine.api.formula.IFunction;

/**
 * A QFunction specifies public functionality that any formula function can
 * implement.
 */
public interface QFunction extends IFunction {

	/**
	 * Gets a sample formula and matrix for this function
	 * 
	 * @return The Sample Formula and Example String
	 */
	String getSampleMatrix();

	/**
	 * All infix operators, such as '+' and '&', are functions
	 * 
	 * @return True if operator function
	 */
	@Override
	boolean isInfix();

	/**
	 * Caching of results may be allowed or disallowed by a given function. For
	 * example functions that call to the operating system, such as the Now()
	 * function, should not have their results cached from one calculation to
	 * the next, otherwise the result will not dynamically change with time. If
	 * this method returns true for a given function, it means the function
	 * result will only be calculated on the first call. Thereafter each call
	 * for the same input parameters will not trigger the calculation of the
	 * function with those parameters, and will simply reuse the cached result.
	 *
	 *
	 * @return true if caching is allowed, false otherwise
	 */
	boolean canCacheResults();

}
