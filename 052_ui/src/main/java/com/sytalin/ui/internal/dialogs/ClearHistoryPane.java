/*
 * Shows a dialog for choosing how much audit history to clear: all of it, or a number of entries
 * or days. It edits an XAuditTrail.ClearHistoryState that the caller passes as the dialog's
 * initial value. The constructor sets the radio buttons and number field from that state, and the
 * first radio group enables or disables the range controls. performOKAction writes the choices
 * back into the same state object before closing with an OK result.
 */
package com.sytalin.ui.internal.dialogs;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.audit.XAuditTrail;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ClearHistoryPane extends DialogContentPane {
	XAuditTrail.ClearHistoryState state;

	JRadioButton clearAllButton, clearRangeButton;

	JRadioButton entriesButton, daysButton;

	TextField<Integer> numberField;

	/**
	 * Builds the dialog on the window holding relativeTo, using the Frame constructor for a frame
	 * and the Dialog one otherwise, and returns the DialogState from SubxOptionPane.showDialog.
	 * value must be a ClearHistoryState, since the constructor casts it.
	 */
	public static DialogState showClearHistoryDialog(Component relativeTo, Object value) {
		Window window = SwingUtilities.getWindowAncestor(relativeTo);
		SubxDialog dialog;
		if (window instanceof Frame)
			dialog = new SubxDialog((Frame)window, Messages.getString("ClearHistoryPane40"), true); //$NON-NLS-1$
		else {
			dialog = new SubxDialog((Dialog)window, Messages.getString("ClearHistoryPane40"), true); //$NON-NLS-1$
		}
		dialog.setDialogState(new DialogState(value));
		DialogContentPane pane = new ClearHistoryPane(dialog);
		return SubxOptionPane.showDialog(dialog, pane, null);
	}

	public ClearHistoryPane(SubxDialog dialog) {
		super(dialog);
		state = (XAuditTrail.ClearHistoryState)dialog.getDialogState().initialValue;

		setLayout(new MigLayout(MigLayoutConstants.extendContentPaneConstraints("wrap 1"), "", //$NON-NLS-1$ //$NON-NLS-2$
				"[]3[]0[]2[][]")); //$NON-NLS-1$

		ButtonGroup group1 = new ButtonGroup();
		clearAllButton = new JRadioButton(Messages.getString("ClearHistoryPane0")); //$NON-NLS-1$
		clearRangeButton = new JRadioButton(Messages.getString("ClearHistoryPane1")); //$NON-NLS-1$
		group1.add(clearAllButton);
		group1.add(clearRangeButton);
		// The range controls start enabled only when the state does not ask for a full clear;
		// updateButtons keeps them in step after that.
		clearAllButton.setSelected(state.completely);
		clearRangeButton.setSelected(!state.completely);

		// Both radio buttons share one action, so any switch between all and range refreshes which
		// controls are enabled.
		AbstractSimpleAction action = new AbstractSimpleAction() {
			protected void perform() {
				updateButtons();
			}
		};
		clearAllButton.addActionListener(action);
		clearRangeButton.addActionListener(action);

		ButtonGroup group2 = new ButtonGroup();
		entriesButton = new JRadioButton(Messages.getString("ClearHistoryPane2")); //$NON-NLS-1$
		daysButton = new JRadioButton(Messages.getString("ClearHistoryPane3")); //$NON-NLS-1$
		group2.add(entriesButton);
		group2.add(daysButton);
		entriesButton.setSelected(!state.daysUnit);
		daysButton.setSelected(state.daysUnit);

		entriesButton.setEnabled(!state.completely);
		daysButton.setEnabled(!state.completely);

		// No action is bound to the field; performOKAction reads its text directly.
		numberField = new IntegerTextField(state.number, null, 3, false);
		numberField.addKeyListener(new NumberKeyListener());
		numberField.setEnabled(!state.completely);

		JLabel label = new JLabel(Messages.getString("ClearHistoryPane9")); //$NON-NLS-1$
		add(label, "spanx 2"); //$NON-NLS-1$
		add(clearAllButton);
		add(clearRangeButton);
		add(numberField, "split 3, alignx indent, gaptop 3, width 30"); //$NON-NLS-1$
		add(entriesButton);
		add(daysButton, "alignx left, gapbefore 0"); //$NON-NLS-1$

		add(createButtonPanel(),
				"alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
	}

	/**
	 * After each key, replaces the field's text with its parsed integer. Text that does not parse
	 * reverts to state.number: with state.number 5, typing "12x" leaves "5". Leading zeros drop,
	 * so "007" becomes "7"; an empty field is left alone so it can be cleared.
	 */
	private class NumberKeyListener extends KeyAdapter {
		public void keyReleased(KeyEvent e) {
			String text = numberField.getText();
			if (text.length() > 0) {
				int number;
				try {
					number = Integer.parseInt(text);
				} catch (NumberFormatException ex) {
					number = state.number;
				}
				numberField.setText(Integer.toString(number));
				numberField.repaint();
			}
		}
	}

	/**
	 * @see com.dornelix.general.ui.iapi.dialogs.DialogContentPane#performOKAction()
	 */
	@Override
	public void performOKAction() {
		state.completely = clearAllButton.isSelected();
		if (!state.completely) {
			try {
				// Text that still does not parse shows a warning and returns with the dialog open;
				// state.completely has already been written by then.
				state.number = Integer.parseInt(numberField.getText());
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, Messages.getString("ClearHistoryPane39"), //$NON-NLS-1$
						Messages.getString("ClearHistoryPane40"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
				return;
			}
			state.daysUnit = daysButton.isSelected();
		}
		// state is the same object the caller passed as the initial value, so that object is
		// updated in place.
		dialog.getDialogState().value = state;
		dialog.getDialogState().result = ReturnState.State.OK;
		dialog.dispose();
	}

	public void updateButtons() {
		// Range controls are enabled only while the range option is selected.
		boolean b = clearRangeButton.isSelected();
		numberField.setEnabled(b);
		daysButton.setEnabled(b);
		entriesButton.setEnabled(b);
	}
}
