package com.sytalin.core.iapi.view.filter;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategoryAxis;
import com.dornelix.general.core.api.property.IHasName;

/**
 * An object whose projection can be filtered.
 */
public interface IFilterable extends IHasName.Mutable {

    /**
     * @return The full projection that contains the spatial and filter aspects of this datasource
     */
    public QFullProjection getFilterableProjection();

    /**
     * @return The Page QCategoryAxis aspect of the projection.
     */
    public default QInternalCategoryAxis getFilterablePageAxis() {
        // Assumes the projection's page axis is a QInternalCategoryAxis; any other axis type fails
        // this cast.
        return (QInternalCategoryAxis) getFilterableProjection().getPageAxis();
    }

    /**
     * @return An auxiliary projection the source needs to get data for filtering, or null if none is needed.
     */
    public default QPartialProjection getAuxiliaryProjection() {
        // The default of null means no auxiliary projection is used for filtering.
        return null;
    }

    interface Single extends IHasName.SingleMutable, IFilterable {

    }
}
