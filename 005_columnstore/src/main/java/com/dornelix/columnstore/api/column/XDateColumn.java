/*
 * Date column contract over SimpleDate values: a factory opens a column from a file or makes a
 * file writer, and a row is read as a SimpleDate object or as an int.
 */
package com.dornelix.columnstore.api.column;

import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.internal.column.SimpleDateColumn;

import java.io.File;
import java.io.IOException;

public interface XDateColumn extends XColumn
{
	public interface Factory 
	{
		public abstract XDateColumn create(File file) throws IOException;
		public abstract XDateColumn.Writer createWriter(File file) throws IOException;
	}

	public interface Writer extends XColumn.Writer 
	{
		public abstract void write (SimpleDate value) throws IOException;
	}
	
	public interface Mapped extends XDateColumn, XColumn.Mapped
	{
		public abstract SimpleDate[] getDateMap();
	}
	
	public static Factory cFactory = new SimpleDateColumn.Factory();
	
	/**
	 * Narrows XColumn.get so that it returns SimpleDate through a covariant override.
	 */
	SimpleDate get();
	SimpleDate get(int mask);
	public int getInt();
	public SimpleDate getMinDate();
	public SimpleDate getMaxDate();
}
