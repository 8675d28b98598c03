package com.dornelix.columnstore.api.query;

import com.dornelix.columnstore.api.ColumnType;

/**
 * Container for query results. Advance through the rows with nextRow.
 */
public interface XQueryResults
	{
    public int getRowCount();
    public boolean nextRow();
    public void rewind();

    public int getColumnCount();
    public Object getField(int col);
    public String getFieldLabel(int col);
    public ColumnType getFieldType(int col);

    /**
     * The field accessors take a column index for the current row, but this takes a row index.
     */
    public boolean isSummaryRow(int row);
	}
