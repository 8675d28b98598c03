/*
 * Extends the generic Wizard with localized Cancel, Finish, Next and Back buttons, an optional
 * help action that is refreshed along with the other controls, and an optional model frame for the
 * wizard to work on.
 */
package com.sytalin.ui.iapi;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.wizard.Wizard;

import java.util.ArrayList;

public class SytalinWizard extends Wizard {
  protected SimpleWidgetAction<Void> helpAction;
  protected QModelDocumentFrame modelFrame;

  public SytalinWizard(String pTitle) {
    super(pTitle);
  }

  public SytalinWizard(QModelDocumentFrame pModelFrame, String pTitle) {
    this(pTitle);
    modelFrame = pModelFrame;
  }

  @Override
  protected AbstractInspectorAction<?>[] createButtonActions() {
    ArrayList<AbstractInspectorAction<?>> actions = CollectionUtilities.createArrayList();

    cancelAction = new SimpleWidgetAction<Void>(Messages.getString("QuantrixWizard9"), "Cancel", this);
    addUpdatable(cancelAction);
    finishAction = new SimpleWidgetAction<Void>(Messages.getString("QuantrixWizard7"), "Finish", this);
    addUpdatable(finishAction);

    actions.add(cancelAction);
    actions.add(finishAction);

    nextAction = new SimpleWidgetAction<Void>(Messages.getString("QuantrixWizard5"), "Advance", this);
    actions.add(nextAction);
    addUpdatable(nextAction);

    backAction = new SimpleWidgetAction<Void>(Messages.getString("QuantrixWizard3"), "GoBack", this);
    actions.add(backAction);
    addUpdatable(backAction);

    return actions.toArray(new AbstractInspectorAction<?>[actions.size()]);
  }

  @Override
  public void update() {
    super.update();

    // helpAction is refreshed only after it has been set and while a pane is current.
    if (getCurrentPane() != null && helpAction != null) {
      helpAction.update();
    }
  }

  /**
   * Returns null when the wizard was built with the title-only constructor.
   */
  public QModelDocumentFrame getModelFrame() {
    return modelFrame;
  }
}
