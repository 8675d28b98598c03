/*
 * Reads a string column stored as runs with each run's string written inline: a byte row count
 * followed by the string as a short length and chars. There is no dictionary, so the cursor keeps
 * only the row, the current value and the rows left in the run, and next() alone moves it. split
 * walks the column once so each piece starts with the run state found at its first row, and rewind
 * returns a piece to that state.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XStringColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class StringColumnByteCompressedUnmappedImpl extends AbstractColumn implements XStringColumn {
    int currentOffset;
    String currentValue;
    /**
     * Run state at this instance's first row: null and 0 when opened from a file, and a partly
     * used run for a split piece.
     */
    String initialCurrentValue;
    int currentRunRemaining;
    int initialRunRemaining = 0;
    StringColumnByteCompressedUnmappedImpl[] cachedSplits;

    public StringColumnByteCompressedUnmappedImpl(File file) throws IOException {
        super(file);
    }

    private StringColumnByteCompressedUnmappedImpl(ByteBuffer data, int length, int initialRunRemaining, String initialCurrentValue) {
        super(data, length);
        this.initialRunRemaining = initialRunRemaining;
        this.currentRunRemaining = initialRunRemaining;
        this.initialCurrentValue = initialCurrentValue;
        this.currentValue = initialCurrentValue;
    }

    /**
     * A length of n is followed by n two-byte chars; "abc" takes 2 + 6 = 8 bytes.
     */
    private String readString() {
        int length = (int)data.getShort();
        // a length of -1 encodes a null string
        if (length == -1)
            return null;
        StringBuilder buffer = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            buffer.append(data.getChar());
        return buffer.toString();
    }

    protected void init() {
        super.init();
        // skip the following int
        data.getInt();
    }

    public void rewind() {
        super.rewind();
        currentOffset = 0;
        currentValue = initialCurrentValue;
        currentRunRemaining = initialRunRemaining;
    }

    /**
     * Each piece is built from the split buffer plus the remaining run and value at its first row;
     * then next() is called splitLength times to reach the following piece. The column is rewound
     * before and after, so its cursor ends at the start.
     */
    public StringColumnByteCompressedUnmappedImpl[] split(int pieces) {
        if (pieces <= 1)
            return new StringColumnByteCompressedUnmappedImpl[]{duplicate()};
        if (cachedSplits != null && cachedSplits.length == pieces)
            return copy(cachedSplits);
        rewind();
        // Caps the count at the row count; an empty column still yields one piece of length 0.
        int nPieces = Math.max(1, Math.min(pieces, length));
        StringColumnByteCompressedUnmappedImpl[] split = new StringColumnByteCompressedUnmappedImpl[nPieces];
        // For length 10 and 4 pieces this gives 10 / 4 = 2, and the last piece takes
        // 10 - 6 = 4 rows.
        int splitLength = length / nPieces;
        for (int ct = 0; ct < nPieces; ct++) {
            ByteBuffer splitBuffer = getSplitBuffer();
            splitBuffer.mark();
            if (ct < nPieces - 1) {
                split[ct] = new StringColumnByteCompressedUnmappedImpl(splitBuffer, splitLength, currentRunRemaining, currentValue);
                for (int i = 0; i < splitLength; i++)
                    next();
            } else {
                split[ct] = new StringColumnByteCompressedUnmappedImpl(splitBuffer, length - splitLength * (nPieces - 1), currentRunRemaining,  currentValue);
            }
        }
        rewind();
        return cachedSplits = split;
    }

    public StringColumnByteCompressedUnmappedImpl duplicate() {
        // The copy reads through its own buffer view, resumes from the current row and rewinds to
        // the same start as this column.
        StringColumnByteCompressedUnmappedImpl value = new StringColumnByteCompressedUnmappedImpl(data.duplicate(), length, initialRunRemaining, initialCurrentValue);
        value.currentRunRemaining = this.currentRunRemaining;
        value.currentOffset = this.currentOffset;
        value.currentValue = this.currentValue;
        return value;
    }

    public boolean isNull() {
        if (currentValue == null)
            return true;
        return false;
    }

    public Object get() {
        if (currentValue == null)
            return null;
        return currentValue;
    }

    public String getString() {
        return currentValue;
    }

    public boolean next() {
        if (currentOffset < length) {
            // each run: a byte run length followed by the string itself
            if (currentRunRemaining == 0) {
                // For example, the byte 2 followed by the string "x" gives two rows of "x"; this
                // call leaves 1 row in the run.
                currentRunRemaining = (int)data.get();
                currentValue = readString();
            }
            currentRunRemaining--;
            currentOffset++;
            return true;
        }
        return false;
    }

    public CompressionType getCompression() {
        return CompressionType.ByteCompressedUnmapped;
    }

    public Object getMin() {
        return null;
    }

    public Object getMax() {
        return null;
    }
}
