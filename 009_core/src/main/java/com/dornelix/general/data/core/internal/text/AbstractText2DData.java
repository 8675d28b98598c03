package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.DataTypeParser;
import com.dornelix.general.data.core.iapi.text.XText2DData;

public abstract class AbstractText2DData implements XText2DData {

	final protected TextFile2DDataSource source;
	
	private DataType columnTypes[];
	
	private DataTypeParser parsers[];
	
	protected int actualColumnCount;
	
	/**
	 * When set, columnMap[i] is the source column shown as column i; when null, columns are
	 * shifted by skipColumns.
	 */
	protected int columnMap[];
	
	protected int skipColumns = 0;
	
	protected AbstractText2DData(TextFile2DDataSource source) {
		this.source = source;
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
		if (index >= columnTypes.length) {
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
			// With no include flags, only the offset is subtracted from the column count.
			actualColumnCount -= startOffset;
		}
		
	}

}
