/*
 * Base for preferences panes that lets every commit proceed by default.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.ui.api.preferences.IPreferencesPane;

public abstract class AbstractPreferencesPane implements
		IPreferencesPane
{
	public boolean canCommit()
	{
		return true;
	}
}
