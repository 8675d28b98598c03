/*
 * Reads an int column stored as runs, where each run header is a one-byte count followed by the
 * value itself as a 4-byte int, so no value table is needed. init() reads min and max. next()
 * steps one row at a time and reads a header only when a run runs out. split() advances through
 * the column to build pieces that carry the run state at their starting row. duplicate() and
 * rewind() copy or restore that cursor, and Integer.MAX_VALUE is the null marker.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XIntColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Run-length encoded int column: each run is stored as a byte run length followed by the 4 byte int value.
 * Integer.MAX_VALUE stands for null.
 */
public class IntColumnByteCompressedUnmappedImpl extends AbstractColumn implements XIntColumn {
    int min;
    int max;
    /**
     * Rows consumed so far; compared against length to end iteration.
     */
    int currentOffset;
    int currentValue;
    /**
     * Start state for rewind(). It is empty for a column opened from a file, and for a split piece
     * it is the run already in progress at the piece's first row.
     */
    int initialCurrentValue;
    int currentRunRemaining;
    int initialRunRemaining = 0;
    IntColumnByteCompressedUnmappedImpl[] cachedSplits;
    
    public IntColumnByteCompressedUnmappedImpl(File file) throws IOException {
        super(file);
    }

    private IntColumnByteCompressedUnmappedImpl(ByteBuffer data, int length, int initialRunRemaining, int initialCurrentValue) {
        super(data, length);
        this.initialRunRemaining = initialRunRemaining;
        this.currentRunRemaining = initialRunRemaining;
        this.initialCurrentValue = initialCurrentValue;
        this.currentValue = initialCurrentValue;
    }

    /**
     * The header here is just min, max and one dropped int; the run data follows it.
     */
    @Override protected void init() {
        super.init();
        min = data.getInt();
        max = data.getInt();
        data.getInt(); // Skip the trailing int of the header
    }
    
    @Override public int getMinInt() {
        return min;
    }

    @Override public int getMaxInt() {
        return max;
    }

    /**
     * A piece rewinds to its own first row, not to the start of the whole column.
     */
    @Override public void rewind() {
        super.rewind();
        currentOffset = 0;
        currentValue = initialCurrentValue;
        currentRunRemaining = initialRunRemaining;
    }

    @Override public IntColumnByteCompressedUnmappedImpl[] split(int pieces) {
        if (pieces <= 1) {
            return new IntColumnByteCompressedUnmappedImpl[] {duplicate()};
        }
        // Repeat calls with the same count return fresh copies of the same pieces.
        if (cachedSplits != null && cachedSplits.length == pieces) {
            return copy(cachedSplits);
        }
        // split() resets this column's cursor, because it rewinds both before and after cutting.
        rewind();
        // Zero rows still yield one piece, and pieces beyond the row count are dropped, e.g.
        // length 3 and pieces 8 give 3 pieces of 1.
        int actual = Math.max(1, Math.min(pieces, length));
        IntColumnByteCompressedUnmappedImpl[] split = new IntColumnByteCompressedUnmappedImpl[actual];
        // Example: length 11 and pieces 4 give pieces of 2, 2 and 2, with the last holding 11 - 6
        // = 5.
        int splitLength = length / actual;
        ByteBuffer splitBuffer;
        // Each piece inherits the run count and value left after next() has been called
        // splitLength times for every earlier piece.
        for (int ct=0; ct < actual; ++ct) {
            splitBuffer = getSplitBuffer();
            splitBuffer.mark();
            if (ct < actual - 1) {
                split[ct] = new IntColumnByteCompressedUnmappedImpl(splitBuffer, splitLength, currentRunRemaining, currentValue);
                for (int i=0; i < splitLength; ++i) {
                    next();
                }
            } else {
                split[ct] = new IntColumnByteCompressedUnmappedImpl(splitBuffer, length - splitLength * (actual - 1), currentRunRemaining, currentValue);
            }
        }
        rewind();
        cachedSplits = split;
        return split;
    }
    
    /**
     * The result shares the underlying bytes but keeps its own buffer position; it resumes from
     * the current row and rewinds to this column's start state.
     */
    @Override public IntColumnByteCompressedUnmappedImpl duplicate() {
        IntColumnByteCompressedUnmappedImpl value = new IntColumnByteCompressedUnmappedImpl(data.duplicate(), length, initialRunRemaining, initialCurrentValue);
        value.currentRunRemaining = currentRunRemaining;
        value.currentValue = currentValue;
        value.currentOffset = currentOffset;
        return value;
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
     * Returns Integer.MAX_VALUE on a null row; isNull() tells the cases apart.
     */
    @Override public int getInt() {
        return currentValue;
    }

    /**
     * Trace: a header of count 4 and value 9 serves 9 for four calls, leaving 3, 2, 1 and 0, and
     * the fifth call reads the next header. Once length rows are consumed it returns false without
     * reading.
     */
    @Override public boolean next() {
        if (currentOffset < length) {
            if (currentRunRemaining == 0) {
                currentRunRemaining = data.get();
                currentValue = data.getInt();
            }
            --currentRunRemaining;
            ++currentOffset;
            return true;
        } else {
            return false;
        }        
    }

    @Override public CompressionType getCompression() {
        return CompressionType.ByteCompressedUnmapped;
    }

    @Override public Object getMin() {
        return getMinInt();
    }

    @Override public Object getMax() {
        return getMaxInt();
    }
}
