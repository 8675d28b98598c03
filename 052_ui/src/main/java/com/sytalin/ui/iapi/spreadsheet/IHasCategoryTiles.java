package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.engine.api.QCategory;
import com.dornelix.general.core.api.Direction;

/**
 * Direction-based navigation among category tiles and from a tile into the grid.
 */
public interface IHasCategoryTiles
{
	/**
	 * Moves the selection.
	 */
	public void moveSelection(Direction direction);

	/**
	 * Moves the category.
	 */
	public void moveCategory(Direction direction);

	/**
	 * Moves the selection from the categories to the grid.
	 */
	public void moveSelectionToGrid(final QCategory category);
}
