/*
 * Reads a run-length encoded column of doubles. Each run is stored as a one-byte count followed by
 * a one-byte index into a table of distinct values held in the header. init parses min, max and
 * that table. next then walks the runs, keeping the current value, table index and rows left in
 * the run as cursor state, which rewind resets. split and duplicate build more instances over the
 * same bytes whose starting state can be a mid-run cursor. Positive infinity, whether in the
 * current value or in a table slot, is reported as null.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XDoubleColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DoubleColumnByteCompressedByteMappedImpl extends AbstractColumn implements XDoubleColumn, XDoubleColumn.Mapped
{

	/**
	 * min and max are taken from the header as stored and are never derived from the rows.
	 */
	double min;
	double max;
	
	int currentOffset;
	double currentValue;
	
	/**
	 * These initial fields are the state rewind returns to. They are all zero for a column opened
	 * from a file, which is harmless because a zero run count makes the first next read a real run
	 * header. For a piece built by split they hold the cursor captured at the piece's first row.
	 */
	double initialCurrentValue;
	
	int initialCurrentMapOffset;
	int currentMapOffset;
	
	double[] map;
	
	int currentRunRemaining;
	int initialRunRemaining = 0;
	
	/**
	 * Holds the last array built by split, matched only by its length.
	 */
	DoubleColumnByteCompressedByteMappedImpl[] cachedSplits;
	

	public DoubleColumnByteCompressedByteMappedImpl(File file) throws IOException {
		
		super(file);
		
	}
	
	private DoubleColumnByteCompressedByteMappedImpl(ByteBuffer data, int length, double[] map, int initialCurrentMapOffset, int initialRunRemaining, double initialCurrentValue)
	{
		super(data, length);
		
		this.initialCurrentMapOffset = initialCurrentMapOffset;
		this.currentMapOffset = initialCurrentMapOffset;
		this.map = map;
		this.initialRunRemaining = initialRunRemaining;
		this.currentRunRemaining = initialRunRemaining;
		this.initialCurrentValue = initialCurrentValue;
		this.currentValue = initialCurrentValue;
	}

	protected void init() {
		
		super.init();
		
		// After super.init the header continues with min, max, the table size, the table entries
		// and then one more int, which is read and discarded.
		min = data.getDouble();
		max = data.getDouble();
		
		// This local shadows the length field: it is the number of table entries, not the number
		// of rows.
		int length = data.getInt();
		
		map = new double[length];
		
		for (int ct = 0; ct < length; ct++)
		{
			map[ct] = data.getDouble();
		}
		data.getInt();
	}
	
	public double getMinDouble() {
		return min;
	}

	public double getMaxDouble() {
		return max;
	}
	
	public void rewind()
	{
		super.rewind();
		this.currentOffset = 0;
		this.currentValue = initialCurrentValue;
		this.currentMapOffset = this.initialCurrentMapOffset;
		this.currentRunRemaining = this.initialRunRemaining;
	}

	public DoubleColumnByteCompressedByteMappedImpl[] split(int pieces) {
		
		if (pieces <= 1)
		{
			return new DoubleColumnByteCompressedByteMappedImpl[] { this.duplicate() };
		}
		
		// A cached result is returned as fresh copies; a different count replaces the cache.
		if (cachedSplits != null && cachedSplits.length == pieces)
		{
			return copy(cachedSplits);
		}
		
		// Rewinding first makes the walk below start at row 0, wherever the cursor was before the
		// call.
		rewind();
		
		// There is at most one piece per row and at least one piece. For example, 3 pieces over 2
		// rows give 2 pieces, and an empty column gives a single piece of length 0.
		int actual = Math.max(1, Math.min(pieces, length));
		
		DoubleColumnByteCompressedByteMappedImpl[] split = new DoubleColumnByteCompressedByteMappedImpl[actual];
		
		// Example: length 11 and 4 pieces give 11/4 = 2, so the pieces hold 2, 2, 2 and 5 values.
		int splitLength = length / actual;
		
		for (int ct = 0; ct < actual; ct++)
		{
			// By this point the loop has advanced this column past every row of the earlier
			// pieces. The run count, index and value passed to the constructor are therefore where
			// this piece begins, possibly partway through a run.
			ByteBuffer splitBuffer = getSplitBuffer();

			splitBuffer.mark();
			
			if (ct < actual -1)
			{
				// Every piece except the last gets its own copy of the table; the last piece
				// shares this column's array.
				split[ct] = new DoubleColumnByteCompressedByteMappedImpl(splitBuffer, splitLength, Arrays.copyOf(map,map.length), currentMapOffset, currentRunRemaining, currentValue);
			
				for (int i = 0; i < splitLength; i++)
				{
					next();
				}
			}
			else 
			{
				// Remainder
				split[ct] = new DoubleColumnByteCompressedByteMappedImpl(splitBuffer, length - (splitLength * (actual -1)), map, currentMapOffset, currentRunRemaining, currentValue);
			}
			
		
		}
		// The column is left rewound to its first row, not at the position it had before split was
		// called.
		rewind();
		
		// The cached array holds the actual number of pieces, so a later request for more pieces
		// than there are rows never matches it.
		cachedSplits = split;
		
		return split;
		
	}

	public DoubleColumnByteCompressedByteMappedImpl duplicate() {
		// The copy reads through ByteBuffer.duplicate, so it shares the bytes but keeps its own
		// position. It shares the table, continues from this cursor, and rewinds to this column's
		// initial state rather than to its own current one.
		DoubleColumnByteCompressedByteMappedImpl value = new DoubleColumnByteCompressedByteMappedImpl(this.data.duplicate(), this.length, map, this.initialCurrentMapOffset, this.initialRunRemaining, this.initialCurrentValue);
		value.currentMapOffset = this.currentMapOffset;
		value.currentRunRemaining = this.currentRunRemaining;
		value.currentValue = this.currentValue;
		value.currentOffset = this.currentOffset;
		return value;
	}

	public int getMapSize() {
		return map.length;
	}

	/**
	 * Builds a boxed copy of the table in which positive-infinity entries become null, the same
	 * rule get applies.
	 */
	public Double[] getMap() {
		Double[] obj = new Double[map.length];
		for (int ct = 0; ct < map.length; ct++)
		{
			if (map[ct] == Double.POSITIVE_INFINITY)
					obj[ct] = null;
			else 
				obj[ct] = map[ct];
		}
		return obj;
	}

	/**
	 * This returns the internal array itself, so writes to it are seen by this column and by every
	 * instance sharing the table.
	 */
	public double[] getDoubleMap() {
		return map;
	}
	
	public int getMapOffset()
	{
		return currentMapOffset;
	}

	/**
	 * Positive infinity is the null marker; getDouble still returns it unchanged.
	 */
	public boolean isNull() {
		if (currentValue == Double.POSITIVE_INFINITY)
			return true;
		return false;
	}
	
	public Object get() {
		if (currentValue == Double.POSITIVE_INFINITY)
			return null;
		return currentValue;
	}
	
	public double getDouble() {
		return currentValue;
	}
	
	
	public boolean next() {
		
		// Once currentOffset reaches length, next returns false without reading the buffer, so a
		// piece stops at its own row count even when its buffer holds more runs.
		if (currentOffset < length)
		{
			// Example: reading count 3 and index 2 sets the value to map[2]. This call and the
			// next two return that value and bring the count down to 0, so the fourth call reads a
			// new count and index.
			if (this.currentRunRemaining == 0)
			{
				currentRunRemaining = data.get();
				currentMapOffset = data.get();
				currentValue = map[currentMapOffset];
			}
			currentRunRemaining--;
			currentOffset ++;
			return true;
		}
		else 
		{
			return false;
		}
		
	}

	public CompressionType getCompression() {
		return CompressionType.ByteCompressedByteMapped;
	}

	public Object getMin() {
		return getMinDouble();
	}

	public Object getMax() {
		return getMaxDouble();
	}

}
