/*
 * Contract for a column of date-time values that is read one row at a time, with a factory for
 * opening a column file or a writer for one. The default factory wraps a column of longs. The
 * Mapped variant also exposes its map as SimpleDateTime objects.
 */
package com.dornelix.columnstore.api.column;

import com.dornelix.columnstore.api.SimpleDateTime;
import com.dornelix.columnstore.internal.column.SimpleDateTimeColumn;

import java.io.File;
import java.io.IOException;

public interface XDateTimeColumn extends XColumn
{
	XDateTimeColumn.Factory cFactory = new SimpleDateTimeColumn.Factory();
	
	interface Factory
	{
		XDateTimeColumn create(File file) throws IOException;
		Writer createWriter(File file) throws IOException;
	}
	
	interface Writer extends XColumn.Writer
	{
		void write(SimpleDateTime value) throws IOException;
	}
	
	SimpleDateTime get();
	/**
	 * Raw milliseconds of the current row, without creating an object per row.
	 */
	long getLong();
	SimpleDateTime getMinDate();
	SimpleDateTime getMaxDate();
	
	interface Mapped extends XDateTimeColumn, XColumn.Mapped
	{
		SimpleDateTime[] getDateMap();
	}
}
