/*
 * Reads an int column stored as runs, where each run header is a one-byte count followed by a
 * two-byte index into a value table loaded from the header. After init() has read min, max and the
 * table, each next() advances one row and reads a fresh header only when the current run is
 * exhausted. getInt(), get() and isNull() report the value under the cursor. split() steps through
 * the column once to build pieces that begin with the run state at their first row. duplicate()
 * and rewind() copy or reset that state, and Integer.MAX_VALUE stands for a null row.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XIntColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Run-length encoded int column: each run is stored as a byte run length followed by a short offset
 * into the value map. Integer.MAX_VALUE stands for null.
 */
public class IntColumnByteCompressedShortMappedImpl extends AbstractColumn implements XIntColumn, XIntColumn.Mapped {
    int min;
    int max;
    /**
     * Count of rows already stepped over; next() returns false once it equals length.
     */
    int currentOffset;
    int currentValue;
    /**
     * Cursor state given at construction and brought back by rewind(). For a file-backed column no
     * run is open; for a split piece it is the run state at the row before the piece, so its first
     * next() may keep going in that run without reading a header.
     */
    int initialCurrentValue;
    int initialCurrentMapOffset;
    int currentMapOffset;
    /**
     * Value table looked up by the short offset in each run header.
     */
    int[] map;
    int currentRunRemaining;
    int initialRunRemaining = 0;
    /**
     * Result of the most recent split(), returned again as copies for an equal count.
     */
    IntColumnByteCompressedShortMappedImpl[] cachedSplits;
    
    public IntColumnByteCompressedShortMappedImpl(File file) throws IOException {
        super(file);
    }

    private IntColumnByteCompressedShortMappedImpl(ByteBuffer data, int length, int[] map, int initialCurrentMapOffset,
            int initialRunRemaining, int initialCurrentValue) {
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
     * Reads, in order, min, max, the table size, that many table entries, and one more int that is
     * discarded; the run data follows.
     */
    @Override protected void init() {
        super.init();
        min = data.getInt();
        max = data.getInt();
        int length = data.getInt();
        map = new int[length];
        for (int ct=0; ct < length; ++ct) {
            map[ct] = data.getInt();
        }
        data.getInt(); // Skip the trailing int of the header
    }
    
    @Override public int getMinInt() {
        return min;
    }

    @Override public int getMaxInt() {
        return max;
    }

    /**
     * Resets to the construction-time state, which for a piece is its own first row rather than
     * row zero of the whole column.
     */
    @Override public void rewind() {
        super.rewind();
        currentOffset = 0;
        currentValue = initialCurrentValue;
        currentMapOffset = initialCurrentMapOffset;
        currentRunRemaining = initialRunRemaining;
    }

    @Override public IntColumnByteCompressedShortMappedImpl[] split(int pieces) {
        if (pieces <= 1) {
            return new IntColumnByteCompressedShortMappedImpl[] {duplicate()};
        }
        // Every caller with this count gets fresh copies of the cached pieces, with their own
        // cursors.
        if (cachedSplits != null && cachedSplits.length == pieces) {
            return copy(cachedSplits);
        }
        // Because the column is rewound at both ends, calling split() resets this column's own
        // cursor.
        rewind();
        // Zero rows still give one piece, and more pieces than rows are cut down to one row each,
        // e.g. length 2 and pieces 6 give 2 pieces.
        int actual = Math.max(1, Math.min(pieces, length));
        IntColumnByteCompressedShortMappedImpl[] split = new IntColumnByteCompressedShortMappedImpl[actual];
        // Example: length 10 and pieces 4 give 10/4 = 2. The pieces hold 2, 2 and 2 values, and
        // the last holds 10 - 6 = 4.
        int splitLength = length / actual;
        ByteBuffer splitBuffer;
        // A piece's start state is whatever the cursor holds after the earlier pieces were stepped
        // through: for length 10 and 4 pieces, the pieces start at rows 0, 2, 4 and 6.
        for (int ct=0; ct < actual; ++ct) {
            splitBuffer = getSplitBuffer();
            splitBuffer.mark();
            if (ct < actual - 1) {
                split[ct] = new IntColumnByteCompressedShortMappedImpl(splitBuffer, splitLength, 
                        Arrays.copyOf(map, map.length), currentMapOffset, currentRunRemaining, currentValue);
                for (int i=0; i < splitLength; ++i) {
                    next();
                }
            } else {
                split[ct] = new IntColumnByteCompressedShortMappedImpl(splitBuffer, length - splitLength * (actual - 1), 
                        map, currentMapOffset, currentRunRemaining, currentValue);
            }
        }
        rewind();
        cachedSplits = split;
        return split;
    }
    
    /**
     * The duplicate reads the same bytes through its own buffer position and shares the table; it
     * continues from the current row and rewinds to this column's start state.
     */
    @Override public IntColumnByteCompressedShortMappedImpl duplicate() {
        IntColumnByteCompressedShortMappedImpl value = new IntColumnByteCompressedShortMappedImpl(data.duplicate(), length, map, initialCurrentMapOffset, initialRunRemaining, initialCurrentValue);
        value.currentMapOffset = currentMapOffset;
        value.currentRunRemaining = currentRunRemaining;
        value.currentValue = currentValue;
        value.currentOffset = currentOffset;
        return value;
    }
    
    @Override public int getMapSize() {
        return map.length;
    }
    
    @Override public Integer[] getMap() {
        Integer[] obj = new Integer[map.length];
        for (int ct=0; ct < map.length; ++ct) {
            if (map[ct] == Integer.MAX_VALUE) {
                obj[ct] = null;
            } else {
                obj[ct] = map[ct];
            }
        }
        return obj;
    }

    /**
     * Returns the array held by the column itself, so changing it changes what next() yields here
     * and in every piece or duplicate that shares it.
     */
    @Override public int[] getIntMap() {
        return map;
    }

    /**
     * Table index behind the current value, from the last header read or from the start state
     * before any next().
     */
    @Override public int getMapOffset() {
        return currentMapOffset;
    }
    
    @Override public boolean isNull() {
        if (currentValue == Integer.MAX_VALUE) {
            return true;
        } else {
            return false;
        }
    }

    @Override public Object get() {
        if (currentValue == Integer.MAX_VALUE) {
            return null;
        } else {
            return currentValue;
        }
    }

    @Override public double getDouble() {
        return currentValue;
    }

    /**
     * Gives Integer.MAX_VALUE for a null row, so call isNull() first.
     */
    @Override public int getInt() {
        return currentValue;
    }

    /**
     * Trace: a header with count 2 and offset 300, where map[300] = 42, sets the value to 42; the
     * two calls leave 1 and 0 remaining, and the next call reads a new header. After length rows
     * it returns false and leaves the value unchanged.
     */
    @Override public boolean next() {
        if (currentOffset < length) {
            if (currentRunRemaining == 0) {
                currentRunRemaining = data.get();
                currentMapOffset = data.getShort();
                currentValue = map[currentMapOffset];
            }
            --currentRunRemaining;
            ++currentOffset;
            return true;
        } else {
            return false;
        }        
    }
    
    @Override public CompressionType getCompression() {
        return CompressionType.ByteCompressedShortMapped;
    }
    
    @Override public Object getMin() {
        return getMinInt();
    }

    @Override public Object getMax() {
        return getMaxInt();
    }
}
