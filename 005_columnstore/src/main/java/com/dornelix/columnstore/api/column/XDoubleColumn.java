/*
 * Double column contract: the factory opens a column stored in a file or makes a writer for one,
 * readers take each row as a primitive double, and Mapped variants expose a double array as their
 * map.
 */
package com.dornelix.columnstore.api.column;

import com.dornelix.columnstore.internal.column.DoubleColumnFactory;

import java.io.File;
import java.io.IOException;

public interface XDoubleColumn extends XColumn, XNumericColumn
{
	public interface Factory
	{
		public abstract XDoubleColumn create(File file) throws IOException;
		public abstract XDoubleColumn.Writer createWriter(File file) throws IOException;
	}

	public interface Writer extends XColumn.Writer 
	{
		public abstract void write (double value) throws IOException;
	}
	
	public interface Mapped extends XDoubleColumn, XColumn.Mapped
	{
		public abstract double[] getDoubleMap();
		public abstract XDoubleColumn.Mapped[] split(int offset);
		public abstract XDoubleColumn.Mapped duplicate();
	}
	
	public static Factory cFactory = new DoubleColumnFactory();
	/**
	 * Interface fields are always static and final, so this positive-infinity marker is one
	 * constant shared by every user of the interface.
	 */
	public static double cNullMarker = Double.POSITIVE_INFINITY;

	public abstract XDoubleColumn[] split(int countSplit);
	public abstract XDoubleColumn duplicate();
	public abstract double getDouble();

	public abstract double getMinDouble(); 
	public abstract double getMaxDouble(); 
}
