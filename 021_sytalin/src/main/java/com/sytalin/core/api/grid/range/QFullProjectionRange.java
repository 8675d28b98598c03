/*
 * Contract for projection ranges that accept values, constrained values and cell formats, can
 * paste values alone, and iterate their cells in a chosen direction.
 */
package com.sytalin.core.api.grid.range;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QHasConstrainedValues;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QHasValue;
import com.dornelix.general.core.api.collection.SubxIterator;

/**
 * This interface is the projection-specific range interface
 * for assignments to blocks of cells.
 */
public interface QFullProjectionRange extends QProjectionRange, QHasConstrainedValues.Mutable,
													 QHasCellFormatProperties.Mutable,
													 QHasValue.Mutable
{

	boolean canPasteValues();
	QFullProjectionRange pasteValues();
	
	/**
	 * Narrows the inherited projection getter to the full projection type.
	 */
	QFullProjection getProjection();
	
	SubxIterator<? extends QCell> getCellIterator();
	SubxIterator<? extends QCell> getCellIterator(IterationDirection direction);
	
	/**
	 * Chooses the traversal order passed to getCellIterator(IterationDirection).
	 */
	enum IterationDirection 
	{
		cLeftToRight,
		cTopToBottom
	}
}
