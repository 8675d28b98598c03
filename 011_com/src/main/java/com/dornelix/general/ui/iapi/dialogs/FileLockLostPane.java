/*
 * Shows a pane saying that the file's lock now belongs to its current owner, and offers two
 * mutually exclusive radio choices, with saveAsButton preselected. The pane packs the dialog only
 * when it is the dialog's content pane. On OK it records the choice in the owning dialog's
 * DialogState: result OK, and value 0 for saveAsButton or 1 otherwise. Callers read that state
 * after the dialog is disposed.
 */
package com.dornelix.general.ui.iapi.dialogs;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.file.FileLock;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class FileLockLostPane
	extends DialogContentPane
{
	FileLock fileLock;

	JRadioButton stealButton;
	JRadioButton saveAsButton;

	public FileLockLostPane(SubxDialog dialog, FileLock fileLock)
	{
		super(dialog,
			  new MigLayout(MigLayoutConstants.
							extendContentPaneConstraints("wrap 1")));
		this.fileLock = fileLock;
		initContents();
	}

	private void initContents()
	{
		// The lock's current owner is the only argument formatted into the message.
		String message = Printf.format(Messages.getString("FileLockLostPane0"), //$NON-NLS-1$
									   new Object[] {fileLock.getCurrentOwner()});
		ButtonGroup panGroup = new ButtonGroup();
		JTextArea ta = UIUtilities.createNonInteractiveTextArea(this, message);
		add(ta, "growx");

		saveAsButton = new JRadioButton(Messages.getString("FileLockLostPane1")); //$NON-NLS-1$
		panGroup.add(saveAsButton);
		add(saveAsButton);

		stealButton = new JRadioButton(Messages.getString("FileLockLostPane2")); //$NON-NLS-1$
		panGroup.add(stealButton);
		add(stealButton);

		// Preselecting a button means OK always has a choice to encode, so the else branch below
		// can treat anything but saveAsButton as 1.
		saveAsButton.setSelected(true);

		add(createButtonPanel(),
			"alignx right, aligny bottom, spanx, pushx, " +
			"growx, pushy 1, gaptop 10");
	}

	@Override
	public void configureDialog(JDialog dialog)
	{
		// Packs only when this pane is installed as the content pane. It packs, fixes the size and
		// packs again.
		if(dialog.getContentPane() == this)
		{
			dialog.pack();
			dialog.setResizable(false);
			dialog.pack();
		}
	}

	@Override
	public void performOKAction()
	{
		// The result and the value are both written before dispose, so a caller waiting on the
		// modal dialog finds them set.
		dialog.getDialogState().result = ReturnState.State.OK;
		Object newValue;
		if(saveAsButton.isSelected())
		{
			newValue = new Integer(0);
		}
		else
		{
			newValue = new Integer(1);
		}
		dialog.getDialogState().value = newValue;
		dialog.dispose();
	}
}
