/*
 * Inserts a timeline by reusing ConfigureTimelineAction with its own transaction name. It is
 * enabled only for a grid with a projection whose matrix has no timeline configuration yet and can
 * add a category.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;

public class InsertTimelineAction extends ConfigureTimelineAction {

    @Override
    protected String getTransactionName() {
        return Messages.getString("InsertTimelineAction_TransactionName"); //$NON-NLS-1$
    }

    @Override
    protected boolean isEnabled(QMatrixGridComponent<?> component) {
        if (component.getProjection() != null) {
            QInternalMatrix matrix = QInternalMatrix.class.cast(component.getProjection().getMatrix());
            return matrix.getTimelineConfiguration() == null && matrix.canAddCategory();
        } else
            return false;
    }
}
