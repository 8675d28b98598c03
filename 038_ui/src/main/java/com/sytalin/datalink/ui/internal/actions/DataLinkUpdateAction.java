/*
 * Refreshes the data links of the matrices shown in the frame, limited to those whose links the
 * data link manager says can be updated. The same target set decides whether the action is
 * enabled. The update is deferred to the event thread and then run as an asynchronous task with an
 * authentication dialog owned by the frame. Any problems it returns are listed in one notification
 * dialog.
 */
package com.sytalin.datalink.ui.internal.actions;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.IHasProjections;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

public class DataLinkUpdateAction extends AbstractDataLinkAction {

  /**
   * Frames with several projections are checked first. When that interface is present its result
   * is returned even if empty, so the single-projection case is never tried for such a frame.
   */
  protected Set<? extends QMatrix> getTargetMatrices(QModelDocumentFrame target) {
    IHasProjections owners = target.getInterface(IHasProjections.class);
    if (owners != null) {
      return CollectionUtilities.convertToSet(owners.getProjections(), new Converter<QProjection, QMatrix>() {
        @Override
        public QMatrix convert(QProjection value) {
          // For example, with projections on matrices A and B where only A can be updated, A maps
          // to itself and B to null.
          if (QDataLinkManager.cInstance.canUpdateDataLink(value.getMatrix())) {
            return value.getMatrix();
          }
          return null;
        }
      });
    }
    IHasProjection projectionOwner = target.getInterface(IHasProjection.class);
    if (projectionOwner != null) {
      if (QDataLinkManager.cInstance.canUpdateDataLink(projectionOwner.getProjection().getMatrix())) {
        return CollectionUtilities.singleton(projectionOwner.getProjection().getMatrix());
      }
    }
    return Collections.emptySet();
  }

  @Override
  public void performAction(final QModelDocumentFrame target) {
    // Copies the set into a list before the deferred and asynchronous steps, so the task works on
    // the targets found when the action was run.
    final List<QMatrix> matrices = new ArrayList<QMatrix>(getTargetMatrices(target));
    // With no targets nothing is scheduled and no dialog appears.
    if (!matrices.isEmpty()) {
      SwingUtilities.invokeLater(new InvokeLaterRunner(target.getFrame()) {
        protected void doRun() {
          AsyncUtilities.run(target.getFrame(), Messages.getString("DataLinkUpdateAction0"), new AbstractAsyncTask<Collection<QDataLinkManager.UpdateProblem>>(true) {
            @Override
            public Collection<QDataLinkManager.UpdateProblem> run() throws Exception {
              return QDataLinkManager.cInstance.updateDataLinks(target.getModelDocument(), new AuthInfoDialog(target.getFrame()), matrices);
            }

            @Override
            public void success(Collection<QDataLinkManager.UpdateProblem> errors) {
              // A null or empty result shows no dialog.
              if (errors != null && errors.size() > 0) {
                StringBuffer details = new StringBuffer();
                for (Iterator<QDataLinkManager.UpdateProblem> iterator = errors.iterator(); iterator.hasNext();) {
                  QDataLinkManager.UpdateProblem prob = iterator.next();
                  // Each problem becomes one line with the matrix name in bold, a dash and the
                  // exception message, so two failures give two lines of details.
                  details.append("<B>").append(prob.getMatrix().getName()).append("</B> - ").append(prob.getException().getMessage()).append("\n");
                }
                SubxOptionPane.showNotifyWithDetailsDialog(target.getFrame(),
                    Messages.getString("DataLinkUpdateAction_ErrorMessage"),
                    Messages.getString("DataLinkUpdateAction_ErrorMessageTitle"),
                    details.toString(),
                    false
                );
              }
            }
          });
        }
      });
    }
  }

  @Override
  protected boolean isEnabled(QModelDocumentFrame target) {
    // Builds the whole target set just to test it for emptiness, so each enable check costs a full
    // target scan.
    return !getTargetMatrices(target).isEmpty();
  }
}
