package com.sytalin.aggregation.core.api;

import com.sytalin.aggregation.core.internal.DataNavPreferences;
import com.dornelix.general.core.api.preferences.IPreferencesGroup;

/**
 * The user's limits for aggregation: how many distinct values a qualifier lists, how many items a
 * quantized category may get, and whether * and ? in an equality make it a pattern.
 */
public interface XDataNavPreferences extends IPreferencesGroup
{
	public static class Factory
	{
		/**
		 * @return the user's preferences, one object for the program
		 */
		public XDataNavPreferences getPreferences()
		{
			return DataNavPreferences.instance();
		}
	}

	public static final Factory cFactory = new Factory();

	public int getEnumeratedValuesLimit();

	public void setEnumeratedValuesLimit( int limit );

	public int getUniqueItemsLimit();

	public void setUniqueItemsLimit( int limit );

	public boolean isUseInferredLikeQualifierSyntax();

	public void setUseInferredLikeQualifierSyntax( boolean use );
}
