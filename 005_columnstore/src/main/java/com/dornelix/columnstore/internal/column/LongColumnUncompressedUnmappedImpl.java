/*
 * Reads an uncompressed column of long values stored as eight bytes per row, after a header
 * holding min and max. next reads one value per call until length rows have been served, and
 * rewind resets the row count and the value reported before the first row. split steps through the
 * rows to find each piece's start and gives each piece its row count. Long.MAX_VALUE as a value
 * marks a null row.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XLongColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class LongColumnUncompressedUnmappedImpl extends AbstractColumn implements XLongColumn
{
	long                       min;
	long                       max;
	int                        currentOffset;
	long                       currentValue;
	long                       initialCurrentValue;
	LongColumnUncompressedUnmappedImpl[] cachedSplits;
	
	public LongColumnUncompressedUnmappedImpl(final File _file) throws IOException
	{
		super(_file);
	}
	
	/**
	 * Used for pieces and duplicates; the given value is what get returns before the first next
	 * and again after each rewind.
	 */
	private LongColumnUncompressedUnmappedImpl(final ByteBuffer _buffer,final int _length,final long _initialCurrentValue)
	{
		super(_buffer,_length);
		initialCurrentValue     = _initialCurrentValue;
		currentValue            = _initialCurrentValue;
	}
	
	@Override
	protected void init()
	{
		super.init();
		// The header is only min and max, so row values start directly after it.
		min  = data.getLong();
		max  = data.getLong();
	}
	
	@Override
	public long getMinLong()
	{
		return min;
	}
	
	@Override
	public long getMaxLong()
	{
		return max;
	}
	
	@Override
	public void rewind()
	{
		// Returns to this instance's own first row, which for a split piece lies inside the
		// column.
		super.rewind();
		currentOffset     = 0;
		currentValue      = initialCurrentValue;
	}
	
	@Override
	public LongColumnUncompressedUnmappedImpl[] split(final int pieces)
	{
		if (pieces <= 1)
		{
			return new LongColumnUncompressedUnmappedImpl[] { duplicate() };
		}
		// A repeated call with the same count returns fresh copies of the same pieces.
		if (cachedSplits != null && cachedSplits.length == pieces) return copy(cachedSplits);
		// Rewinding before and after the walk resets the caller's cursor on this column.
		rewind();
		final int actual = Math.max(1,Math.min(pieces,length));
		final LongColumnUncompressedUnmappedImpl[] split  = new LongColumnUncompressedUnmappedImpl[actual];
		// Example: length 9 with pieces 2 gives 9 / 2 = 4 rows to the first piece and 9 - 4 = 5 to
		// the last.
		final int                   splitLength = length / actual;
		for (int ct=0;ct<actual;ct++)
		{
			final ByteBuffer buffer = this.getSplitBuffer();
			buffer.mark();
			if (ct<actual-1)
			{
				split[ct] = new LongColumnUncompressedUnmappedImpl(buffer,splitLength,currentValue);
				// Before its first next, a piece reports the previous piece's last value, or the
				// initial value for the first piece.
				for (int i=0;i<splitLength;i++) this.next();
			}
			else
			{
				split[ct] = new LongColumnUncompressedUnmappedImpl(buffer,length-(splitLength*(actual-1)),currentValue);
			}
		}
		this.rewind();
		cachedSplits = split;
		return split;
	}
	
	@Override
	public LongColumnUncompressedUnmappedImpl duplicate()
	{
		// Keeps the initial value, so rewind matches, and continues from the current row over its
		// own position on the same bytes.
		final LongColumnUncompressedUnmappedImpl value = new LongColumnUncompressedUnmappedImpl(data.duplicate(),length,initialCurrentValue);
		value.currentValue = currentValue;
		value.currentOffset = currentOffset;
		return value;
	}
	
	@Override
	public boolean isNull()
	{
		if (currentValue == Long.MAX_VALUE) return true;
		return false;
	}
	
	@Override
	public Object get()
	{
		if (currentValue == Long.MAX_VALUE) return null;
		return currentValue;
	}
	
	@Override
	public double getDouble()
	{
		return currentValue;
	}
	
	@Override
	public long getLong()
	{
		return currentValue;
	}
	
	@Override
	public boolean next()
	{
		// Past length, next returns false without reading, so a piece stops at its own row count.
		if (currentOffset < length)
		{
			// Example: the row bytes of 42 set currentValue to 42, and isNull stays false unless
			// the value is Long.MAX_VALUE.
			currentValue = data.getLong();
			currentOffset++;
			return true;
		}
		return false;
	}
	
	@Override
	public CompressionType getCompression()
	{
		return CompressionType.UncompressedUnmapped;
	}

	@Override
	public Object getMin()
	{
		return getMinLong();
	}

	@Override
	public Object getMax()
	{
		return getMaxLong();
	}
}
