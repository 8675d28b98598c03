/*
 * Maps a find category to the visitor that searches it. The constants hold localized labels naming
 * each category, and Factory.create picks a visitor by comparing the given type with them by
 * reference, so callers must pass the constant itself. Formula search goes over the matrix's
 * formulae, item searches over a single axis of the projection, and cell-value search over a cell
 * range. Any type that matches no branch ends in a RuntimeException.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.internal.view.spreadsheet.FindCellVisitor;
import com.sytalin.core.internal.view.spreadsheet.FindItemDescriptorVisitor;
import com.sytalin.core.internal.view.spreadsheet.FindNodeVisitor;
import com.sytalin.core.internal.view.spreadsheet.ModelingMatrixDocumentView;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.iapi.Printf;

public interface QProjectedViewFindVisitor extends QFindable {
   String cFormula = Messages.getString("QProjectedViewFindVisitor1");
   String cPageItem = Messages.getString("QProjectedViewFindVisitor7");
   String cPageItemDescriptor = Messages.getString("QProjectedViewFindVisitor8");
   String cRowItem = Messages.getString("QProjectedViewFindVisitor2");
   String cRowItemDescriptor = Messages.getString("QProjectedViewFindVisitor3");
   String cColumnItem = Messages.getString("QProjectedViewFindVisitor4");
   String cColumnItemDescriptor = Messages.getString("QProjectedViewFindVisitor5");
   String cCellValue = Messages.getString("QProjectedViewFindVisitor6");
   QProjectedViewFindVisitor.Factory cFactory = new QProjectedViewFindVisitor.Factory();

   public static class Factory {
      public QProjectedViewFindVisitor create(String type, QProjection projection, QInternalProjectionRange cellSelection) {
         // Uses the type label as the context name as well.
         return this.create(type, type, projection, cellSelection);
      }

      public QProjectedViewFindVisitor create(String type, String contextName, QProjection projection, QInternalProjectionRange cellSelection) {
         // Reference comparison with ==: the constants come from Messages.getString at class load,
         // so an equal string built elsewhere matches no branch.
         if (type == QProjectedViewFindVisitor.cFormula) {
            // The projection's matrix must be a QInternalMatrix, or the cast throws
            // ClassCastException.
            return new ModelingMatrixDocumentView.FindFormulaVisitor(((QInternalMatrix)projection.getMatrix()).getFormulae());
         } else if (type == QProjectedViewFindVisitor.cPageItem) {
            // Page items and row items both use FindNodeVisitor; only the axis handed in differs.
            return new FindNodeVisitor(projection.getPageAxis(), contextName);
         } else if (type == QProjectedViewFindVisitor.cRowItem) {
            return new FindNodeVisitor(projection.getRowAxis(), contextName);
         } else if (type == QProjectedViewFindVisitor.cRowItemDescriptor) {
            // Descriptor searches use FindItemDescriptorVisitor on the same axis that the item
            // search uses.
            return new FindItemDescriptorVisitor(projection.getRowAxis(), contextName);
         } else if (type == QProjectedViewFindVisitor.cColumnItem) {
            return new FindNodeVisitor(projection.getColumnAxis(), contextName);
         } else if (type == QProjectedViewFindVisitor.cColumnItemDescriptor) {
            return new FindItemDescriptorVisitor(projection.getColumnAxis(), contextName);
         } else if (type == QProjectedViewFindVisitor.cCellValue && cellSelection instanceof QInternalFullProjectionCellRange && projection instanceof QInternalFullProjection) {
            return new FindCellVisitor((QInternalFullProjectionCellRange)cellSelection, (QInternalFullProjection)projection, contextName);
         } else {
            // Reached for any other type, including null, and for cell-value requests that lack
            // the full range or projection.
            throw new RuntimeException(Printf.format("Invalid type {0}", new Object[]{type}));
         }
      }
   }
}
