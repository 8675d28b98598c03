/*
 * Font preferences page for the TEXT location, with its heading and instructions taken from the
 * message bundle.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.iapi.preferences.FontPreferences;

public class TextFontPreferencesPane extends FontPreferencesPane {

	public TextFontPreferencesPane() {
		super(
			FontPreferences.FontLocation.TEXT,
			Messages.getString("FontPreferencesPane0"),
			Messages.getString("TextFontPreferencesPane.Instructions")
		);
	}

}
