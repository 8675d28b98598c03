/*
 * Gives projected objects a page axis and a category slicer, plus a default method that places a
 * category on the page axis at a given index.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionPageAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.engine.api.QCategory;

public interface HasPageAxis extends IHasProjection {

    QInternalProjectionPageAxis getPageAxis();

    QInternalCategorySlicer getCategorySlicer();

    public default void addCategoryToSlicer(QCategory category, int index) {
        // A category missing from the projection's matrix is added first so that moveCategory
        // finds it; one already present is not added twice.
        if (!getProjection().getMatrix().getCategories().contains(category)) {
            getProjection().getMatrix().addCategory(category);
        }
        getProjection().moveCategory(category, getPageAxis(), index);
    }
}
