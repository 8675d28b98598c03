package com.sytalin.ui.iapi.spreadsheet;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;

/**
 * Delivers background highlight paints for cells
 */
public interface ICellHighlighter {

    /**
     * The highlighter of a projection, kept on the projection while it shows; not saved.
     */
    public static final XAnonymousProperty<ICellHighlighter> HIGHLIGHTER =
            XAnonymousProperty.cFactory.get("cell-highlighter", ICellHighlighter.class, false, false);

    /**
     * Returns the highlight paint for the cell at coord.
     */
    public SubxPaint getCellBackgroundHighlightPaint(XCoordinate coord);

}
