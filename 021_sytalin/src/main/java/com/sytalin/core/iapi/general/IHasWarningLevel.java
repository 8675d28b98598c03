/*
 * An interface for objects that expose a severity, defined by an ordered enum running from None to
 * Error, with helpers that pick the higher or lower of two levels.
 */
package com.sytalin.core.iapi.general;

import com.dornelix.general.core.iapi.collection.ArrayUtilities;

public interface IHasWarningLevel
{
	public enum WarningLevel
	{
		None,
		Warning,
		Critical,
		Error;
		
		public static WarningLevel max(WarningLevel level1, WarningLevel level2)
		{
			WarningLevel[] allValues = values();
			
			// Ranks levels by their position in values(), so max(Warning, Critical) compares 1
			// with 2 and returns Critical; on a tie, level1 is returned.
			int level1index = ArrayUtilities.indexOf(allValues, level1);
			int level2index = ArrayUtilities.indexOf(allValues, level2);
			
			return (level1index >= level2index) ? level1 : level2;
		}
		
		public static WarningLevel min(WarningLevel level1, WarningLevel level2)
		{
			WarningLevel[] allValues = values();
			
			int level1index = ArrayUtilities.indexOf(allValues, level1);
			int level2index = ArrayUtilities.indexOf(allValues, level2);
			
			return (level1index <= level2index) ? level1 : level2;
		}
	}
	
	WarningLevel getWarningLevel();
}
