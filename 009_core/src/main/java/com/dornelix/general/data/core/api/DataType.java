package com.dornelix.general.data.core.api;

/**
 * Simple data types.
 */
public enum DataType {
	/**
	 * Labels are looked up once, when the enum is first loaded. toString returns the label, so
	 * code that needs the constant name for valueOf or storage must use name().
	 */
	String(com.dornelix.general.data.core.api.Messages.getString("DataType_String")), //$NON-NLS-1$
	Date(com.dornelix.general.data.core.api.Messages.getString("DataType_Date")), //$NON-NLS-1$
	DateTime(com.dornelix.general.data.core.api.Messages.getString("DataType_DateTime")), //$NON-NLS-1$
	Double(com.dornelix.general.data.core.api.Messages.getString("DataType_Double")), //$NON-NLS-1$
	Integer(com.dornelix.general.data.core.api.Messages.getString("DataType_Integer")); //$NON-NLS-1$

	private String label;
	
	private DataType(String label) {
		this.label = label;
	}
	
	public String toString() {
		return label;
	}
	
	/**
	 * Returns whether the type corresponds to a numeric data value.
	 *
	 * @return	true if the type can be used as numeric data; otherwise false
	 */
	public boolean isNumeric() {
		switch (this) {
		case Double:
		case Integer:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Returns whether the type corresponds to a date or date-time type.
	 *
	 * @return	true if the type represents a date or date-time; otherwise false
	 */
	public boolean isDate() {
		switch (this) {
		case Date:
		case DateTime:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Returns a parser for the current type. Date and date-time types get a new
	 * parser instance every time.
	 */
	public DataTypeParser getParser() {
		switch (this) {
		case String	 : return DataTypeParser.cStringParser;
		case DateTime:	
		// Each call returns its own DateTimeParser, because the parser reorders its own format
		// list after each successful parse.
		case Date	 : return new DataTypeParser.DateTimeParser();
		case Double  : return DataTypeParser.cDoubleParser;
		case Integer : return DataTypeParser.cIntegerParser;
		default		 : throw new IllegalArgumentException("Type must be one of the enumerated DataTypes"); 
		}
	}	

	/**
	 * Returns the DataType that corresponds to the string, if any.
	 *
	 * @param	string		String corresponding to an existing DataType
	 * @return	The type
	 * @throws	IllegalArgumentException if no such type exists
	 */
	public static DataType getDataType(String string) {
		
		DataType type = null;
		try {
			type = DataType.valueOf(string);
		} catch (RuntimeException e) {

			// Names outside the enum that are still accepted: "Text" and "Boolean" map to String,
			// "Date-Time" to DateTime and "Number" to Double. Any other name rethrows the original
			// exception from valueOf.
			if ("Text".equals(string) || "Boolean".equals(string)) //$NON-NLS-1$ //$NON-NLS-2$
				type = DataType.String;
			if ("Date-Time".equals(string)) //$NON-NLS-1$
				type = DataType.DateTime;
			if ("Number".equals(string)) //$NON-NLS-1$
				type = DataType.Double;
			if (type == null)
				throw e;
		}

		return type;
	}

	/**
	 * Returns the DataType that best matches the value
	 *
	 * @param	value		String value to match
	 * @return	The DataType that best matches the value.
	 */
	public static DataType getDataTypeForValue(String value) {
		
		// Null or empty input gives null, not String.
		if (value == null || value.length() == 0)
			return null;
		
		// Date-time is tested before date because a date pattern can match just the start of a
		// date-time string and ignore the time.
		if (DataTypeParser.DateTimeParser.isDateTime(value))
			return DataType.DateTime;
			
		if (DataTypeParser.DateTimeParser.isDate(value))
			return DataType.Date;
			
		// Integer is tried before Double because every integer string also parses as a double.
		// Values outside the int range fall through to Double.
		try {
			java.lang.Integer.valueOf(value);
			return Integer;
		} catch (NumberFormatException nfe) {
		}
		if (Double.getParser().parse(value) != null)
			return Double;
	
		return String;
	}

	/**
	 * Returns the DataType that best matches the value, reading dates and numbers as written in
	 * the locale. A null locale gives the result of getDataTypeForValue(String).
	 *
	 * @param	value		String value to match
	 * @param	locale		Locale the value is written in, or null
	 * @return	The DataType that best matches the value.
	 */
	public static DataType getDataTypeForValue(String value, java.util.Locale locale) {
		if (locale == null || value == null || value.length() == 0)
			return getDataTypeForValue(value);
		if (DateTypeParser.isDateTime(value, locale))
			return DataType.DateTime;
		if (DateTypeParser.isDate(value, locale))
			return DataType.Date;
		try {
			java.lang.Integer.valueOf(value);
			return Integer;
		} catch (NumberFormatException nfe) {
		}
		java.text.ParsePosition position = new java.text.ParsePosition(0);
		java.text.NumberFormat.getInstance(locale).parse(value.trim(), position);
		if (position.getIndex() > 0 && position.getIndex() == value.trim().length())
			return Double;
		return String;
	}
}
