package com.dornelix.general.core.iapi.preferences;

import java.awt.Color;
import java.awt.Font;
import java.util.prefs.Preferences;

/**
 * The font chosen for text: either the system font or a face, size and style, with a color.
 * Changes are kept until commit or rollBack.
 */
public interface XFontPreferences
{
	final class Factory
	{
		/**
		 * The text font preferences kept in preferences.
		 */
		public XFontPreferences create( final Preferences preferences )
		{
			return new FontPreferences( preferences, FontPreferences.FontLocation.TEXT );
		}
	}

	Factory cFactory = new Factory();

	Font getFont();

	Color getFontColor();

	void setFontColor( Color color );

	void setFontFace( String face );

	void setFontSize( int size );

	/**
	 * @param style Font.PLAIN, Font.BOLD, Font.ITALIC or both
	 */
	void setFontStyle( int style );

	boolean isUseSystemFont();

	void setUseSystemFont( Boolean useSystemFont );

	boolean isChanged();

	void commit();

	void rollBack();
}
