package com.dornelix.general.core.api.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Preferences kept in a java.util.prefs node. A subclass reads its values into fields in
 * readPreferences (called on creation and by rollBack) and writes them back in writePreferences,
 * which commit calls before flushing the node.
 */
public abstract class AbstractPreferences implements IPreferences
{
	protected final Preferences prefs;

	protected AbstractPreferences( final Preferences prefs )
	{
		this.prefs = prefs;
		readPreferences();
	}

	protected void readPreferences()
	{
	}

	protected void writePreferences()
	{
	}

	/**
	 * Writes the values and flushes them to the backing store.
	 */
	public void commit()
	{
		writePreferences();
		try
		{
			prefs.flush();
		}
		catch( final BackingStoreException e )
		{
			throw new IllegalStateException( "Preferences not saved: " + prefs.absolutePath(), e );
		}
	}

	/**
	 * Forgets the changes not committed.
	 */
	public void rollBack()
	{
		readPreferences();
	}

	@Override
	public Preferences getPreferencesNode()
	{
		return prefs;
	}
}
