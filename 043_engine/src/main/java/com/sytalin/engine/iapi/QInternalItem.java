package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QItem;
import com.sytalin.engine.internal.category.Item;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * Interface for all items in categories.  The default implementation
 * is the {@link Item} class.
 *
 */
public interface QInternalItem
		extends QInternalNode, QItem {

	/**
	 * Factory interface to obtain concrete instances of this interface.
	 */
	public static final IFactory<QInternalItem> cFactory =
		new GenericFactory<QInternalItem>(Item.class);

	/**
	 * Clears any summary specification held by this design time
	 * row or column in a matrix.  This Item will no longer take
	 * part in summary calculations.  It may be that list of row
	 * or column Items for a particular category contains no
	 * summary Items once summary type is cleared in a corresponding
	 * option, but that the selected option in that category still
	 * indicates that summary calculation should occur.  In this
	 * case, no summary data will be calculated, but changes can
	 * be made to Items in the matrix before any summary data is
	 * generated.
	 */
	public void clearSummaryType();

	/**
	 * Redeclared from QItem. After clearSummaryType, this item no longer takes part in summary
	 * calculations.
	 */
	@Override
	public boolean isSummaryItem();

}
