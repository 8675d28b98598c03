/*
 * Reads an int column stored as runs, where each run header is a one-byte count and a one-byte
 * index into a table of distinct values loaded from the header. init() parses min, max and the
 * value table. next() then walks the run data and reads a new header only when the current run is
 * used up, while getInt(), get() and isNull() report the row the cursor is on. split() walks the
 * column once to cut it into pieces, and each piece starts with the run state at its first row.
 * duplicate() copies the cursor state and rewind() restores it, and Integer.MAX_VALUE marks a null
 * row throughout.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XIntColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Run-length encoded int column: each run is stored as a byte run length followed by a byte offset
 * into the value map. Integer.MAX_VALUE stands for null.
 */
public class IntColumnByteCompressedByteMappedImpl extends AbstractColumn implements XIntColumn, XIntColumn.Mapped {
    int min;
    int max;
    /**
     * Rows consumed by next() so far; next() stops once this reaches length.
     */
    int currentOffset;
    int currentValue;
    /**
     * Start state restored by rewind(). A column opened from a file starts with no run in
     * progress, while a split piece starts inside the run it inherits from the row before it, so
     * its first next() continues that run instead of reading a header.
     */
    int initialCurrentValue;
    int initialCurrentMapOffset;
    int currentMapOffset;
    /**
     * Distinct values, indexed by the offset byte of each run header.
     */
    int[] map;
    int currentRunRemaining;
    int initialRunRemaining = 0;
    /**
     * Pieces from the last split(), handed out again as copies when the same count is asked for.
     */
    IntColumnByteCompressedByteMappedImpl[] cachedSplits;
    
    public IntColumnByteCompressedByteMappedImpl(File file) throws IOException {
        super(file);
    }

    private IntColumnByteCompressedByteMappedImpl(ByteBuffer data, int length, int[] map, int initialCurrentMapOffset,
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
     * Header order is fixed: min, max, the table size, that many table ints, then one more int
     * that is read and dropped; the file layout must keep this order.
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
     * Goes back to the state captured at construction, so a split piece rewinds to its own first
     * row, which may be partway into a run.
     */
    @Override public void rewind() {
        super.rewind();
        currentOffset = 0;
        currentValue = initialCurrentValue;
        currentMapOffset = initialCurrentMapOffset;
        currentRunRemaining = initialRunRemaining;
    }

    @Override public IntColumnByteCompressedByteMappedImpl[] split(int pieces) {
        if (pieces <= 1) {
            return new IntColumnByteCompressedByteMappedImpl[] {duplicate()};
        }
        // Every caller asking for this count gets fresh copies of the same pieces, with their own
        // cursors.
        if (cachedSplits != null && cachedSplits.length == pieces) {
            return copy(cachedSplits);
        }
        // Rewinding before and after cutting means a call to split() discards wherever this
        // column's cursor was.
        rewind();
        // With zero rows this still makes one piece; with more pieces than rows each piece holds
        // one row, e.g. length 3 and pieces 5 give 3 pieces of 1.
        int actual = Math.max(1, Math.min(pieces, length));
        IntColumnByteCompressedByteMappedImpl[] split = new IntColumnByteCompressedByteMappedImpl[actual];
        // Example: length 11 and pieces 4 give 11/4 = 2. That makes pieces of 2, 2 and 2, and a last
        // piece of 11 - 6 = 5.
        int splitLength = length / actual;
        ByteBuffer splitBuffer;
        // Each piece takes the cursor state reached after stepping through all earlier pieces: for
        // length 11 and 4 pieces, the second starts after 2 next() calls, the third after 4 and
        // the last after 6.
        for (int ct=0; ct < actual; ++ct) {
            splitBuffer = getSplitBuffer();
            splitBuffer.mark();
            if (ct < actual - 1) {
                split[ct] = new IntColumnByteCompressedByteMappedImpl(splitBuffer, splitLength, 
                        Arrays.copyOf(map, map.length), currentMapOffset, currentRunRemaining, currentValue);
                for (int i=0; i < splitLength; ++i) {
                    next();
                }
            } else {
                split[ct] = new IntColumnByteCompressedByteMappedImpl(splitBuffer, length - splitLength * (actual - 1), 
                        map, currentMapOffset, currentRunRemaining, currentValue);
            }
        }
        rewind();
        cachedSplits = split;
        return split;
    }
    
    /**
     * The copy has its own buffer position over the same bytes and shares the value table; it
     * resumes at this column's current row and rewinds to this column's start state.
     */
    @Override public IntColumnByteCompressedByteMappedImpl duplicate() {
        IntColumnByteCompressedByteMappedImpl value = new IntColumnByteCompressedByteMappedImpl(data.duplicate(), length, map, initialCurrentMapOffset, initialRunRemaining, initialCurrentValue);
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
     * Returns the live array, so writes to it change what next() yields here and in every piece or
     * duplicate sharing it.
     */
    @Override public int[] getIntMap() {
        return map;
    }

    /**
     * Table index of the current value, set by the last run header read, or the start offset
     * before the first next().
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
     * On a null row this is Integer.MAX_VALUE itself, so check isNull() first.
     */
    @Override public int getInt() {
        return currentValue;
    }

    /**
     * Trace: a header of count 3 and offset 2, with map[2] = 7, sets the value to 7 and the three
     * calls leave 2, 1 and 0 remaining; the fourth call reads the next header. Past length it
     * returns false without reading, and the last value stays current.
     */
    @Override public boolean next() {
        if (currentOffset < length) {
            if (currentRunRemaining == 0) {
                currentRunRemaining = data.get();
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
        return CompressionType.ByteCompressedByteMapped;
    }

    @Override public Object getMin() {
        return getMinInt();
    }

    @Override public Object getMax() {
        return getMaxInt();
    }
}
