/*
 * Base contract for a column read like a cursor: rewind, skip and next move through the rows, and
 * isNull and get read the current one; typed subinterfaces add their own getters.
 */
package com.dornelix.columnstore.api.column;

import java.io.IOException;

public interface XColumn 
{
	interface Writer
	{
		public abstract void writeNull() throws IOException;
		public abstract void close(boolean keep) throws IOException;
		String getCompressionDescription();
	}

	/**
	 * Mapped columns also expose a map array, its size and an offset, besides the row reads of
	 * XColumn.
	 */
	interface Mapped extends XColumn
	{
		int getMapOffset(); 
		Object[] getMap();
		int getMapSize();
		public abstract Mapped duplicate();
	}
	
	public abstract CompressionType getCompression();
	public abstract int getSize();
	public abstract void rewind();
	public abstract void skip(int countSkip);
	public abstract boolean next();
	public abstract boolean isNull();
	public abstract Object get();
	public abstract Object getMin();
	public abstract Object getMax();
	public abstract XColumn[] split(int countSplit);
	public abstract XColumn duplicate();
}
