/*
 * Reads a string column stored as runs over a dictionary. The header holds a count followed by
 * that many strings, and the body is a series of runs, each a byte row count and a byte dictionary
 * index. The cursor state (row, map index, value, rows left in the run) moves only in next(), so
 * get, getString and isNull describe the row reached by the last next(). split walks the column
 * once and gives each piece the run state found at its first row; rewind returns a piece to that
 * inherited state.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XStringColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class StringColumnByteCompressedByteMappedImpl extends AbstractColumn implements XStringColumn, XStringColumn.Mapped {
    int currentOffset;
    String currentValue;
    /**
     * Initial fields hold the run state at this instance's first row. They are 0 and null for a
     * column opened from a file and carry a partly used run for a split piece.
     */
    String initialCurrentValue;
    int initialCurrentMapOffset;
    int currentMapOffset;
    String[] map;
    int currentRunRemaining;
    int initialRunRemaining = 0;
    StringColumnByteCompressedByteMappedImpl[] cachedSplits;

    public StringColumnByteCompressedByteMappedImpl(File file) throws IOException {
        super(file);
    }

    private StringColumnByteCompressedByteMappedImpl(ByteBuffer data, int length, String[] map, int initialCurrentMapOffset, int initialRunRemaining, String initialCurrentValue) {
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
     * A string is a short length followed by that many two-byte chars, so "ab" takes 2 + 4 = 6
     * bytes.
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

    /**
     * Fills the dictionary in file order, so each run's index is a position in this array.
     */
    protected void init() {
        super.init();
        int length = data.getInt();
        map = new String[length];
        for (int ct = 0; ct < length; ct++)
            map[ct] = readString();
        // skip the following int
        data.getInt();
    }

    public void rewind() {
        super.rewind();
        currentOffset = 0;
        currentValue = initialCurrentValue;
        currentMapOffset = initialCurrentMapOffset;
        currentRunRemaining = initialRunRemaining;
    }

    /**
     * Walks the rows with next() and snapshots the run state where each piece starts. Earlier
     * pieces get their own copy of the map array, while the last piece shares this one. The column
     * is rewound before and after the walk, so its cursor ends at the start.
     */
    public StringColumnByteCompressedByteMappedImpl[] split(int pieces) {
        if (pieces <= 1)
            return new StringColumnByteCompressedByteMappedImpl[]{duplicate()};
        if (cachedSplits != null && cachedSplits.length == pieces)
            return copy(cachedSplits);
        rewind();
        // There are never more pieces than rows; an empty column still yields one piece of length
        // 0.
        pieces = Math.max(1, Math.min(pieces, length));
        StringColumnByteCompressedByteMappedImpl[] split = new StringColumnByteCompressedByteMappedImpl[pieces];
        // Each earlier piece takes the rounded-down share. For length 10 and 4
        // pieces that gives 10 / 4 = 2, and the last piece takes 10 - 6 = 4 rows.
        int splitLength = length / pieces;
        for (int ct = 0; ct < pieces; ct++) {
            ByteBuffer splitBuffer = getSplitBuffer();
            splitBuffer.mark();
            if (ct < pieces - 1) {
                split[ct] = new StringColumnByteCompressedByteMappedImpl(splitBuffer, splitLength, Arrays.copyOf(map, map.length), currentMapOffset, currentRunRemaining, currentValue);
                // Stepping splitLength rows moves the buffer and the run state to where the next
                // piece begins.
                for (int i = 0; i < splitLength; i++)
                    next();
            } else {
                split[ct] = new StringColumnByteCompressedByteMappedImpl(splitBuffer, length - splitLength * (pieces - 1), map, currentMapOffset, currentRunRemaining, currentValue);
            }
        }
        rewind();
        return cachedSplits = split;
    }

    public StringColumnByteCompressedByteMappedImpl duplicate() {
        // The copy shares the map but reads through its own buffer view. It continues from this
        // cursor's row and rewinds to the same start.
        StringColumnByteCompressedByteMappedImpl value = new StringColumnByteCompressedByteMappedImpl(data.duplicate(), length, map, initialCurrentMapOffset, initialRunRemaining, initialCurrentValue);
        value.currentOffset = this.currentOffset;
        value.currentMapOffset = this.currentMapOffset;
        value.currentRunRemaining = this.currentRunRemaining;
        value.currentValue = this.currentValue;
        return value;
    }

    public int getMapSize() {
        return map.length;
    }

    public String[] getMap() {
        return map;
    }

    public String[] getStringMap() {
        return map;
    }

    public int getMapOffset() {
        return currentMapOffset;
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
            // each run: a byte run length followed by a byte map index
            if (currentRunRemaining == 0) {
                // For example, the bytes 3 and 5 give three rows of map[5]; after this call one
                // row is used and 2 remain.
                currentRunRemaining = (int)data.get();
                currentMapOffset = (int)data.get();
                currentValue = map[currentMapOffset];
            }
            currentRunRemaining--;
            currentOffset++;
            return true;
        }
        return false;
    }

    public CompressionType getCompression() {
        return CompressionType.ByteCompressedByteMapped;
    }

    public Object getMin() {
        return null;
    }

    public Object getMax() {
        return null;
    }
}
