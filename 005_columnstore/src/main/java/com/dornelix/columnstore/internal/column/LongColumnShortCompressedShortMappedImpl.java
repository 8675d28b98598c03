/*
 * Reads a run-length encoded column of long values in which each run names an entry in a
 * dictionary of distinct values stored in the header. init reads min, max and the dictionary, then
 * next decodes one row per call, keeping the run count, dictionary index and value as cursor state
 * that rewind restores. split walks the column once to record that cursor state at each piece
 * boundary, so every piece can resume decoding in the middle of a run. Long.MAX_VALUE, whether in
 * the dictionary or as the current value, marks a null row.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XLongColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class LongColumnShortCompressedShortMappedImpl extends AbstractColumn implements XLongColumn, XLongColumn.Mapped
{
	long                       min;
	long                       max;
	int                        currentOffset;
	long                       currentValue;
	/**
	 * The three initial fields hold the cursor state that rewind returns to: zero for an instance
	 * opened from a file, and the state at the piece's first row for a split piece.
	 */
	long                       initialCurrentValue;
	int                        initialCurrentMapOffset;
	int                        currentMapOffset;
	/**
	 * Dictionary of distinct values, indexed by the offsets read in next; duplicates and the last
	 * split piece share this array, while the other pieces get their own copy.
	 */
	long[]                     map;
	/**
	 * Rows still to be served from the current run; zero means the next call to next must read a
	 * new run header first.
	 */
	int                        currentRunRemaining;
	int                        initialRunRemaining = 0;
	LongColumnShortCompressedShortMappedImpl[] cachedSplits;
	
	public LongColumnShortCompressedShortMappedImpl(final File _file) throws IOException
	{
		super(_file);
	}
	
	/**
	 * Builds a piece or duplicate over an existing buffer whose cursor starts at the given run
	 * position, so decoding continues mid-run without reading a header.
	 */
	private LongColumnShortCompressedShortMappedImpl(final ByteBuffer _buffer,final int _length,final long[] _map,
													final int _initialCurrentMapOffset,final int _initialRunRemaining,
													final long _initialCurrentValue)
	{
		super(_buffer,_length);
		initialCurrentMapOffset = _initialCurrentMapOffset;
		currentMapOffset        = _initialCurrentMapOffset;
		map                     = _map;
		initialRunRemaining     = _initialRunRemaining;
		currentRunRemaining     = _initialRunRemaining;
		initialCurrentValue     = _initialCurrentValue;
		currentValue            = _initialCurrentValue;
	}
	
	@Override
	protected void init()
	{
		super.init();
		// Header order is min, max, dictionary size, dictionary entries, then one skipped int;
		// next expects the buffer to be positioned after all of it.
		min  = data.getLong();
		max  = data.getLong();
		final int length = data.getInt();
		map = new long[length];
		for (int ct=0;ct<length;ct++)
		{
			map[ct] = data.getLong();
		}
		data.getInt(); // skip an int field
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
		// After super.rewind, the cursor returns to this instance's own initial state, so a split
		// piece rewinds to its own first row rather than to row 0 of the column.
		super.rewind();
		currentOffset     = 0;
		currentValue      = initialCurrentValue;
		currentMapOffset  = initialCurrentMapOffset;
		currentRunRemaining = initialRunRemaining;
	}
	
	@Override
	public LongColumnShortCompressedShortMappedImpl[] split(final int pieces)
	{
		if (pieces <= 1)
		{
			return new LongColumnShortCompressedShortMappedImpl[] { duplicate() };
		}
		// A repeated call with the same count returns fresh copies of the same pieces.
		if (cachedSplits != null && cachedSplits.length == pieces) return copy(cachedSplits);
		// Rewinding before and after the walk means the caller's cursor position on this column is
		// lost.
		rewind();
		// Clamping example: length 3 with pieces 8 gives 3 pieces of one row each, and length 0
		// gives a single empty piece.
		final int actual = Math.max(1,Math.min(pieces,length));
		final LongColumnShortCompressedShortMappedImpl[] split  = new LongColumnShortCompressedShortMappedImpl[actual];
		// Example: length 10, pieces 4 gives 10/4 = 2. The last piece takes 10 - 2*3 = 4 rows.
		final int                   splitLength = length / actual;
		for (int ct=0;ct<actual;ct++)
		{
			final ByteBuffer buffer = this.getSplitBuffer();
			buffer.mark();
			if (ct<actual-1)
			{
				split[ct] = new LongColumnShortCompressedShortMappedImpl
				(	buffer
				,	splitLength
				,	Arrays.copyOf(map,map.length)
				,	currentMapOffset
				,	currentRunRemaining
				,	currentValue
				);
				// Stepping this column through the piece's rows consumes their run headers, so the
				// run state captured for the following piece is the state at its first row.
				for (int i=0;i<splitLength;i++) this.next();
			}
			else
			{
				split[ct] = new LongColumnShortCompressedShortMappedImpl
				(	buffer
				,	length-(splitLength*(actual-1))
				,	map
				,	currentMapOffset
				,	currentRunRemaining
				,	currentValue
				);
			}
		}
		this.rewind();
		cachedSplits = split;
		return split;
	}
	
	@Override
	public LongColumnShortCompressedShortMappedImpl duplicate()
	{
		// The copy keeps this column's initial state, so it rewinds to the same first row, but it
		// continues from the current cursor; data.duplicate gives it its own position over the
		// same bytes.
		final LongColumnShortCompressedShortMappedImpl value = new LongColumnShortCompressedShortMappedImpl
		(	data.duplicate()
		,	length
		,	map
		,	initialCurrentMapOffset
		,	initialRunRemaining
		,	initialCurrentValue
		);
		value.currentMapOffset = currentMapOffset;
		value.currentRunRemaining = currentRunRemaining;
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
		// Boxes the dictionary for callers that expect objects, turning the Long.MAX_VALUE marker
		// into null.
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
		// Returns the internal array itself, so writes through it reach this column and every
		// duplicate and last piece that shares it.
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
		// Once currentOffset reaches length, next returns false without reading, so a piece stops
		// at its own row count even if a run continues past it.
		if (currentOffset < length)
		{
			// a new run starts with its length followed by its map index
			if (currentRunRemaining == 0)
			{
				// Example: a header of run 3 and index 2 makes this call and the next two return
				// map[2], with the remaining count going 2, 1, 0, so the fourth call reads a new
				// header.
				currentRunRemaining = data.getShort();
				currentMapOffset = data.getShort();
				currentValue = map[currentMapOffset];
			}
			currentRunRemaining--;
			currentOffset++;
			return true;
		}
		return false;
	}
	
	@Override
	public CompressionType getCompression()
	{
		return CompressionType.ShortCompressedShortMapped;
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
