/*
 * Reads an int column that stores every row as a plain four-byte int after a header of min and
 * max. next() reads one int per row and the getters report it, with Integer.MAX_VALUE meaning
 * null. split() walks the column with next() to set each piece's start, and rewind() returns a
 * piece to the value it began with.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XIntColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class IntColumnUncompressedUnmappedImpl extends AbstractColumn implements XIntColumn {
	int min;
	int max;
	int currentOffset;
	int currentValue;
	/**
	 * Zero for a file column; for a split piece, the value of the row just before the piece, shown
	 * until its first next().
	 */
	int initialCurrentValue;
	IntColumnUncompressedUnmappedImpl[] cachedSplits;

	public IntColumnUncompressedUnmappedImpl(File file) throws IOException {
		super(file);
	}

	private IntColumnUncompressedUnmappedImpl(ByteBuffer data, int length, int initialCurrentValue) {
		super(data, length);
		this.initialCurrentValue = initialCurrentValue;
		currentValue = initialCurrentValue;
	}

	@Override
	protected void init() {
		super.init();
		// Header is just min and max; row ints follow.
		min = data.getInt();
		max = data.getInt();
	}

	@Override
	public int getMinInt() {
		return min;
	}

	@Override
	public int getMaxInt() {
		return max;
	}

	@Override
	public void rewind() {
		super.rewind();
		currentOffset = 0;
		currentValue = initialCurrentValue;
	}

	@Override
	public IntColumnUncompressedUnmappedImpl[] split(int pieces) {
		if (pieces <= 1) {
			return new IntColumnUncompressedUnmappedImpl[] { duplicate() };
		}
		// A repeated piece count returns fresh copies of the same pieces, each at its first row.
		if (cachedSplits != null && cachedSplits.length == pieces) {
			return copy(cachedSplits);
		}
		rewind();
		// At least one piece and no more pieces than rows, so an empty column gives one piece of
		// zero rows.
		int actual = Math.max(1, Math.min(pieces, length));
		IntColumnUncompressedUnmappedImpl[] split = new IntColumnUncompressedUnmappedImpl[actual];
		// For 13 rows in 4 pieces: 13/4 = 3, so the pieces get 3, 3, 3 and 4 rows.
		int splitLength = length / actual;
		for (int ct = 0; ct < actual; ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			splitBuffer.mark();
			if (ct < actual - 1) {
				// Created before next() moves past its rows; the piece reads its own first row on
				// its first next().
				split[ct] = new IntColumnUncompressedUnmappedImpl(splitBuffer, splitLength, currentValue);
				for (int i = 0; i < splitLength; i++) {
					next();
				}
			} else {
				split[ct] = new IntColumnUncompressedUnmappedImpl(splitBuffer, length - splitLength * (actual - 1),
						currentValue);
			}
		}
		rewind();
		return (cachedSplits = split);
	}

	@Override
	public IntColumnUncompressedUnmappedImpl duplicate() {
		// Keeps this cursor's place while its rewind() returns to this piece's start.
		IntColumnUncompressedUnmappedImpl value = new IntColumnUncompressedUnmappedImpl(data.duplicate(), length,
				initialCurrentValue);
		value.currentValue = currentValue;
		value.currentOffset = currentOffset;
		return value;
	}

	@Override
	public boolean isNull() {
		if (currentValue == Integer.MAX_VALUE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object get() {
		if (currentValue == Integer.MAX_VALUE) {
			return null;
		} else {
			return currentValue;
		}
	}

	@Override
	public double getDouble() {
		// Does not check isNull(), so a null row reads as Integer.MAX_VALUE.
		return currentValue;
	}

	@Override
	public int getInt() {
		return currentValue;
	}

	@Override
	public boolean next() {
		if (currentOffset < length) {
			// Each row is four bytes, so row n starts 4n bytes past where the row data begins.
			currentValue = data.getInt();
			++currentOffset;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public CompressionType getCompression() {
		return CompressionType.UncompressedUnmapped;
	}

	@Override
	public Object getMin() {
		return getMinInt();
	}

	@Override
	public Object getMax() {
		return getMaxInt();
	}

}
