/*
 * Declares the internal contract of a modeling matrix view: indexed access to its formulas, a page
 * format for formulas, and the visibility of the formula toolbar, on top of the public
 * modeling-matrix and internal matrix view contracts. The nested Listener adds a
 * toolbar-visibility callback, ListenerAdapter gives it and formulaeHiddenChanged empty bodies so
 * implementers override only what they need, and Factory builds ModelingMatrixDocumentView
 * instances.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.core.internal.view.spreadsheet.ModelingMatrixDocumentView;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QInternalModelingMatrixView extends QModelingMatrixView, QInternalMatrixView {
   /**
    * Shared factory instance, so callers get views without naming the implementation class.
    */
   QInternalModelingMatrixView.Factory cFactory = new QInternalModelingMatrixView.Factory();
   String cFormulaType = com.sytalin.core.iapi.view.spreadsheet.Messages.getString("SpreadsheetDocumentView2");

   int getFormulaCount();

   QInternalFormula getFormulaAt(int index);

   QInternalFormula removeFormulaAt(int index);

   void addFormula(QFormula formula, int index);

   void setFormulaString(String formula, int index);

   QPageFormat getFormulaPageFormat();

   void setFormulaPageFormat(QPageFormat pageFormat);

   void setFormulaToolbarVisibility(Boolean visible);

   boolean getFormulaToolbarVisibility();

   public static class ListenerAdapter extends QInternalMatrixView.ListenerAdapter implements QInternalModelingMatrixView.Listener {
      public void formulaToolbarVisibilityChanged(QInternalModelingMatrixView sender) {
      }

      public void formulaeHiddenChanged(QModelingMatrixView sender) {
      }
   }

   public interface Listener extends QInternalMatrixView.Listener, QModelingMatrixView.Listener {
      void formulaToolbarVisibilityChanged(QInternalModelingMatrixView sender);
   }

   public static class Factory extends GenericFactory<QModelingMatrixView> implements QModelingMatrixView.Factory {
      public Factory() {
         super("modelingMatrixView", ModelingMatrixDocumentView.class);
      }

      /**
       * The matrix is cast to QInternalMatrix, so a QMatrix that does not implement that interface
       * fails with ClassCastException.
       */
      public QInternalModelingMatrixView create(QMatrix matrix) {
         return new ModelingMatrixDocumentView((QInternalMatrix)matrix);
      }

      /**
       * Builds a view without handing it a matrix.
       */
      public QInternalModelingMatrixView create() {
         return new ModelingMatrixDocumentView();
      }
   }
}
