package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.engine.iapi.QInternalFormula;

import com.sytalin.ui.api.spreadsheet.QModelingMatrixViewUI;

import javax.swing.JTable;

/**
 * Joins the internal matrix view with the modeling view and exposes its formula table.
 */
public interface QInternalModelingMatrixViewUI extends QInternalMatrixViewUI,
    QModelingMatrixViewUI
{
  public JTable getFormulaTable();

  /** Selects the formula in the formula table and opens its editor. */
  public void editFormula(QInternalFormula formula);
}
