/*
 * After a change, reads the projection's row-axis total height and column-axis total width. The
 * results are discarded, so the calls matter only for their effect inside the axes.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.dornelix.general.core.iapi.change.AfterChange;

public class ForceCachePopulateChange extends AfterChange {
    final QInternalProjection projection;
    
    public ForceCachePopulateChange(QProjection projection) {
        this.projection = (QInternalProjection) projection;
    }
    
    public void after() {
        projection.getRowAxis().totalHeight(); 
        projection.getColumnAxis().totalWidth();
    }
}
