/*
 * Reads an int column stored as runs, where each run header is a two-byte count followed by a
 * one-byte index into a value table read from the header. init() loads min, max and the table.
 * next() advances a row at a time and reads a new header only when the current run has no rows
 * left, and the value getters report the current row. split() walks the column once and gives each
 * piece the run state at its first row. duplicate() and rewind() copy or restore the cursor, and
 * Integer.MAX_VALUE denotes null.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XIntColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Run-length encoded int column: each run is stored as a short run length followed by a byte offset
 * into the value map. Integer.MAX_VALUE stands for null.
 */
public class IntColumnShortCompressedByteMappedImpl extends AbstractColumn implements XIntColumn, XIntColumn.Mapped {
    int min;
    int max;
    /**
     * Rows consumed by next(); iteration ends when this reaches length.
     */
    int currentOffset;
    int currentValue;
    /**
     * Construction-time cursor that rewind() restores. A file-backed column starts with no run
     * open, while a split piece starts partway into the run covering its first row, so its first
     * next() can skip reading a header.
     */
    int initialCurrentValue;
    int initialCurrentMapOffset;
    int currentMapOffset;
    /**
     * Distinct values, indexed by the byte offset in each run header.
     */
    int[] map;
    int currentRunRemaining;
    int initialRunRemaining = 0;
    /**
     * Pieces from the previous split(), reused as copies for a matching count.
     */
    IntColumnShortCompressedByteMappedImpl[] cachedSplits;
    
    public IntColumnShortCompressedByteMappedImpl(File file) throws IOException {
        super(file);
    }

    private IntColumnShortCompressedByteMappedImpl(ByteBuffer data, int length, int[] map, int initialCurrentMapOffset,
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
     * Header layout in read order: min, max, table size, that many table ints, then one int that
     * is read and ignored.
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
     * Returns to the start state, so a piece restarts at its own first row, not at row zero of the
     * full column.
     */
    @Override public void rewind() {
        super.rewind();
        currentOffset = 0;
        currentValue = initialCurrentValue;
        currentMapOffset = initialCurrentMapOffset;
        currentRunRemaining = initialRunRemaining;
    }

    @Override public IntColumnShortCompressedByteMappedImpl[] split(int pieces) {
        if (pieces <= 1) {
            return new IntColumnShortCompressedByteMappedImpl[] {duplicate()};
        }
        // Callers asking for the same count receive fresh copies of the same pieces, each with its
        // own cursor.
        if (cachedSplits != null && cachedSplits.length == pieces) {
            return copy(cachedSplits);
        }
        // split() rewinds this column before and after cutting, so any position it had is lost.
        rewind();
        // An empty column still gives one piece, and asking for more pieces than rows gives one
        // row per piece, e.g. length 2 and pieces 3 give 2 pieces.
        int actual = Math.max(1, Math.min(pieces, length));
        IntColumnShortCompressedByteMappedImpl[] split = new IntColumnShortCompressedByteMappedImpl[actual];
        // Example: length 11 and pieces 4 give 11/4 = 2. The pieces hold 2, 2 and 2 values, and
        // the last holds 5.
        int splitLength = length / actual;
        ByteBuffer splitBuffer;
        // A piece starts from the cursor state left after stepping splitLength rows for every
        // earlier piece: for length 11 and 4 pieces that is after 0, 2, 4 and 6 rows.
        for (int ct=0; ct < actual; ++ct) {
            splitBuffer = getSplitBuffer();
            splitBuffer.mark();
            if (ct < actual - 1) {
                split[ct] = new IntColumnShortCompressedByteMappedImpl(splitBuffer, splitLength, 
                        Arrays.copyOf(map, map.length), currentMapOffset, currentRunRemaining, currentValue);
                for (int i=0; i < splitLength; ++i) {
                    next();
                }
            } else {
                split[ct] = new IntColumnShortCompressedByteMappedImpl(splitBuffer, length - splitLength * (actual - 1), 
                        map, currentMapOffset, currentRunRemaining, currentValue);
            }
        }
        rewind();
        cachedSplits = split;
        return split;
    }
    
    /**
     * The copy uses its own buffer position over the same bytes and shares the table; it continues
     * from the current row and rewinds to this column's start state.
     */
    @Override public IntColumnShortCompressedByteMappedImpl duplicate() {
        IntColumnShortCompressedByteMappedImpl value = new IntColumnShortCompressedByteMappedImpl(data.duplicate(), length, map, initialCurrentMapOffset, initialRunRemaining, initialCurrentValue);
        value.currentOffset = currentOffset;
        value.currentMapOffset = currentMapOffset;
        value.currentRunRemaining = currentRunRemaining;
        value.currentValue = currentValue;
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
     * The array itself is returned, so changes to it reach next() here and in all pieces or
     * duplicates that share it.
     */
    @Override public int[] getIntMap() {
        return map;
    }

    /**
     * Table index of the current value, from the last run header, or the start offset before any
     * next().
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
     * Yields Integer.MAX_VALUE for a null row; test isNull() to tell it apart.
     */
    @Override public int getInt() {
        return currentValue;
    }

    /**
     * Trace: a header with count 500 and offset 1, where map[1] = 5, serves 5 for 500 calls, which
     * a one-byte count could not hold; the call after that reads the next header. Past length it
     * returns false without reading.
     */
    @Override public boolean next() {
        if (currentOffset < length) {
            if (currentRunRemaining == 0) {
                currentRunRemaining = data.getShort();
                currentMapOffset = data.get();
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
        return CompressionType.ShortCompressedByteMapped;
    }

    @Override public Object getMin() {
        return getMinInt();
    }

    @Override public Object getMax() {
        return getMaxInt();
    }
}
