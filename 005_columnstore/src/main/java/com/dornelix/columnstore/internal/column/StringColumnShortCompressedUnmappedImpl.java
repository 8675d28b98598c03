/*
 * Decodes a run-length encoded string column that stores each run's string inline instead of in a
 * table. init skips one int of header. next reads, whenever a run ends, a short count followed by
 * the string, written as a short char count and chars, with -1 meaning null. The current string
 * and remaining count are the cursor state read by get, getString and isNull. split walks this
 * cursor to seed pieces that may start inside a run.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XStringColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class StringColumnShortCompressedUnmappedImpl extends AbstractColumn implements XStringColumn {
	
	/**
	 * Values consumed by next, compared with length to detect the end.
	 */
	int currentOffset;
	String currentValue;
	/**
	 * Where a piece starts, restored by rewind. It is null and 0 for a column opened from a file.
	 */
	String initialCurrentValue;
	/**
	 * Values left in the current run. At 0, next reads a count and a string.
	 */
	int currentRunRemaining;
	int initialRunRemaining = 0;
	
	/**
	 * Last split result, reused through copy for an equal piece count.
	 */
	StringColumnShortCompressedUnmappedImpl[] cachedSplits;
	
	public StringColumnShortCompressedUnmappedImpl(File file) throws IOException {
		super(file);
	}

	private StringColumnShortCompressedUnmappedImpl(ByteBuffer data, 
			int length, int initialRunRemaining,
			String initialCurrentValue) 
	{
		super(data, length);
		this.initialRunRemaining = initialRunRemaining;
		this.currentRunRemaining = initialRunRemaining;
		this.initialCurrentValue = initialCurrentValue;
		this.currentValue = initialCurrentValue;
	}

	/**
	 * Reads one inline run string. A count of -1 means the run's value is null.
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
		//Skip an unused int header field
		data.getInt();
	}
	
	@Override
	public void rewind() {
		super.rewind();
		// A piece returns to the run it started in, so its first next call may not read a header.
		currentOffset = 0;
		currentValue = initialCurrentValue;
		currentRunRemaining = initialRunRemaining;
	}
	
	@Override
	public StringColumnShortCompressedUnmappedImpl[] split(int pieces) {
		if(pieces <= 1) {
			return new StringColumnShortCompressedUnmappedImpl[] { duplicate() };
		}
		//Check pre-computed values
		if(cachedSplits != null && cachedSplits.length == pieces) {
			return copy(cachedSplits);
		}
		
		// Seeding starts from the first value, so the cursor is reset first.
		rewind();
		// Keeps 1 to length pieces. For example, length 3 and pieces 5 give 3 one-value pieces.
		int actual = Math.max(1, Math.min(pieces, length));
		StringColumnShortCompressedUnmappedImpl[] split = new StringColumnShortCompressedUnmappedImpl[actual];
		// Example: length 11, pieces 4 gives 2 values per piece and 11 - 6 = 5 for the last.
		int splitLength = length/actual;
		for(int ct = 0;ct < actual;ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			// Records the split buffer's current position as its mark.
			splitBuffer.mark();
			if(ct < (actual-1)) {
				// No table exists here, so a piece needs only the run count and value it begins
				// inside.
				split[ct] = new StringColumnShortCompressedUnmappedImpl(
						splitBuffer, splitLength, 
						currentRunRemaining, currentValue);
				//See how far to move the split for the next column
				int i = 0;
				// Moves past this piece's values, reading headers and strings as runs end.
				while( i < splitLength) {
					next();
					i++;
				}
			} else {
				split[ct] = new StringColumnShortCompressedUnmappedImpl(
						splitBuffer, (length - (splitLength * (actual-1))), 
						currentRunRemaining, currentValue);
			}
		}
		// Resets this column after the walk.
		rewind();
		
		cachedSplits = split;
		return split;
	}
	
	@Override
	public StringColumnShortCompressedUnmappedImpl duplicate() {
		// Copies the live cursor so the duplicate resumes at the same value with its own buffer
		// position.
		StringColumnShortCompressedUnmappedImpl value = new StringColumnShortCompressedUnmappedImpl(
				data.duplicate(), length, initialRunRemaining, initialCurrentValue);
		value.currentRunRemaining = currentRunRemaining;
		value.currentValue = currentValue;
		value.currentOffset = currentOffset;
		return value;
	}
		
	@Override
	public boolean isNull() {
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
				// Example: count 2 serves this call and one more, and the third call reads a new
				// count and string.
				currentRunRemaining = data.getShort();
				// The run's string follows its count directly.
				currentValue = readString();
			}
			currentRunRemaining--;
			currentOffset++;
			return true;
		}
		return false;
	}
	
	@Override
	public CompressionType getCompression() {
		return CompressionType.ShortCompressedUnmapped;
	}	
	
	@Override
	public Object getMin() {
		// No minimum is tracked, so this is always null.
		return null;
	}
	@Override
	public Object getMax() {
		return null;
	}
}
