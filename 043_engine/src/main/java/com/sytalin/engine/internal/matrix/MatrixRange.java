/*
 * Pairs a matrix with an immutable form of a cell range, for use as a value whose equality and
 * hash depend on both parts. The node range is not stored; it is asked of the matrix on each call.
 */
package com.sytalin.engine.internal.matrix;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrixRange;
import com.sytalin.engine.iapi.QInternalNodeRange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

public class MatrixRange implements QInternalMatrixRange
{
    Matrix table;
    XRange.Immutable range;

    public MatrixRange()
    {
        // Both fields stay null, and hashCode and equals accept that state.
        this(null, (XRange) null);
    }

    public MatrixRange(QMatrix table, XCoordinate coordinate)
    {
        // A single coordinate becomes a one-cell range whose start and end are equal.
        this(table, XRange.cFactory.createImmutable(coordinate, coordinate));
    }

    public MatrixRange(QMatrix table, XRange range)
    {
        this.table = (Matrix) table;
        // A null range leaves the field null.
        if (range != null) this.range = range.immutableCopy();
    }

    @Override
    public Matrix getMatrix()
    {
        return table;
    }

    @Override
    public XRange.Immutable getRange()
    {
        return range;
    }

    @Override
    public QInternalNodeRange getNodeRange()
    {
        return table.getNodeRange(range);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( range == null ? 0 : range.hashCode());
        result = prime * result + (table == null ? 0 : table.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        // Comparing exact classes means an instance of a subclass never equals a MatrixRange.
        if (getClass() != obj.getClass()) return false;
        MatrixRange other = (MatrixRange) obj;
        if (range == null) {
            if (other.range != null) return false;
        } else if (!range.equals(other.range)) return false;
        if (table == null) {
            if (other.table != null) return false;
        } else if (!table.equals(other.table)) return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Formats as the matrix name followed by " : " and the range text.
        return new StringBuilder(String.valueOf(table.getName())).append(" : ").append(range.toString()).toString();
    }
}
