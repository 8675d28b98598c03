/*
 * Reads a column of long values stored as one byte per row, where each byte indexes a dictionary
 * of distinct values held in the header. init reads min, max and the dictionary, and next then
 * reads one index byte per row and looks up its value. rewind returns to the index and value the
 * instance was built with. split finds piece boundaries by stepping through the rows with next and
 * gives each piece its row count and starting state. Long.MAX_VALUE, in the dictionary or as the
 * current value, marks a null row.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XLongColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class LongColumnUncompressedByteMappedImpl extends AbstractColumn implements XLongColumn, XLongColumn.Mapped
{
	long                       min;
	long                       max;
	int                        currentOffset;
	long                       currentValue;
	long                       initialCurrentValue;
	int                        initialCurrentMapOffset;
	int                        currentMapOffset;
	/**
	 * Dictionary of distinct values; duplicates and the last split piece share this array, while
	 * the other pieces get copies.
	 */
	long[]                     map;
	LongColumnUncompressedByteMappedImpl[] cachedSplits;
	
	public LongColumnUncompressedByteMappedImpl(final File _file) throws IOException
	{
		super(_file);
	}
	
	/**
	 * Used for pieces and duplicates; the given index and value are what get and getMapOffset
	 * report before the first next and again after each rewind.
	 */
	private LongColumnUncompressedByteMappedImpl(final ByteBuffer _buffer,final int _length,final long[] _map,final int _initialCurrentMapOffset,final long _initialCurrentValue)
	{
		super(_buffer,_length);
		initialCurrentMapOffset = _initialCurrentMapOffset;
		currentMapOffset        = _initialCurrentMapOffset;
		map                     = _map;
		initialCurrentValue     = _initialCurrentValue;
		currentValue            = _initialCurrentValue;
	}
	
	@Override
	protected void init()
	{
		super.init();
		// Header order is min, max, dictionary size, then its entries, with no trailing int, so
		// the index bytes start directly after it.
		min  = data.getLong();
		max  = data.getLong();
		final int length = data.getInt();
		map = new long[length];
		for (int ct=0;ct<length;ct++)
		{
			map[ct] = data.getLong();
		}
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
		currentMapOffset  = initialCurrentMapOffset;
	}
	
	@Override
	public LongColumnUncompressedByteMappedImpl[] split(final int pieces)
	{
		if (pieces <= 1)
		{
			return new LongColumnUncompressedByteMappedImpl[] { duplicate() };
		}
		// A repeated call with the same count returns fresh copies of the same pieces.
		if (cachedSplits != null && cachedSplits.length == pieces) return copy(cachedSplits);
		// Rewinding before and after the walk resets the caller's cursor on this column.
		rewind();
		final int actual = Math.max(1,Math.min(pieces,length));
		final LongColumnUncompressedByteMappedImpl[] split  = new LongColumnUncompressedByteMappedImpl[actual];
		// Example: length 10 with pieces 3 gives 3 rows to each of the first two pieces and 10 - 6
		// = 4 to the last.
		final int                   splitLength = length / actual;
		for (int ct=0;ct<actual;ct++)
		{
			final ByteBuffer buffer = this.getSplitBuffer();
			buffer.mark();
			if (ct<actual-1)
			{
				split[ct] = new LongColumnUncompressedByteMappedImpl(buffer,splitLength,Arrays.copyOf(map,map.length),currentMapOffset,currentValue);
				// Each next consumes one index byte, so after this loop the captured index and
				// value are those of the previous piece's last row.
				for (int i=0;i<splitLength;i++) this.next();
			}
			else
			{
				split[ct] = new LongColumnUncompressedByteMappedImpl(buffer,length-(splitLength*(actual-1)),map,currentMapOffset,currentValue);
			}
		}
		this.rewind();
		cachedSplits = split;
		return split;
	}
	
	@Override
	public LongColumnUncompressedByteMappedImpl duplicate()
	{
		// Keeps the initial state, so rewind goes to the same row, but continues from the current
		// cursor over its own view of the same bytes.
		final LongColumnUncompressedByteMappedImpl value = new LongColumnUncompressedByteMappedImpl(data.duplicate(),length,map,initialCurrentMapOffset,initialCurrentValue);
		value.currentMapOffset = currentMapOffset;
		value.currentValue = currentValue;
		value.currentOffset = currentOffset;
		return value;
	}
	
	@Override
	public int getMapSize()
	{
		return map.length;
	}
	
	@Override
	public Long[] getMap()
	{
		// Boxes the dictionary and turns the Long.MAX_VALUE marker into null.
		final Long[] obj = new Long[map.length];
		for (int ct=0;ct<map.length;ct++)
		{
			if (map[ct] == Long.MAX_VALUE)
			{
				obj[ct] = null;
			}
			else
			{
				obj[ct] = map[ct];
			}
		}
		return obj;
	}
	
	@Override
	public long[] getLongMap()
	{
		// Returns the internal array itself, so writes through it are seen by every column sharing
		// it.
		return map;
	}
	
	@Override
	public int getMapOffset()
	{
		return currentMapOffset;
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
			// Example: reading byte 5 sets the index to 5 and the value to map[5], and
			// getMapOffset then returns 5.
			currentMapOffset = data.get();
			currentValue = map[currentMapOffset];
			currentOffset++;
			return true;
		}
		return false;
	}
	
	@Override
	public CompressionType getCompression()
	{
		return CompressionType.UncompressedByteMapped;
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
