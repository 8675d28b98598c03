/*
 * Runs the data link manager's update-all for the frame's model document. It is enabled when the
 * manager says update-all is possible for that document. The work is deferred to the event thread
 * and then run as an asynchronous task that gets an authentication dialog owned by the frame.
 * Problems it returns are shown in one notification dialog, with one detail line per failing
 * matrix.
 */
package com.sytalin.datalink.ui.internal.actions;

import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.SwingUtilities;

public class DataLinkUpdateAllAction extends AbstractDataLinkAction {
  @Override
  public void performAction(final QModelDocumentFrame target) {
    SwingUtilities.invokeLater(new InvokeLaterRunner(target.getFrame()) {
      protected void doRun() {
        AsyncUtilities.run(target.getFrame(), Messages.getString("DataLinkUpdateAllAction0"), new AbstractAsyncTask<Collection<QDataLinkManager.UpdateProblem>>(true) {
          @Override
          public Collection<QDataLinkManager.UpdateProblem> run() throws Exception {
            // Unlike the selected-matrix update, no target list is built here; the manager
            // receives only the document.
            return QDataLinkManager.cInstance.doUpdateAll(target.getModelDocument(), new AuthInfoDialog(target.getFrame()));
          }

          @Override
          public void success(Collection<QDataLinkManager.UpdateProblem> errors) {
            // Problems are formatted as in the selected-matrix update: the matrix name in bold, a
            // dash and the exception message, one problem per line. A null or empty result shows
            // nothing.
            if (errors != null && errors.size() > 0) {
              StringBuffer details = new StringBuffer();
              for (Iterator<QDataLinkManager.UpdateProblem> iterator = errors.iterator(); iterator.hasNext();) {
                QDataLinkManager.UpdateProblem prob = iterator.next();
                details.append("<B>").append(prob.getMatrix().getName()).append("</B> - ").append(prob.getException().getMessage()).append("\n");
              }
              SubxOptionPane.showNotifyWithDetailsDialog(target.getFrame(), Messages.getString("DataLinkUpdateAllAction1"),
                  Messages.getString("DataLinkUpdateAllAction2"), details.toString(), false);
            }
          }
        });
      }
    });
  }

  @Override
  protected boolean isEnabled(QModelDocumentFrame target) {
    return QDataLinkManager.cInstance.canUpdateAll(target.getModelDocument());
  }

  /**
   * Restates the base default so this task never runs inside a transaction, as the delete action
   * does.
   */
  @Override
  public boolean runInTransaction() {
    return false;
  }
}
