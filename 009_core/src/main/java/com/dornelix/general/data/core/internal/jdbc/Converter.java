/*
 * Reads one column of a result set's current row as a Java value of a fixed DataType. The
 * constructor of ResultSetTwoDimensionalData picks one shared instance per column. Each subclass
 * catches SQLException and returns a marker value instead of throwing, so one unreadable cell does
 * not stop a whole read. The numeric converters check wasNull and return null for SQL NULL.
 */
package com.dornelix.general.data.core.internal.jdbc;

import com.dornelix.general.data.core.api.DataType;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class Converter {
	
	public static Converter sDateConverter = new DateConverter();
	public static Converter sDateTimeConverter = new DateTimeConverter();
	public static Converter sIntegerConverter = new IntegerConverter();
	public static Converter sDoubleConverter = new DoubleConverter();
	public static Converter sStringConverter = new StringConverter();
	
	/**
	 * Marker returned in place of a cell whose read failed.
	 */
	private static final Object sErrorValue;
	
	static {
		sErrorValue = "#IMPORT"; //$NON-NLS-1$
	}
	
	/**
	 * The column is the 1-based JDBC index, so callers pass their 0-based offset plus one.
	 */
	public abstract Object convert(ResultSet results, int column) throws SQLException;
	
	public abstract DataType getDataType();
	
	private static class DateTimeConverter extends Converter {

		@Override
		public Object convert(ResultSet results, int column) {
			try {
				// Under JDBC, getTimestamp returns null for an SQL NULL, so no wasNull check is
				// needed here.
				return results.getTimestamp(column);
			} catch (SQLException e) {
				return sErrorValue;
			}
		}

		@Override
		public DataType getDataType() {
			return DataType.DateTime;
		}
		
	}
	
	private static class DateConverter extends Converter {

		@Override
		public Object convert(ResultSet results, int column) {
			try {
				return results.getDate(column);
			} catch (SQLException e) {
				return sErrorValue;
			}
		}

		@Override
		public DataType getDataType() {
			return DataType.Date;
		}
		
	}

	private static class StringConverter extends Converter {

		@Override
		public Object convert(ResultSet results, int column) {
			try {
				return results.getString(column);
			} catch (SQLException e) {
				return sErrorValue;
			}
		}

		@Override
		public DataType getDataType() {
			return DataType.String;
		}
		
	}

	private static class DoubleConverter extends Converter {

		@Override
		public Object convert(ResultSet results, int column) {
			try {
				double value = results.getDouble(column);
				// getDouble returns 0 for an SQL NULL, so wasNull is what tells a real zero apart
				// from a missing value.
				if (results.wasNull()) {
					return null;
				}
				return Double.valueOf(value);
			} catch (SQLException e) {
				return sErrorValue;
			}
		}

		@Override
		public DataType getDataType() {
			return DataType.Double;
		}
		
	}
	
	private static class IntegerConverter extends Converter {

		@Override
		public Object convert(ResultSet results, int column) {
			try {
				int value = results.getInt(column);
				// As with doubles, getInt gives 0 for SQL NULL, and only wasNull shows that the
				// cell was empty.
				if (results.wasNull()) {
					return null;
				}
				return Integer.valueOf(value);
			} catch (SQLException e) {
				return sErrorValue;
			}
		}

		@Override
		public DataType getDataType() {
			return DataType.Integer;
		}
		
	}
	
}
