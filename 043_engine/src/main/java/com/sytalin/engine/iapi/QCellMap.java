package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.internal.general.CellHashtable;
import com.sytalin.engine.internal.matrix.Matrix;

import java.util.Collection;

/**
 * Interface to a Map whose keys are cells in a matrix or table.
 *
 * <p>This interface borrows from {@link java.util.Map} but has
 * only a few of the methods, and those do not have the same
 * signatures (adding subtyped QCell arguments).
 *
 *
 * @param V type of the values associated with the table cells
 */
public interface QCellMap<V> {

	/**
	 * Singleton factory instance for this interface.
	 */
	public static final Factory cFactory = new Factory();

	/**
	 * Factory class.
	 */
	public static class Factory {

		/**
		 * Creates and returns a new QCellMap instance associated
		 * with the given QMatrix (or QTable).
		 *
		 * @param matrix The QMatrix (or QTable) object on which this
		 *               QCellMap will store values.
		 */
		@SuppressWarnings("unchecked")
		public <V> QCellMap<V> create(QMatrix matrix) {
			// The argument is cast to Matrix, so any other QMatrix implementation fails here with
			// a ClassCastException. The raw CellHashtable is returned unchecked, so the value type
			// V is whatever the caller asks for and is not verified.
			return new CellHashtable(((Matrix) matrix));
		}
	}

	/**
	 * Maps the specified cell to the specified value.
	 */
	public void put(QCell cell, V value);

	/**
	 * Returns the value for the specified cell.
	 */
	public V get(QCell cell);

	/**
	 * Removes the value stored for the specified cell, if any.
	 *
	 * @param cell A QCell in the table associated with this map
	 *             and for which this map was used to store data
	 * @return Previous value from the specified cell, or {@code null} if none
	 */
	public V remove(QCell cell);

	/**
	 * Returns the cells used as keys.
	 */
	public QCell[] keys();
	
	/**
	 * Returns the values
	 */
	public Collection<V> values();
	
}
