/*
 * Decodes a run-length encoded string column whose values are indexes into a string table read
 * from the header. init fills the table, where each entry is a short char count followed by the
 * chars, and -1 means null. It then skips one int. next reads a fresh run header when the current
 * run is used up. The header is a short count followed by a short table index. The current string,
 * index and remaining run count are shared cursor state. split copies that state into pieces so
 * each can begin in the middle of a run.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XStringColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class StringColumnShortCompressedShortMappedImpl extends AbstractColumn implements XStringColumn, XStringColumn.Mapped {
	
	/**
	 * Values consumed so far. next returns false once this reaches length.
	 */
	int currentOffset;
	String currentValue;
	/**
	 * Starting cursor state for a piece, put back by rewind. It is null, 0 and 0 for a column
	 * opened from a file.
	 */
	String initialCurrentValue;
	int initialCurrentMapOffset;
	int currentMapOffset;
	String[] map;
	/**
	 * Values still to serve from the current run. When it hits 0, next reads a new header.
	 */
	int currentRunRemaining;
	int initialRunRemaining = 0;
	
	/**
	 * Result of the last split, returned through copy when the same piece count is requested.
	 */
	StringColumnShortCompressedShortMappedImpl[] cachedSplits;
	
	public StringColumnShortCompressedShortMappedImpl(File file) throws IOException {
		super(file);
	}

	private StringColumnShortCompressedShortMappedImpl(ByteBuffer data, int length, 
			String[] map, int initialCurrentMapOffset, int initialRunRemaining,
			String initialCurrentValue) 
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

	/**
	 * A short count of -1 stands for a null entry, and no chars follow it.
	 */
	private String readString() {
		int length = data.getShort();
		if(length == -1) return null;
		StringBuilder buffer = new StringBuilder(length);
		for(int i = 0;i < length;i++) {
			buffer.append(data.getChar());
		}
		return buffer.toString();
	}
	
	@Override
	protected void init() {
		super.init();
		//Size of the map
		int length = data.getInt();
		map = new String[length];
		for(int ct = 0;ct < length;ct++) {
			map[ct] = readString();
		}
		//Skip an unused int that follows the map
		data.getInt();
	}
	
	@Override
	public void rewind() {
		super.rewind();
		// A piece resumes from the run state it was created with, not from a fresh header.
		currentOffset = 0;
		currentValue = initialCurrentValue;
		currentMapOffset = initialCurrentMapOffset;
		currentRunRemaining = initialRunRemaining;
	}
	
	@Override
	public StringColumnShortCompressedShortMappedImpl[] split(int pieces) {
		if(pieces <= 1) {
			return new StringColumnShortCompressedShortMappedImpl[] { duplicate() };
		}
		//Check pre-computed values
		if(cachedSplits != null && cachedSplits.length == pieces) {
			return copy(cachedSplits);
		}
		
		// Seeding walks this column's cursor from the first value, so it is reset first.
		rewind();
		// Clamped to between 1 and length. For example, length 2 and pieces 3 give 2 pieces of one
		// value each.
		int actual = Math.max(1, Math.min(pieces, length));
		StringColumnShortCompressedShortMappedImpl[] split = new StringColumnShortCompressedShortMappedImpl[actual];
		// Example: length 10, pieces 4 gives 10/4 = 2. The first three pieces take 2 each and the
		// last takes 10 - 6 = 4.
		int splitLength = length/actual;
		for(int ct = 0;ct < actual;ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			// Records the split buffer's current position as its mark.
			splitBuffer.mark();
			if(ct < (actual-1)) {
				// Each earlier piece holds a copy of the map and the current run count and value,
				// so it does not read a header until that run is finished.
				split[ct] = new StringColumnShortCompressedShortMappedImpl(
						splitBuffer, splitLength, 
						Arrays.copyOf(map, map.length),
						currentMapOffset, currentRunRemaining, currentValue);
				//See how far to move the split for the next column
				int i = 0;
				// Advances past this piece's values, consuming headers as runs end, so the next
				// piece is seeded with the right run state.
				while( i < splitLength) {
					next();
					i++;
				}
			} else {
				// The final piece gets whatever values are left and uses this column's own map
				// array.
				split[ct] = new StringColumnShortCompressedShortMappedImpl(
						splitBuffer, (length - (splitLength * (actual-1))), 
						map, currentMapOffset, currentRunRemaining, currentValue);
			}
		}
		// Leaves this column at its start after the seeding walk.
		rewind();
		
		cachedSplits = split;
		return split;
	}
	
	@Override
	public StringColumnShortCompressedShortMappedImpl duplicate() {
		// Same map and initial state, with the live cursor copied across. Its buffer view keeps
		// its own position.
		StringColumnShortCompressedShortMappedImpl value = new StringColumnShortCompressedShortMappedImpl(
				data.duplicate(), length, map, 
				initialCurrentMapOffset, initialRunRemaining, initialCurrentValue);
		value.currentMapOffset = currentMapOffset;
		value.currentRunRemaining = currentRunRemaining;
		value.currentValue = currentValue;
		value.currentOffset = currentOffset;
		return value;
	}
		
	@Override
	public int getMapSize() {
		return map.length;
	}
	
	@Override
	public String[] getMap() {
		// Hands out the internal array, so edits affect every instance sharing it.
		return map;
	}
	
	@Override
	public String[] getStringMap() {
		return map;
	}

	@Override
	public int getMapOffset() {
		// Index into the map of the current value, set when next reads a header.
		return currentMapOffset;
	}
	
	@Override
	public boolean isNull() {
		// A null map entry yields a null value. A file-opened column is also null before its first
		// next call.
		if(currentValue == null) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public Object get() {
		if(currentValue == null) {
			return null;
		} else {
			return currentValue;
		}
	}
	
	@Override
	public String getString() {
		return currentValue;
	}
	
	@Override
	public boolean next() {
		if(currentOffset < length) {
			if(currentRunRemaining == 0) {
				// Example: count 2 covers this call and one more, and the third call reads the
				// next header.
				currentRunRemaining = data.getShort();
				// Here the index is a short, so the table can exceed the range a single byte
				// covers.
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
	public CompressionType getCompression() {
		return CompressionType.ShortCompressedShortMapped;
	}	
	
	@Override
	public Object getMin() {
		// This encoding keeps no minimum, so the result is always null.
		return null;
	}
	@Override
	public Object getMax() {
		return null;
	}
}
