/*
 * Reads a long column stored as runs, each a one-byte row count followed by the eight-byte value
 * itself, with no table of distinct values. next steps one row, reading a header when the current
 * run is exhausted, and the getters report the current value, where Long.MAX_VALUE stands for
 * null. split walks the column once to capture the run state at each piece boundary and then
 * rewinds, and duplicate copies the cursor over a ByteBuffer.duplicate.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XLongColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class LongColumnByteCompressedUnmappedImpl extends AbstractColumn
		implements XLongColumn {
	long min;
	long max;

	int currentOffset;
	long currentValue;
	/**
	 * Value and run count at this cursor's first row, restored by rewind; a piece may start
	 * mid-run.
	 */
	long initialCurrentValue;

	/**
	 * Rows left in the current run; zero makes next read a new header.
	 */
	int currentRunRemaining;
	int initialRunRemaining = 0;

	LongColumnByteCompressedUnmappedImpl[] cachedSplits;

	public LongColumnByteCompressedUnmappedImpl(File file) throws IOException {
		super(file);
	}

	/**
	 * Passing the run state in lets a piece serve rows from a run whose header was read before it.
	 */
	private LongColumnByteCompressedUnmappedImpl(ByteBuffer data, int length,
			int initialRunRemaining, long initialCurrentValue) {
		super(data, length);
		this.initialRunRemaining = initialRunRemaining;
		this.currentRunRemaining = initialRunRemaining;
		this.initialCurrentValue = initialCurrentValue;
		this.currentValue = initialCurrentValue;
	}

	@Override
	protected void init() {
		super.init();
		// Header: min, max, then one int that is read and not kept; the runs follow.
		min = data.getLong();
		max = data.getLong();

		data.getInt();
	}

	@Override
	public long getMinLong() {
		return min;
	}

	@Override
	public long getMaxLong() {
		return max;
	}

	@Override
	public void rewind() {
		super.rewind();
		currentOffset = 0;
		currentValue = initialCurrentValue;
		// Restores the state at construction, so a piece restarts at its own first row.
		currentRunRemaining = initialRunRemaining;
	}

	@Override
	public LongColumnByteCompressedUnmappedImpl[] split(int pieces) {
		if (pieces <= 1) {
			return new LongColumnByteCompressedUnmappedImpl[] { duplicate() };
		}

		// Repeated calls with the same count return fresh copies of the same pieces.
		if (cachedSplits != null && cachedSplits.length == pieces) {
			return copy(cachedSplits);
		}

		// Boundaries are found by stepping from the first row; the rewind after the loop leaves
		// the cursor there again.
		rewind();

		// Caps the count at the row count and keeps at least one; length 10 and pieces 3 give
		// pieces of 3, 3 and 4 rows.
		int actual = Math.max(1, Math.min(pieces, length));
		LongColumnByteCompressedUnmappedImpl[] split = new LongColumnByteCompressedUnmappedImpl[actual];
		int splitLength = length / actual;

		for (int ct = 0; ct < actual; ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();

			splitBuffer.mark();

			if (ct < actual - 1) {
				// Run state is taken before the loop advances splitLength rows to the next piece's
				// start.
				split[ct] = new LongColumnByteCompressedUnmappedImpl(
						splitBuffer, splitLength, currentRunRemaining,
						currentValue);

				for (int i = 0; i < splitLength; i++) {
					next();
				}
			} else {
				// The remainder goes to the last piece, so lengths always sum to length.
				split[ct] = new LongColumnByteCompressedUnmappedImpl(
						splitBuffer, length - splitLength * (actual - 1),
						currentRunRemaining, currentValue);
			}
		}

		rewind();

		// Reused when split is called again with the same count.
		cachedSplits = split;
		return split;
	}

	@Override
	public LongColumnByteCompressedUnmappedImpl duplicate() {
		LongColumnByteCompressedUnmappedImpl xcol = new LongColumnByteCompressedUnmappedImpl(
				data.duplicate(), length, initialRunRemaining,
				initialCurrentValue);
		// The copy continues from this cursor's position but rewinds to the shared initial state.
		xcol.currentRunRemaining = currentRunRemaining;
		xcol.currentValue = currentValue;
		xcol.currentOffset = currentOffset;
		return xcol;
	}

	@Override
	public boolean isNull() {
		// Long.MAX_VALUE is the null marker, so a stored value equal to it reads as null.
		if (currentValue == Long.MAX_VALUE) {
			return true;
		}

		return false;
	}

	@Override
	public Object get() {
		if (currentValue == Long.MAX_VALUE) {
			return null;
		}

		return currentValue;
	}

	@Override
	public double getDouble() {
		return currentValue;
	}

	@Override
	public long getLong() {
		return currentValue;
	}

	@Override
	public boolean next() {
		// After the last row, returns false without reading.
		if (currentOffset < length) {
			// a new run starts: read its length and value
			if (currentRunRemaining == 0) {
				// Header layout: one byte for the row count, then the eight-byte value, so each
				// run costs nine bytes; a run of 4 rows holding 42 yields 42 for four calls.
				currentRunRemaining = data.get();
				currentValue = data.getLong();
			}

			// Counts the current row; after the last row of the run the count is zero and a header
			// is read next time.
			currentRunRemaining--;
			currentOffset++;
			return true;
		}

		return false;
	}

	@Override
	public CompressionType getCompression() {
		// Matches the flag LongColumnFactory maps to this class.
		return CompressionType.ByteCompressedUnmapped;
	}

	@Override
	public Object getMin() {
		return getMinLong();
	}

	@Override
	public Object getMax() {
		return getMaxLong();
	}
}
