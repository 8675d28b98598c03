/*
 * Produces MatrixViewUI instances for matrix views other than modeling matrix views, and
 * recognizes the UI objects it has produced.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.ui.api.view.IViewUIFactory;

public class MatrixViewUIFactory
    implements IViewUIFactory<MatrixViewUI> {

    public boolean created(Object anObject) {
        // The class must match exactly, so subclasses of MatrixViewUI do not count; a null
        // argument throws NullPointerException.
        if (anObject.getClass() == MatrixViewUI.class)
            return true;

        return false;
    }

    public String getLabel() {
        return "Spreadsheet View Factory";
    }

    public boolean isFactoryForView(QDocumentView model) {
        // Modeling matrix views are also QMatrixView instances but are explicitly rejected.
        if (model instanceof QMatrixView && !(model instanceof QModelingMatrixView))
            return true;

        return false;
    }

    public MatrixViewUI createUIForView(QDocumentView model) {
        // The model is ignored, and each call returns a new MatrixViewUI.
        return create();
    }

    public MatrixViewUI create() {
        return new MatrixViewUI();
    }

    public Class<MatrixViewUI> getProducedType() {
        return MatrixViewUI.class;
    }
}
