/*
 * Removes a matrix's timeline configuration after the user confirms. The action is enabled only in
 * a modeler session, for a grid whose projection's matrix has a timeline configuration.
 * performAction builds a warning, with an extra line when the timeline is linked, and on OK runs
 * the removal as a named asynchronous operation. Category changes made during removal go to the
 * projection through UnlinkTimelineAction's replacer.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.role.SessionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class RemoveTimelineAction
    extends AbstractTypedContextAction<QMatrixGridComponent<?>>
{
  /**
   * A class literal cannot carry the <?> argument, so castClass supplies the typed Class that the
   * superclass constructor needs.
   */
  private static final Class<QMatrixGridComponent<?>> clazz = ObjectUtilities.castClass(
      QMatrixGridComponent.class);

  public RemoveTimelineAction()
  {
    super(clazz);
  }

  @Override
  protected boolean isEnabled(QMatrixGridComponent<?> target)
  {
    if (target.getProjection() != null)
    {
      // A grid without a projection has no matrix, so the action is disabled; otherwise it needs
      // both a modeler session and an existing timeline configuration.
      return SessionUtilities.isModelerSession()
          && ((QInternalMatrix) target.getProjection().getMatrix())
              .getTimelineConfiguration() != null;
    }
    return false;
  }

  @Override
  protected void performAction(QMatrixGridComponent<?> target,
      IActionContext context, XActionEvent event)
  {
    // Check current
    final QInternalMatrix matrix = (QInternalMatrix) target.getProjection()
        .getMatrix();
    // Captured before the dialog opens, so the operation removes the same configuration the
    // warning was built from.
    final TimelineConfiguration config = matrix.getTimelineConfiguration();

    // Confirm
    StringBuffer message = new StringBuffer();
    message.append(Messages.getString("RemoveTimelineAction.WarningQuestion")); //$NON-NLS-1$
    // The second line is filled into the first only when the timeline is linked; otherwise an
    // empty string is substituted.
    message.append(
        MessageFormat
            .format(
                Messages.getString("RemoveTimelineAction.WanringLine1"), //$NON-NLS-1$
                config.isLinked()
                    ? Messages.getString("RemoveTimelineAction.WarningLine2") //$NON-NLS-1$
                    : "")); //$NON-NLS-1$
    if (SOptionPane.showConfirmDialog(target.getComponent(), message.toString(),
        Messages.getString("RemoveTimelineAction.AreYouSure"), //$NON-NLS-1$
        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
    {
      // Runs only when the user picks OK; the message passed here names the operation for undo.
      AsyncUtilities.runOperation(target.getComponent(),
          Messages.getString("RemoveTimelineAction.UndoName"), context, //$NON-NLS-1$
          new VoidOperation()
          {
            @Override
            public void execute()
            {
              config.remove(matrix,
                  UnlinkTimelineAction.getCategoryReplacer(
                      (QInternalProjection) target.getProjection()));
            }
          });
    }
  }

  @Override
  public boolean runInTransaction()
  {
    return false;
  }

  @Override
  public boolean runSynchronously()
  {
    return true;
  }

}
