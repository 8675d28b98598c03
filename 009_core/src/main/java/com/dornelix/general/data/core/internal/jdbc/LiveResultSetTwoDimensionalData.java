/*
 * Keeps only the current row's converted values and reads the result set as the cursor moves. The
 * constructor jumps to the last row to count rows, then rewinds to before the first, so the result
 * set must allow scrolling. JDBC errors while moving are rethrown as RuntimeException.
 */
package com.dornelix.general.data.core.internal.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class LiveResultSetTwoDimensionalData extends ResultSetTwoDimensionalData {

	Object[] currentRowValues;
	
	public LiveResultSetTwoDimensionalData(ResultSet results, List<String> primaryKeys) throws SQLException {
		super(results, primaryKeys);
		results.last();
		// getRow on the last row is the row count; when the set is empty, last() finds no row,
		// getRow gives 0, and the count is 0.
		rowCount = results.getRow();
		int columnCount = results.getMetaData().getColumnCount();
		currentRowValues = new Object[columnCount];
		rewind();
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public Object getColumn(int offset) {
		// Before the first nextRecord, after a rewind, every value is null.
		return currentRowValues[offset];
	}

	@Override
	public boolean nextRecord() {
		boolean b = false;
		try {
			b = results.next();
			if (b) {
				for (int ct = 0; ct < currentRowValues.length; ct++) {
					// Every column is converted on each advance, whether or not it is read.
					currentRowValues[ct] = columns[ct].convert(results, ct + 1);
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return b;
	}

	@Override
	public void rewind() {
		Arrays.fill(currentRowValues, null);
		try {
			results.beforeFirst();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

}
