package com.dornelix.general.core.api.preferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The preference group classes the plug-ins offer (preference groups and preferences objects).
 */
public class PreferencesRegistry
{
	private static final PreferencesRegistry cInstance = new PreferencesRegistry();

	private final List<Class<?>> groups = new CopyOnWriteArrayList<Class<?>>();

	public static PreferencesRegistry instance()
	{
		return cInstance;
	}

	/**
	 * Adds the class once; registering it again changes nothing.
	 */
	public void registerPreferencesGroup( final Class<?> group )
	{
		if( !groups.contains( group ) )
			groups.add( group );
	}

	/**
	 * The registered classes, in the order they were registered.
	 */
	public List<Class<?>> getPreferencesGroups()
	{
		return groups;
	}
}
