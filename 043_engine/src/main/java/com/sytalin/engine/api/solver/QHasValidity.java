package com.sytalin.engine.api.solver;

import java.util.List;

/**
 * A part of a solver configuration that can say whether it is usable, and why not.
 */
public interface QHasValidity
{
	boolean isValid();

	/**
	 * The reasons the object is not valid; empty when it is.
	 */
	List<String> whyNotValid();
}
