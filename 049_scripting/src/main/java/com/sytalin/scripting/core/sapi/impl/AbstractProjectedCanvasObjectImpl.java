/*
 * Base wrapper for canvas objects that show a matrix projection. getProjection returns the wrapped
 * canvas object's own projection, so the inherited value, category and selection methods all act
 * on that object's data rather than on a separate view.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.core.sapi.MatrixChartOrTableView;

public abstract class AbstractProjectedCanvasObjectImpl<T extends QInternalMatrixCanvasObject> extends CanvasObjectImpl<T> implements MatrixChartOrTableView {
    protected AbstractProjectedCanvasObjectImpl(QPresentationView view, T object) {
        super(view, object);
    }

    @Override
    public QInternalProjection getProjection() {
        return getObject().getProjection();
    }
}
