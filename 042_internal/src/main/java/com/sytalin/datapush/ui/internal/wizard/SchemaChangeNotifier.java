package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QSchemaChange;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;

import java.awt.Component;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Utility class that handles and prompt the user about schema changes 
 * necessary for a push
 */
public class SchemaChangeNotifier {

	/**
	 * Utility method to prompt the user for schema changes and perform
	 * them against the database.
	 * <p>
	 * Note it must be invoked from the event dispatch thread.
	 * <p>
	 * @param c the context for the generated dialog
	 * @param changes a non-empty list of QSchemaChange objects.
	 */
	public static void handleSchemaChanges(final Component c, final List<QSchemaChange> changes) {
		// createSQL fills message with the intro and one line per change. The confirm question is
		// appended only when there is SQL to run.
		final StringBuffer message = new StringBuffer();
		StringBuffer sql = createSQL(changes, message);
		
		// Hooray!  Statements to execute..		
		if (sql.length() > 0) {
			// PRE tags keep the line breaks and spacing of the statements when the details are
			// rendered as HTML.
			sql.insert(0, "<PRE>");
			sql.append("</PRE>");
			
			message.append(Messages.getString("SchemaChangeNotifier_SchemaUpdateQuery"));//$NON-NLS-1$
			ReturnState.State result = SubxOptionPane.showConfirmWithDetailsDialog(c, message.toString(), 
					Messages.getString("SchemaChangeNotifier_SchemaInconsistentDialogTitle"), 
					sql.toString(), false);//$NON-NLS-1$
			// Any answer other than Yes or OK, such as No or closing the dialog, leaves the
			// database untouched.
			if (result!=ReturnState.State.Yes && result!=ReturnState.State.OK)
				return;
			
			// Created here, on the calling thread, and handed to every change's executeSql inside
			// the task.
			final AuthInfoDialog dialog = new AuthInfoDialog(c);
			AsyncUtilities.run(c, 
					Messages.getString("SchemaChangeNotifier_UpdatingSchemaProgressTitle"), //$NON-NLS-1$
					new AbstractVoidAsyncTask() {
		                protected void execute() throws Exception {
							submitSchemaChange(changes, dialog);
		                }
						public void success() {
							JOptionPane.showMessageDialog(c, 
									Messages.getString("SchemaChangeNotifier_SchemaUpdateSuccessMessage"), //$NON-NLS-1$
									Messages.getString("SchemaChangeNotifier_SchemaUpdateSuccessTitle"), //$NON-NLS-1$
									JOptionPane.INFORMATION_MESSAGE);
						}
						// Shows the root cause's message rather than that of the wrapping
						// exception.
						public void exception(Exception e) throws Exception {
		                    Throwable t = ExceptionUtilities.getRootCause(e);
		                    JOptionPane.showMessageDialog(c, 
		                            Messages.getString("SchemaChangeNotifier_SchemaUpdateErrorIntro") + t.getMessage(),   //$NON-NLS-1$
		                            Messages.getString("SchemaChangeNotifier_SchemaUpdateErrorTitle"), //$NON-NLS-1$
		                            JOptionPane.ERROR_MESSAGE);
						}
			        }			        
					);
			
		}
		else {
			JOptionPane.showMessageDialog(c, 
					message.toString(), 
					Messages.getString("SchemaChangeNotifier_MessageTitle"),  //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
		
	}
	/**
	* Utility method to prompt the user for schema changes and perform
	* them against the database.
	* <p>
	* It can be invoked from a worker thread. It will automatically invoke all the UI
	* operations like messages and dialogs in the event dispatch thread.
	* <p>
	* @param c the context for the generated dialog
	* @param changes a non-empty list of QSchemaChange objects.
	*/
	public static boolean handleSchemaChangesInWorkerThread(final Component c, final List<QSchemaChange> changes) {
		final StringBuffer message = new StringBuffer();
		StringBuffer sql = createSQL(changes, message);
		// Hooray!  Statements to execute..		
		if (sql.length() > 0) {
			sql.insert(0, "<PRE>");
			sql.append("</PRE>");
		
			message.append(Messages.getString("SchemaChangeNotifier_SchemaUpdateQuery"));//$NON-NLS-1$
			ReturnState.State result = SubxOptionPane.showConfirmWithDetailsDialog(c, message.toString(), 
					Messages.getString("SchemaChangeNotifier_SchemaInconsistentDialogTitle"), 
					sql.toString(), false);//$NON-NLS-1$
			if (result!=ReturnState.State.Yes && result!=ReturnState.State.OK)
				return false;
	
	        // Runs the statements on the calling thread. A failure is reported and the method
	        // returns false.
	        try {
	            AuthInfoDialog dialog = new AuthInfoDialog(c);
	            submitSchemaChange(changes, dialog);
	        }
	        catch (Exception t) {
	        	Throwable th = ExceptionUtilities.getRootCause(t);
	            showMessageDialog(c, 
	                    Messages.getString("SchemaChangeNotifier_SchemaUpdateErrorIntro") + th.getMessage(),   //$NON-NLS-1$
	                    Messages.getString("SchemaChangeNotifier_SchemaUpdateErrorTitle"), //$NON-NLS-1$
	                    JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
			showMessageDialog(c, Messages.getString("SchemaChangeNotifier_SchemaUpdateSuccessMessage"),  //$NON-NLS-1$
					Messages.getString("SchemaChangeNotifier_SchemaUpdateSuccessTitle"), //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
			return true;
		}
		else {
			showMessageDialog(c, 
					message.toString(),
					Messages.getString("SchemaChangeNotifier_MessageTitle"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
		// Also false when the user declines or there is no SQL to run.
		return false;
	}
	/**
	* Helper method for handleSchemaChangesInWorkerThread to all it to invoke
	* dialogs in the event dispatch thread.
	* @param c Component.
	* @param message the message shown in the dialog.
	* @param title title for the dialog.
	* @param messageType JOptionPane version of warning, error or information type.
	* @see UIUtilities#invokeInEventDispatchThread(Runnable)
	*/
	private static void showMessageDialog(final Component c, final String message, final String title, final int messageType) {
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(c, message, title, messageType);
			}
		});
	}
	/** Helper method. 
	* It builds loops through the List of QSchemaChange instances
	* invoked from the two callers.
	* It populates message with the information about the changes to the database.
	* It creates a StringBuffer with all of the SQL statements necessary to do
	* the changes on the database. If the length of the StringBuffer is zero, then
	* there is nothing to do.
	*/
	private static StringBuffer createSQL(final List<QSchemaChange> changes, StringBuffer message) {
		StringBuffer sql = new StringBuffer();
		
		boolean columnDrop = false;
		
		message.append( Messages.getString("SchemaChangeNotifier_SchemaMismatchIntroText"));//$NON-NLS-1$
		message.append("\n\n");//$NON-NLS-1$
		
		for (QSchemaChange change : changes) {
			message.append("    - ");//$NON-NLS-1$
			message.append(change.getMessage());
			message.append("\n");//$NON-NLS-1$
			
			for (String line : change.getSqlLines()) {
				// Any statement containing DROP COLUMN, matched case-sensitively, adds the
				// column-drop warning after the change list.
				if (line.contains("DROP COLUMN"))//$NON-NLS-1$
					columnDrop = true;
				sql.append(line);
				// Statements are separated by a blank line, so lines "A" and "B" give
				// "A\n\nB\n\n".
				sql.append("\n\n");//$NON-NLS-1$
			}
		}
		
		message.append("\n");//$NON-NLS-1$
		if (columnDrop) {
			message.append(Messages.getString("SchemaChangeNotifier_ColumnDropWarning")).append('\n').append('\n');//$NON-NLS-1$
		}
		return sql;
	}

	/**
	 * Helper method that does the actual authorized dispatch to the database
	 * of the SQL statements necessary to do the change.
	 * 
	 * @param changes
	 * @param dialog
	 * @throws SQLException
	 */
    protected static void submitSchemaChange(final List<QSchemaChange> changes,
            AuthInfoDialog dialog) throws SQLException {
        // Reports to the current thread's progress manager: first the change count, then the
        // fraction done.
        final IProgressManager manager = ThreadProgressManager.getCurrent();
        manager.update(Printf.format(Messages.getString("SchemaChangeNotifier_ExecutingSchemaUpdatesMessage"), //$NON-NLS-1$
               new Object[] {Integer.valueOf(changes.size())}));

        // Doubles make ct / total a fraction, so 4 changes report 0.25, 0.5, 0.75 and 1.0. An
        // empty list skips the loop and never divides.
        double total = changes.size();
        double ct = 0;
        
        manager.update(0.0);
        for (QSchemaChange change : changes) {
            // A failing change throws out of the loop. Earlier changes stay executed and later
            // ones are not run.
            change.executeSql(dialog);
            ct++;
            manager.update(ct / total);
        }
    }

}
