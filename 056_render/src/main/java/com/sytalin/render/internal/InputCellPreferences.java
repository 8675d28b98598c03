package com.sytalin.render.internal;

import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.render.iapi.RenderUtilities.FlagLocation;

/**
 * The marking of input cells (cells that hold a value, not a formula): by default a green flag in
 * the top right corner; in the financial scheme a blue font.
 */
public class InputCellPreferences extends CellPreferences
{
	private static InputCellPreferences cInstance;

	public static synchronized InputCellPreferences getPreferences()
	{
		if( cInstance == null )
			cInstance = new InputCellPreferences();
		return cInstance;
	}

	private InputCellPreferences()
	{
		super( "InputCell.", defaultScheme(), financialScheme() );
	}

	private static Scheme defaultScheme()
	{
		final Scheme scheme = new Scheme();
		scheme.location = FlagLocation.TOP_RIGHT;
		return scheme;
	}

	private static Scheme financialScheme()
	{
		final Scheme scheme = new Scheme();
		scheme.useForegroundColor = true;
		scheme.foregroundColor = new SubxColor( 0, 0, 255 );
		return scheme;
	}
}
