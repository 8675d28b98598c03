package com.dornelix.general.core.api.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * A group of preferences kept in its own child node (named after the group) of a preferences
 * node. A subclass reads its values into fields in readPreferences (called on creation and by
 * rollBack) and writes them in writePreferences, which commit calls before flushing.
 */
public abstract class AbstractPreferencesGroup implements IPreferencesGroup
{
	private final String name;
	protected final Preferences prefs;

	protected AbstractPreferencesGroup( final String name, final IPreferences parent )
	{
		this.name = name;
		this.prefs = parent.getPreferencesNode().node( name );
		readPreferences();
	}

	protected abstract void readPreferences();

	protected abstract void writePreferences();

	public String getName()
	{
		return name;
	}

	public void commit()
	{
		writePreferences();
		try
		{
			prefs.flush();
		}
		catch( final BackingStoreException e )
		{
			throw new IllegalStateException( "Preferences not saved: " + name, e );
		}
	}

	public void rollBack()
	{
		readPreferences();
	}
}
