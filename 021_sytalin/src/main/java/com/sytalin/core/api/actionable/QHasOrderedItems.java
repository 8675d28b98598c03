package com.sytalin.core.api.actionable;

/**
 * @cmember Represents a data item block that has some item ordering
 * to it,
 * @intent
 * This interface lets a caller know that a data item
 * block has some ordering to it
 * @dependencies
 * Implemented by data blocks that have some ordering
 * to their children.
 */
public interface QHasOrderedItems {

	/** @cmember If the item ordering is horizontal or vertical */
	public enum Orientation { VERTICAL, HORIZONTAL };
	
	/** @cmember Returns whether an item can be moved up */
	public boolean canMoveUp();
	
	/** @cmember Move the item up */
	public void doMoveUp() ;
	
	/** @cmember Returns whether an item can be moved down */
	public boolean canMoveDown();
	
	/** @cmember Move the item down */
	public void doMoveDown();

	/** @cmember Returns whether the children can be sorted by name */
	public boolean canSortByName();
	
	/** @cmember Sort the children by name 
	 * @parameter ascending
	 * Whether to sort ascending or descending
	 */
	public void doSortByName(boolean ascending);
	
	/** @cmember Depending upon the settings parent, whether the order items
	 * up and down, or left and right.
	 */
	public Orientation getOrientation();
}
