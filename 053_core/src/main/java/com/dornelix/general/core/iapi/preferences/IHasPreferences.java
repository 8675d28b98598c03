package com.dornelix.general.core.iapi.preferences;

import javax.swing.JFrame;

/**
 * The owner of the preferences dialog.
 */
public interface IHasPreferences
{
	/**
	 * The frame the preferences dialog belongs to.
	 */
	JFrame getParentFrame();

	/**
	 * Told after the preferences were committed.
	 */
	void preferencesChanged();
}
