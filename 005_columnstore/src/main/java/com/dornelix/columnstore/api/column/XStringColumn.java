/*
 * String column contract: the factory opens a column stored in a file or makes a writer for one,
 * and readers take each row with getString.
 */
package com.dornelix.columnstore.api.column;

import com.dornelix.columnstore.internal.column.StringColumnFactory;

import java.io.File;
import java.io.IOException;

public interface XStringColumn extends XColumn
{
	public interface Factory 
	{
		public abstract XStringColumn create(File file) throws IOException;
		public abstract XStringColumn.Writer createWriter(File file) throws IOException;
	}

	public interface Writer extends XColumn.Writer 
	{
		public abstract void write (String value) throws IOException;
	}

	/**
	 * Mapped string columns expose a String array as their map, and their split and duplicate
	 * return Mapped types so that the map stays reachable.
	 */
	public interface Mapped extends XStringColumn, XColumn.Mapped
	{
		public abstract String[] getStringMap();
		public abstract XStringColumn.Mapped[] split(int midPoint);
		public abstract XStringColumn.Mapped duplicate();
	}
	
	public static Factory cFactory = new StringColumnFactory();

	public abstract XStringColumn[] split(int countSplit);
	public abstract XStringColumn duplicate();
	public abstract String getString();
}
