/*
 * Holds two experimental switches in fields, both off unless the node stores them as on. Setters
 * only mark a change, commit writes and flushes the node, and rollBack reads it again.
 */
package com.dornelix.general.core.iapi.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Switches for experimental features, kept in the user's preferences. Changes are kept until
 * commit or rollBack.
 */
public class SubxLabsPreferences
{
	private static final String cExperimentalUXKey = "LabsExperimentalUX";
	private static final String cExperimentalDefaultFormatsKey = "LabsExperimentalDefaultFormats";

	private static SubxLabsPreferences cInstance;

	private final Preferences prefs;
	private boolean useExperimentalUX;
	private boolean useExperimentalDefaultFormats;
	private boolean changed;

	public SubxLabsPreferences( final Preferences prefs )
	{
		this.prefs = prefs;
		rollBack();
	}

	/**
	 * The shared instance on the user's preferences.
	 */
	public static synchronized SubxLabsPreferences getPreferences()
	{
		// Made on the first call. Synchronization stops two callers arriving at once from each
		// making their own instance, so every caller shares one object and its uncommitted
		// changes.
		if( cInstance == null )
			cInstance = new SubxLabsPreferences( SubxPreferences.instance().getUserPreferences() );
		return cInstance;
	}

	public boolean isUseExperimentalUX()
	{
		return useExperimentalUX;
	}

	public void setUseExperimentalUX( final boolean value )
	{
		// The flag can only turn on here; setting a switch back to its stored value leaves it set
		// until commit or rollBack.
		changed |= useExperimentalUX != value;
		useExperimentalUX = value;
	}

	public boolean isUseExperimentalDefaultFormats()
	{
		return useExperimentalDefaultFormats;
	}

	public void setUseExperimentalDefaultFormats( final boolean value )
	{
		changed |= useExperimentalDefaultFormats != value;
		useExperimentalDefaultFormats = value;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void commit()
	{
		prefs.putBoolean( cExperimentalUXKey, useExperimentalUX );
		prefs.putBoolean( cExperimentalDefaultFormatsKey, useExperimentalDefaultFormats );
		try
		{
			prefs.flush();
		}
		catch( final BackingStoreException e )
		{
			throw new IllegalStateException( "Labs preferences not saved", e );
		}
		// Cleared only once the flush has succeeded, so a failed save still shows unsaved changes.
		changed = false;
	}

	public void rollBack()
	{
		useExperimentalUX = prefs.getBoolean( cExperimentalUXKey, false );
		useExperimentalDefaultFormats = prefs.getBoolean( cExperimentalDefaultFormatsKey, false );
		changed = false;
	}
}
