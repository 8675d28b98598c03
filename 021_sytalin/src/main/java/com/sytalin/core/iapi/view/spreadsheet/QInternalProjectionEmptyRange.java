/*
 * Declares the empty range of a projection; its factory creates one for a given projection.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.range.QProjectionEmptyRange;
import com.sytalin.core.internal.view.spreadsheet.EmptySelection;
import com.dornelix.general.core.api.factory.IFactory;

public interface QInternalProjectionEmptyRange extends QInternalProjectionRange, QProjectionEmptyRange
	{
	/**
	 * Aliases EmptySelection.cFactory, so both names refer to one instance.
	 */
	static Factory cFactory = EmptySelection.cFactory;

	public interface Factory extends IFactory<QInternalProjectionEmptyRange>
		{
		QInternalProjectionEmptyRange createEmpty(QProjection in_forProjection);
		}
	}
