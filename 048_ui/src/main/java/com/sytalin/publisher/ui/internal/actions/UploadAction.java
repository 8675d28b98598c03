/*
 * Launches the publish wizard for the model frame in the action context. performAction checks
 * enablement and the frame, then builds and runs a SytalinWizard whose first wizlet is
 * PublishModelWizlet. The wizard runs on a later Swing event, after the action has returned.
 * Enablement requires a frame, a non-Academic edition and publish permission on the frame's model.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.ui.internal.wizard.PublishModelWizlet;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import javax.swing.SwingUtilities;

public class UploadAction extends AbstractContextAction
{

  public void performAction(IActionContext context, XActionEvent event)
  {
    // The enablement check is repeated here, so calling performAction directly still cannot open
    // the wizard in the Academic edition or without publish permission.
    if (!isEnabled(context))
    {
      return;
    }
    final QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(context);
    if (modelFrame == null)
    {
      return;
    }
    // The wizard is built in a later event-dispatch pass. modelFrame is final so that the
    // anonymous Runnable can capture it.
    SwingUtilities.invokeLater(new Runnable()
    {

      public void run()
      {
        SytalinWizard w = new SytalinWizard(modelFrame, Messages.getString("UploadAction_UploadWizardTitle"));
        w.setInitialWizlet(new PublishModelWizlet(w, modelFrame) );
        w.run(modelFrame.getFrame());
      }
    });
  }
  
  protected boolean isEnabled(IActionContext context)
  {
    QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
    if (frame == null)
    {
      return false;
    }
    // Unlike ClearAction, the edition is read from the application factory instance rather than
    // the document, and no existing publisher property is required.
    if (QModelDocumentApplication.cFactory.getInstance().getEdition() == QModelDocumentApplication.Edition.Academic ||
        (!Publisher.cPublishPermission.checkPermission(frame.getModel(), null)))
    {
      return false;                                                                   
    }
    return true;
  }
  
  /**
   * The action only schedules the wizard, so it asks not to be run inside a transaction and,
   * below, to be run synchronously.
   */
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
