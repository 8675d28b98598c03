/*
 * Lazily created singleton holding three aggregation settings in the user preference group
 * "DataNAV". The settings are the cap on values listed for a field, the cap on unique items, and
 * whether the inferred like syntax is on. readPreferences and writePreferences copy between the
 * fields and prefs under the same three keys that getKeys declares, so a new key must be added in
 * all three places.
 */
package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.XDataNavPreferences;
import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;

import java.util.List;

/**
 * The aggregation preferences in the user's preferences: at most 1000 listed values and 5000 items
 * a category, and * and ? make a pattern, unless changed.
 */
public class DataNavPreferences extends AbstractPreferencesGroup implements XDataNavPreferences
{
	private static final String cEnumeratedValuesKey = "enumeratedValuesLimit";
	private static final String cUniqueItemsKey = "uniqueItemsLimit";
	private static final String cInferredLikeKey = "inferredLikeQualifierSyntax";

	private static DataNavPreferences sInstance;

	private int enumeratedValuesLimit;
	private int uniqueItemsLimit;
	private boolean useInferredLike;

	/**
	 * Synchronized, so concurrent first calls build only one instance.
	 */
	public static synchronized DataNavPreferences instance()
	{
		if( sInstance == null )
			sInstance = new DataNavPreferences();
		return sInstance;
	}

	private DataNavPreferences()
	{
		super( "DataNAV", PreferencesProvider.instance().getUserPreferences() );
	}

	@Override
	protected void readPreferences()
	{
		// The defaults apply when a key has no stored value.
		enumeratedValuesLimit = prefs.getInt( cEnumeratedValuesKey, 1000 );
		uniqueItemsLimit = prefs.getInt( cUniqueItemsKey, 5000 );
		useInferredLike = prefs.getBoolean( cInferredLikeKey, true );
	}

	@Override
	protected void writePreferences()
	{
		prefs.putInt( cEnumeratedValuesKey, enumeratedValuesLimit );
		prefs.putInt( cUniqueItemsKey, uniqueItemsLimit );
		prefs.putBoolean( cInferredLikeKey, useInferredLike );
	}

	public List<PreferenceKey> getKeys()
	{
		// The value types must match the get and put calls: two ints and one boolean.
		return List.of( new PreferenceKey( cEnumeratedValuesKey, PreferenceKey.ValueType.INT ), new PreferenceKey( cUniqueItemsKey, PreferenceKey.ValueType.INT ), new PreferenceKey( cInferredLikeKey, PreferenceKey.ValueType.BOOLEAN ) );
	}

	public int getEnumeratedValuesLimit()
	{
		return enumeratedValuesLimit;
	}

	/**
	 * The setters change only the fields; the stored values change when writePreferences runs.
	 */
	public void setEnumeratedValuesLimit( final int limit )
	{
		enumeratedValuesLimit = limit;
	}

	public int getUniqueItemsLimit()
	{
		return uniqueItemsLimit;
	}

	public void setUniqueItemsLimit( final int limit )
	{
		uniqueItemsLimit = limit;
	}

	public boolean isUseInferredLikeQualifierSyntax()
	{
		return useInferredLike;
	}

	public void setUseInferredLikeQualifierSyntax( final boolean use )
	{
		useInferredLike = use;
	}
}
