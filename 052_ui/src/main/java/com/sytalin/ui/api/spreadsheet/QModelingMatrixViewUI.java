/*
 * Narrows the matrix view UI to modeling views, adding pane switching by name and reading or
 * setting the selected formulas.
 */
package com.sytalin.ui.api.spreadsheet;

import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.engine.api.QFormula;

import java.util.List;

public interface QModelingMatrixViewUI
extends QMatrixViewUI {
    @Override
    public QModelingMatrixView getDocumentView();

    public void setCurrentMatrixPane(String name);

    public QFormulaTableSelection getFormulaSelection();

    public QFormulaTableSelection selectFormulae(
        List<QFormula> selectedFormulae);
}
