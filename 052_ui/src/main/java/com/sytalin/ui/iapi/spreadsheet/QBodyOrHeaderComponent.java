/*
 * Common view of a grid's row header, column header or body; the defaults derive the model and
 * full-projection check from getView.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QModel;

public interface QBodyOrHeaderComponent
{
	enum Type
	{
		ROW, COLUMN, BODY
	}

	Type getType();

	QProjection getView();

	void updateCursor();

	default QModel getModel()
	{
		return getView().getMatrix().getModel();
	}

	default boolean hasFullProjection()
	{
		return getView() instanceof QFullProjection;
	}
}
