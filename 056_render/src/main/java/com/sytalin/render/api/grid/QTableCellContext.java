package com.sytalin.render.api.grid;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.api.grid.range.QProjectionRange;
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

	/** Narrows the inherited format to the format of a cell */
	@Override
	QSingleCellFormat getFormat();

	QInputCellConstraintList getValueConstraints();

	/**
	 * The selection of the grid the cell is painted in, or null when the grid has none (e.g. on a
	 * canvas or in print).
	 */
	QProjectionRange getSelection();
}
