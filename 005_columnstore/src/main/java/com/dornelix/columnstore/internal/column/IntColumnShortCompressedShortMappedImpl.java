/*
 * Reads an int column stored as runs, each run a pair of shorts giving its row count and an index
 * into a value table held in the header. next() decodes one row at a time and reads a new run
 * header only when the current run is used up. The getters report the last decoded row, with
 * Integer.MAX_VALUE standing for null. split() walks the column once with next() and gives each
 * piece the decoder state at its start, so a piece may begin mid-run; rewind() returns a piece to
 * that saved state.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XIntColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class IntColumnShortCompressedShortMappedImpl extends AbstractColumn implements XIntColumn, XIntColumn.Mapped {
	/**
	 * Taken from the header as stored; nothing here recomputes them from the rows.
	 */
	int min;
	int max;
	int currentOffset;
	int currentValue;
	int initialCurrentValue;
	int initialCurrentMapOffset;
	int currentMapOffset;
	/**
	 * Value table; rows hold indexes into it, and an entry of Integer.MAX_VALUE marks a null.
	 */
	int[] map;
	int currentRunRemaining;
	/**
	 * Zero for a column opened from a file, so its first next() reads a run header; a split piece
	 * instead carries the rows left in the run it starts inside.
	 */
	int initialRunRemaining = 0;
	IntColumnShortCompressedShortMappedImpl[] cachedSplits;

	public IntColumnShortCompressedShortMappedImpl(File file) throws IOException {
		super(file);
	}

	private IntColumnShortCompressedShortMappedImpl(ByteBuffer data, int length, int[] map, int initialCurrentMapOffset,
			int initialRunRemaining, int initialCurrentValue) {
		super(data, length);
		this.initialCurrentMapOffset = initialCurrentMapOffset;
		currentMapOffset = initialCurrentMapOffset;
		this.map = map;
		this.initialRunRemaining = initialRunRemaining;
		currentRunRemaining = initialRunRemaining;
		this.initialCurrentValue = initialCurrentValue;
		currentValue = initialCurrentValue;
	}

	@Override
	protected void init() {
		super.init();
		// Header order is min, max, table size, the table entries, then one more int, each four
		// bytes; run data follows.
		min = data.getInt();
		max = data.getInt();
		int length = data.getInt();
		map = new int[length];
		for (int ct = 0; ct < length; ct++) {
			map[ct] = data.getInt();
		}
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
		currentMapOffset = initialCurrentMapOffset;
		currentRunRemaining = initialRunRemaining;
	}

	@Override
	public IntColumnShortCompressedShortMappedImpl[] split(int pieces) {
		if (pieces <= 1) {
			return new IntColumnShortCompressedShortMappedImpl[] { duplicate() };
		}
		// The same piece count returns fresh copies of the same pieces, so no cursor is shared
		// between callers. A count of one or less always gets a fresh duplicate instead.
		if (cachedSplits != null && cachedSplits.length == pieces) {
			return copy(cachedSplits);
		}
		rewind();
		// Caps the count at the row count but keeps at least one piece: 3 rows in 5 pieces gives 3
		// pieces of one row, and an empty column gives one piece of zero rows.
		int actual = Math.max(1, Math.min(pieces, length));
		IntColumnShortCompressedShortMappedImpl[] split = new IntColumnShortCompressedShortMappedImpl[actual];
		// Every piece but the last gets splitLength rows and the last gets the rest. For 11 rows
		// in 4 pieces: 11/4 = 2, giving 2, 2, 2 and 5.
		int splitLength = length / actual;
		for (int ct = 0; ct < actual; ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			splitBuffer.mark();
			if (ct < actual - 1) {
				// Built before next() advances, so the piece captures the run count left, table
				// index and value at its start; next() then moves this column past the piece's
				// rows.
				split[ct] = new IntColumnShortCompressedShortMappedImpl(splitBuffer, splitLength, Arrays.copyOf(map,
						map.length), currentMapOffset, currentRunRemaining, currentValue);
				for (int i = 0; i < splitLength; i++) {
					next();
				}
			} else {
				// The last piece needs no walk, and it takes this column's own table rather than a
				// copy.
				split[ct] = new IntColumnShortCompressedShortMappedImpl(splitBuffer, length - splitLength * (actual - 1),
						map, currentMapOffset, currentRunRemaining, currentValue);
			}
		}
		rewind();
		return (cachedSplits = split);
	}

	@Override
	public IntColumnShortCompressedShortMappedImpl duplicate() {
		IntColumnShortCompressedShortMappedImpl value = new IntColumnShortCompressedShortMappedImpl(
				data.duplicate(), length, map, initialCurrentMapOffset, initialRunRemaining, initialCurrentValue);
		// The copy keeps this cursor's place but this object's initial values, so its rewind()
		// returns to this piece's start, not to the current row.
		value.currentOffset = currentOffset;
		value.currentMapOffset = currentMapOffset;
		value.currentRunRemaining = currentRunRemaining;
		value.currentValue = currentValue;
		return value;
	}

	@Override
	public int getMapSize() {
		return map.length;
	}

	@Override
	public Integer[] getMap() {
		Integer[] obj = new Integer[map.length];
		for (int ct = 0; ct < map.length; ct++) {
			if (map[ct] == Integer.MAX_VALUE) {
				obj[ct] = null;
			} else {
				obj[ct] = map[ct];
			}
		}
		return obj;
	}

	@Override
	public int[] getIntMap() {
		// Returns the table itself, so a caller that changes it changes what next() decodes.
		return map;
	}

	@Override
	public int getMapOffset() {
		return currentMapOffset;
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
			// A run of 3 rows is read once; the next two calls skip this branch as
			// currentRunRemaining goes 2, 1, 0, and the fourth call reads a new header.
			if (currentRunRemaining == 0) {
				// Both fields are signed shorts, so a run holds at most 32767 rows and the index
				// is at most 32767.
				currentRunRemaining = data.getShort();
				currentMapOffset = data.getShort();
				currentValue = map[currentMapOffset];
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
		return CompressionType.ShortCompressedShortMapped;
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
