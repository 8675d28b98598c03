package com.dornelix.general.core.api.plugin;

import java.util.Collection;

/**
 * A registry of the objects contributed to one extension point.
 */
public interface XExtensionRegistry<T>
{
	/**
	 * Implemented by entries that want to know the id they were registered under.
	 */
	public interface RegisteredNameHolder
	{
		public String getRegisteredName();

		public void setRegisteredName( String name );
	}

	public Collection<T> getAllEntries();
}
