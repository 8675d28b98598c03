/*
 * Font preferences page for the CODE font location, with its heading and instructions taken from
 * the message bundle.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.iapi.preferences.FontPreferences;

public class CodeFontPreferencesPane extends FontPreferencesPane {

	public CodeFontPreferencesPane() {
		super(
			FontPreferences.FontLocation.CODE,
			Messages.getString("CodeFontPreferencesPane.Heading"),
			Messages.getString("CodeFontPreferencesPane.Instructions")
		);
	}

}
