package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.matrix.Cell;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.value.DateTime;

import java.util.Collection;

/**
 * An extension to the {@link QCell} API for methods requiring
 * matrix dependencies, or access to cell properties.
 */
public interface QInternalCell
		extends QCell, QValue {

	/**
	 * The factory for producing concrete instances of QInternalCell.
	 */
	public static final IFactory<QInternalCell>
		cFactory =
			new GenericFactory<QInternalCell>(Cell.class);

	/**
	 * Gets the matrix in which this cell appears.
	 *
	 * @return The matrix.
	 */
	public QInternalMatrix getMatrix();

	/**
	 * Gets the non-null value of this cell. If this cell has not been created with
	 * a value the QValue returned will be set to empty.
	 *
	 * @return The QValue representation of this Cell's value.
	 */
	@Override
	public QValue getValue();

	/**
	 * Obtains the coordinates of the cell.
	 *
	 * @param result A mutable coordinate into which to store the information.
	 *
	 * @return <code>result</code> (convenience)
	 */
	public XCoordinate.Mutable getLocation(XCoordinate.Mutable result);

	/**
	 * Gets an integer representing the offset into the matrix,
	 * used to calculate the logical row and column of the item.
	 *
	 * @return the offset.
	 */
	public int getOffset();

	/**
	 * Reinitializes this cell for the given matrix and offset.
	 *
	 * @param matrix the matrix containing this cell.
	 * @param cellNumber the offset of the cell within the matrix.
	 */
	public QInternalCell reset(QInternalMatrix matrix, int cellNumber);

	/**
	 * Gets the Formula that calculates this cell.
	 *
	 * @return the formula if one exists, <code>null</code> if
	 *   none does.
	 */
	public QInternalFormula getFormula();

	/**
	 * Whether a formula calculates the cell.
	 */
	public boolean isCalculated();

	/**
	 * Sets the cell to the date, as setValue does.
	 */
	public void setDateValue(DateTime date);

	/**
	 * Gets all dependant (i.e. downstream) ranges.
	 *
	 * @return a collection of QInternalMatrixRange objects.
	 */
	@Override
	public Collection<? extends QInternalMatrixRange>
			getSuccessors();

	/**
	 * Gets all precedent (i.e. upstream) ranges.
	 *
	 * @return a collection of QInternalMatrixRange objects.
	 */
	@Override
	public Collection<? extends QInternalMatrixRange>
			getPredecessors();

}
