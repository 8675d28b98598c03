/*
 * Reads a long column stored as runs, where each run is a one-byte row count followed by a
 * one-byte index into a table of distinct long values that init loads once. next advances one row
 * at a time and reads a new run header only when the current run is used up; the getters then
 * report the current row's value, with Long.MAX_VALUE standing for null. split steps through the
 * column once to record the run state at each piece's first row, then rewinds. duplicate gives a
 * separate cursor over a ByteBuffer.duplicate of the same bytes, with its own position.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XLongColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class LongColumnByteCompressedByteMappedImpl extends AbstractColumn implements XLongColumn, XLongColumn.Mapped
{
    /**
     * Smallest and largest values as read from the header by init; they are returned as stored,
     * not derived from the rows.
     */
    long min;
    long max;

    /**
     * Rows consumed by next so far in this column or piece; next returns false once it reaches
     * length.
     */
    int currentOffset;
    long currentValue;
    /**
     * Run state at this cursor's first row, kept so rewind can restore it; for a split piece this
     * may be the middle of a run whose header lies in an earlier piece.
     */
    long initialCurrentValue;

    int initialCurrentMapOffset;
    int currentMapOffset;
    /**
     * Distinct values; runs store only an index here, so next turns an index into a value with one
     * array lookup.
     */
    long[] map;

    /**
     * Rows left in the current run; zero means the next call to next must read a new run header.
     */
    int currentRunRemaining;
    int initialRunRemaining = 0;

    LongColumnByteCompressedByteMappedImpl[] cachedSplits;

    public LongColumnByteCompressedByteMappedImpl(File file) throws IOException
    {
        super(file);
    }

    /**
     * Builds a piece or copy whose first row may fall inside a run begun earlier, so the run's
     * remaining count, map index and value are passed in rather than read from the buffer.
     */
    private LongColumnByteCompressedByteMappedImpl(ByteBuffer data, int length, long[] map, int initialCurrentMapOffset, int initialRunRemaining, long initialCurrentValue)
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

    @Override
    protected void init()
    {
        // Header fields follow in this order: min, max, the map size and its entries, then one int
        // that is read and not kept.
        super.init();
        min = data.getLong();
        max = data.getLong();

        // map size followed by the distinct values
        int length = data.getInt();
        map = new long[length];
        for(int ct = 0; ct < length; ct++)
        {
            map[ct] = data.getLong();
        }

        // Read only to step past it; its value is discarded.
        data.getInt();
    }

    @Override
    public long getMinLong()
    {
        return min;
    }

    @Override
    public long getMaxLong()
    {
        return max;
    }

    @Override
    public void rewind()
    {
        // Restores the run state captured at construction, so a rewound piece restarts at its own
        // first row, not the column's.
        super.rewind();
        currentOffset = 0;
        currentValue = initialCurrentValue;
        currentMapOffset = initialCurrentMapOffset;
        currentRunRemaining = initialRunRemaining;
    }

    @Override
    public LongColumnByteCompressedByteMappedImpl[] split(int pieces)
    {
        // One piece or fewer returns a single copy at this cursor's current position instead of
        // splitting.
        if(pieces <= 1)
        {
            return new LongColumnByteCompressedByteMappedImpl[] {duplicate()};
        }

        // Repeated calls with the same count return fresh copies of the same pieces, so no caller
        // shares another's cursors.
        if(cachedSplits != null && cachedSplits.length == pieces)
        {
            return copy(cachedSplits);
        }

        // Boundaries are found by stepping from the first row, so the cursor is rewound before the
        // walk and again after it, leaving it at its first row.
        rewind();

        // No more pieces than rows and at least one: length 2 with pieces 5 gives 2 pieces of one
        // row each.
        int actual = Math.max(1, Math.min(pieces, length));
        LongColumnByteCompressedByteMappedImpl[] split = new LongColumnByteCompressedByteMappedImpl[actual];
        // Example: length 10 and pieces 3 give 3 rows to each of the first two splits and 4 to the
        // last. Length 11 gives 3, 3 and 5.
        int splitLength = length / actual;

        for(int ct = 0; ct < actual; ct++)
        {
            ByteBuffer splitBuffer = getSplitBuffer();

            splitBuffer.mark();

            if(ct < actual - 1)
            {
                // The run state is captured before stepping, then splitLength calls to next move
                // the cursor to the next piece's first row.
                split[ct] = new LongColumnByteCompressedByteMappedImpl(splitBuffer, splitLength, Arrays.copyOf(map, map.length), currentMapOffset, currentRunRemaining, currentValue);

                for(int i = 0; i < splitLength; i++)
                {
                    next();
                }
            }
            else
            {
                // The last piece takes the remainder, so piece lengths always sum to length, and
                // it needs no stepping since nothing follows.
                split[ct] = new LongColumnByteCompressedByteMappedImpl(splitBuffer, length - splitLength * (actual - 1), map, currentMapOffset, currentRunRemaining, currentValue);
            }
        }

        rewind();

        // Cached under the count actually produced, so a later call with that same count skips the
        // walk.
        cachedSplits = split;
        return split;
    }

    @Override
    public LongColumnByteCompressedByteMappedImpl duplicate()
    {
        LongColumnByteCompressedByteMappedImpl xcol = new LongColumnByteCompressedByteMappedImpl(data.duplicate(), length, map, initialCurrentMapOffset, initialRunRemaining, initialCurrentValue);
        // The copy starts at this cursor's position but keeps the initial run state, so rewinding
        // it returns to the same first row.
        xcol.currentOffset = currentOffset;
        xcol.currentMapOffset = currentMapOffset;
        xcol.currentRunRemaining = currentRunRemaining;
        xcol.currentValue = currentValue;
        return xcol;
    }

    @Override
    public int getMapSize()
    {
        return map.length;
    }

    @Override
    public Long[] getMap()
    {
        // Boxes the map, turning entries equal to Long.MAX_VALUE into null, consistent with get.
        Long[] arr = new Long[map.length];
        for(int ct = 0; ct < map.length; ct++)
        {
            if(map[ct] == Long.MAX_VALUE)
            {
                arr[ct] = null;
            }
            else
            {
                arr[ct] = map[ct];
            }
        }

        return arr;
    }

   /* (non-Javadoc)
    * @see com.dornelix.columnstore.api.column.XLongColumn.Mapped#getLongMap()
    */
    @Override
    public long[] getLongMap() 
    {
		// Returns the internal array itself, so changes made by a caller are seen by next.
		return map;
	}

	@Override
    public int getMapOffset()
    {
        // Map index of the current row's value; before the first next it is the initial offset.
        return currentMapOffset;
    }

    @Override
    public boolean isNull()
    {
        // Long.MAX_VALUE marks a null row, so a stored value equal to it also reads as null.
        if(currentValue == Long.MAX_VALUE)
        {
            return true;
        }

        return false;
    }

    @Override
    public Object get()
    {
        if(currentValue == Long.MAX_VALUE)
        {
            return null;
        }

        return currentValue;
    }

    @Override
    public double getDouble()
    {
        // Null rows come back as Long.MAX_VALUE widened to double.
        return currentValue;
    }

    @Override
    public long getLong()
    {
        return currentValue;
    }

    @Override
    public boolean next()
    {
        // Past the last row nothing is read and the cursor does not move.
        if(currentOffset < length)
        {
            // a new run starts: read its length and map index
            if(currentRunRemaining == 0)
            {
                // Example: a header of 3 then 5 makes this row and the next two take map[5].
                currentRunRemaining = data.get();
                currentMapOffset = data.get();
                currentValue = map[currentMapOffset];
            }

            // Counts the current row against the run, so after the third row of a three-row run
            // the count is zero and the following call reads a new header.
            currentRunRemaining--;
            currentOffset++;
            return true;
        }

        return false;
    }

    @Override
    public CompressionType getCompression()
    {
        // Matches the flag LongColumnFactory reads to choose this class.
        return CompressionType.ByteCompressedByteMapped;
    }

    @Override
    public Object getMin()
    {
        // Boxed copy of min, for callers working with Object values.
        return getMinLong();
    }

    @Override
    public Object getMax()
    {
        return getMaxLong();
    }
}
