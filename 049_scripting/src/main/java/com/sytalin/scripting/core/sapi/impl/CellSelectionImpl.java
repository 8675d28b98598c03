/*
 * Script wrapper for a rectangular cell range of a projection, addressed by upper-left and
 * lower-right row/column corners, both inclusive. Reads and writes walk the rectangle row by row,
 * turn each row and column into a matrix coordinate through the projection, and delegate to
 * HasValuesImpl. Bulk writes are batched through the matrix's setValues with the range's
 * contiguous coordinate ranges and a callback that performs the single writes. Number formatting
 * comes from the superclass, applied to the object getTargetObject returns.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.scripting.core.sapi.CellSelection;
import com.sytalin.scripting.core.sapi.SList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CellSelectionImpl extends AbstractNumberFormattableSelection implements CellSelection
{
    private final QInternalProjectionCellRange range;

    public CellSelectionImpl(QProjectionCellRange range)
    {
        this.range = (QInternalProjectionCellRange)range;
    }

    /**
     * Hands the range itself to the superclass as the object its formatting applies to.
     */
    @Override
    protected Object getTargetObject()
    {
        return range;
    }

    /**
     * Returns values in row-major order: a range from <1, 1> to <2, 3> yields 6 values, the first
     * row's three then the second's. Gives null with no range or a projection that is not full.
     */
    public List<Object> getValues()
    {
        if ((range != null) && (range.getProjection() instanceof QInternalFullProjection))
        {
            QInternalFullProjection projection = (QInternalFullProjection)range.getProjection();
            List<Object> values = new ArrayList<Object>();
            RowColumn ul = range.getUpperLeft();
            RowColumn lr = range.getLowerRight();
            for (int r = ul.row; r <= lr.row; ++r)
            {
                for (int c = ul.column; c <= lr.column; ++c)
                {
                    values.add(HasValuesImpl.getValue(projection, projection.getCoordinateAt(r, c)));
                }
            }
            return values;
        }

        return null;
    }

    /**
     * values may be a List, an SList or a single value; anything else, null included, becomes a
     * one-element list and so is written to every cell.
     */
    public void setValues(Object values)
    {
        if (range != null)
        {
            final List<?> list;
            if (values instanceof List<?>)
            {
                list = (List<?>)values;
            }
            else if (values instanceof SList<?>)
            {
                list = ((SList<?>)values).asList();
            }
            else
            {
                list = Collections.singletonList(values);
            }

            final QInternalProjection projection = range.getProjection();
            // The writes happen inside the callback that the matrix runs for the range's
            // contiguous coordinate ranges, not directly in this method.
            projection.getMatrix().setValues(range.getContiguousCoordinateRanges(), new IValueSetter() {
                public void setValues(QContext context)
                {
                    RowColumn ul = range.getUpperLeft();
                    RowColumn lr = range.getLowerRight();
                    int ct = 0;
                    for (int r = ul.row; r <= lr.row; ++r)
                    {
                        for (int c = ul.column; c <= lr.column; ++c)
                        {
                            // The list is repeated to fill the range. Example: 3 values into 8
                            // cells give 1,2,3,1,2,3,1,2. An empty list writes null to every
                            // cell.
                            HasValuesImpl.setValue(projection, projection.getCoordinateAt(r, c), list.isEmpty() ? null : list.get((ct++) % list.size()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads only the upper-left cell; null without a range or a full projection.
     */
    public Object getValue()
    {
        if ((range != null) && (range.getProjection() instanceof QInternalFullProjection))
        {
            QInternalFullProjection projection = (QInternalFullProjection)range.getProjection();
            RowColumn ul = range.getUpperLeft();
            return HasValuesImpl.getValue(projection, projection.getCoordinateAt(ul.row, ul.column));
        }

        return null;
    }

    /**
     * Writes only the upper-left cell and, unlike setValues, does nothing unless the projection is
     * full.
     */
    public void setValue(Object value)
    {
        if ((range != null) && (range.getProjection() instanceof QInternalFullProjection))
        {
            QInternalFullProjection projection = (QInternalFullProjection)range.getProjection();
            RowColumn ul = range.getUpperLeft();
            HasValuesImpl.setValue(projection, projection.getCoordinateAt(ul.row, ul.column), value);
        }
    }

    /**
     * Equality and hash rest on the wrapped range alone.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((range == null) ? 0 : range.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CellSelectionImpl other = (CellSelectionImpl)obj;
        if (range == null)
        {
            if (other.range != null)
                return false;
        }
        else if (!range.equals(other.range))
            return false;
        return true;
    }

    /**
     * Shifts the zero-based row and column to one-based for display: row 0, column 2 prints as <1,
     * 3>.
     */
    private String format(RowColumn rc)
    {
        return "<" + (rc.row + 1) + ", " + (rc.column + 1) + ">";
    }

    /**
     * A single-cell range prints one corner; otherwise upper-left and lower-right are joined by a
     * dash, after the view name from the superclass.
     */
    @Override
    public String toString()
    {
        RowColumn ul = range.getUpperLeft();
        RowColumn lr = range.getLowerRight();
        return "|" + getViewName() + "::" + format(ul) +
                (ul.equals(lr) ? "" : "-" + format(lr)) + "|";
    }

    @Override
    protected QInternalProjection getProjection()
    {
        return range.getProjection();
    }

    public QInternalProjectionCellRange getCellRange()
    {
        return range;
    }
}
