/*
 * Holds delimited text already parsed into a RawTextData grid in memory and steps through its rows
 * with an index. When the first row holds headers, that row names the columns and is left out of
 * the row count and iteration. All column types start as String, and subgrids share this object's
 * types array over a sub-view of the grid.
 */
package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.core.iapi.data.BufferedLineReader;
import com.dornelix.general.core.iapi.data.DelimitedFieldParser;
import com.dornelix.general.core.iapi.data.RawTextData;
import com.dornelix.general.data.core.api.DataType;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

public class Text2DData extends AbstractText2DData {

	private RawTextData data;
	
	private boolean firstRowIsHeaders;

	private int currentRow = -1;
	
	public Text2DData(TextFile2DDataSource source, RawTextData data, boolean firstRowIsHeaders) {
		super(source);
		this.data = data;
		this.firstRowIsHeaders = firstRowIsHeaders;

		// We have no way of reading the column types from the text file, so set them all to be String
		DataType[] columnTypes = new DataType[data.getColumnCount()];
		Arrays.fill(columnTypes, DataType.String);
		
		setColumnTypes(columnTypes);
		// The width of the whole grid, set after the types are sized to that same width.
		actualColumnCount = data.getColumnCount();
	}
	
	private Text2DData(Owner source, RawTextData data, DataType[] types, boolean firstRowIsHeaders) {
		super(source);
		this.data = data;
		setColumnTypes(types);
		this.firstRowIsHeaders = firstRowIsHeaders;
		actualColumnCount = data.getColumnCount();
	}
	
	/**
	 * Create a Text2DData by reading and parsing up to numRows rows of
	 * delimited text from the input.
	 */
	protected Text2DData(TextFile2DDataSource source, Reader input, String delimiters, char fieldQualifier, boolean coalesceConsecutiveDelimiters, boolean firstRowIsHeaders, int numRows) throws IOException {
		// Lines are read through a BufferedLineReader and split into fields by a
		// DelimitedFieldParser set up from the given delimiters and qualifier.
		this(source, RawTextData.parseFromDelimitedText(new BufferedLineReader(input), new DelimitedFieldParser(delimiters, fieldQualifier, coalesceConsecutiveDelimiters), numRows), firstRowIsHeaders);
	}
	
	public boolean getFirstRowIsHeaders() {
		return firstRowIsHeaders;
	}
	
	public void setFirstRowIsHeaders(boolean flag) {
		if (firstRowIsHeaders != flag) {
			// A change takes effect from the next rewind, when iteration restarts at row 0 or row
			// 1.
			firstRowIsHeaders = flag;
		}
	}

	@Override
	public int getRowCount() {
		// The header row does not count
		return data.getRowCount() - (firstRowIsHeaders ? 1 : 0);
	}

	@Override
	public int getColumnCount() {
		return actualColumnCount;
	}
	
	@Override
	public Object getColumn(int offset) {
		offset = map(offset);
		// currentRow is an index into the raw grid, so with headers the first data row is 1.
		String value = data.getValue(currentRow, offset);
		return getParser(offset).parse(value);
	}
	
	@Override
	public boolean nextRecord() {
		if (currentRow < 0) {
			// The first call skips the header row; later calls step by one until the grid's raw
			// row count.
			currentRow = firstRowIsHeaders ? 1 : 0;
		}
		else {
			currentRow++;
		}			
		if (currentRow < data.getRowCount()) {
			return true;
		}
		return false;
	}

	@Override
	public AbstractText2DData getSubgrid(int skipRows, int skipColumns) {
		// Skips are clamped to the grid's size, so asking for more rows or columns than exist
		// gives an empty subgrid.
		skipRows = Math.min(skipRows, data.getRowCount());
		skipColumns = Math.min(skipColumns, data.getColumnCount());
		return new Text2DData(source, data.getSubgrid(skipRows, skipColumns), getColumnTypes(), firstRowIsHeaders);
	}

	@Override
	public String getColumnName(int column) {
		column = map(column);
		if (firstRowIsHeaders) {
			// Names come from raw row 0 when headers are on; an empty name falls back to a number.
			String name = data.getValue(0, column);
			if (name.length() > 0) {
				return name;
			}
		}
		// The fallback number is the 0-based mapped column, so the first column is shown as column
		// 0.
		return Messages.getString("Text2DData_Column") + column;  //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		// The grid reference is dropped before the owner is told of the disposal.
		data = null;
		super.dispose();
	}

	@Override
	public void rewind() {
		currentRow = -1;
	}
	
}
