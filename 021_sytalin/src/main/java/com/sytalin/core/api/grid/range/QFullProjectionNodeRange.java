/*
 * Node-based range with full-projection mutation, offering builders for scope, cells-only,
 * nodes-only and descendant inclusion, and cell iteration across extra categories.
 */
package com.sytalin.core.api.grid.range;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.dornelix.general.core.api.collection.SubxIterator;

import java.util.List;

public interface QFullProjectionNodeRange extends QFullProjectionRange, QProjectionNodeRange
{
	QFullProjectionNodeRange createViaSettingNodesOnly();
	QFullProjectionNodeRange createViaSettingCellsOnly(boolean cellsOnly);
	QFullProjectionNodeRange createViaSettingIncludesDescendants(boolean descendants);
	/**
	 * Redeclares the inherited scope setter so callers keep the full-range type without casting.
	 */
	QFullProjectionNodeRange createViaSettingScope(Scope scope);
	
	SubxIterator<? extends QCell> getCellIterator(List<QCategory> otherCategories);
}
