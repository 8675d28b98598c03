package com.dornelix.general.core.api.preferences;

import com.dornelix.general.core.iapi.preferences.FontPreferences;

import java.awt.Color;
import java.awt.Font;

/**
 * The fonts chosen for text, code and labels (see FontPreferences).
 */
public final class FontDefaults
{
	private FontDefaults()
	{
	}

	public static Font getDefaultTextFont()
	{
		return FontPreferences.getDefaultFont( FontPreferences.FontLocation.TEXT );
	}

	public static Font getDefaultCodeFont()
	{
		return FontPreferences.getDefaultFont( FontPreferences.FontLocation.CODE );
	}

	public static Font getDefaultLabelFont()
	{
		return FontPreferences.getDefaultFont( FontPreferences.FontLocation.LABEL );
	}

	/**
	 * The label font in style at size points.
	 */
	public static Font getLabelFont( final int style, final int size )
	{
		return getDefaultLabelFont().deriveFont( style, size );
	}

	public static Color getDefaultFontColor()
	{
		return FontPreferences.getDefaultFontColor();
	}
}
