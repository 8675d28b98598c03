package com.dornelix.general.ui.iapi.swing;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

/**
 * An empty border whose left and right sides are the leading and trailing sides: on a component
 * laid out right to left they swap.
 */
public class DirectionalBorder extends EmptyBorder
{
	public DirectionalBorder( final int top, final int leading, final int bottom, final int trailing )
	{
		super( top, leading, bottom, trailing );
	}

	@Override
	public Insets getBorderInsets( final Component c, final Insets insets )
	{
		final boolean leftToRight = c == null || c.getComponentOrientation().isLeftToRight();
		insets.top = top;
		insets.bottom = bottom;
		insets.left = leftToRight ? left : right;
		insets.right = leftToRight ? right : left;
		return insets;
	}
}
