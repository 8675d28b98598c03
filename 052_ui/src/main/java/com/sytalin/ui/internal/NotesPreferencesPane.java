/*
 * Shows the label preferences pane for the shared note cell preferences.
 */
package com.sytalin.ui.internal;

public class NotesPreferencesPane extends LabelPreferencesPanel
{
	public NotesPreferencesPane()
	{
		super(NoteCellPreferences.instance(), Messages.getString("NotesPreferencesPane_PreferencesLabel")); //$NON-NLS-1$
	}
}
