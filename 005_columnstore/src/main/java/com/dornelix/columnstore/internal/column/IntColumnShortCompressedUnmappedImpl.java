/*
 * Reads an int column stored as runs, each a short row count followed by the int value it repeats,
 * after a header of min and max. next() decodes one row, reading a new run only when the current
 * one is used up, and the getters report the last decoded row, with Integer.MAX_VALUE meaning
 * null. split() walks the column with next() and gives each piece the run count and value at its
 * start, and rewind() restores them.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XIntColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class IntColumnShortCompressedUnmappedImpl extends AbstractColumn implements XIntColumn {
	int min;
	int max;
	int currentOffset;
	int currentValue;
	int initialCurrentValue;
	int currentRunRemaining;
	/**
	 * Zero for a file column, so the first next() reads a run; a split piece holds the rows left
	 * in the run it begins inside.
	 */
	int initialRunRemaining = 0;
	IntColumnShortCompressedUnmappedImpl[] cachedSplits;

	public IntColumnShortCompressedUnmappedImpl(File file) throws IOException {
		super(file);
	}

	private IntColumnShortCompressedUnmappedImpl(ByteBuffer data, int length, int initialRunRemaining,
			int initialCurrentValue) {
		super(data, length);
		this.initialRunRemaining = initialRunRemaining;
		currentRunRemaining = initialRunRemaining;
		this.initialCurrentValue = initialCurrentValue;
		currentValue = initialCurrentValue;
	}

	@Override
	protected void init() {
		super.init();
		// Header is min, max and one more int; the runs start after it.
		min = data.getInt();
		max = data.getInt();
		// skip an unused header value
		data.getInt();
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
		currentRunRemaining = initialRunRemaining;
	}

	@Override
	public IntColumnShortCompressedUnmappedImpl[] split(int pieces) {
		if (pieces <= 1) {
			return new IntColumnShortCompressedUnmappedImpl[] { duplicate() };
		}
		// A repeated piece count returns fresh copies of the same pieces, each at its first row.
		if (cachedSplits != null && cachedSplits.length == pieces) {
			return copy(cachedSplits);
		}
		rewind();
		// At least one piece and no more pieces than rows, so an empty column gives one piece of
		// zero rows.
		int actual = Math.max(1, Math.min(pieces, length));
		IntColumnShortCompressedUnmappedImpl[] split = new IntColumnShortCompressedUnmappedImpl[actual];
		// For 10 rows in 4 pieces: 10/4 = 2, so the pieces get 2, 2, 2 and 4 rows.
		int splitLength = length / actual;
		for (int ct = 0; ct < actual; ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			splitBuffer.mark();
			if (ct < actual - 1) {
				// Captured before next() moves past this piece, so the next piece starts from the
				// run state at its first row.
				split[ct] = new IntColumnShortCompressedUnmappedImpl(splitBuffer, splitLength, currentRunRemaining,
						currentValue);
				for (int i = 0; i < splitLength; i++) {
					next();
				}
			} else {
				split[ct] = new IntColumnShortCompressedUnmappedImpl(splitBuffer, length - splitLength * (actual - 1),
						currentRunRemaining, currentValue);
			}
		}
		rewind();
		return (cachedSplits = split);
	}

	@Override
	public IntColumnShortCompressedUnmappedImpl duplicate() {
		IntColumnShortCompressedUnmappedImpl value = new IntColumnShortCompressedUnmappedImpl(data.duplicate(),
				length, initialRunRemaining, initialCurrentValue);
		// Keeps this cursor's place while its rewind() still returns to this piece's start.
		value.currentRunRemaining = currentRunRemaining;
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
			if (currentRunRemaining == 0) {
				// Each run is six bytes; the count is a signed short, so one run covers at most
				// 32767 rows.
				currentRunRemaining = data.getShort();
				currentValue = data.getInt();
			}
			++currentOffset;
			--currentRunRemaining;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public CompressionType getCompression() {
		return CompressionType.ShortCompressedUnmapped;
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
