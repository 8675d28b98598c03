/*
 * Sets word wrap on a selected row or column range of a projection. The base property action reads
 * the current value through getCurrentValue and passes the new value to perform. update also
 * records the model frame so that the warning dialog has an owner. While the projection has no
 * word wrap, perform first asks for confirmation unless the user has suppressed the warning, and
 * the dialog's checkbox can set that suppression.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionNodeRange;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.internal.MatrixUIPreferences;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractContextPropertyAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.CheckBox;

import net.miginfocom.swing.MigLayout;

public class WordWrapAction extends
    AbstractContextPropertyAction<QInternalFullProjectionNodeRange, QInternalFullProjectionNodeRange, Boolean>
{

  /**
   * Set on every update from the action context; confirm handles null by creating the dialog
   * without an owner frame.
   */
  private QModelDocumentFrame frame;

  /**
   * Create a WordWrapAction.
   */
  public WordWrapAction()
  {
    super(QInternalFullProjectionNodeRange.class,
        QInternalFullProjectionNodeRange.class);
  }

  @Override
  protected Boolean getCurrentValue(QInternalFullProjectionNodeRange target)
      throws MultipleValueException
  {
    return target.isWordWrap();
  }

  @Override
  protected boolean isEnabled(QInternalFullProjectionNodeRange target)
  {
    // Enabled only when the selection lies on one axis, that axis is a row or column axis, and the
    // range allows setting word wrap.
    return target.isSingleAxisSelection()
        && target.getTarget().getAxis() instanceof QProjectionRowColumnAxis
        && target.canSetWordWrap();
  }

  @Override
  protected void perform(QInternalFullProjectionNodeRange target, Boolean value)
  {
    // The warning appears only while the projection has no word wrap and the preference has not
    // suppressed it; otherwise the change goes through directly.
    if (!target.getProjection().hasWordWrap()
        && !MatrixUIPreferences.getPreferences().isSuppressWordWrapWarning())
    {
      if (!confirm())
      {
        // Canceling leaves the format untouched.
        return;
      }
    }
    // Applied inside setFormatsInBatch so the range's format change is made as one batch.
    target.getProjection()
        .setFormatsInBatch(() -> target.setWordWrap(value));
  }

  @Override
  public void update(XAction action, IActionContext context)
  {
    super.update(action, context);
    frame = QActionUtils.cInstance.getModelFrame(context);
  }

  /**
   * Shows a confirmation dialog warning the user there is a style format
   * incompatibility, and asking them to confirm or cancel the operation.
   * 
   * @return true if the user chooses to confirm the action
   */
  private boolean confirm()
  {
    SubxDialog dialog = SubxDialog.createDialog(
        frame == null ? null : frame.getFrame(),
        Messages.getString("WordWrapAction_IncompatibilityWarningTitle"), //$NON-NLS-1$
        true);
    ConfirmationDialogPane contents = new ConfirmationDialogPane(dialog);
    dialog.setContentPane(contents);
    dialog.pack();
    dialog.centerToOwner();
    dialog.setVisible(true);
    // The result is read after setVisible returns, and any state other than OK counts as a cancel.
    return dialog.getDialogState().result == ReturnState.State.OK;
  }

  /**
   * Provides a dialog for warning the user they are attempting an operation
   * that isn't compatible with current cell styling. Give the user the option
   * to turn off the warning.
   */
  private static class ConfirmationDialogPane extends DialogContentPane
  {
    /**
     * Fetched once per pane; the checkbox writes to this object, and the change is committed only
     * when OK is pressed.
     */
    MatrixUIPreferences prefs = MatrixUIPreferences.getPreferences();

    public ConfirmationDialogPane(SubxDialog dialog)
    {
      super(dialog);
      setLayout(new MigLayout(
          MigLayoutConstants.extendContentPaneConstraints("width 300"))); //$NON-NLS-1$
      add(UIUtilities.createNonInteractiveTextArea(
          Messages.getString("WordWrapAction_IncompatibilityWarning")), //$NON-NLS-1$
          "height 35:35:, grow, push, wrap"); //$NON-NLS-1$
      add(new CheckBox(
          new ValueAction<>(
              Messages.getString(
                  "WordWrapAction_SuppressWarningCheckbox"), //$NON-NLS-1$
              prefs::isSuppressWordWrapWarning, prefs::setSuppressWordWrapWarning)),
          "gapbefore 10, wrap"); //$NON-NLS-1$
      add(createOKCancelButtons(), "gapy 20, pushx, growx"); //$NON-NLS-1$
    }

    @Override
    public void performOKAction()
    {
      // Commit runs before the base OK handling, so a canceled dialog leaves the suppression
      // preference uncommitted.
      prefs.commit();
      super.performOKAction();
    }
  }
}
