package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.DataTypeParser;
import com.dornelix.general.data.core.iapi.text.XDelimitedText2DData;
import com.dornelix.general.data.core.iapi.text.XText2DData;

public abstract class AbstractText2DData implements XText2DData, XDelimitedText2DData {

	/**
	 * The source that made a text data: told when the data is disposed, and asked for column
	 * labels.
	 */
	public interface Owner {
		public void dataDisposed(AbstractText2DData data);

		/**
		 * Labels by raw column (skipped columns counted), null entries for unlabeled columns; null
		 * when the source labels none.
		 */
		public default String[] getColumnLabels() {
			return null;
		}
	}

	final protected Owner source;
	
	private DataType columnTypes[];
	
	private DataTypeParser parsers[];
	
	protected int actualColumnCount;

	/**
	 * The number of columns shown: actualColumnCount less the skipped ones.
	 */
	protected int adjustedColumnCount;
	
	/**
	 * When set, columnMap[i] is the source column shown as column i; when null, columns are
	 * shifted by skipColumns.
	 */
	protected int columnMap[];
	
	protected int skipColumns = 0;
	
	protected AbstractText2DData(Owner source) {
		this.source = source;
	}

	/**
	 * A view of the same text with the original's source, column types and counts; the subclass
	 * sets its own skips.
	 */
	protected AbstractText2DData(AbstractText2DData original) {
		this(original.source);
		columnTypes = original.columnTypes;
		parsers = original.parsers;
		actualColumnCount = original.actualColumnCount;
		adjustedColumnCount = original.adjustedColumnCount;
	}

	/**
	 * Sets the width found in the text, all columns counted, and the width shown without the
	 * skipped ones.
	 */
	protected void initializeColumnCounts(int columnCount) {
		actualColumnCount = columnCount;
		adjustedColumnCount = Math.max(0, columnCount - skipColumns);
	}

	/**
	 * The label of a column: its name unless the subclass knows a label.
	 */
	public String getColumnLabel(int column) {
		return getColumnName(column);
	}

	/**
	 * The text of the current row at a raw column offset, or null; for subclasses that let
	 * getColumn parse their text.
	 */
	protected String getRawColumnData(int offset) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The value of the column in the current row: its text read by the column's type (text when
	 * no types are set).
	 */
	@Override
	public Object getColumn(int column) {
		int offset = map(column);
		String text = getRawColumnData(offset);
		return columnTypes == null ? text : getParser(offset).parse(text);
	}
	
	@Override
	public DataType getType(int column) {
		return getColumnType(column);
	}

	public void setColumnTypes(DataType[] types) {
		columnTypes = types;
		parsers = new DataTypeParser[types.length];
	}

	@Override
	public DataType getColumnType(int column) {
		// columnTypes is indexed relative to skipColumns, and any column past its end reads as
		// String.
		int index = map(column) - skipColumns;
		if (columnTypes == null || index >= columnTypes.length) {
			return DataType.String;
		}
		return columnTypes[index];
	}
	
	protected DataType[] getColumnTypes() {
		return columnTypes;
	}
	
	protected DataTypeParser getParser(int column) {
		// Parsers are created on first use and cached per type index; columns beyond the typed
		// range use the String parser.
		column = column - skipColumns;
		if (column >= columnTypes.length) {
			return DataType.String.getParser();
		}
		if (parsers[column] == null) {
			parsers[column] = columnTypes[column].getParser();
		}
		return parsers[column];
	}
	
	@Override
	public abstract AbstractText2DData getSubgrid(int skipRows, int skipColumns);

	@Override
	public void dispose() {
		source.dataDisposed(this);
	}
	
	protected int map(int column) {
		if (columnMap != null) {
			return columnMap[column];
		}
		return column + skipColumns;
	}
	
	protected int[] identityMap(int columnCount) {
		columnMap = new int[columnCount];
		for (int ct = 0; ct < columnMap.length; ct++) {
			columnMap[ct] = ct;
		}
		return columnMap;
	}
	
	/**
	 * Example: flags {T,F,T,T} with startOffset 1 give actualColumnCount 2 and columnMap {2,3}.
	 */
	public void setIncludeColumns(boolean[] includeColumns, int startOffset) {
		if (includeColumns != null) {
			// Count the actual columns we will include
			actualColumnCount = 0;
			for (int ct = startOffset; ct < includeColumns.length; ct++) {
				if (includeColumns[ct]) {
					actualColumnCount++;
				}
			}
			
			columnMap = new int[actualColumnCount];
			
			// Now create a columnMap for which columns to include
			int index = 0;
			for (int ct = startOffset; ct < includeColumns.length && index < columnMap.length; ct++) {
				if (includeColumns[ct]) {
					columnMap[index++] = ct;
				}
			}
		}
		else {
			// With no include flags, only the offset is subtracted from the column count, and the
			// columns from the offset on are shown.
			actualColumnCount -= startOffset;
			columnMap = new int[Math.max(0, actualColumnCount)];
			for (int ct = 0; ct < columnMap.length; ct++) {
				columnMap[ct] = ct + startOffset;
			}
		}
		adjustedColumnCount = actualColumnCount;
	}

}
