/*
 * Reuses the export action's transaction, status and error handling, but replaces its work with a
 * dialog that asks for a URL and links the library to it on OK. Its enablement is the reverse of
 * export's: it is offered only for libraries not yet linked.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.URLLinkException;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.TextField;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Allows the user to link a library to a URL.
 */
public class LinkToURLAction extends ExportToURLAction
{	
	@Override
	public void perform(QModelDocumentFrame frame, QInternalScriptManager manager, QScriptLibrary library) throws URLLinkException
	{
		SubxDialog dialog = SubxDialog.createDialog(frame.getFrame(), Messages.getString("LinkToURLAction_DialogTitle"), true); //$NON-NLS-1$

		dialog.setContentPane(new DialogContentPane(dialog,
										  new MigLayout(MigLayoutConstants.extendContentPaneConstraints("wrap 2")))
											{
											{
												JTextArea elaborateExplanation = UIUtilities.createNonInteractiveTextArea(this, Messages.getString("LinkToURLAction_Explanation")); //$NON-NLS-1$
												add(elaborateExplanation, "spanx 2, grow"); //$NON-NLS-1$
												
												add(new JLabel(Messages.getString("LinkToURLAction_URLTextfieldLabel")), "shrink"); //$NON-NLS-1$ //$NON-NLS-2$
												// The text field reads and writes the dialog state's
												// value directly, so whatever was typed is exactly
												// what the OK branch reads back.
												add(new TextField(new ValueAction(() -> (String) this.dialog.getDialogState().value, val -> this.dialog.getDialogState().value = val), 40));
												add(createOKCancelButtons(), "spanx 2, right"); //$NON-NLS-1$
											}
									});

		dialog.pack();
		dialog.pack();
		dialog.centerToOwner();
		// The packed size becomes the minimum, so the dialog can be enlarged but not shrunk below
		// its laid-out size.
		dialog.setMinimumSize(dialog.getSize());
		dialog.setVisible(true);

		// Any result other than OK links nothing. perform still returns normally, so the caller
		// commits its transaction and shows the success status anyway.
		if (dialog.getDialogState().result == ReturnState.State.OK)
		{
			// we're in complete control of the string so we know the cast to string is ok.
			manager.linkLibraryToURL(library, (String) dialog.getDialogState().value);
		}
	}

	@Override
	protected boolean isEnabled(QScriptLibrary library)
	{
		// This is the inverse of the export test: a library already linked disables this action.
		return !library.isLinkedToURL();
	}
}
