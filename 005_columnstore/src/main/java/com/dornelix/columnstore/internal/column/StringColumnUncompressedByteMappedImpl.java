/*
 * Decodes a string column that stores one byte per value, each byte an index into a string table
 * read from the header. init fills the table, where each entry is a short char count then the
 * chars, and -1 means null. Unlike the run-length variants, it reads nothing after the table. next
 * reads one index per call and looks the string up, so the only cursor state is the current index,
 * value and count. split and duplicate build new instances over buffer views seeded with that
 * state.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XStringColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class StringColumnUncompressedByteMappedImpl extends AbstractColumn implements XStringColumn, XStringColumn.Mapped {
	
	/**
	 * Values read so far. next returns false once this reaches length.
	 */
	int currentOffset;
	String currentValue;
	/**
	 * Value and index a piece starts with, restored by rewind. They are null and 0 for a
	 * file-opened column.
	 */
	String initialCurrentValue;
	int initialCurrentMapOffset;
	int currentMapOffset;
	String[] map;
	
	/**
	 * Pieces from the last split, handed out through copy when the same count is asked for.
	 */
	StringColumnUncompressedByteMappedImpl[] cachedSplits;
	
	public StringColumnUncompressedByteMappedImpl(File file) throws IOException {
		super(file);
	}

	private StringColumnUncompressedByteMappedImpl(ByteBuffer data, int length, 
			String[] map, int initialCurrentMapOffset, String initialCurrentValue) 
	{
		super(data, length);
		this.initialCurrentMapOffset = initialCurrentMapOffset;
		this.currentMapOffset = initialCurrentMapOffset;
		this.map = map;
		this.initialCurrentValue = initialCurrentValue;
		this.currentValue = initialCurrentValue;
	}

	/**
	 * A count of -1 gives a null table entry.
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
	}
	
	@Override
	public void rewind() {
		super.rewind();
		// No run state exists, so resetting the count, value and index is enough.
		currentOffset = 0;
		currentValue = initialCurrentValue;
		currentMapOffset = initialCurrentMapOffset;
	}
	
	@Override
	public StringColumnUncompressedByteMappedImpl[] split(int pieces) {
		if(pieces <= 1) {
			return new StringColumnUncompressedByteMappedImpl[] { duplicate() };
		}
		//Check pre-computed values
		if(cachedSplits != null && cachedSplits.length == pieces) {
			return copy(cachedSplits);
		}
		
		// Pieces are seeded from this column's cursor, so it is moved to the first value.
		rewind();
		// At most one piece per value. For example, length 3 and pieces 5 give 3 pieces, and
		// length 0 gives one empty piece.
		int actual = Math.max(1, Math.min(pieces, length));
		StringColumnUncompressedByteMappedImpl[] split = new StringColumnUncompressedByteMappedImpl[actual];
		// Example: length 11, pieces 4 gives 11/4 = 2 per piece, and the last piece takes the
		// remaining 5.
		int splitLength = length/actual;
		for(int ct = 0;ct < actual;ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			// Records the split buffer's current position as its mark.
			splitBuffer.mark();
			if(ct < (actual-1)) {
				// Each earlier piece gets its own copy of the map plus the current index and
				// value.
				split[ct] = new StringColumnUncompressedByteMappedImpl(
						splitBuffer, splitLength, 
						Arrays.copyOf(map, map.length),
						currentMapOffset, currentValue);
				//See how far to move the split for the next column
				int i = 0;
				// Reads past this piece's values, one byte each, to reach the next piece's first
				// value.
				while( i < splitLength) {
					next();
					i++;
				}
			} else {
				// The last piece takes the leftover values and shares this column's map array.
				split[ct] = new StringColumnUncompressedByteMappedImpl(
						splitBuffer, (length - (splitLength * (actual-1))), 
						map, currentMapOffset, currentValue);
			}
		}
		// Restores this column to its start.
		rewind();
		
		cachedSplits = split;
		return split;
	}
	
	@Override
	public StringColumnUncompressedByteMappedImpl duplicate() {
		// Shares the map and copies the live cursor. Reading moves only the duplicate's own buffer
		// position.
		StringColumnUncompressedByteMappedImpl value = new StringColumnUncompressedByteMappedImpl(
				data.duplicate(), length, map, 
				initialCurrentMapOffset, initialCurrentValue);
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
	public String[] getMap() {
		// The internal array is returned, so edits reach every instance sharing it.
		return map;
	}
	
	@Override
	public String[] getStringMap() {
		return map;
	}

	@Override
	public int getMapOffset() {
		// Index of the current value, read by the last next call.
		return currentMapOffset;
	}
	
	@Override
	public boolean isNull() {
		// True for a null table entry, or before the first next call on a file-opened column.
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
			// One byte per value, so value n sits n bytes past the start of the value data.
			currentMapOffset = data.get();
			currentValue = map[currentMapOffset];
			currentOffset++;
			return true;
		}
		return false;
	}
	
	@Override
	public CompressionType getCompression() {
		return CompressionType.UncompressedByteMapped;
	}	
	
	@Override
	public Object getMin() {
		// No minimum is kept for this encoding, so this always returns null.
		return null;
	}
	@Override
	public Object getMax() {
		return null;
	}
}
