package com.sytalin.datapush.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.IDataPushContext;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.datapush.ui.internal.wizard.SchemaChangeNotifier;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.editors.TextCellEditor;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.widgets.Button;

import java.awt.Component;
import java.sql.Connection;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Static helpers that run data pushes as background tasks under a progress display and report the
 * outcome to the user in dialogs.
 */
public class Pusher
{
	/**
	 * Show the feedback around the given QDataPushConfig.  The feedback is like follows:
	 * <ul>
	 * 	<li> Open a progress bar
	 * 	<li> Run push
	 *	<li> If push fails, show "failure" message
	 *  <li> If push succeeds, show message "success"
	 * </ul>
	 *
	 * @param parent the parent window
	 * @param config the data push config to push and show progress on
	 */
	public static void push(final Component parent, final QDataPushConfig config)
	{
		// a callback that reports the push result to the user
		final AbstractAsyncCallback<Boolean> callback = new AbstractAsyncCallback<Boolean>()
		{
			/* (non-Javadoc)
			 * @see com.dornelix.general.ui.api.async.AbstractAsyncCallback#success(java.lang.Object)
			 */
			@Override
			public void success(Boolean value)
			{
				// put up success or failure dialog
				JOptionPane.showMessageDialog(parent, value
						.booleanValue() ? Messages.getString("Pusher_Success") : Messages.getString("Pusher_Failed"), Messages.getString("Pusher_DataPushTitle"), //$NON-NLS-1$ //$NON-NLS-2$
						JOptionPane.INFORMATION_MESSAGE);
			}

			/* (non-Javadoc)
			 * @see com.dornelix.general.ui.api.async.AbstractAsyncCallback#exception(java.lang.Exception)
			 */
			@Override
			public void exception(Exception e) throws Exception
			{
				// The message is taken from the root cause, so the dialog shows the underlying
				// error instead of the text of a wrapping exception.
				Throwable t = ExceptionUtilities.getRootCause(e);
				
				// FIXME: How to describe an exception to a user?
				t.printStackTrace();
				JOptionPane.showMessageDialog(
						parent,
						Messages.getString("Pusher_PushingErrorMessageIntro") //$NON-NLS-1$
							+ t.getMessage(),
						Messages.getString("Pusher_PushingErrorDialogTitle"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
			}
		};

		// run it as a progress task
		ProgressPanel.run(parent, -1, Messages.getString("Pusher_PushingProgressTitle"), //$NON-NLS-1$
				new AbstractAsyncTask<Boolean>()
				{
					// These hooks only forward to the callback above, so all result reporting
					// stays in one place.
					@Override
					public void exception(Exception t) throws Exception
					{
						callback.exception(t);
					}

					@Override
					public void success(Boolean value)
					{
						callback.success(value);
					}

					@Override
					public Boolean run() throws Exception
					{
						// Each push gets its own context, parented to the same window as the
						// progress display, so any prompts it raises appear over that window.
						Context context = new Context(parent);

						// create a connection
						Connection connex = config.getConnection(context);
						// A null connection is not an error: the push is skipped and FALSE is
						// returned, which shows the failure message.
						if (connex != null)
						{
							try
							{
								// first check for schema changes
								List<QSchemaChange> changes = config.checkSchema(
										connex, context);
								// The notifier is consulted only when there are changes to show.
								// If the user declines them, the push is skipped and the method
								// falls through to FALSE.
								if (changes.size() == 0
										|| SchemaChangeNotifier
												.handleSchemaChangesInWorkerThread(
														parent, changes))
								{
									// try to push
									return config.push(connex, context);
								}
							}
							finally
							{
								// The connection is closed in finally so it is released whether
								// the schema check, the notifier or the push returns or throws.
								connex.close();
							}
						}
						// This is reached when there is no connection or the schema changes were
						// declined.
						return Boolean.FALSE;
					}
				}, true, 1000);
	}

	/**
	 * Push the given list of configurations as an async task.  If any
	 * problems are reported they are shown with their details, otherwise a
	 * success message is shown.
	 *
	 * @param comp the component to use to find a parent window for progress
	 * and message dialogs
	 * @param document the document the are pushing for
	 * @param configs the configurations to push
	 * @param immediate flag indicating whether to run without the half
	 * second delay
	 *
	 * @see DataPushManager#pushAll(java.util.List, com.sytalin.datapush.core.api.IDataPushContext)
	 */
	public static void pushAll(final Component comp,
			final QModelDocument document,
			final List<QDataPushConfig> configs, final boolean immediate)
	{
		/// this runs the push as an async task
		AsyncUtilities.run(comp, Messages.getString("Pusher_ProgressTitle"), //$NON-NLS-1$
				new AbstractAsyncTask<Collection<DataPushManager.PushProblem>>()
				{
					// A fresh context is created for every run so its prompts are parented to
					// comp.
					@Override
					public Collection<DataPushManager.PushProblem> run() throws Exception
					{
						DataPushManager manager = DataPushManager
								.getDataPushManager(document);

						return manager.pushAll(configs, new Context(comp));
					}

					/* (non-Javadoc)
					 * @see com.dornelix.general.ui.api.async.AbstractAsyncTask#success(java.lang.Object)
					 */
					@Override
					public void success(Collection<DataPushManager.PushProblem> value)
					{
						// A null problem collection and an empty one both count as success.
						if (value != null && value.size() > 0)
						{
							StringBuilder details = new StringBuilder();
							for (DataPushManager.PushProblem problem : value)
							{
								// Each problem is written on its own line in the details text.
								details.append(problem.toString()).append("\n");
							}
							SubxOptionPane
									.showNotifyWithDetailsDialog(
											comp,
											Messages
													.getString("Pusher_ProblemMessage"), //$NON-NLS-1$
											Messages
													.getString("Pusher_ProblemTitle"), //$NON-NLS-1$
											details.toString(), false);
						} else
						{
							SubxOptionPane
									.showWrappedMessageDialog(
											comp,
											Messages
													.getString("Pusher_PushAllSuccessMsg"), //$NON-NLS-1$
											Messages
													.getString("Pusher_PushAllTitle"), //$NON-NLS-1$
											JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}, immediate ? -1 : 500);
	}

	/**
	 * This is the IDataPushContext handed to the config and manager push calls. It adds
	 * custom-field prompting on top of AuthInfoDialog, with dialogs owned by the given parent.
	 */
	static class Context extends AuthInfoDialog
			implements
				IDataPushContext,
				SubxLayoutConstants
	{
		protected Component parent;

		public Context(Component parent)
		{
			super(parent);
			this.parent = parent;
		}

		/**
		 * Written only by the OK and Cancel buttons, and returned by promptForCustomFields once
		 * the dialog closes.
		 */
		boolean complete = false;

		/**
		 * Custom field prompting dialog.
		 *
		 * @param fields the fields to prompt user for
		 */
		public boolean promptForCustomFields(
				final List<? extends QCustomField> fields)
		{
			// nothing to do if fields list is empty
			if (fields == null || fields.size() == 0)
				return true;

			// open dialog
			final SubxDialog dialog = SubxDialog.createDialog(parent,
					Messages
							.getString("Pusher_CustomFieldsPromptDialogTitle"), //$NON-NLS-1$
					true);

			// launch custom field prompting dialog
			JPanel panel = new JPanel();
			final SubxLayout layout = new SubxLayout();
			panel.setLayout(layout);
			JLabel help = new JLabel(
					Messages
							.getString("Pusher_CustomFieldsPromptDialogInstructions")); //$NON-NLS-1$
			panel.add(help, "help-text");

			// fill in table with custom fields
			JTable table = new JTable(new AbstractTableModel()
			{
				// Column 0 holds the field name and column 1 its value. Only the value column is
				// editable.
				public int getColumnCount()
				{
					return 2;
				}

				public int getRowCount()
				{
					return fields.size();
				}

				public String getColumnName(int column)
				{
					if (column == 0)
						return Messages
								.getString("Pusher_CustomFieldPromptDialogFieldNameHeader"); //$NON-NLS-1$
					else
						return Messages
								.getString("Pusher_CustomFieldsPropmpttDialogValueHeader"); //$NON-NLS-1$
				}

				public boolean isCellEditable(int rowIndex, int columnIndex)
				{
					// only value field is editable
					if (columnIndex == 1)
						return true;
					else
						return false;
				}

				public void setValueAt(Object value, int rowIndex,
						int columnIndex)
				{
					// Edits are written straight into the field objects as each cell is committed,
					// not when OK is pressed.
					if (columnIndex == 1)
						fields.get(rowIndex).setValue(value.toString());
				}

				// Any column other than 0 returns the value.
				public Object getValueAt(int rowIndex, int columnIndex)
				{
					QCustomField field = fields.get(rowIndex);
					if (columnIndex == 0)
						return field.getName();
					else
						return field.getValue();
				}
			});
			// TODO: need special cell editor? May need to handle special
			// controls, esp dates.
			// TODO: need special cell renderer?
			table.getColumnModel().getColumn(1).setCellEditor(
					new TextCellEditor());
			// The table never scrolls horizontally; its width is fixed by the layout constraints
			// below.
			panel.add(new JScrollPane(table,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "table");

			// add buttons
			Button cancelButton = new Button(new AbstractWidgetAction<Void>()
			{
				protected void init()
				{
					setName(Messages.getString("Pusher_CancelButton")); //$NON-NLS-1$
				}

				protected void performAction(IWidget<Void> widget)
				{
					complete = false; // canceled
					dialog.dispose();
				}
			});
			// Button positions are swapped by platform. On macOS Cancel is on the left and OK on
			// the right; elsewhere OK is on the left.
			panel.add(cancelButton,
					Platform.isOSX() ? "left-button" : "right-button");
			Button okButton = new Button(new AbstractWidgetAction<Void>()
			{
				protected void init()
				{
					setName(Messages.getString("Pusher_OKButton")); //$NON-NLS-1$
				}

				protected void performAction(IWidget<Void> widget)
				{
					complete = true; // ok
					dialog.dispose();
				}
			});
			panel.add(okButton, Platform.isOSX() ? "right-button" : "left-button");

			// layout controls
			// Help text
			layout.addConstraint("help-text", cTop, "_container", cTop);
			layout.addConstraint("help-text", cLeft, "_container", cLeft);
			layout.addConstraint("help-text", cRight, "_container", cRight);
			// table
			layout.addConstraint("table", cTop, "help-text", cBottom, 5);
			layout.addConstraint("table", cLeft, "_container", cLeft);
			// The table has a fixed size of 200 by 125, and the dialog is packed around it.
			layout.addConstraint("table", cWidth, 200);
			layout.addConstraint("table", cHeight, 125);
			// buttons
			layout.addConstraint("right-button", cTop, "table", cBottom, 5);
			layout.addConstraint("right-button", cRight, "table", cRight);
			// The left button is top-aligned with the right button and placed 3 to its left.
			layout.addConstraint("left-button", cTop, "right-button", cTop);
			layout.addConstraint("left-button", cRight, "right-button",
					cLeft, -3);

			// change border to add some padding
			panel.setBorder(new EmptyBorder(5, 5, 5, 5));

			// open dialog box
			dialog.setResizable(false);
			dialog.setContentPane(panel);
			dialog.pack();
			SubxDialog.centerToOwner(dialog);
			// The dialog must be shown on the event dispatch thread. invokeAndWait holds a worker
			// thread until setVisible returns, so the return below sees the button choice.
			if (SwingUtilities.isEventDispatchThread())
			{
				dialog.setVisible(true);
			} else
				try
				{
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							dialog.setVisible(true);
						}
					});
				} catch (Exception e)
				{
					// Checked failures from invokeAndWait are rethrown unchecked so the method
					// signature stays free of checked exceptions.
					throw new RuntimeException(e);
				}

			return complete;
		}
	}

}
