package com.sytalin.core.api.problems;

/**
 * Where a Problem points. Problem.toString prints a location through toString, not displayString.
 */
public interface IProblemLocation
{
	/**
	 * Traverse to the location specified.
	 */
	void gotoProblem();
	
	/**
	 * The display representation of this location. 
	 */
	String displayString();
}
