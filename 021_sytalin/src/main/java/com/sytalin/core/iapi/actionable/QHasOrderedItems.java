package com.sytalin.core.iapi.actionable;

/**
 * Actionable mixin interface for projections with a selected strip (row or column).
 *
 */
public interface QHasOrderedItems {
	public boolean canMoveUp();
	public void doMoveUp();

	public boolean canMoveDown();
	public void doMoveDown();

	public boolean canSortByName();
	public void doSortByName(boolean bAscending);

	public Orientation getOrientation();
	
	/**
	 * The axis the selected strip runs along; only VERTICAL and HORIZONTAL exist.
	 */
	static enum Orientation {
		VERTICAL,
		HORIZONTAL,
	}
}
