/*
 * Declares a scalable split-view UI for a matrix document view. It exposes that view and its grid
 * selection, and it can set the selection from a projection range and return the result.
 */
package com.sytalin.ui.api.spreadsheet;

import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.api.view.QSplitViewUI;
import com.dornelix.general.core.api.property.IHasScale;

public interface QMatrixViewUI
extends QSplitViewUI, IHasScale.SingleMutable {
    public QMatrixView getDocumentView();

    public QMatrixViewSelection getMatrixGridUISelection();

    public QMatrixViewSelection setSelectionFromRange(
        QProjectionRange projectionRange);
}
