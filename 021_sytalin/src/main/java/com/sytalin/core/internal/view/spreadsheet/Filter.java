/*
 * Base for filters that decide whether a row or column slice of a matrix is collapsed. isCollapsed
 * first lets the subclass skip a slice, then walks the subclass's range of cell coordinates, tests
 * each cell with the per-cell isCollapsed, and combines the results as AND or OR, stopping early.
 * activate stores the context that changed later notifies. The XML hooks declare no tags, so
 * reading or writing any tag throws.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;

import java.util.ArrayList;
import java.util.List;

/**
 * A Filter determines if a particular row/column should
 * be hidden.
 * Subclasses of Filter provide a base for specific filters based
 * on particular values and behaviors.
 */
public abstract  class Filter implements ISpreadsheetFilter {

    /**
     * Set only by activate and kept after deactivate; changed dereferences it, so a filter must be
     * activated before it reports a change.
     */
    protected ISpreadsheetFilter.Context context;

    @Override
    public void activate(ISpreadsheetFilter.Context context) {
        this.context = context;
    }

    @Override
    public void deactivate(ISpreadsheetFilter.Context context) {
    }

    protected void changed() {
        context.filterResultsChanged(this);
    }

    @Override
    public boolean isCollapsed(XCoordinate slice, QMatrix table) {
        if (shouldSkipSlice(slice))
            return false;

        QInternalMatrix internalTable = (QInternalMatrix)table;
        // With AND the start is true: cells giving true, false, true stop at the second and return
        // false, and an empty range returns true. With OR the start is false, the first true ends
        // the loop, and an empty range returns false.
        boolean one_expr_result = shouldCalculateAnd();
        boolean total_result = one_expr_result;
        // One cell object is created and passed to getCell for every coordinate, so the per-cell
        // test sees it reused.
        QInternalCell cell = QInternalCell.cFactory.create();
        SubxIterator<XCoordinate> sliceIter = calculateSliceCoordinates(slice, internalTable).iterator();
        // stop at the first cell whose result differs from the AND/OR starting value
        while (sliceIter.hasNext() && total_result == one_expr_result) {
            XCoordinate sliceCoords = sliceIter.next();
            internalTable.getCell(sliceCoords, cell);
            one_expr_result = isCollapsed(sliceCoords, cell);
        }

        return one_expr_result;
    }

    /**
     * Return some helpful Html text, shown as a tooltip to the user
     */
    @Override
    public abstract String getTooltipText();
    protected abstract boolean shouldSkipSlice(XCoordinate slice);
    protected abstract boolean shouldCalculateAnd();
    protected abstract XRange calculateSliceCoordinates(XCoordinate slice, QInternalMatrix table);
    protected abstract boolean isCollapsed(XCoordinate coordinates, QValue value);

    @Override
    public abstract Filter duplicate();

    /**
     * The base declares no tags; each call builds a new empty list.
     */
    public List<XMLTag> getXMLTags() {
        ArrayList<XMLTag> tags = new ArrayList<>();
        return tags;
    }

    public Object getXMLTagValue(XMLTag tag) {
        throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        throw new InvalidTagException(this, tag);
    }
}
