package com.sytalin.core.api.grid;

import com.dornelix.general.core.api.region.XCoordinate;

/**
 * QProjection page axis: a category axis with sliced categories.
 */
public interface QProjectionPageAxis extends QCategoryAxis, QSlicedCategoryAxis {

    /**
     * Fills the given coordinate with this page axis page.
     *
     * @param coordinate the coordinate to fill
     */
    public void fillCoordinate(final XCoordinate.Mutable coordinate);
}
