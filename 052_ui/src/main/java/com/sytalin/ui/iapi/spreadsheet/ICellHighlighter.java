package com.sytalin.ui.iapi.spreadsheet;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.region.XCoordinate;

/**
 * Delivers background highlight paints for cells
 */
public interface ICellHighlighter {

    /**
     * Returns the highlight paint for the cell at coord.
     */
    public SubxPaint getCellBackgroundHighlightPaint(XCoordinate coord);

}
