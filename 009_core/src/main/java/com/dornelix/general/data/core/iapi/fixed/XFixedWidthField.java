package com.dornelix.general.data.core.iapi.fixed;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.DataTypeParser;
import com.dornelix.general.data.core.internal.fixed.FixedWidthField;

/**
 * A column of a fixed-width text file: width characters from start (0-based) of each line, read
 * as the type.
 */
public interface XFixedWidthField
{
	public interface Factory
	{
		public XFixedWidthField create( String name, DataType type, int start, int width );
	}

	public static final Factory cFactory = FixedWidthField::new;

	/**
	 * The column name; null to take it from the header line or number it.
	 */
	public String getName();

	public void setName( String name );

	public DataType getType();

	public int getStart();

	public int getWidth();

	/**
	 * The field's value in the line.
	 */
	public Object parse( char[] record );

	/**
	 * The field's value in the line, read by the given parser instead of the type's.
	 */
	public Object parse( char[] record, DataTypeParser parser );
}
