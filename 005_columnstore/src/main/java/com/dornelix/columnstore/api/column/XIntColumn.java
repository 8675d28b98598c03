/*
 * Int column contract: the factory opens a column stored in a file or makes a writer for one,
 * readers take each row as a primitive int, and Mapped variants expose an int array as their map.
 */
package com.dornelix.columnstore.api.column;

import com.dornelix.columnstore.internal.column.IntColumnFactory;

import java.io.File;
import java.io.IOException;

public interface XIntColumn extends XColumn, XNumericColumn
{
	public interface Factory 
	{
		public abstract XIntColumn create(File file) throws IOException;
		public abstract XIntColumn.Writer createWriter(File file) throws IOException;
	}

	public interface Writer extends XColumn.Writer 
	{
		public abstract void write (int value) throws IOException;
	}

	public interface Mapped extends XIntColumn, XColumn.Mapped
	{
		public abstract int[] getIntMap();
		public abstract XIntColumn.Mapped[] split(int midPoint);
		public abstract XIntColumn.Mapped duplicate();
	}
	
	public static Factory cFactory = new IntColumnFactory();
	
	/**
	 * The null marker is Integer.MAX_VALUE; like every interface field it is static and final, so
	 * it cannot be reassigned.
	 */
	public static int cNullMarker = Integer.MAX_VALUE;

	public abstract XIntColumn[] split(int countSplit);
	public abstract XIntColumn duplicate();
	public abstract int getInt();

	public abstract int getMinInt(); 
	public abstract int getMaxInt();
}
