/*
 * Font preferences page for the LABEL location, using the bundle's heading and instruction keys
 * named for control fonts.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.iapi.preferences.FontPreferences;

public class LabelFontPreferencesPane extends FontPreferencesPane {

	public LabelFontPreferencesPane() {
		super(
			FontPreferences.FontLocation.LABEL,
			Messages.getString("ControlFontPreferencesPane.Heading"),
			Messages.getString("ControlFontPreferencesPane.Instructions")
		);
	}

}
