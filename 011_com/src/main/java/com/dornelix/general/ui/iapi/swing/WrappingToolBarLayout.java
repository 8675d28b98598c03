package com.dornelix.general.ui.iapi.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout for tool bars whose items wrap onto further rows when the bar is narrower than
 * they are, and whose preferred height grows with those rows (a plain FlowLayout asks for one
 * row only, so wrapped items would be cut off).
 */
public class WrappingToolBarLayout extends FlowLayout
{
	/**
	 * @param align a FlowLayout alignment, e.g. FlowLayout.LEFT (0)
	 */
	public WrappingToolBarLayout( final int align, final int hgap, final int vgap )
	{
		super( align, hgap, vgap );
	}

	@Override
	public Dimension preferredLayoutSize( final Container target )
	{
		return layoutSize( target, true );
	}

	@Override
	public Dimension minimumLayoutSize( final Container target )
	{
		return layoutSize( target, false );
	}

	/**
	 * Lays the visible items out in rows no wider than the target (any width before it has been
	 * sized) and returns the size of the rows.
	 */
	private Dimension layoutSize( final Container target, final boolean preferred )
	{
		synchronized( target.getTreeLock() )
		{
			final Insets insets = target.getInsets();
			final int hgap = getHgap();
			final int vgap = getVgap();
			final int targetWidth = target.getWidth() > 0 ? target.getWidth() : Integer.MAX_VALUE;
			final int maxWidth = targetWidth - insets.left - insets.right - hgap * 2;

			final Dimension size = new Dimension( 0, 0 );
			int rowWidth = 0;
			int rowHeight = 0;
			for( final Component c : target.getComponents() )
			{
				if( !c.isVisible() )
					continue;
				final Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				if( rowWidth > 0 && rowWidth + hgap + d.width > maxWidth )
				{
					size.width = Math.max( size.width, rowWidth );
					size.height += rowHeight + vgap;
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += ( rowWidth > 0 ? hgap : 0 ) + d.width;
				rowHeight = Math.max( rowHeight, d.height );
			}
			size.width = Math.max( size.width, rowWidth ) + insets.left + insets.right + hgap * 2;
			size.height += rowHeight + insets.top + insets.bottom + vgap * 2;
			return size;
		}
	}
}
