/*
 * Context action that creates a button in two stages: it lets the user pick a script with
 * ButtonSetupPanel, then installs a ComponentTool that places the button where the mouse is next
 * released. It is hidden in editions without scripting, and it is enabled only on a canvas that
 * can lay out while the component is in layout interaction mode.
 */
package com.sytalin.scripting.buttons.ui.internal;

import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.scripting.buttons.core.iapi.CanvasButtonModel;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasParentUI;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Canvas Action which creates button objects on the canvas
 */
public class CreateButtonAction extends AbstractContextAction {
  public CreateButtonAction() {}

  public void performAction(IActionContext ctxt_, XActionEvent evt_) {
    XInternalCanvasParentUI parent = ctxt_.getInterface(XInternalCanvasParentUI.class);
    CanvasButtonModel model = new CanvasButtonModel();
    ButtonSetupPanel setup = new ButtonSetupPanel();
    QModelDocument modelDoc = ctxt_.getInterface(QModelDocument.class);
    // Falls back to the document of the parent's canvas environment when the context provides
    // none; it stays null if the canvas is missing too.
    if (modelDoc == null)
      if (parent.getCanvasUI().getCanvas() != null)
        modelDoc = ((QCanvasEnvironment) parent.getCanvasUI().getCanvas().getCanvasEnvironment()).getModelDocument();

    QScriptedAction action = setup.pickAction(model, parent.getCanvasComponent().getComponent(), ctxt_, modelDoc);
    // A null result means the dialog was cancelled or scripting is disabled, and nothing happens.
    if (action != null) {
      model.setAction(action);
      parent.getCanvasComponent().setCurrentTool(new ComponentTool(parent, model, modelDoc), false);
    }
  }

  public boolean runInTransaction() {
    // No transaction here; ComponentTool opens and commits its own when the button is placed.
    return false;
  }

  public boolean runSynchronously() {
    return true;
  }

  @Override
  protected boolean isEnabled(IActionContext ctxt_) {
    if (!isScriptingEnabled())
      return false;

    XCanvasParentUI parent = ctxt_.getInterface(XCanvasParentUI.class);
    XCanvasComponent comp = ctxt_.getInterface(XCanvasComponent.class);

    return parent != null && parent.getModel().getCanvas() != null //
                                               && parent.getModel().getCanvas().canLayout() //
                                               && comp != null //
                                               && comp.getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout;

  }

  @Override
  public void update(XAction action_, IActionContext context_) {
    action_.setVisible(isScriptingEnabled());
    super.update(action_, context_);
  }

  public static boolean isScriptingEnabled() {
    // Every edition except Academic has scripting.
    return QModelDocumentApplication.cFactory.getInstance().getEdition() != QModelDocumentApplication.Edition.Academic;
  }
}
