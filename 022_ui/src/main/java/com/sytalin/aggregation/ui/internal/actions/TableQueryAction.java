/*
 * Builds a new aggregation matrix from an aggregation table. The user picks fields, then one
 * operation run through the frame creates a matrix and clears its first two categories. It adds a
 * row category that quantizes the table's row field and a column category of summarized data items
 * for the other picked fields. Calculation is stopped during the build and restarted in a finally
 * block. The matrix's auto update stays off until the categories are in place. isEnabled requires
 * a frame, a table with a row field, and a model that can add a matrix.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.IQuantizer;
import com.sytalin.aggregation.core.api.ISummarizer;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.ui.internal.FieldSelectorPanel;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.List;

public class TableQueryAction extends AbstractContextAction
{

	@Override
	public void performAction(IActionContext context, XActionEvent event)
	{
      final QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(context);
      final IAggregationTable table = context.getInterface(IAggregationTable.class);
      
      if (modelFrame != null && table != null && table.getRowField() != null)
      {
         // An empty field list creates nothing.
         final List<IAggregationField> fields = FieldSelectorPanel.getAggregationField(modelFrame.getFrame(), table);
         if (fields.size() > 0)
         {
            modelFrame.perform(Messages.getString("TableQueryAction_CreateQueryUndoLabel"), new VoidOperation()
            {
               @Override
               public void execute()
               {
                  // Stopping calculation keeps the model from recalculating partway through the
                  // build; the finally block restarts it even if a step throws.
                  modelFrame.getModel().stopCalculation();
                  try
                  {
                     // we want the matrix with no categories
                     QMatrix matrix = modelFrame.getModel().createMatrix();
                     // Removing at index 0 twice takes off the first two categories one after the
                     // other.
                     matrix.removeCategory(matrix.getCategoryAt(0));
                     matrix.removeCategory(matrix.getCategoryAt(0));
                     
                     QAggregationMatrix aggMatrix = matrix.getInterface(QAggregationMatrix.class);
                     
                     // Auto update is off while the categories are assembled and is switched back
                     // on once they are added.
                     aggMatrix.setAutoUpdate(false);
                     
                     IAggregationField rowField = table.getRowField();
                     // row category
                     QQuantizedCategory rowCategory = QQuantizedCategory.cFactory.create
                        (new QuantizedField(rowField, (IQuantizer)rowField.getDefaultQuantizer().create()));
                     // The axis hint places this category, built from the row field's default
                     // quantizer, on the row axis.
                     rowCategory.getCategory().set(QInternalFullProjection.categoryAxisHint, "row");
                     matrix.addCategory(rowCategory.getCategory());
                     
                     // columns category
                     QInternalCategory category = QInternalCategory.cFactory.create();
                     // The column category is created on its own and is added to the matrix only
                     // once it holds at least one data item.
                     category.set(QInternalFullProjection.categoryAxisHint, "column");
                     category.setName(Messages.getString("TableQueryAction_CategoryLabel"));
                     QDataItemCategory dataItemCategory = null;
                     for(IAggregationField field : fields)
                     {
                        // The row field and fields without a default summarizer are skipped; for
                        // example, picking the row field plus two fields that have default
                        // summarizers yields a column category with two data items.
                        if (field != rowField && field.getDefaultSummarizer() != null)
                        {
                           SummarizedField sumField = new SummarizedField(field, (ISummarizer)field.getDefaultSummarizer().create());
                           if (dataItemCategory == null)
                           {
                              // The first qualifying field creates the data item category bound to
                              // this category and matrix; later ones are appended at the current
                              // item count, that is, at the end.
                              dataItemCategory = QDataItemCategory.cFactory.create(category, matrix, sumField);
                           }
                           else
                           {
                              dataItemCategory.addItem(category.getItemCount(), sumField);
                           }
                        }
                     }
                     // If no field qualified, the column category is never added, and the matrix
                     // keeps only the row category.
                     if (dataItemCategory != null)
                     {
                        // add now that it's valid
                        matrix.addCategory(category);
                     }
                     
                     aggMatrix.setAutoUpdate(true);
                  }
                  finally
                  {
                     modelFrame.getModel().startCalculation();
                  }
               }
            });
         }
      }
   }
	
	@Override
	protected boolean isEnabled(IActionContext context)
	{
      final QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(context);
      final IAggregationTable table = context.getInterface(IAggregationTable.class);
      
      // Only this check calls canAddMatrix; performAction does not repeat it.
      return modelFrame != null && table != null && modelFrame.getModel().canAddMatrix() && table.getRowField() != null;
	}

}
