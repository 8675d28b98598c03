package com.dornelix.general.core.api.preferences;

import java.util.List;

/**
 * A named group of preferences, edited in memory and then committed or rolled back.
 */
public interface IPreferencesGroup
{
	String getName();

	/**
	 * The keys the group stores, with their kinds.
	 */
	List<PreferenceKey> getKeys();

	void commit();

	void rollBack();
}
