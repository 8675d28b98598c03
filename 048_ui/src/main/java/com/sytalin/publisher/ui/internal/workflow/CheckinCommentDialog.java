package com.sytalin.publisher.ui.internal.workflow;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog for retrieving comment information
 *
 */
public class CheckinCommentDialog extends DialogContentPane
{
	private JTextArea area;
	private boolean forceComment;

	/**
	 * Class describing the result of showing the checkin dialog
	 *
	 */
	public static class CheckInState
	{
		private final boolean close;
		private final String comment;

		/**
		 * From showCheckinDialog, close is always true; a cancelled dialog gives null rather than
		 * a false state.
		 */
		public CheckInState(boolean close, String comment)
		{
			this.close = close;
			this.comment = comment;
		}

		/**
		 * @return true if the dialog was completed
		 */
		public boolean isClose()
		{
			return close;
		}

		/**
		 * @return the comment returned from the dialog
		 */
		public String getComment()
		{
			return comment;
		}
	}
	
	/**
	 * Show the check in comment dialog
	 * @param parent is the parent component
	 * @param modelName is the name that will be filled in the dialog
	 * @param forceComment is a boolean controlling whether the ok button is enabled if there is no comments
	 * @param checkIn is a boolean indicating whether to show the text to use when checking in.
	 * @return the check in state, or null if the dialog was cancelled
	 */
	public static CheckInState showCheckinDialog(Component parent, String modelName, boolean forceComment, boolean checkIn)
	{
		String message;
		// checkIn selects the check-in title and label; otherwise the save-comment texts are used.
		if( checkIn )
		{
			message = Messages.getString("CheckinCommentDialog_CheckInDialogTitle"); //$NON-NLS-1$
		}
		else
		{
			message = Messages.getString("CheckinCommentDialog.SaveCommentTitle"); //$NON-NLS-1$
		}
		SubxDialog dialog = SubxDialog.createDialog(parent, message, true);
		CheckinCommentDialog contents = new CheckinCommentDialog(modelName, forceComment, checkIn);
		dialog.setContentPane(contents);
		dialog.pack();
		dialog.centerToOwner();
		dialog.setVisible(true);
		// Any result other than OK, including closing the window, returns null.
		if (dialog.getDialogState().result == ReturnState.State.OK)
			return new CheckInState(true, contents.getComment());
		else
		{
			// Cancelled
			return null;
		}
	}

	private CheckinCommentDialog(String modelName, boolean forceComment, boolean checkIn)
	{
		this.forceComment = forceComment;
		setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
		String message;
		if( checkIn )
		{
			message = Messages.getString("CheckinCommentDialog_CheckinCommentLabel"); //$NON-NLS-1$
		}
		else
		{
			message = Messages.getString("CheckinCommentDialog.SaveCommentLabel"); //$NON-NLS-1$
		}
		// modelName fills {0} of the label text.
		add(UIUtilities.createNonInteractiveTextArea(MessageFormat.format(message, modelName)), "growx,w 200:200:,wrap"); //$NON-NLS-1$

		area = new JTextArea(10, 80);
		add(new JScrollPane(area),"growx, growy, pushx, pushy,wrap"); //$NON-NLS-1$
		add(createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
	}

	/**
	 * @return the text from the comment area
	 */
	public String getComment()
	{
		String text = area.getText();
		// A null text becomes "", so callers and canPerformOKAction never get null.
		return  (text == null) ? "" : text; //$NON-NLS-1$
	}

	@Override
	public boolean canPerformOKAction()
	{
		// With forceComment, OK is allowed only for a non-empty comment. Whitespace alone still
		// counts as a comment.
		return !forceComment || getComment().length() > 0;
	}
}
