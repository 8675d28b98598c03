package com.dornelix.general.core.api.preferences;

import com.dornelix.general.core.iapi.preferences.SubxPreferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Preferences edited in memory and then committed or rolled back. Values are read and written in
 * a java.util.prefs node, the user's root node unless the preferences keep their own.
 */
public interface IPreferences
{
	/**
	 * Makes the preferences of a java.util.prefs node; subclasses make their own kinds.
	 */
	class Factory
	{
		public IPreferences create( final Preferences preferences )
		{
			return new AbstractPreferences( preferences )
			{
			};
		}
	}

	/**
	 * Stores the changes.
	 */
	void commit();

	/**
	 * Forgets the changes not committed.
	 */
	void rollBack();

	/**
	 * The node the values are kept in.
	 */
	default Preferences getPreferencesNode()
	{
		return SubxPreferences.instance().getUserPreferences();
	}

	default String get( final String key, final String defaultValue )
	{
		return getPreferencesNode().get( key, defaultValue );
	}

	default void put( final String key, final String value )
	{
		getPreferencesNode().put( key, value );
	}

	default boolean getBoolean( final String key, final boolean defaultValue )
	{
		return getPreferencesNode().getBoolean( key, defaultValue );
	}

	default void putBoolean( final String key, final boolean value )
	{
		getPreferencesNode().putBoolean( key, value );
	}

	default int getInt( final String key, final int defaultValue )
	{
		return getPreferencesNode().getInt( key, defaultValue );
	}

	default void putInt( final String key, final int value )
	{
		getPreferencesNode().putInt( key, value );
	}

	default long getLong( final String key, final long defaultValue )
	{
		return getPreferencesNode().getLong( key, defaultValue );
	}

	default void putLong( final String key, final long value )
	{
		getPreferencesNode().putLong( key, value );
	}

	default double getDouble( final String key, final double defaultValue )
	{
		return getPreferencesNode().getDouble( key, defaultValue );
	}

	default void putDouble( final String key, final double value )
	{
		getPreferencesNode().putDouble( key, value );
	}

	default byte[] getByteArray( final String key, final byte[] defaultValue )
	{
		return getPreferencesNode().getByteArray( key, defaultValue );
	}

	default void putByteArray( final String key, final byte[] value )
	{
		getPreferencesNode().putByteArray( key, value );
	}

	default void remove( final String key )
	{
		getPreferencesNode().remove( key );
	}

	/**
	 * The preferences of the child node at path (relative, "/" separated), made if missing.
	 */
	default IPreferences node( final String path )
	{
		return new Factory().create( getPreferencesNode().node( path ) );
	}

	/**
	 * Writes the node's changes to the backing store.
	 */
	default void flush() throws BackingStoreException
	{
		getPreferencesNode().flush();
	}
}
