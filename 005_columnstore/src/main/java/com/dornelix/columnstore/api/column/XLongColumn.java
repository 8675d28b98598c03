/*
 * Long column contract: the factory opens a column stored in a file or makes a writer for one,
 * readers take each row as a primitive long, and Mapped variants expose a long array as their map.
 */
package com.dornelix.columnstore.api.column;

import com.dornelix.columnstore.internal.column.LongColumnFactory;

import java.io.File;
import java.io.IOException;

public interface XLongColumn extends XColumn, XNumericColumn
{
	public interface Factory 
	{
		public abstract XLongColumn create(File file) throws IOException;
		public abstract XLongColumn.Writer createWriter(File file) throws IOException;
	}

	public interface Writer extends XColumn.Writer 
	{
		public abstract void write (long value) throws IOException;
	}

	public interface Mapped extends XLongColumn, XColumn.Mapped
	{
		public abstract long[] getLongMap();
		public abstract XLongColumn.Mapped[] split(int midPoint);
		public abstract XLongColumn.Mapped duplicate();
	}
	
	public static Factory cFactory = new LongColumnFactory();
	
	/**
	 * The null marker is Long.MAX_VALUE; like every interface field it is static and final, so it
	 * cannot be reassigned.
	 */
	public static long cNullMarker = Long.MAX_VALUE;

	public abstract XLongColumn[] split(int countSplit);
	public abstract XLongColumn duplicate();
	public abstract long getLong();

	public abstract long getMinLong(); 
	public abstract long getMaxLong(); 
}
