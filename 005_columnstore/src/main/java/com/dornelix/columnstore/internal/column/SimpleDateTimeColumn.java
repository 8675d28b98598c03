/*
 * Presents a column of longs as a column of date-time values: each row's long is the millisecond
 * instant, and a null row maps to null. The factory opens the long column for a file and picks the
 * Mapped subclass when that column is mapped. Writers forward to a long-column writer and store
 * value.get(). Cursor movement, size, compression, split and duplicate all delegate to the nested
 * column, with split and duplicate results rewrapped, so a date view shares its nested column's
 * position.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.SimpleDateTime;
import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XDateTimeColumn;
import com.dornelix.columnstore.api.column.XLongColumn;

import java.io.File;
import java.io.IOException;

public class SimpleDateTimeColumn implements XDateTimeColumn
{
	public static class Factory implements XDateTimeColumn.Factory
	{
		@Override
		public XDateTimeColumn create(File file) throws IOException
		{
			XLongColumn nested = XLongColumn.cFactory.create(file);
			// This check decides which class callers get, so code that tests for
			// XDateTimeColumn.Mapped depends on the nested column's type.
			if (nested instanceof XLongColumn.Mapped)
				return new Mapped((XLongColumn.Mapped) nested);
			
			return new SimpleDateTimeColumn(nested);
		}

		@Override
		public Writer createWriter(File file) throws IOException
		{
			final XLongColumn.Writer nested = XLongColumn.cFactory.createWriter(file);
			return new Writer()
			{

				@Override
				public void write(SimpleDateTime value) throws IOException
				{
					// A null date goes to the long writer's writeNull, so it stays separate from
					// the instant 0.
					if (value == null) nested.writeNull();
					else nested.write(value.get());
				}

				@Override
				public void close(boolean commit) throws IOException
				{
					nested.close(commit);
				}

				@Override
				public String getCompressionDescription()
				{
					return nested.getCompressionDescription();
				}

				@Override
				public void writeNull() throws IOException
				{
					nested.writeNull();
				}
				
			};
		}
	}
	
	public static class Mapped extends SimpleDateTimeColumn implements XDateTimeColumn.Mapped
	{

		Mapped(XLongColumn.Mapped nested)
		{
			super(nested);
			
			// The date map is built once here, with one entry per long entry, so it matches the
			// nested map index for index.
			long[] nestedMap = nested.getLongMap();
			map = new SimpleDateTime[nestedMap.length];
			
			// Long.MAX_VALUE entries stay null
			for (int ct = 0; ct < map.length; ct++)
				if (nestedMap[ct] != Long.MAX_VALUE)
					map[ct] = SimpleDateTime.create(nestedMap[ct]);
		}

		/**
		 * Parallel to the nested long map; an entry is null where the long map holds
		 * Long.MAX_VALUE.
		 */
		SimpleDateTime[] map;
		
		@Override
		public SimpleDateTime[] getDateMap()
		{
			return map;
		}

		@Override
		public int getMapSize()
		{
			return ((XLongColumn.Mapped)nested).getMapSize();
		}

		@Override
		public int getMapOffset()
		{
			return ((XLongColumn.Mapped)nested).getMapOffset();
		}

		@Override
		public Object[] getMap()
		{
			// Returns the same array as getDateMap, not a copy, so a change through either one
			// shows in both.
			return map;
		}

		@Override
		public SimpleDateTimeColumn.Mapped[] split(int pieces)
		{
			// Each piece is rewrapped through the constructor, which rebuilds its own date map
			// from that piece's longs.
			XLongColumn.Mapped[] nestedSplit = ((XLongColumn.Mapped) nested).split(pieces);
			SimpleDateTimeColumn.Mapped[] split = new SimpleDateTimeColumn.Mapped[nestedSplit.length];
			
			for (int ct = 0; ct < nestedSplit.length; ct++)
				split[ct] = new SimpleDateTimeColumn.Mapped(nestedSplit[ct]);
			
			return split;
		}

		@Override
		public SimpleDateTimeColumn.Mapped duplicate()
		{
			// The copy also rebuilds its date map, at a cost of one object per map entry.
			return new SimpleDateTimeColumn.Mapped(((XLongColumn.Mapped)nested).duplicate());
		}
		
	}
	
	SimpleDateTimeColumn(XLongColumn nested)
	{
		this.nested = nested;
	}

	/**
	 * Source of every row value and of all cursor state; the Mapped subclass assumes it is an
	 * XLongColumn.Mapped.
	 */
	XLongColumn nested;
	@Override
	public SimpleDateTime get()
	{
		// Checking isNull first keeps null rows from turning into dates.
		if (nested.isNull()) return null;
		return SimpleDateTime.create(nested.getLong());
	}

	@Override
	public long getLong()
	{
		// Returns the raw long even on a null row, so callers must check isNull themselves.
		return nested.getLong();
	}

	@Override
	public SimpleDateTime getMaxDate()
	{
		// Builds a new SimpleDateTime from the nested column's largest long on every call.
		return SimpleDateTime.create(nested.getMaxLong());
	}

	@Override
	public SimpleDateTime getMinDate()
	{
		return SimpleDateTime.create(nested.getMinLong());
	}

	@Override
	public CompressionType getCompression()
	{
		return nested.getCompression();
	}

	@Override
	public int getSize()
	{
		return nested.getSize();
	}

	@Override
	public void rewind()
	{
		nested.rewind();
	}

	@Override
	public void skip(int n)
	{
		nested.skip(n);
	}

	@Override
	public boolean next()
	{
		return nested.next();
	}

	@Override
	public boolean isNull()
	{
		return nested.isNull();
	}

	@Override
	public SimpleDateTimeColumn[] split(int pieces)
	{
		// The pieces are plain columns even when this column is mapped; Mapped overrides this
		// method to keep its map.
		XLongColumn[] nestedSplit = nested.split(pieces);
		SimpleDateTimeColumn[] split = new SimpleDateTimeColumn[nestedSplit.length];
		
		for (int ct = 0; ct < nestedSplit.length; ct++)
			split[ct] = new SimpleDateTimeColumn(nestedSplit[ct]);
		
		return split;
	}

	@Override
	public SimpleDateTimeColumn duplicate()
	{
		return new SimpleDateTimeColumn(nested.duplicate());
	}

	@Override
	public Object getMax()
	{
		// The untyped max and min give the same dates as getMaxDate and getMinDate.
		return getMaxDate();
	}

	@Override
	public Object getMin()
	{
		return getMinDate();
	}

}
