package com.dornelix.general.ui.api.widgets;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * This class adds scrolling support to UpdatablePanel.
 */
public class ScrollablePanel extends UpdatablePanel implements Scrollable {
	
	// Is the width always the same as the viewport.
	private boolean tracksViewportWidth = false;
	
	// Is the height always the same as the viewport.
	private boolean tracksViewportHeight = false;
	
	// The unit increments for each axis.
	private Map<Integer, Integer> unitIncrements = new HashMap<>();

	// The block increments for each axis.
	private Map<Integer, Integer> blockIncrements = new HashMap<>();

	/**
	 * Creates a ScrollablePanel with the default layout.
	 */
	public ScrollablePanel() {		
		super();
	}

	/**
	 * Create a ScrollablePanel with a particular LayoutManager.
	 * @param layout the LayoutManager for the panel.
	 */
	public ScrollablePanel(LayoutManager layout) {
		super(layout);
	}
	
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
	
	/**
	 * Orientation is a SwingConstants axis and is used as the map key. A later call for the same
	 * axis replaces the earlier value.
	 */
	public void setScrollableUnitIncrement(int orientation, int increment) {
		unitIncrements.put(orientation, increment);
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		Integer incr = unitIncrements.get(orientation);
		if(incr != null) return incr.intValue();
		// Default step when no increment was set for this axis.
		return 10;
	}

	public void setScrollableBlockIncrement(int orientation, int increment) {
		blockIncrements.put(orientation, increment);
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		Integer incr = blockIncrements.get(orientation);
		// Defaults to 1% of the panel's extent, but never less than 100 pixels. A height of 5000
		// gives 100, and 25000 gives 250. Any orientation other than VERTICAL is treated as
		// horizontal.
		if(incr != null) return incr.intValue();
		else if(orientation == SwingConstants.VERTICAL) 
			return Math.max(getHeight() / 100, 100);
		else //orientation == SwingConstants.HORIZONTAL
			return Math.max(getWidth() / 100, 100);
	}

	public void setScrollableTracksViewportWidth(boolean tracks) {
		tracksViewportWidth = tracks;
	}

	/**
	 * False by default, so the panel keeps its preferred size and scrolls instead of being
	 * stretched or squeezed to the viewport.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		return tracksViewportWidth;
	}

	public void setScrollableTracksViewportHeight(boolean tracks) {
		tracksViewportHeight = tracks;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return tracksViewportHeight;
	}

}
