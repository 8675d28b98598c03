/*
 * Reads a string column one value at a time through a cursor. Each string is stored as a short
 * length followed by that many UTF-16 chars, with length -1 for null, which is the layout
 * `StringColumnWriter.writeString` produces. `next()` decodes the following string from the buffer
 * into `currentValue`, and `isNull`, `get` and `getString` report that value. `split` walks the
 * column once to build sub-columns that start at different rows, and each one carries the value
 * current at its start. `duplicate` copies the cursor state onto a duplicated buffer.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XStringColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class StringColumnUncompressedUnmappedImpl extends AbstractColumn implements XStringColumn {
	/**
	 * Number of entries consumed by `next()`; reading stops once it reaches `length`.
	 */
	int currentOffset;
	String initialCurrentValue;
	StringColumnUncompressedUnmappedImpl[] cachedSplits;

	public StringColumnUncompressedUnmappedImpl(File file) throws IOException {
		super(file);
	}
	private StringColumnUncompressedUnmappedImpl(ByteBuffer data,int length, String initialCurrentValue) {
		super(data,length);
		this.initialCurrentValue = initialCurrentValue;
		currentValue = initialCurrentValue;
	}
	String currentValue;


	/**
	 * Advances the buffer position past the length prefix and every char it reads.
	 */
	private String readString() {
		int length = data.getShort();
		if (length==-1)
			return null;
		StringBuilder buffer = new StringBuilder(length);
		for (int i=0;i<length;i++) {
			buffer.append(data.getChar());
		}
		return buffer.toString();
	}
	protected void init() {
		super.init();
	}
	public void rewind() {
		super.rewind();
		currentOffset =0;
		currentValue = initialCurrentValue;
	}

	/**
	 * Calls `rewind()` before and after walking, so any cursor position the caller had is lost.
	 * With `length` 10 and `pieces` 3, `actual` is 3 and `splitLength` is 3, so the pieces hold 3,
	 * 3 and 4 entries. With `length` 0, one empty piece is made.
	 */
	public StringColumnUncompressedUnmappedImpl[] split(int pieces) {
		if (pieces<=1)
			return new StringColumnUncompressedUnmappedImpl[] { duplicate() };
		// Cached splits are copied afresh for each caller and reused only for the same piece count.
		if (cachedSplits!=null && cachedSplits.length==pieces)
			return copy(cachedSplits);

		rewind();
		int actual = Math.max(1, Math.min(pieces, length));
		StringColumnUncompressedUnmappedImpl[] split = new StringColumnUncompressedUnmappedImpl[actual];
		int splitLength = length / actual;
		for (int ct=0;ct<actual;ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			// Marks the position where this piece's entries begin.
			splitBuffer.mark();
			if (ct<(actual-1)) {
				// The piece starts with the value last decoded before its first row, so before its
				// own first `next()` it reports what the parent would at that point.
				split[ct] = new StringColumnUncompressedUnmappedImpl(splitBuffer, splitLength,currentValue);
				for (int i=0;i<splitLength;i++) {
					// Advances this cursor past the piece's entries, so the next piece begins
					// right after them.
					next();
				}
			}
			else
				split[ct] = new StringColumnUncompressedUnmappedImpl(splitBuffer, length-(splitLength * (actual-1)),currentValue);
		}
		rewind();
		cachedSplits = split;

		return split;
	}
	/**
	 * The copy keeps the row count and current value, so it continues from the same row while
	 * moving its own buffer position.
	 */
	public StringColumnUncompressedUnmappedImpl duplicate() {
		StringColumnUncompressedUnmappedImpl value = new StringColumnUncompressedUnmappedImpl(data.duplicate(),length,initialCurrentValue);
		value.currentValue = this.currentValue;
		value.currentOffset = this.currentOffset;
		return value;
	}
	public boolean isNull() {
		if (currentValue==null)
			return true;
		return false;
	}
	public Object get() {
		if (currentValue==null)
			return null;
		return this.currentValue;
	}

	public String getString() {
		return currentValue;
	}

	/**
	 * Once `length` entries are read, it returns false and leaves `currentValue` unchanged.
	 */
	public boolean next() {
		if (currentOffset<length) {
			currentValue = readString();
			currentOffset++;
			return true;
		}
		return false;
	}
	public CompressionType getCompression() {
		return CompressionType.UncompressedUnmapped;
	}
	public Object getMin() {
		return null;
	}
	public Object getMax() {
		return null;
	}

}
