/*
 * Builds the message from the absolute path of the lock's modelFile and the lock's current owner,
 * then offers three mutually exclusive radio choices, with readOnlyButton preselected. On OK it
 * stores result OK in the dialog's DialogState and encodes the choice as an Integer value: 0 for
 * readOnlyButton, 1 for waitButton and 2 otherwise. Callers decode that number after the modal
 * dialog closes, so the order of these codes must stay in step with them.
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

/**
 * Asks user how to proceed in order to obtain a file that someone else has
 * locked.
 */
public class FileLockedPane
	extends DialogContentPane
{
	/**
	 * Supplies both modelFile and getCurrentOwner() for the message, so it must not be null when
	 * the pane is built.
	 */
	FileLock lock;

	JRadioButton readOnlyButton;
	JRadioButton waitButton;
	JRadioButton stealButton;
	ButtonGroup buttonGroup;

	public FileLockedPane(SubxDialog dialog, FileLock file)
	{
		super(dialog,
			  new MigLayout(MigLayoutConstants.
							extendContentPaneConstraints("wrap 1")));
		lock = file;

		initContents();
	}

	protected void initContents()
	{
		String message = Printf.format(Messages.getString("FileLockedPane0"), //$NON-NLS-1$
									   new Object[] {lock.modelFile.getAbsolutePath(),
													 lock.getCurrentOwner()});
		JTextArea ta = UIUtilities.createNonInteractiveTextArea(this, message);
		add(ta, "growx");

		// The group keeps exactly one of the three buttons selected once readOnlyButton is
		// preselected below.
		buttonGroup = new ButtonGroup();
		readOnlyButton = new JRadioButton(Messages.getString("FileLockedPane3")); //$NON-NLS-1$
		buttonGroup.add(readOnlyButton);
		add(readOnlyButton);
		waitButton = new JRadioButton(Messages.getString("FileLockedPane4")); //$NON-NLS-1$
		buttonGroup.add(waitButton);
		add(waitButton);
		stealButton = new JRadioButton(Messages.getString("FileLockedPane5")); //$NON-NLS-1$
		buttonGroup.add(stealButton);
		add(stealButton);

		readOnlyButton.setSelected(true);

		add(createButtonPanel(),
			"alignx right, aligny bottom, spanx, pushx, " +
			"growx, pushy 1, gaptop 10");
	}

	@Override
	public void configureDialog(JDialog dialog)
	{
		// Resizes only when this pane is the dialog's content pane. The size is fixed between the
		// two packs.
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
		dialog.getDialogState().result = ReturnState.State.OK;
		Object newValue;
		// stealButton is never tested directly. It is the fallback case, so its code 2 comes from
		// no other button being selected.
		if(readOnlyButton.isSelected())
		{
			newValue = new Integer(0);
		}
		else if(waitButton.isSelected())
		{
			newValue = new Integer(1);
		}
		else
		{
			newValue = new Integer(2);
		}
		dialog.getDialogState().value = newValue;
		dialog.dispose();
	}
}
