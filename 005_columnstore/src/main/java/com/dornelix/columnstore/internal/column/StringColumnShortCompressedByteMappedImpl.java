/*
 * Decodes a run-length encoded string column whose values are indexes into a string table read
 * from the header. init fills the table, where each entry is a short char count followed by the
 * chars, and -1 means null. It then skips one int. next reads a run header whenever a run ends.
 * The header is a short count and a one-byte table index. The current string, index and run count
 * form cursor state that get, getString, isNull and getMapOffset read. split and duplicate seed
 * new instances with this state so they can start partway through a run.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XStringColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class StringColumnShortCompressedByteMappedImpl extends AbstractColumn implements XStringColumn, XStringColumn.Mapped {
	
	/**
	 * Counts the values consumed by next, which stops returning true once this reaches length.
	 */
	int currentOffset;
	String currentValue;
	/**
	 * Cursor state a piece starts from, which rewind restores. A column opened from a file starts
	 * with null, index 0 and run 0.
	 */
	String initialCurrentValue;
	int initialCurrentMapOffset;
	int currentMapOffset;
	String[] map;
	/**
	 * Values left in the current run. At 0, the next call to next reads a new run header.
	 */
	int currentRunRemaining;
	int initialRunRemaining = 0;
	
	/**
	 * Pieces from the last split, reused through copy when the same piece count is asked for
	 * again.
	 */
	StringColumnShortCompressedByteMappedImpl[] cachedSplits;
	
	public StringColumnShortCompressedByteMappedImpl(File file) throws IOException {
		super(file);
	}

	private StringColumnShortCompressedByteMappedImpl(ByteBuffer data, int length, 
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
	 * A char count of -1 gives a null table entry, which later reads back as a null value.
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
		// Restores the state the column or piece was built with. A piece therefore restarts inside
		// the run it began in, not at a run header.
		currentOffset = 0;
		currentValue = initialCurrentValue;
		currentMapOffset = initialCurrentMapOffset;
		currentRunRemaining = initialRunRemaining;
	}
	
	@Override
	public StringColumnShortCompressedByteMappedImpl[] split(int pieces) {
		if(pieces <= 1) {
			return new StringColumnShortCompressedByteMappedImpl[] { duplicate() };
		}
		//Check pre-computed values
		if(cachedSplits != null && cachedSplits.length == pieces) {
			return copy(cachedSplits);
		}
		
		// Pieces are seeded by walking this column's own cursor, so the walk must begin at the
		// first value.
		rewind();
		// Never more pieces than values. For example, length 3 and pieces 5 give 3 pieces of one
		// value each, and length 0 gives one empty piece.
		int actual = Math.max(1, Math.min(pieces, length));
		StringColumnShortCompressedByteMappedImpl[] split = new StringColumnShortCompressedByteMappedImpl[actual];
		// Example: length 11, pieces 4 gives 11/4 = 2. Each
		// piece gets 2 values and the last gets 11 - 6 = 5.
		int splitLength = length/actual;
		for(int ct = 0;ct < actual;ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			// Records the split buffer's current position as its mark.
			splitBuffer.mark();
			if(ct < (actual-1)) {
				// The piece gets its own copy of the map array and the live run state, so its
				// first next call continues the current run instead of reading a header.
				split[ct] = new StringColumnShortCompressedByteMappedImpl(
						splitBuffer, splitLength, 
						Arrays.copyOf(map, map.length),
						currentMapOffset, currentRunRemaining, currentValue);
				//See how far to move the split for the next column
				int i = 0;
				// Steps past this piece's values, reading any run headers on the way, so the next
				// piece is seeded with the state of the following value.
				while( i < splitLength) {
					next();
					i++;
				}
			} else {
				// The last piece takes the remainder and shares this column's map array.
				split[ct] = new StringColumnShortCompressedByteMappedImpl(
						splitBuffer, (length - (splitLength * (actual-1))), 
						map, currentMapOffset, currentRunRemaining, currentValue);
			}
		}
		// Returns this column's cursor to the start after the walk.
		rewind();
		
		cachedSplits = split;
		return split;
	}
	
	@Override
	public StringColumnShortCompressedByteMappedImpl duplicate() {
		// Shares the map and the initial state, then copies the live cursor. The duplicate
		// continues from the same value but moves its own buffer position.
		StringColumnShortCompressedByteMappedImpl value = new StringColumnShortCompressedByteMappedImpl(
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
		// Returns the internal array itself, so changes show in this column and in any duplicate
		// or last piece sharing it.
		return map;
	}
	
	@Override
	public String[] getStringMap() {
		return map;
	}

	@Override
	public int getMapOffset() {
		// Table index of the current value, as set by the last header next read.
		return currentMapOffset;
	}
	
	@Override
	public boolean isNull() {
		// True for a null table entry, and also before the first next call on a file-opened
		// column.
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
				// Example: a header with count 3 serves this call and the next two. The fourth
				// call reads a new header.
				currentRunRemaining = data.getShort();
				// The table index is a single byte following the count.
				currentMapOffset = data.get();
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
		return CompressionType.ShortCompressedByteMapped;
	}	
	
	@Override
	public Object getMin() {
		return null;
	}
	@Override
	public Object getMax() {
		return null;
	}
}
