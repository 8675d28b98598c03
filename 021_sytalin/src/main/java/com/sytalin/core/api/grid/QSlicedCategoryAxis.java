package com.sytalin.core.api.grid;

import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import java.util.Collections;
import java.util.List;

/**
 * QSlicedCategoryAxis interface
 * <P>
 * A category axis whose categories are sliced by a QCategorySlicer.
 */
public interface QSlicedCategoryAxis extends QCategoryAxis {

    /**
     * Returns the QCategorySlicer for this QSlicedCategoryAxis.
     * @return the QCategorySlicer for this QSlicedCategoryAxis
     */
    public QCategorySlicer getCategorySlicer();

    /**
     * The items of the category that filters leave shown, read-only.
     */
    public default List<QItem> getNonCollapsedItems(final QCategory category) {
        return Collections.unmodifiableList(((QInternalCategorySlicer) getCategorySlicer()).getNonCollapsedItems(category));
    }
}
