/*
 * Saves the model frame's current perspective under a name the user types or picks. performAction
 * collects the names of existing perspectives, offers them in an editable combo box preselected
 * with the last perspective name stored on the document, and saves only when the dialog returns a
 * name. The nested dialog passes its result back through its DialogState: performOKAction stores
 * the typed text as the value and marks the result OK, and showInputDialog reads both once the
 * dialog is done.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.general.PerspectiveData;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class DocSavePerspectiveAction extends AbstractSytalinDocAction
{

	@Override
	public void performAction( ModelFrame inTarget )
	{
		// With no perspectives the list stays empty, leaving the combo box for free text only.
		List<String> nameList = new ArrayList<String>();
		List<PerspectiveData> perspectives = inTarget.getPerspectives();
		if ( perspectives != null )
		{
			for ( PerspectiveData p : perspectives )
			{
				nameList.add( p.getName() );
			}
		}
		String currentName = inTarget.getDocument().get( ModelFrame.cLastPerspectiveProperty );
		String newName = InputDialog.showInputDialog( inTarget, nameList, currentName );
		// Null covers both a dialog not confirmed with OK and an OK with empty text, so nothing is
		// saved in either case.
		if ( newName != null )
		{
			inTarget.savePerspective( newName );
		}
	}

	@Override
	protected boolean isEnabled( ModelFrame inTarget )
	{
		if ( (inTarget.getModelDocument() != null)
			&& (QModelDocument.cCanSavePerspectives.checkPermission( inTarget.getModelDocument(), null )) )
		{
			return true;
		}
		return false;
	}

	public boolean runSynchronously()
	{
		return true;
	}

	private static class InputDialog extends DialogContentPane
	{
		/**
		 * Editable, so its editor holds either a picked existing name or newly typed text.
		 */
		JComboBox nameCombo;

		static String showInputDialog( JFrame inOwner, List<String> inNameList, String inCurrent )
		{
			SubxDialog dialog = new SubxDialog( inOwner, Messages.getString( "DocSavePerspectiveAction_Name" ), true );
			// A fresh state whose value starts null, so OK pressed on empty text still makes
			// showInputDialog return null.
			dialog.setDialogState( new DialogState( null ) );
			dialog.setContentPane( new InputDialog( dialog, inNameList, inCurrent ) );
			dialog.pack();
			dialog.centerToOwner();
			// The packed size becomes the minimum, so the dialog cannot be shrunk below its
			// laid-out content.
			dialog.setMinimumSize( dialog.getSize() );
			dialog.setVisible( true );
			if ( dialog.getDialogState().result == ReturnState.State.OK )
			{
				return (String) dialog.getDialogState().value;
			}
			return null;
		}

		public InputDialog( SubxDialog inDialog, List<String> inNameList, String inCurrent )
		{
			super( inDialog );

			this.setLayout( new MigLayout( "insets dialog, gapy 6" ) );

			nameCombo = new JComboBox( inNameList.toArray() );
			nameCombo.setEditable( true );

			// The last perspective, or no name where there is none (the combo would show the first).
			nameCombo.setSelectedItem( inCurrent );

			JLabel label = new JLabel( Messages.getString( "DocSavePerspectiveAction_InputMessage" ) );
			this.add( label, "wrap" ); //$NON-NLS-1$
			// Caps the combo width at the larger of the label's preferred width and the dialog
			// width less twice the platform insets, e.g. a 180-pixel label gives wmax max(180,
			// 100% - (2 * insets)).
			this.add( nameCombo, Printf.format(
				"growx, pushx, wrap, wmax max({0}, 100% - (2 * {1}))", //$NON-NLS-1$
				new Object[]
					{ label.getPreferredSize().width, MigLayoutConstants.cPlatformDefaultDialogInsets } ) );
			this.add( createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10" ); //$NON-NLS-1$
		}

		public void performOKAction()
		{
			// The editor is read rather than the selected item, so text typed but not yet
			// committed is picked up.
			Object o = nameCombo.getEditor().getItem();
			// Empty text leaves the value null while the result is still OK, so showInputDialog
			// returns null and nothing is saved.
			if ( o != null && o.toString().length() > 0 )
			{
				dialog.getDialogState().value = o;
			}
			dialog.getDialogState().result = ReturnState.State.OK;
			dismiss();
		}

	}
}
