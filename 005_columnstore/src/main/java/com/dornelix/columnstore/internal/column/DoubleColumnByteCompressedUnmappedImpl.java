/*
 * Decodes a run-length encoded double column that has no value table: each run is a one-byte count
 * followed by the eight-byte double itself. init reads min and max from the header. next reads a
 * new count and value whenever the current run is used up, and rewind restores the current value
 * and run count to the initial values. split captures that two-field cursor at each piece
 * boundary, and duplicate copies it, so a piece can begin inside a run. Positive infinity is
 * reported as null.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XDoubleColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DoubleColumnByteCompressedUnmappedImpl extends AbstractColumn implements XDoubleColumn
{

	double min;
	double max;
	
	int currentOffset;
	double currentValue;
	
	/**
	 * rewind restores these initial fields. They are zero for a file-backed column, so the first
	 * next reads a run header; for a split piece they are the cursor at its first row.
	 */
	double initialCurrentValue;
	
	int currentRunRemaining;
	int initialRunRemaining = 0;
	
	/**
	 * Holds the result of the most recent multi-piece split.
	 */
	DoubleColumnByteCompressedUnmappedImpl[] cachedSplits;

	public DoubleColumnByteCompressedUnmappedImpl(File file) throws IOException {
		
		super(file);
		
	}
	
	private DoubleColumnByteCompressedUnmappedImpl(ByteBuffer data, int length, int initialRunRemaining, double initialCurrentValue)
	{
		super(data, length);
		
		this.initialRunRemaining = initialRunRemaining;
		this.currentRunRemaining = initialRunRemaining;
		this.initialCurrentValue = initialCurrentValue;
		this.currentValue = initialCurrentValue;
	}

	protected void init() {
		
		super.init();
		
		// This header has min, max and one int that is read and ignored. There is no table here.
		min = data.getDouble();
		max = data.getDouble();
		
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
		this.currentRunRemaining = this.initialRunRemaining;
	}

	public DoubleColumnByteCompressedUnmappedImpl[] split(int pieces) {
		
		if (pieces <= 1)
		{
			return new DoubleColumnByteCompressedUnmappedImpl[] { this.duplicate() };
		}
		
		if (cachedSplits != null && cachedSplits.length == pieces)
		{
			// A hit requires the requested count to equal the clamped count stored, so asking for
			// more pieces than rows never reuses the cache.
			return copy(cachedSplits);
		}
		
		// The boundary walk must start at row 0, so the cursor is reset first.
		rewind();
		
		// For example, 5 pieces over 3 rows give 3 pieces, and an empty column gives one piece of
		// length 0.
		int actual = Math.max(1, Math.min(pieces, length));
		
		DoubleColumnByteCompressedUnmappedImpl[] split = new DoubleColumnByteCompressedUnmappedImpl[actual];
		
		// Example: length 11 and 4 pieces give 11/4 = 2, so the pieces hold 2, 2, 2 and 5 values.
		int splitLength = length / actual;
		
		for (int ct = 0; ct < actual; ct++)
		{
			ByteBuffer splitBuffer = getSplitBuffer();

			splitBuffer.mark();
			
			if (ct < actual -1)
			{
				// Each earlier piece's rows have already been stepped over, so currentRunRemaining
				// and currentValue are the cursor at this piece's first row.
				split[ct] = new DoubleColumnByteCompressedUnmappedImpl(splitBuffer, splitLength, currentRunRemaining, currentValue);
			
				for (int i = 0; i < splitLength; i++)
				{
					next();
				}
			}
			else 
			{
				// Remainder
				split[ct] = new DoubleColumnByteCompressedUnmappedImpl(splitBuffer, length - (splitLength * (actual -1)), currentRunRemaining, currentValue);
			}
			
		
		}
		// split leaves this column at row 0.
		rewind();
		
		cachedSplits = split;
		
		return split;
		
	}

	public DoubleColumnByteCompressedUnmappedImpl duplicate() {
		// The copy reads through ByteBuffer.duplicate, with shared bytes and its own position. It
		// continues from this cursor and rewinds to this instance's initial state.
		DoubleColumnByteCompressedUnmappedImpl value = new DoubleColumnByteCompressedUnmappedImpl(this.data.duplicate(), this.length, this.initialRunRemaining, this.initialCurrentValue);
		value.currentRunRemaining = this.currentRunRemaining;
		value.currentValue = this.currentValue;
		value.currentOffset = this.currentOffset;
		return value;
	}

	
	/**
	 * Positive infinity is the null marker; getDouble does not filter it.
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
		
		// After length rows, next returns false without reading, so a piece ends at its own count.
		if (currentOffset < length)
		{
			// Example: reading count 4 and the value 2.5 means this call and the next three return
			// 2.5. The count is then 0, and the fifth call reads the next count and double.
			if (this.currentRunRemaining == 0)
			{
				currentRunRemaining = data.get();
				currentValue = data.getDouble();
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
		return CompressionType.ByteCompressedUnmapped;
	}

	public Object getMin() {
		return getMinDouble();
	}

	public Object getMax() {
		return getMaxDouble();
	}

}
