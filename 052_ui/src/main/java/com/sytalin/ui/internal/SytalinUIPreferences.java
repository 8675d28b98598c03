package com.sytalin.ui.internal;

import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;

import java.util.Collections;
import java.util.List;

/**
 * Preference group "Sytalin UI" holding the single check-errors-on-load flag.
 */
public class SytalinUIPreferences extends AbstractPreferencesGroup
{
	/** The key for the CheckOnLoad preference. */
	private static final String cCheckErrors = "CheckErrorsOnLoad";

	/** Whether to check errors on load. */
	private boolean checkErrors;

	/** Initializing constructor to get a default nodeName and the User preferences. */
	public SytalinUIPreferences()
	{
		this( PreferencesProvider.instance().getUserPreferences() );
	}

	/** Initialize the group. */
	public SytalinUIPreferences( IPreferences prefs )
	{
		super( "Sytalin UI"/*>>SRC*/, prefs );
	}

	/** Read the stored "CheckErrorsOnLoad" preference. */
	@Override
	protected void readPreferences()
	{
		// Defaults to true when nothing is stored.
		checkErrors = prefs.getBoolean( cCheckErrors, true );
	}

	/** Write any modified user preferences to storage. */
	@Override
	protected void writePreferences()
	{
		prefs.putBoolean( cCheckErrors, checkErrors );
	}

	/** Return whether to check the sytalin model on load for errors. */
	public boolean isCheckOnLoad()
	{
		return checkErrors;
	}

	/** Set whether to check the sytalin model on load for errors. */
	public void setCheckOnLoad( boolean value )
	{
		// Changes only the in-memory value; it is stored when writePreferences runs.
		checkErrors = value;
	}

	/** Get the preference keys with their localized descriptions. */
	public List<PreferenceKey> getKeys()
	{
		// Must list every key that readPreferences and writePreferences use; there is currently
		// only cCheckErrors.
		return Collections.singletonList(
			new PreferenceKey( cCheckErrors, PreferenceKey.ValueType.BOOLEAN, Messages.getString( "SytalinUIPreferences.CheckErrorsOnLoadDescription"/*>L10N*/ ) ) );
	}
}
