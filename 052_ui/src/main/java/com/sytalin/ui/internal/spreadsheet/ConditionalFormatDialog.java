/*
 * Edits the conditional format of a mutable cell selection in a dialog whose body is a
 * ConditionalFormatPanel. showConditionalFormatDialog opens at most one dialog per ModelFrame by
 * storing it in the frame's root pane client property under this class. dispose clears that entry
 * and the frame's semi-modal flag, so another dialog can open afterwards. OK rejects any condition
 * whose expression reports an error, then applies the panel's format through modelFrame.perform
 * and closes. Cancel records a cancelled result in the DialogState and closes, and update forwards
 * to every registered action.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.engine.api.QExpression;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ConditionalFormatDialog extends SubxDialog implements IUpdatable
{
	private JPanel contentPane;
	private JPanel buttonPanel;

	private ConditionalFormatPanel mainPanel;

	protected QFormat defaultFormat;
	protected ModelFrame modelFrame;
	protected ISelection uiSelection;
	/**
	 * Receives the new format, and also supplies the default format, expression parser and the
	 * description shown in the heading.
	 */
	protected QHasConditionalFormat.Mutable selection;

	protected String leftHandSideString;

	protected QConditionalFormat newFormat;
	protected QConditionalFormat oldFormat;

	/**
	 * A list of the actions managed by this dialog.
	 */
	private final List<AbstractInspectorAction<?>> actions = new ArrayList<AbstractInspectorAction<?>>();

	public ConditionalFormatDialog(ModelFrame frame, DialogState dialogState, ISelection uiSelection,
			QHasConditionalFormat.Mutable selection)
	{
		
		super(frame, Messages.getString("ConditionalFormatDialog0"), false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setDialogState(dialogState);
		this.modelFrame = frame;
		this.uiSelection = uiSelection;
		this.selection = selection;

		// Passed unchanged to ConditionalFormatPanel.
		this.leftHandSideString = ":"; //$NON-NLS-1$

		this.defaultFormat = selection.getDefaultFormat();
		// The DialogState's initial value is the format being edited; when it is null, a new
		// format from the factory is edited instead.
		this.oldFormat = (QConditionalFormat) dialogState.initialValue;
		if (oldFormat != null)
		{
			this.newFormat = oldFormat;
		} else
		{
			this.newFormat = QConditionalFormat.cFactory.create();
		}
		this.setContentPane(createContentPane());
		pack();
		// The packed size becomes the minimum, so the dialog cannot be shrunk below what its
		// layout needs.
		setMinimumSize(getSize());
		centerToOwner();
	}

	private JPanel createContentPane()
	{
		contentPane = new JPanel(new MigLayout("insets dialog, gapy 6"));//$NON-NLS-1$

		JLabel label = new JLabel(Printf.format(Messages.getString("ConditionalFormatDialog_RangeLabel"), //$NON-NLS-1$
				new Object[] { selection.getDescription() }));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		contentPane.add(label, "wrap"); //$NON-NLS-1$

		mainPanel = new ConditionalFormatPanel(this, selection.getDefaultFormat(), selection.getExpressionParser(),
				newFormat, leftHandSideString);
		contentPane.add(mainPanel, "push, grow, wrap"); //$NON-NLS-1$

		final SimpleWidgetAction<Void> cancel = new SimpleWidgetAction<Void>(
				Messages.getString("ConditionalFormatDialog2"), "Cancel", this); //$NON-NLS-1$ //$NON-NLS-2$
		actions.add(cancel);

		final SimpleWidgetAction<Void> ok = new SimpleWidgetAction<Void>(
				Messages.getString("ConditionalFormatDialog4"), "OK", this); //$NON-NLS-1$ //$NON-NLS-2$
		actions.add(ok);
		// Buttons appear OK then Cancel, while the actions list holds Cancel then OK; that list
		// only drives update.
		SimpleWidgetAction[] actionArr = new SimpleWidgetAction[] { ok, cancel };

		buttonPanel = new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false, "ok, cancel, help2"); //$NON-NLS-1$
		contentPane.add(buttonPanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

		return contentPane;
	}

	public void actionDoCancel()
	{
		getDialogState().result = ReturnState.State.Cancel;
		dispose();
	}

	public void actionDoOK()
	{
		// Each condition is checked in order, and the first expression with an error stops the
		// loop; the message numbers conditions from 1, so index 0 is reported as condition 1, and
		// the dialog stays open.
		newFormat = mainPanel.getNewFormat();
		// check for errors in the expressions
		for (int ct = 0; ct < newFormat.getConditionCount(); ct++)
		{
			QExpression expr = newFormat.getCondition(ct);
			if (expr != null && expr.getError() != null)
			{
				String message = Printf.format(Messages.getString("ConditionalFormatDialog6"), //$NON-NLS-1$
						new Object[] { new Integer(ct + 1), expr.getError() });
				JOptionPane.showMessageDialog(this, message, Messages.getString("ConditionalFormatDialog8"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				// error, don't close the dialog
				return;
			}
		}
		// perform the action
		modelFrame.perform(Messages.getString("ConditionalFormatDialog1"), new VoidOperation() //$NON-NLS-1$
				{
					// Runs inside modelFrame.perform under a named operation; the UI selection,
					// when given, is made current before the format is set on the target.
					public void execute()
					{
						if (uiSelection != null)
						{
							uiSelection.makeCurrent();
						}
						selection.setConditionalFormat(newFormat);
					}
				});
		dispose();
	}

	public boolean actionCanOK()
	{
		// Same check as actionDoOK but silent: false when any condition's expression has an error,
		// true otherwise, including when there are no conditions.
		QConditionalFormat newFormatTry = mainPanel.getNewFormat();
		for (int ct = 0; ct < newFormatTry.getConditionCount(); ct++)
		{
			QExpression expr = newFormatTry.getCondition(ct);
			if (expr != null && expr.getError() != null)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @see com.dornelix.general.ui.api.actions.IUpdatable#update()
	 */
	@Override
	public void update()
	{
		for (AbstractInspectorAction<?> action: actions)
		{
			action.update();
		}
	}	
	
	
      @Override
      public void show() {
    	      // The frame's semi-modal flag stays set while this dialog exists; dispose resets it.
    	      modelFrame.setShowingSemiModalDialog(true);
    	      super.show();
      }
      @Override
      public void dispose() {
    	      modelFrame.setShowingSemiModalDialog(false);
    	      mainPanel.willDispose();
    	      // Removing the root pane entry lets showConditionalFormatDialog create a fresh
    	      // dialog on its next call.
    	      modelFrame.getRootPane().putClientProperty(ConditionalFormatDialog.class, null);
    	      super.dispose();
	}

      
      
   public static void showConditionalFormatDialog(
         ModelFrame modelFrame, 
         QConditionalFormat conditionalFormat,
         ISelection uiSelection, 
         QHasConditionalFormat.Mutable cellPlane) {
      // Nothing happens for a null frame, or when a dialog is already registered on its root pane;
      // that existing dialog is not given the new format or selection.
      if(modelFrame == null) {
    	  return;
      }
      ConditionalFormatDialog dialog;
      ConditionalFormatDialog cont = (ConditionalFormatDialog) modelFrame.getRootPane()
            .getClientProperty(ConditionalFormatDialog.class);
      if (cont == null) {
         DialogState ds = new DialogState(conditionalFormat);
         dialog = new ConditionalFormatDialog(modelFrame, ds, uiSelection, cellPlane);
         // Registered before being shown, so a later call while it is open finds it and returns.
         modelFrame.getRootPane().putClientProperty(ConditionalFormatDialog.class, dialog);
         dialog.setVisible(true);
      }
   }

	
}
