/*
 * Boolean column contract: a factory opens a column from a file or makes a file writer or an
 * in-memory writer, and readers take each row's value with getBoolean.
 */
package com.dornelix.columnstore.api.column;

import com.dornelix.columnstore.internal.column.BooleanColumn;

import java.io.File;
import java.io.IOException;

public interface XBooleanColumn extends XColumn
{
	public interface Factory 
	{
		public abstract XBooleanColumn create(File file) throws IOException;
		public abstract XBooleanColumn.Writer createWriter(File file) throws IOException;
		public abstract XBooleanColumn.MemoryWriter createMemoryWriter();
	}

	interface Writer extends XColumn.Writer 
	{
		public abstract void write (boolean value) throws IOException;
	}
	
	/**
	 * The in-memory writer redeclares write and close without IOException and hands out the column
	 * it builds through getColumn.
	 */
	public interface MemoryWriter extends XBooleanColumn.Writer
	{
		public abstract XBooleanColumn getColumn();
		public abstract void write(boolean value);
		public abstract void close(boolean keep);
	}

	public static Factory cFactory = new BooleanColumn.Factory();

	public abstract XBooleanColumn[] split(int countSplit);
	public boolean getBoolean();

}
