package com.dornelix.general.ui.iapi;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/**
 * A line border of one colour whose four sides have their own widths (0 for no line).
 */
public class SubxLineBorder extends MatteBorder
{
	public SubxLineBorder( final int top, final int left, final int bottom, final int right, final Color color )
	{
		super( top, left, bottom, right, color );
	}
}
