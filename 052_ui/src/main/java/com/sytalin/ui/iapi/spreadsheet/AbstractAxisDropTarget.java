/*
 * Holds the drag feedback shared by row and column axis drop targets: a ghost tile, a hovered tile
 * marked as a replace candidate, and a strut, all inside the container given to setTarget. Each
 * remove method undoes its piece and nulls the field, so a repeated call does nothing.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;

import java.awt.Component;

/**
 * Shared functions for Row and Column axes
 */
public abstract class AbstractAxisDropTarget implements IDropTargetHandler<AbstractCategoryTileContainer<?>> {

	protected AbstractCategoryTileContainer<?> target;
	protected transient QCategoryTile hoveredTile = null;
	protected transient Component strut = null;
	protected transient AbstractCategoryTileComponent ghost;

	protected void removeGhost() {
		if (ghost != null) {
			target.remove(ghost);
			// Revalidating and repainting after the removal lets the layout close the ghost's gap.
			target.revalidate();
			target.repaint();
			ghost.unwire();
			ghost = null;
		}
	}

	protected void clearReplaceMarking() {
		if (hoveredTile != null) {
			hoveredTile.markReplaceCandidate(false);
			hoveredTile = null;
		}

		if (strut != null) {
			target.remove(strut);
			strut = null;
		}
	}

	@Override
	public void setTarget(AbstractCategoryTileContainer<?> target) {
		this.target = target;
	}
}
