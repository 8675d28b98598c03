/*
 * Reads a run-length encoded column of long values in which each run stores its length as a short,
 * followed by the value itself. init reads min and max, then next decodes one row per call and
 * reads a new run header only when the current run is used up. rewind restores the run count and
 * value the instance started with. split records that run state at each piece boundary by stepping
 * through the column, so a piece can start mid-run. Long.MAX_VALUE as a value marks a null row.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XLongColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class LongColumnShortCompressedUnmappedImpl extends AbstractColumn implements XLongColumn
{
	long                       min;
	long                       max;
	int                        currentOffset;
	long                       currentValue;
	long                       initialCurrentValue;
	/**
	 * Rows left in the current run; when it is zero, next reads the next header before it serves
	 * the row.
	 */
	int                        currentRunRemaining;
	int                        initialRunRemaining = 0;
	LongColumnShortCompressedUnmappedImpl[] cachedSplits;
	
	public LongColumnShortCompressedUnmappedImpl(final File _file) throws IOException
	{
		super(_file);
	}
	
	/**
	 * Used for pieces and duplicates; the run count and value let a piece begin inside a run
	 * without reading a header.
	 */
	private LongColumnShortCompressedUnmappedImpl
	(	final ByteBuffer    _buffer
	,	final int           _length
	,	final int           _initialRunRemaining
	,	final long          _initialCurrentValue
	)
	{
		super(_buffer,_length);
		initialRunRemaining = _initialRunRemaining;
		currentRunRemaining = _initialRunRemaining;
		initialCurrentValue     = _initialCurrentValue;
		currentValue            = _initialCurrentValue;
	}
	
	@Override
	protected void init()
	{
		super.init();
		// The header is min, max and one skipped int, and the first run header follows directly
		// after it.
		min  = data.getLong();
		max  = data.getLong();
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
		// Restores this instance's own initial state, so a split piece returns to its first row
		// and not to row 0 of the column.
		super.rewind();
		currentOffset     = 0;
		currentValue      = initialCurrentValue;
		currentRunRemaining = initialRunRemaining;
	}
	
	@Override
	public LongColumnShortCompressedUnmappedImpl[] split(final int pieces)
	{
		if (pieces <= 1)
		{
			return new LongColumnShortCompressedUnmappedImpl[] { duplicate() };
		}
		// A repeated call with the same count returns fresh copies of the same pieces.
		if (cachedSplits != null && cachedSplits.length == pieces) return copy(cachedSplits);
		// The column is rewound here and again after the walk, so the caller's cursor position is
		// reset.
		rewind();
		// Clamping example: length 2 with pieces 5 gives 2 one-row pieces, and length 0 gives a
		// single empty piece.
		final int actual = Math.max(1,Math.min(pieces,length));
		final LongColumnShortCompressedUnmappedImpl[] split  = new LongColumnShortCompressedUnmappedImpl[actual];
		// Example: length 11, pieces 4 gives 11/4 = 2. Pieces get 2, 2 and 2 rows, and the last
		// gets 11 - 6 = 5.
		final int                   splitLength = length / actual;
		for (int ct=0;ct<actual;ct++)
		{
			final ByteBuffer buffer = this.getSplitBuffer();
			buffer.mark();
			if (ct<actual-1)
			{
				split[ct] = new LongColumnShortCompressedUnmappedImpl
				(	buffer
				,	splitLength
				,	currentRunRemaining
				,	currentValue
				);
				// Advancing this column past the piece's rows means the run count and value
				// captured for the following piece are those at its first row.
				for (int i=0;i<splitLength;i++) this.next();
			}
			else
			{
				split[ct] = new LongColumnShortCompressedUnmappedImpl
				(	buffer
				,	length-(splitLength*(actual-1))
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
	public LongColumnShortCompressedUnmappedImpl duplicate()
	{
		// The copy starts from the initial state, so rewind behaves the same, and then takes the
		// current cursor; data.duplicate gives it its own position over the same bytes.
		final LongColumnShortCompressedUnmappedImpl value = new LongColumnShortCompressedUnmappedImpl
		(	data.duplicate()
		,	length
		,	initialRunRemaining
		,	initialCurrentValue
		);
		value.currentRunRemaining = currentRunRemaining;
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
		// Past length, next returns false without reading, so a piece ends at its row count even
		// in the middle of a run.
		if (currentOffset < length)
		{
			// a new run starts with its length followed by its value
			if (currentRunRemaining == 0)
			{
				// Example: a header of 4 followed by value 7 makes this call and the next three
				// return 7, with the run count going 3, 2, 1, 0, so the fifth call reads a new
				// header.
				currentRunRemaining = data.getShort();
				currentValue = data.getLong();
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
		return CompressionType.ShortCompressedUnmapped;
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
