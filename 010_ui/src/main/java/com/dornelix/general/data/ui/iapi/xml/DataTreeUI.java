package com.dornelix.general.data.ui.iapi.xml;

import com.dornelix.general.ui.iapi.plaf.SubxTreeUI;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreePath;
import javax.swing.tree.VariableHeightLayoutCache;

/**
 * Custom tree UI that never treats a mouse event as an expand/collapse
 * toggle. Additionally, its {@link AbstractLayoutCache} always ensures
 * the width of the row is equal to the full width of the tree.
 */
public class DataTreeUI extends SubxTreeUI
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dornelix.general.ui.iapi.plaf.SubxTreeUI#createLayoutCache()
	 */
	@Override
	protected AbstractLayoutCache createLayoutCache()
	{
		// A new cache per UI instance. It stays an inner class because the width it sets comes
		// from this UI's tree.
		return new WideVariableLayoutCache();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dornelix.general.ui.iapi.plaf.SubxTreeUI#isToggleEvent(java.awt.event.MouseEvent)
	 */
	@Override
	protected boolean isToggleEvent(MouseEvent event)
	{
		// Never let a mouse event toggle a node
		return false;
	}

	/**
	 * Custom {@link VariableHeightLayoutCache} that always updates
	 * row/column bounds to ensure it is fully the width of the
	 * containing tree.
	 */
	private class WideVariableLayoutCache extends VariableHeightLayoutCache
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.tree.VariableHeightLayoutCache#getBounds(javax.swing.tree.TreePath,
		 * java.awt.Rectangle)
		 */
		@Override
		public Rectangle getBounds(TreePath path,
			Rectangle placeIn)
		{
			// Store bounds from parent implementation to modify
			placeIn = super.getBounds(path, placeIn);
			// A null from the parent (no bounds for the path) is returned unchanged. Otherwise the
			// row runs to the tree's right edge, so tree width 300 with x 40 gives width 260.
			if (placeIn != null) {
				// Extend it to the width of the tree (less bounds x position)
				placeIn.width = tree.getWidth() - placeIn.x;
			}
			return placeIn;
		}
	}
}
