package com.sytalin.core.api.grid.range;

import com.sytalin.engine.api.QCategory;

/**
 * A QProjectionCategory represents a category in the context of a projection.
 * The operations on a category will be performed (when possible) on the
 * projection of which that category is a part.
 */

public interface QProjectionCategory extends QProjectionRange
{
	/**
	 * The engine category behind this projection category.
	 */
	QCategory getCategory();
}
