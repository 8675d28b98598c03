package com.sytalin.core.api.grid;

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
}
