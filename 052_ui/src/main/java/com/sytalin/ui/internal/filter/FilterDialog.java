/*
 * Base for the filter dialogs opened over a matrix grid component. The constructor parents the
 * dialog to the nearest Frame above the grid's Swing component and starts a new DialogState.
 * Subclasses build their content in createContentPane, including createOKCancelPanel, and record
 * their outcome in dialogState's result and value before dispose. Each update call sets the OK
 * button's enabled state from hasValidFilter, and Cancel records Cancel and disposes.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public abstract class FilterDialog extends SubxDialog implements IUpdatable {

  protected QMatrixGridComponent<?> spreadsheetComponent;
  protected OKAction okAction; //could be null

  public FilterDialog(QMatrixGridComponent<?> comp, String title, boolean modal) {
    super((Frame) SwingUtilities.getAncestorOfClass(Frame.class, comp.getComponent()), title, modal);
    spreadsheetComponent = comp;
    this.dialogState = new DialogState(null);
  }

  protected abstract void createContentPane();

  protected abstract void handleOKAction();

  protected abstract boolean hasValidFilter();

  protected void handleCancelAction(){
    dialogState.result = ReturnState.State.Cancel;
    dispose();
  }

  /**
   * update can only toggle OK after this runs, because okAction stays null until here.
   */
  protected MigButtonPanel.HorizontalButtonPanel createOKCancelPanel() {
    okAction = new OKAction();
    return new MigButtonPanel.HorizontalButtonPanel(new AbstractSubxAction[] { okAction, new CancelAction() }, 0,
        false, "ok, cancel");
  }


  private class OKAction extends AbstractSubxAction {

    private OKAction() {
      putValue(Action.NAME, Messages.getString("OK")); //$NON-NLS-1$
    }

    @Override
    protected void performAction(ActionEvent e) {
      handleOKAction();
    }

    @Override
    public void updateAction() {
      setEnabled(hasValidFilter());
    }

  }

  private class CancelAction extends AbstractSubxAction {

    private CancelAction() {
      putValue(Action.NAME, Messages.getString("Cancel")); //$NON-NLS-1$
    }

    @Override
    protected void performAction(ActionEvent e) {
      handleCancelAction();
    }

  }

  /**
   * Wraps the string in single quotes only when it contains a space: "North East" becomes "'North
   * East'", while "North" is returned unchanged.
   */
  protected String escapeString(String string) {

    if (string.indexOf(' ') < 0) {
      return string;
    }

    return new StringBuilder("'").append(string).append("'").toString(); //$NON-NLS-1$
  }

  public void update() {
    if (okAction != null) {
      okAction.update();
    }
  }
}
