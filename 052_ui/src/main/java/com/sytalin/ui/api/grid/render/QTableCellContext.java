package com.sytalin.ui.api.grid.render;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.api.region.XCoordinate;

/**
 * Context for one table cell: its value, row and column, matrix location, cell items and input
 * constraints.
 */
public interface QTableCellContext extends QCellContext
{
	/**
	 * Return the underlying value of the cell
	 */
	QValue getValue();

	int getColumn();

	int getRow();

	QInternalItem[] getCellItems();

	boolean getFlag1();

	boolean getFlag2();

	/**
	 * Return value of the cell "isCalculated" flag
	 */
	public boolean isCellCalculated();

	/**
	 * Return the matrix location of the context.
	 */
	XCoordinate getLocation();

	/**
	 * Narrows the inherited getProjection to a QFullProjection.
	 */
	public QFullProjection getProjection();

	QCell getCell();

	QInputCellConstraintList getValueConstraints();
}
