/*
 * Lazily creates one shared set of label preferences for note cells, with a light purple default
 * colour and a top-left default location.
 */
package com.sytalin.ui.internal;

import com.dornelix.general.core.api.paint.SubxColor;

public class NoteCellPreferences extends AbstractLabelPreferences
{
	private static NoteCellPreferences sInstance = null;

	/**
	 * Singleton
	 */
	private NoteCellPreferences()
	{
		// Passes the "NoteCell." prefix, the default colour and the default location to the base
		// class.
		super("NoteCell.", new SubxColor(152, 152, 255), Location.TOP_LEFT); //$NON-NLS-1$
	}

	public static NoteCellPreferences instance()
	{
		if (sInstance == null)
		{
			sInstance = new NoteCellPreferences();
		}

		return sInstance;
	}
}
