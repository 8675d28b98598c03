/*
 * Base for tabular data read from a JDBC result set. The constructor reads the result set's
 * metadata once and, for each column, picks a converter from the mapped DataType and records the
 * label, type, nullability, auto-increment and primary-key flag. Subclasses call this constructor
 * first, then set rowCount and provide cursor movement, reading cells through columns with the
 * 1-based JDBC index. Column count, types and names all come from the metadata list.
 */
package com.dornelix.general.data.core.internal.jdbc;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.IHasColumnMetaData;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.XColumnData;
import com.dornelix.general.data.core.iapi.jdbc.JDBCUtilities;
import com.dornelix.general.data.core.iapi.jdbc.JdbcColumnData;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

public abstract class ResultSetTwoDimensionalData implements ITwoDimensionalData, IHasColumnMetaData {

	protected ResultSet results;

	protected Converter[] columns;
	
	protected int rowCount;

	protected List<JdbcColumnData> metaData = CollectionUtilities.createArrayList();
	
	protected ResultSetTwoDimensionalData(ResultSet set, List<String> primaryKeys) throws SQLException {
		results = set;
		
		// A null key list becomes an empty one, so the contains check below marks no column as a
		// primary key.
		if (primaryKeys == null) {
			primaryKeys = CollectionUtilities.createArrayList();
		}

		// Meta Data
		ResultSetMetaData meta = results.getMetaData();
		
		int end = meta.getColumnCount();
		
		// Create converters and column meta data for the result set
		columns = new Converter[end];
		for (int ct = 0; ct < end; ct++) {
			DataType type;
			// JDBC numbers columns from 1, while the converter array and the metadata list start
			// at 0.
			int column = ct + 1;
			try {
				int p = meta.getPrecision(column);
				int s = meta.getScale(column);
				int jdbcType = meta.getColumnType(column);
				// The type is worked out from the JDBC type code, precision and scale together.
				type = JDBCUtilities.getDataType(jdbcType, p, s);
				switch (type) {
				case String:
					columns[ct] = Converter.sStringConverter;
					break;
				case Date:
					columns[ct] = Converter.sDateConverter;
					break;
				case DateTime:
					columns[ct] = Converter.sDateTimeConverter;
					break;
				case Double:
					columns[ct] = Converter.sDoubleConverter;
					break;
				case Integer:
					columns[ct] = Converter.sIntegerConverter;
					break;
				// Types with no converter of their own are read as text.
				default:
					columns[ct] = Converter.sStringConverter;
					break;
				}
			}
			catch (IllegalArgumentException e) {
				type = DataType.String;
				columns[ct] = Converter.sStringConverter;
			}
			String label = meta.getColumnLabel(column);
			// isNullable gives 0 only for columns that allow no nulls, so a nullability the driver
			// reports as unknown counts as nullable.
			boolean nullable = (meta.isNullable(column) != 0);
			boolean autoIncrement = meta.isAutoIncrement(column);
			// Keys are matched with equals against the column label, so the case must agree.
			boolean isPrimaryKey = primaryKeys.contains(label);
			
			JdbcColumnData columnData = new JdbcColumnData(label, type, nullable, isPrimaryKey, autoIncrement);
			metaData.add(columnData);
		}
	}
	
	// Nothing to dispose
	@Override
	public void dispose() {}

	@Override
	public int getColumnCount() {
		// Counts the metadata entries, which is why subclasses can call this right after the super
		// constructor.
		return metaData.size();
	}

	@Override
	public DataType getType(int column) {
		return metaData.get(column).getDataType();
	}

	@Override
	public String getColumnName(int column) {
		return metaData.get(column).getName();
	}

	public ResultSet getResults() {
		return results;
	}

	@Override
	public List<? extends XColumnData> getMetaData() {
		return metaData;
	}

}
