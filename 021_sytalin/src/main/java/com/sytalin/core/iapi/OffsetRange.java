/*
 * Inclusive range of integer offsets with public, unchecked bounds, ordered by its start offset
 * alone.
 */
package com.sytalin.core.iapi;

/**
 * Some stupid container object.
 */
public class OffsetRange
    implements Comparable<OffsetRange>
{
    public int from;
    public int to;

    public OffsetRange()
    {
        this(0, 0);
    }
    
    public OffsetRange(int from, int to)
    {
        this.from = from;
        this.to = to;
    }
    
    public int getOffset()
    {
        return from;
    }

    public int getCount()
    {
        // Both ends count: from 3 to 5 gives 5 - 3 + 1 = 3, and the default 0..0 range gives 1.
        return to - from + 1;
    }

    @Override
    public String toString()
    {
        return
            new StringBuilder("OffsetRange [offset=") //$NON-NLS-1$
                .append(getOffset())
                .append("; count=") //$NON-NLS-1$
                .append(getCount())
                .append("]").toString(); //$NON-NLS-1$
    }

    @Override
    public int compareTo(OffsetRange other)
    {
        // Negative when this range starts earlier; for example, 2 against 7 gives -5. Equal starts
        // give 0 even when the ends differ.
        return from - other.from;
    }
}
