/*
 * Reads every row of the result set into one flat row-major list when it is built, converting each
 * cell with its column's converter, then walks that list with a row index. Row count comes from
 * the scan, and the cursor starts before the first row.
 */
package com.dornelix.general.data.core.internal.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CachedResultSetTwoDimensionalData extends ResultSetTwoDimensionalData {

	protected ArrayList<Object> values;
	protected int currentRow = -1;

	public CachedResultSetTwoDimensionalData(ResultSet results, List<String> primaryKeys) throws SQLException {
		super(results, primaryKeys);
		
		values = new ArrayList<>();
		int end = getColumnCount();
		
		// Scan the entire result set into memory
		rowCount = 0;
		while (results.next()) {
			for (int ct = 0; ct < end; ct++) {
				// Cells go in row by row, so a cell's index is row times column count plus column.
				values.add(columns[ct].convert(results, ct + 1));
			}
			rowCount++;
		}
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public Object getColumn(int offset) {
		// The cursor is -1 before the first nextRecord and equals the row count after the last
		// one, so both states throw.
		if (currentRow < 0 || currentRow >= getRowCount()) {
			throw new IllegalStateException("Invalid current record at row index " + currentRow); 	//$NON-NLS-1$
		}
		// With 3 columns, row 2 and offset 1, the list index is 2 * 3 + 1 = 7.
		return values.get(currentRow * getColumnCount() + offset);
	}

	@Override
	public boolean nextRecord() {
		currentRow++;
		if (currentRow < getRowCount()) {
			return true;
		}
		return false;
	}

	@Override
	public void rewind() {
		currentRow = -1;
	}

}
