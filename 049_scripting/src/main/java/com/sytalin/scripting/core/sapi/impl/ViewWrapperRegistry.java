/*
 * Picks the script wrapper for a document view by testing its runtime type, and falls back to a
 * generic wrapper.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.core.sapi.View;

public class ViewWrapperRegistry {

    public static View wrap(QDocumentView view) {
        // Modeling matrix views are tested before plain matrix views, so a view that is both gets
        // MatrixImpl; the first matching test wins.
        if (view instanceof QModelingMatrixView) {
            return new MatrixImpl((QModelingMatrixView) view);
        }
        if (view instanceof QMatrixView) {
            return new MatrixViewImpl((QMatrixView) view);
        }
        if (view instanceof QChartGridView) {
            return new ChartImpl((QChartGridView) view);
        }
        if (view instanceof QPresentationView) {
            return new PresentationImpl((QPresentationView) view);
        }
        return new GenericViewImpl(view);
    }
}
