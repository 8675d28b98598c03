/*
 * Places a container's visible children one after another along one axis. Sizing and layout read
 * the children again on every call, so adding and removing needs no bookkeeping. The preferred and
 * minimum sizes share one summing routine, while layout always uses preferred sizes.
 */
package com.sytalin.ui.iapi.spreadsheet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the category tiles of an axis out in a row, or in a column when vertical, each at its
 * preferred size with a small gap between them. In a column the tiles take the container's width.
 */
public class AxisLayout implements LayoutManager
{
	private static final int cGap = 2;

	private final boolean vertical;

	public AxisLayout( final boolean vertical )
	{
		this.vertical = vertical;
	}

	/**
	 * Nothing is tracked here, because the children are taken from the parent each time.
	 */
	@Override
	public void addLayoutComponent( final String name, final Component comp )
	{
	}

	@Override
	public void removeLayoutComponent( final Component comp )
	{
	}

	@Override
	public Dimension preferredLayoutSize( final Container parent )
	{
		return size( parent, false );
	}

	@Override
	public Dimension minimumLayoutSize( final Container parent )
	{
		return size( parent, true );
	}

	/**
	 * Sums the children's extent along the axis and takes the largest extent across it, then adds
	 * the gaps and the parent's insets.
	 */
	private Dimension size( final Container parent, final boolean minimum )
	{
		int along = 0;
		int across = 0;
		int count = 0;
		for( final Component c : parent.getComponents() )
		{
			if( !c.isVisible() )
				continue;
			final Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
			along += vertical ? d.height : d.width;
			across = Math.max( across, vertical ? d.width : d.height );
			count++;
		}
		// Gaps fall only between visible tiles: widths 40, 50 and 30 give 120 + 2 * 2 = 124, and
		// no tiles gives 0.
		along += Math.max( 0, count - 1 ) * cGap;
		final Insets insets = parent.getInsets();
		return vertical ? new Dimension( across + insets.left + insets.right, along + insets.top + insets.bottom )
			: new Dimension( along + insets.left + insets.right, across + insets.top + insets.bottom );
	}

	@Override
	public void layoutContainer( final Container parent )
	{
		final Insets insets = parent.getInsets();
		final int width = parent.getWidth() - insets.left - insets.right;
		final int height = parent.getHeight() - insets.top - insets.bottom;
		int position = vertical ? insets.top : insets.left;
		for( final Component c : parent.getComponents() )
		{
			if( !c.isVisible() )
				continue;
			// Each tile keeps its preferred length along the axis, however much room is left.
			final Dimension d = c.getPreferredSize();
			if( vertical )
			{
				c.setBounds( insets.left, position, width, d.height );
				position += d.height + cGap;
			}
			else
			{
				// A shorter tile is centred in the inner height: with height 30, a tile 20 high
				// starts at insets.top + 5. A taller tile starts at the top and is cut to the
				// inner height.
				c.setBounds( position, insets.top + Math.max( 0, ( height - d.height ) / 2 ), d.width, Math.min( d.height, height ) );
				position += d.width + cGap;
			}
		}
	}
}
