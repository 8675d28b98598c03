package com.dornelix.general.ui.iapi.swing;

import java.awt.Color;

import javax.swing.border.BevelBorder;

/**
 * A raised bevel in shades of one colour, to mark a component (one being laid out, one with
 * unsaved changes).
 */
public class SubxBevelBorder extends BevelBorder
{
	public SubxBevelBorder( final Color color )
	{
		super( RAISED, color.brighter(), color, color.darker(), color );
	}
}
