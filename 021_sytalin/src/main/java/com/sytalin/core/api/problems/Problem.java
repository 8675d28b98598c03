/*
 * Value object for one reported problem. It holds a severity, a description, a location and quick
 * fixes, all set in the constructor and only read afterwards.
 */
package com.sytalin.core.api.problems;

import java.util.List;

public class Problem
{
	public enum Level 
	{
		INFO,
		WARNING,
		ERROR
	}
	
	private Level 						level;
	private String 						description;
	private IProblemLocation 			location;
	private List<? extends IQuickFix>	fixes;
	
	public Problem(Level level, String description, IProblemLocation location, List<? extends IQuickFix> fixes)
	{
		this.level 		 = level;
		this.description = description;
		this.location	 = location;
		// The list reference is stored as given, not copied, so later changes by the caller show
		// through getFixes.
		this.fixes 		 = fixes;
	}
	
	public Level getLevel()
	{
		return this.level;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public IProblemLocation getLocation()
	{
		return this.location;
	}
	
	public List<? extends IQuickFix> getFixes()
	{
		return this.fixes;
	}
	
	public String toString()
	{
		// Omits the description; a null location prints as null.
		return this.level + " at " + this.location;
	}
}
