package com.dornelix.general.ui.iapi.dialogs;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Option Pane creation utilities and mappers.
 */
public class SubxOptionPane
{
	// logger
	private static final Logger cLog =
		Logger.getLogger("com.dornelix.general.ui.iapi.dialogs.SubxOptionPane");

	/**
	 * Configures and runs the provided dialog to display the given content
	 * pane, positions it relative to its owner and returns the DialogState
	 * supplied by the dialog.
	 *
	 * @param dialog
	 *            the dialog to display
	 * @param contentPane
	 *            the contents pane to run
	 */
	public static DialogState showDialog(SubxDialog dialog, DialogContentPane contentPane)
	{
		return showDialog(dialog, contentPane, null);
	}

	/**
	 * When initialValue is non-null, it is used to seed the DialogState.
	 */
	public static DialogState showDialog(SubxDialog dialog, DialogContentPane contentPane, Object initialValue)
	{
		// A null initial value keeps the dialog's existing state, including any left from an
		// earlier run.
		if (initialValue != null) {
			dialog.setDialogState(new DialogState(initialValue));
		}
		// The content pane is set first so the pane's dialog link and getContentPane() checks in
		// configureDialog see this dialog.
		dialog.setContentPane(contentPane);
		contentPane.configureDialog(dialog);
		// The dialog is centered after configureDialog packs, so its size is final.
		dialog.centerToOwner();
		// For a modal dialog this blocks until it is dismissed, so the state returned is final.
		dialog.setVisible(true);
		return dialog.getDialogState();
	}

	/**
	 * Displays a confirm dialog with a details button.
	 *
	 * @param parent the parent component
	 * @param message the message to display to the user
	 * @param title the dialog title
	 * @param details the details to display if the user presses the details
	 *     button
	 * @param withCancel if true - display Yes, No and Cancel options
	 *                     otherwise just YES/No otpions
	 */
	public static ReturnState.State showConfirmWithDetailsDialog
		(Component parent, String message, String title, String details, boolean withCancel)
	{
		return new DetailsDialog(
				parent, title, message, details,
				withCancel ? DetailsDialog.cYesNoCancel :
					DetailsDialog.cYesNo).run();
	}

	/**
	 * Displays a confirm dialog with a details button.
	 *
	 * @param parent the parent component
	 * @param message the message to display to the user
	 * @param title the dialog title
	 * @param details the details to display if the user presses the details button
	 * @param withCancel if true - display Yes, No and Cancel options
	 *                     otherwise just YES/No otpions
	 * @param isOptional whether the dialog is optional
	 * @param prefKey preference key passed to the dialog
	*/
	public static ReturnState.State showConfirmWithDetailsDialog
	(Component parent, String message, String title, String details,
			boolean withCancel, boolean isOptional, String prefKey)
	{
		return new DetailsDialog(
				parent, title, message, details,
				withCancel ? DetailsDialog.cYesNoCancel : DetailsDialog.cYesNo, isOptional, prefKey).run();

	}

	/**
	 * Displays a notify dialog with a details button.
	 *
	 * @param parent the parent component
	 * @param message the message to display to the user
	 * @param title the dialog title
	 * @param details the details to display if the user presses the details
	 *     button
	 * @param withCancel if true display OK and Cancel options otherwise just OK
	 * option
	 */
	public static ReturnState.State showNotifyWithDetailsDialog
		(Component parent, String message, String title, String details, boolean withCancel)
	{
		return new DetailsDialog(
				parent, title, message, details,
				withCancel ? DetailsDialog.cOKCancel : DetailsDialog.cOK).run();
	}

	/** Wrap long lines.
	 */
    @SuppressWarnings("deprecation")
	public static void showWrappedMessageDialog(
     Component parent,
     String message,
     String title,
     int messageType)
    {
    	// during automated test run, do not open explanations dialogs
    	if (!SystemPropertyUtilities.isAutomatedTestRun())
    	{
        	// Make large messages take more horizontal space, but limit them
        	// to 100 chars wide, 25 lines high.
        	JOptionPane.showMessageDialog(
        			parent,
        			StringUtilities.wordWrap(message, 100, 25),
        			title,
        			messageType);
    	} else {
    		// Automated test runs log the message instead of blocking on a modal dialog.
    		cLog.log(Level.cWarning, "Suppressed message dialog: " + title + " - " + message);
    	}
    }

    /**
     * Unlike the JOptionPane class, this method can have any component
     * that the client wants.
     */
    public static DialogState showOKCancelDialog(Component parent,
    		JComponent contents, String title)
	{
    	SubxDialog dialog = SubxDialog.createDialog(parent, title, true);
    	DialogContentPane pane = new DialogContentPane();
    	// "Center" and "South" are BorderLayout names, so the no-arg pane's layout must accept
    	// them.
    	pane.add(contents, "Center");
    	pane.add(pane.createButtonPanel(), "South");
    	DialogState state = showDialog(dialog, pane, null);

    	// The value is read from the contents only on OK and only for an IWidget. Otherwise it
    	// stays whatever the pane set.
    	if (state.result == ReturnState.State.OK &&
    			contents instanceof IWidget)
    	{
    		state.value = ((IWidget)contents).getValue();
    	}

    	return state;
	}
}
