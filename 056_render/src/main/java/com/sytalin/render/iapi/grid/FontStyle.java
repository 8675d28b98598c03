package com.sytalin.render.iapi.grid;

import com.sytalin.render.internal.Messages;

import java.awt.Font;

/**
 * A font style that cell preferences put on a kind of cell, shown by its name in the preferences.
 * Preferences store it by ordinal, so new values go last.
 */
public enum FontStyle
{
	PLAIN( Font.PLAIN ), BOLD( Font.BOLD ), ITALIC( Font.ITALIC ), BOLD_ITALIC( Font.BOLD | Font.ITALIC );

	private final int style;

	FontStyle( final int style )
	{
		this.style = style;
	}

	/** The style bits of java.awt.Font */
	public int getStyle()
	{
		return style;
	}

	@Override
	public String toString()
	{
		return Messages.getString( "FontStyle_" + name() );
	}
}
