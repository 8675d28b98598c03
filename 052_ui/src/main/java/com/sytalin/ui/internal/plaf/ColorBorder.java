package com.sytalin.ui.internal.plaf;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/**
 * Solid lines in one colour on the sides of a component, each as thick as given.
 */
public class ColorBorder extends MatteBorder
{
	public ColorBorder( final Color color, final int top, final int left, final int bottom, final int right )
	{
		super( top, left, bottom, right, color );
	}
}
