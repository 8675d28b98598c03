package com.sytalin.ui.iapi.axis;

import com.sytalin.core.api.grid.QSlicedCategoryAxis;

/**
 * Container that manages a filter tiles and manipulations on those tiles.  A QFilterTrayComponent
 * provides ordering and state information for a QSlicedCategoryAxis instance.
 * 
 *
 */
public interface QFilterTrayComponent<T extends QSlicedCategoryAxis> extends QCategoryAxisComponent<T> {
}
