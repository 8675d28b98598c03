/*
 * Reads a long column stored as runs, each a two-byte row count followed by a one-byte index into
 * a table of distinct long values loaded by init. next advances one row and reads a header only
 * when the current run runs out; the getters return the current value, with Long.MAX_VALUE meaning
 * null. split steps once through the column to capture the run state at each piece boundary, then
 * rewinds, and duplicate gives a separate cursor over a ByteBuffer.duplicate of the same bytes.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XLongColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class LongColumnShortCompressedByteMappedImpl extends AbstractColumn implements
		XLongColumn, XLongColumn.Mapped {
	long min;
	long max;

	int currentOffset;
	long currentValue;
	/**
	 * Run state at this cursor's first row, restored by rewind; a piece may begin inside a run.
	 */
	long initialCurrentValue;

	int initialCurrentMapOffset;
	int currentMapOffset;
	/**
	 * Distinct values, selected by the one-byte index in each run header.
	 */
	long[] map;

	/**
	 * Rows left in the current run; zero forces a header read in next.
	 */
	int currentRunRemaining;
	int initialRunRemaining = 0;

	LongColumnShortCompressedByteMappedImpl[] cachedSplits;

	public LongColumnShortCompressedByteMappedImpl(File file)
			throws IOException {
		super(file);
	}

	private LongColumnShortCompressedByteMappedImpl(ByteBuffer data,
			int length, long[] map, int initialCurrentMapOffset,
			int initialRunRemaining, long initialCurrentValue) {
		// The passed-in run state lets a piece continue a run whose header lies before it.
		super(data, length);
		this.initialCurrentMapOffset = initialCurrentMapOffset;
		this.currentMapOffset = initialCurrentMapOffset;
		this.map = map;
		this.initialRunRemaining = initialRunRemaining;
		this.currentRunRemaining = initialRunRemaining;
		this.initialCurrentValue = initialCurrentValue;
		this.currentValue = initialCurrentValue;
	}

	@Override
	protected void init() {
		super.init();
		min = data.getLong();
		max = data.getLong();

		// map size followed by the distinct values
		int length = data.getInt();
		map = new long[length];
		for (int ct = 0; ct < length; ct++) {
			map[ct] = data.getLong();
		}

		// Read only to step past it; the value is not kept.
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
		// Returns the cursor to its state at construction, so a piece restarts at its own first
		// row.
		super.rewind();
		currentOffset = 0;
		currentValue = initialCurrentValue;
		currentMapOffset = initialCurrentMapOffset;
		currentRunRemaining = initialRunRemaining;
	}

	@Override
	public LongColumnShortCompressedByteMappedImpl[] split(int pieces) {
		if (pieces <= 1) {
			return new LongColumnShortCompressedByteMappedImpl[] { duplicate() };
		}

		// Repeated calls with the same count return fresh copies of the same pieces, so no caller
		// shares another's cursors.
		if (cachedSplits != null && cachedSplits.length == pieces) {
			return copy(cachedSplits);
		}

		// Stepping starts from the first row; the rewind after the loop leaves the cursor there.
		rewind();

		// No more pieces than rows and at least one.
		int actual = Math.max(1, Math.min(pieces, length));
		LongColumnShortCompressedByteMappedImpl[] split = new LongColumnShortCompressedByteMappedImpl[actual];
		// Example: length 10 and pieces 3 give 3, 3 and 4 rows. Length 11 gives 3, 3 and 5.
		int splitLength = length / actual;

		for (int ct = 0; ct < actual; ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();

			splitBuffer.mark();

			if (ct < actual - 1) {
				// Run state is captured before the loop advances splitLength rows to the next
				// boundary.
				split[ct] = new LongColumnShortCompressedByteMappedImpl(
						splitBuffer, splitLength,
						Arrays.copyOf(map, map.length), currentMapOffset,
						currentRunRemaining, currentValue);

				for (int i = 0; i < splitLength; i++) {
					next();
				}
			} else {
				// The last piece takes the remainder, so lengths always add up to length.
				split[ct] = new LongColumnShortCompressedByteMappedImpl(
						splitBuffer, length - splitLength * (actual - 1), map,
						currentMapOffset, currentRunRemaining, currentValue);
			}
		}

		rewind();

		// Kept so a repeat call with the same count skips the walk.
		cachedSplits = split;
		return split;
	}

	@Override
	public LongColumnShortCompressedByteMappedImpl duplicate() {
		LongColumnShortCompressedByteMappedImpl xcol = new LongColumnShortCompressedByteMappedImpl(
				data.duplicate(), length, map, initialCurrentMapOffset,
				initialRunRemaining, initialCurrentValue);
		// Copies the current position; the initial state stays shared, so rewinding the copy
		// returns to the same first row.
		xcol.currentMapOffset = currentMapOffset;
		xcol.currentRunRemaining = currentRunRemaining;
		xcol.currentValue = currentValue;
		xcol.currentOffset = currentOffset;
		return xcol;
	}

	@Override
	public int getMapSize() {
		return map.length;
	}

	@Override
	public Long[] getMap() {
		// Entries equal to Long.MAX_VALUE become null, matching get.
		Long[] arr = new Long[map.length];
		for (int ct = 0; ct < map.length; ct++) {
			if (map[ct] == Long.MAX_VALUE) {
				arr[ct] = null;
			} else {
				arr[ct] = map[ct];
			}
		}

		return arr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.columnstore.api.column.XLongColumn.Mapped#getLongMap()
	 */
	@Override
	public long[] getLongMap() {
		// The internal array, not a copy.
		return map;
	}

	@Override
	public int getMapOffset() {
		return currentMapOffset;
	}

	@Override
	public boolean isNull() {
		// Long.MAX_VALUE is the null marker.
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
			// a new run starts: read its length and map index
			if (currentRunRemaining == 0) {
				// Header layout: two bytes for the row count, read as a signed short, then one
				// byte for the map index; a run of 1000 rows fits in one header here.
				currentRunRemaining = data.getShort();
				currentMapOffset = data.get();
				currentValue = map[currentMapOffset];
			}

			// One row consumed; a zero count makes the next call read a header.
			currentRunRemaining--;
			currentOffset++;
			return true;
		}

		return false;
	}

	@Override
	public CompressionType getCompression() {
		// Matches the flag LongColumnFactory maps to this class.
		return CompressionType.ShortCompressedByteMapped;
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
