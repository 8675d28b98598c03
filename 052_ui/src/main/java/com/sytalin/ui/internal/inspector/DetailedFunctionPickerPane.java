/*
 * Lets the user pick a function from a function registry and reports the choice through the parent
 * SubxDialog's DialogState. Picking a function in the FunctionSelectionPanel, or pressing OK,
 * stores currentFunction as the dialog value, marks the result OK and disposes the dialog. Cancel
 * marks the result Cancel and disposes it. The caller reads the outcome from the parent's dialog
 * state after the dialog closes.
 */
package com.sytalin.ui.internal.inspector;

import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QFunctionRegistry;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DetailedFunctionPickerPane extends UpdatablePanel {

	protected SubxDialog parent;
	protected FunctionSelectionPanel functionPane;

	static final int sInfoWidth = 340;
	IFunction currentFunction;
	
	public DetailedFunctionPickerPane(QFunctionRegistry functionRegistry, SubxDialog parent) {
		this.parent = parent;
		// Starts a fresh DialogState with a null value, so no earlier choice carries over.
		parent.setDialogState(new DialogState(null));
		setLayout(new MigLayout("insets 0"));
		
		add(createContentPane(functionRegistry));
	}
	
	protected JPanel createContentPane(QFunctionRegistry functionRegistry) {	
		JPanel panel = new JPanel(new MigLayout("insets dialog, gapy 6"));
		functionPane = new FunctionSelectionPanel(functionRegistry, (AbstractInspectorAction<IFunction>)wire(new AbstractSimpleInspectorAction<IFunction>() {
			public IFunction getValue() {
				return DetailedFunctionPickerPane.this.currentFunction;
			}
			// Choosing a function closes the dialog immediately, with no need to press OK.
			public void setValue(IFunction newValue) {
				DetailedFunctionPickerPane.this.currentFunction = newValue;
				selectAndInsert();
			}
			
			protected void updateAction() {
				super.updateAction();
			}
			
		}), this);
		panel.add(functionPane, "push, grow, wrap");
		
		AbstractSubxAction[] actionArr = new AbstractSubxAction[] {new OKAction(), new CancelAction()};
		panel.add(new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false, "ok, cancel"), 
				"alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
		
		return panel;
    }
	
	/**
	 * If nothing has been selected, null is stored as the value while the result is still OK.
	 */
	protected void selectAndInsert() {
		parent.getDialogState().value = currentFunction;
		parent.getDialogState().result = ReturnState.State.OK;
		parent.dispose();
	}
	
	public void update() {
		// Pulls the selection from the picker, so a later OK uses what is selected there.
		currentFunction = functionPane.getValue();
		super.update();
	}
	
	
	protected class OKAction extends AbstractInspectorAction<Void> {
		protected void init() {
			setName(Messages.getString("DetailedFunctionPickerPane43")); //$NON-NLS-1$
		}
		protected void performAction(ActionEvent e) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
			selectAndInsert();
		}
	}

	protected class CancelAction extends AbstractInspectorAction<Void> {
		protected void init() {
			setName(Messages.getString("DetailedFunctionPickerPane44")); //$NON-NLS-1$
		}
		protected void performAction(ActionEvent e) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
			// The stored value is left as it is; only the result marks the dialog as cancelled.
			parent.getDialogState().result = ReturnState.State.Cancel;
			parent.dispose();
		}
	}

}
