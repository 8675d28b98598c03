/*
 * Updates each aggregation matrix in the frame's model that reports itself as updatable, and
 * reports progress for each one through the current thread's progress manager. A failing update
 * does not stop the loop; its message and matrix are kept as an UpdateProblem. Once every matrix
 * has been tried, the problems are shown together in one details dialog on the Swing event thread.
 * isEnabled returns true as soon as one updatable aggregation matrix is found.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Action for updating all updatable aggregation matrices in the model.
 */
public class UpdateAllAction extends AbstractContextAction
{
   @Override
   public void performAction(IActionContext context, XActionEvent event)
   {
      QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
      
      if (frame.getModel() != null)
         {
            // Stays null until the first failure, so a run with no errors allocates no list and
            // shows no dialog.
            List<UpdateProblem> errors = null;
            
            // Update each updatable aggregation matrix
            final IProgressManager progressManager = ThreadProgressManager.getCurrent();
            for (QMatrix matrix : frame.getModel().getMatrices())
               {
                  // Plain matrices adapt to null and are skipped, as are aggregation matrices that
                  // are not updatable.
                  QAggregationMatrix aggregatorMatrix = matrix.getInterface(QAggregationMatrix.class);
                  if (aggregatorMatrix != null && aggregatorMatrix.isUpdatable())
                     {
                        try
                           {                                 
                              // The progress text names the matrix before its update starts.
                              progressManager.update(Printf.format(Messages.getString("UpdateAllAction_ProgressMessage"), aggregatorMatrix.getMatrix().getName()));
                              aggregatorMatrix.update();
                           }
                        catch (Exception e)
                           {
                              // Any exception from one matrix is recorded and the loop moves on;
                              // for example, three updatable matrices with one failure give two
                              // completed updates and a list holding one problem.
                              if (errors == null)
                                 {
                                    errors = CollectionUtilities.createArrayList();
                                 }
                              errors.add(new UpdateProblem(e.getLocalizedMessage(), aggregatorMatrix));
                           }
                     }
               }
            
            // Show any problems under a details dialog
            if (errors != null)
               {
                  showErrorDetail(frame.getFrame(), errors);
               }
         }
   }
   
   /**
    * Pairs a failed matrix with the localized message of the exception its update threw.
    */
   private static class UpdateProblem {
      String error;
      QAggregationMatrix matrix;
      
      UpdateProblem(String error, QAggregationMatrix matrix) {
         this.matrix = matrix;
         this.error = error;
      }
   }
   
   private void showErrorDetail(final JFrame frame, final List<UpdateProblem> errors) {
      // The dialog is queued on the Swing event thread with invokeLater instead of being shown
      // directly from the action.
      SwingUtilities.invokeLater(new Runnable() {
   
         @Override
         public void run()
         {
            StringBuffer details = new StringBuffer();
            for (UpdateProblem problem : errors)
            {
               // Each problem becomes one line of detail text: the matrix name in bold tags, a
               // dash, then the error message.
               details.append("<B>").append(problem.matrix.getMatrix().getName()).append("</B> - ").append(problem.error).append("\n");
            }
            SubxOptionPane.showNotifyWithDetailsDialog(frame, Messages.getString("UpdateAllAction_UpdateProblemsMessage"), Messages.getString("UpdateAllAction_UpdateProblemsTitle"), details.toString(), false);
         }});
   }
   
   @Override
   protected boolean isEnabled(IActionContext context)
   {
      QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
      if (frame != null && frame.getModel() != null) {
         // Stops at the first updatable aggregation matrix; a model with no matrices, or with none
         // updatable, disables the action.
         for (QMatrix matrix : frame.getModel().getMatrices())
            {
               QAggregationMatrix aggMatrix = matrix.getInterface(QAggregationMatrix.class);
               if (aggMatrix != null && aggMatrix.isUpdatable())
               {
                  return true;
               }
            }
      }
      return false;
   }
}
