/*
 * Reads an int column where every row is a two-byte short indexing a value table stored in the
 * header after min and max. next() reads one short per row and looks the value up; the getters
 * report that row, with a table entry of Integer.MAX_VALUE meaning null. split() walks the column
 * with next() and gives each piece the index and value reached before its first row. Each piece's
 * own next() then reads that first row from its buffer.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XIntColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class IntColumnUncompressedShortMappedImpl extends AbstractColumn implements XIntColumn, XIntColumn.Mapped {
	int min;
	int max;
	int currentOffset;
	int currentValue;
	int initialCurrentValue;
	int initialCurrentMapOffset;
	int currentMapOffset;
	/**
	 * Value table; a row's short selects an entry, and Integer.MAX_VALUE marks a null.
	 */
	int[] map;
	IntColumnUncompressedShortMappedImpl[] cachedSplits;

	public IntColumnUncompressedShortMappedImpl(File file) throws IOException {
		super(file);
	}

	private IntColumnUncompressedShortMappedImpl(ByteBuffer data, int length, int[] map, int initialCurrentMapOffset,
			int initialCurrentValue) {
		super(data, length);
		this.initialCurrentMapOffset = initialCurrentMapOffset;
		currentMapOffset = initialCurrentMapOffset;
		this.map = map;
		this.initialCurrentValue = initialCurrentValue;
		currentValue = initialCurrentValue;
	}

	@Override
	protected void init() {
		super.init();
		// Header order is min, max, table size, then the entries, each four bytes; row shorts
		// follow.
		min = data.getInt();
		max = data.getInt();
		int length = data.getInt();
		map = new int[length];
		for (int ct = 0; ct < length; ct++) {
			map[ct] = data.getInt();
		}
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
	}

	@Override
	public IntColumnUncompressedShortMappedImpl[] split(int pieces) {
		if (pieces <= 1) {
			return new IntColumnUncompressedShortMappedImpl[] { duplicate() };
		}
		// The same piece count returns fresh copies of the same pieces, each at its first row.
		if (cachedSplits != null && cachedSplits.length == pieces) {
			return copy(cachedSplits);
		}
		rewind();
		// Keeps at least one piece and no more pieces than rows, so an empty column gives one
		// piece of zero rows.
		int actual = Math.max(1, Math.min(pieces, length));
		IntColumnUncompressedShortMappedImpl[] split = new IntColumnUncompressedShortMappedImpl[actual];
		// For 7 rows in 3 pieces: 7/3 = 2, so the pieces get 2, 2 and 3 rows.
		int splitLength = length / actual;
		for (int ct = 0; ct < actual; ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			splitBuffer.mark();
			if (ct < actual - 1) {
				// Holds the state after the previous piece's last row; the piece reads its own
				// first row on its first next().
				split[ct] = new IntColumnUncompressedShortMappedImpl(splitBuffer, splitLength, Arrays.copyOf(map,
						map.length), currentMapOffset, currentValue);
				for (int i = 0; i < splitLength; i++) {
					next();
				}
			} else {
				// The last piece needs no walk and takes this column's own table instead of a
				// copy.
				split[ct] = new IntColumnUncompressedShortMappedImpl(splitBuffer, length - splitLength * (actual - 1),
						map, currentMapOffset, currentValue);
			}
		}
		rewind();
		return (cachedSplits = split);
	}

	@Override
	public IntColumnUncompressedShortMappedImpl duplicate() {
		// Keeps this cursor's place while its rewind() returns to this piece's start.
		IntColumnUncompressedShortMappedImpl value = new IntColumnUncompressedShortMappedImpl(data.duplicate(),
				length, map, initialCurrentMapOffset, initialCurrentValue);
		value.currentMapOffset = currentMapOffset;
		value.currentValue = currentValue;
		value.currentOffset = currentOffset;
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
		// Returns the table itself; a caller's changes affect later lookups.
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
			// The short is signed, so only entries 0 to 32767 can be reached; a stored value above
			// that reads as negative and the lookup throws.
			currentMapOffset = data.getShort();
			currentValue = map[currentMapOffset];
			++currentOffset;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public CompressionType getCompression() {
		return CompressionType.UncompressedShortMapped;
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
