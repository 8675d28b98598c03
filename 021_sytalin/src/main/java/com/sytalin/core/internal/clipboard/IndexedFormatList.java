/*
 * Stores cell formats keyed by row and column, so a format added at a position can later be
 * fetched with the same pair.
 */
package com.sytalin.core.internal.clipboard;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.internal.view.spreadsheet.Format;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Map;

public class IndexedFormatList {
    Map<RowColumn, Format<?>> map = CollectionUtilities.createHashMap();

    /**
     * Adding again at the same row and column replaces the earlier format.
     */
    public void add(int row, int column, Format<?> format) {
        map.put(new RowColumn(row, column), format);
    }

    /**
     * Gives null when no format is stored for that position.
     */
    public Format<?> getFormatAt(int row, int col) {
        return map.get(new RowColumn(row, col));
    }
}
