/*
 * Opens a modal dialog in which the user joins the selected SQL aggregation table to a table from
 * the same database schema. JoinPanel shows the schema's tables in a combo box and two column
 * lists, one for the parent table and one for the chosen child table. The widgets' actions write
 * and read the panel's shared fields childTable, parentColumn and childColumn. Choosing a parent
 * column therefore narrows the child list to columns of the same type and can pre-select one with
 * the same name. OK runs table.join inside frame.perform on an async task, closing the window on
 * success or reporting the root cause on failure.
 */
package com.sytalin.aggregation.ui.internal.actions.sql;

import com.sytalin.aggregation.core.api.AggregatorRuntimeException;
import com.sytalin.aggregation.core.api.sql.XSQLAggregationTable;
import com.sytalin.aggregation.core.iapi.sql.XInternalSQLAggregatedDataSource;
import com.sytalin.aggregation.ui.internal.sql.SQLDataSourceBrowser;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;
import com.dornelix.jdbc.core.iapi.SQLUtilities;
import com.dornelix.jdbc.core.iapi.meta.AbstractDatabaseObject;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.iapi.meta.DatabaseSchema;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AddJoinAction extends AbstractContextAction
{

	public AddJoinAction()
	{
	}

	/**
	 * childTable, parentColumn and childColumn hold the user's current choices. They are written
	 * by the widgets' performAction methods and read by the other widgets' updaters and by the OK
	 * action.
	 */
	static class JoinPanel extends WidgetPanel
	{
		DatabaseObject childTable;
		DatabaseColumn parentColumn;
		DatabaseColumn childColumn;

		@SuppressWarnings("unchecked")
		public JoinPanel(
				final QModelDocumentFrame frame,
				final XSQLAggregationTable table)
		{
			super(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$

			try
			{
				// The cast requires the table's source to be an XInternalSQLAggregatedDataSource.
				// A ClassCastException here is rethrown by the outer catch as a RuntimeException.
				DatabaseSchema schema 
					= ((XInternalSQLAggregatedDataSource) table.getSource()).getDatabaseSchema();
				// The parent table is found in the schema by the aggregation table's own name.
				final DatabaseObject parentTable 
					= schema.findChild(table.getName());
				// The schema's children are copied into a list that serves as the combo options.
				// The first entry becomes the initial child table, so an empty schema makes get(0)
				// throw.
				final List<DatabaseObject> tables = new ArrayList<DatabaseObject>(schema.getChildren());
				childTable = tables.get(0);

				final SingleListWidget<DatabaseColumn> childFields 
					= new SingleListWidget<DatabaseColumn>(
						new AbstractWidgetAction<DatabaseColumn>()
						{
							// Remembers the child table this list was last built for, so
							// updateAction can tell when the user has switched tables.
							DatabaseObject current;

							@Override
							protected void performAction(
									IWidget<DatabaseColumn> widget)
							{
								childColumn = widget.getValue();
							}

							@Override
							protected void updateAction()
							{
								try
								{
									// With a parent column chosen, only child columns whose
									// getType equals the parent's (compared with ==) are offered.
									// For example, if the parent has type t and the child table
									// has a of type t and b of another type, only a is listed.
									if (parentColumn != null)
									{
										List<DatabaseColumn> columns 
											= new ArrayList<DatabaseColumn>();
										for (DatabaseColumn column : childTable
												.getChildren())
										{
											if (column.getType() == parentColumn
													.getType())
											{
												columns.add(column);
											}
										}

										setCurrentOptions(columns);

										// A previously chosen child column that is no longer among
										// the filtered options is cleared, and updateLater is
										// called after the change.
										if (!columns.contains(childColumn) && childColumn!=null)
										{
											childColumn = null;
											updateLater();
										}
									}
									else
									{
										setCurrentOptions(childTable.getChildren());
									}
								}
								catch (SQLException exception)
								{
									throw new RuntimeException(exception);
								}

								// On a table switch the child choice is reset, then a filtered
								// column whose name equals the parent column's name is picked. For
								// example, parent column ID and a new child table with an ID of
								// the same type pre-selects that ID.
								if (current != childTable)
								{
									current = childTable;

									childColumn = null;

									if (parentColumn != null)
									{
										for (DatabaseColumn column : getCurrentOptions())
										{
											if (parentColumn.getName().equals(
													column.getName()))
											{
												childColumn = column;
												updateLater();
												break;
											}
										}
									}

									setCurrentValue(childColumn);
									setEnabled(true);

									// Returning here skips the tail below, which repeats the same
									// two calls for the case where the table has not changed.
									return;
								}

								setCurrentValue(childColumn);
								setEnabled(true);
							}
						});
				childFields.setCellRenderer(new DatabaseObjectCellRenderer());

				final SingleListWidget<DatabaseColumn> parentFields 
					= new SingleListWidget<DatabaseColumn>(
						new AbstractWidgetAction<DatabaseColumn>()
						{
							// The parent table's columns are loaded once in init. An SQLException
							// is wrapped as AggregatorRuntimeException.
							@Override
							protected void init()
							{
								super.init();

								try
								{
									setCurrentOptions(parentTable.getChildren());
								}
								catch (SQLException e)
								{
									throw new AggregatorRuntimeException(e);
								}
							}

							@Override
							protected void performAction(
									IWidget<DatabaseColumn> widget)
							{
								parentColumn = widget.getValue();
							}

							@Override
							protected void updateAction()
							{
								setCurrentValue(parentColumn);
							}
						});
				parentFields.setCellRenderer(new DatabaseObjectCellRenderer());

				// Selecting a table only writes childTable. The child column list notices the new
				// table through its current field on its next update.
				ComboBox<DatabaseObject> childTables 
					= new ComboBox<DatabaseObject>(
						new AbstractWidgetAction<DatabaseObject>()
						{
							@Override
							protected void init()
							{
								super.init();
								setCurrentOptions(tables);
							}

							@Override
							protected void performAction(
									IWidget<DatabaseObject> widget)
							{
								childTable = widget.getValue();
							}

							@Override
							protected void updateAction()
							{
								setCurrentValue(childTable);
							}
						});
				childTables.setRenderer(new DatabaseObjectCellRenderer());
				childTables.setEditable(false);

				// Shows the chosen child table's name passed through unsqlify, or an empty string
				// when no table is set.
				Label selectedTable = new Label(
						null,
						(AbstractInspectorAction)wire(new AbstractSimpleUpdater<String>()
						{
							@Override
							public String getValue()
							{
								return childTable!=null
									? SQLUtilities.unsqlify(childTable.getName())
									: ""; //$NON-NLS-1$
							}
						}));
				selectedTable.setFont(selectedTable.getFont().deriveFont(Font.BOLD));

				// The two bold labels head the two column lists: parent table on the left, chosen
				// child table on the right.
				JLabel tableLabel = new JLabel(table.getLabel());
				tableLabel.setFont(tableLabel.getFont().deriveFont(Font.BOLD));

				// Rows follow the MigLayout constraints: the table prompt and combo span the full
				// width, then the column prompt, then the two headers, then the two growing column
				// lists side by side.
				add(new JLabel(Messages.getString("AddJoinAction_ChooseTableMsg")), "spanx, wrap"); //$NON-NLS-1$ //$NON-NLS-2$
				add(childTables, "spanx, wrap"); //$NON-NLS-1$
				add(new JLabel(Messages.getString("AddJoinAction_ChooseColumnMsg")), "growx, pushx, spanx 2, gaptop 6, wrap"); //$NON-NLS-1$ //$NON-NLS-2$
				add(tableLabel, "growx,pushx"); //$NON-NLS-1$
				add(selectedTable, "growx,pushx,wrap"); //$NON-NLS-1$
				add(new JScrollPane(parentFields), "grow,push"); //$NON-NLS-1$
				add(new JScrollPane(childFields), "grow,push,wrap"); //$NON-NLS-1$

				AbstractWidgetAction<Void> okAction 
					= new AbstractWidgetAction<Void>(
						Messages.getString("AddJoinAction_OKButton")) //$NON-NLS-1$
					{
						@Override
						protected void performAction(IWidget<Void> widget)
						{
							// The join runs asynchronously under a progress message. Wrapping it
							// in frame.perform with an undo name records the change as one named
							// operation.
							AsyncUtilities.run(JoinPanel.this,
									Messages.getString("AddJoinAction_AddJoinProgressMsg"), 
									new AbstractVoidAsyncTask()
									{
										@Override
										protected void execute() throws Exception
										{
											frame.perform(Messages
														.getString("AddJoinAction_UndoName"), //$NON-NLS-1$
												new VoidOperation()
												{
													public void execute()
													{
														// The join is given only names: the parent column,
														// child table and child column chosen in the panel.
														table
																.join(
																		parentColumn
																				.getName(),
																		childTable
																				.getName(),
																		childColumn
																				.getName());
													}
												});
										}

										// On success the window that contains this panel is found
										// with getAncestorOfClass and disposed.
										@Override
										public void success()
										{
											((Window) SwingUtilities
													.getAncestorOfClass(Window.class,
															JoinPanel.this)).dispose();
										}

										@Override
										public void exception(Exception exception)
												throws Exception
										{
											// The root cause's message is shown, so the user sees
											// the underlying error rather than the message of a
											// wrapping exception.
											Throwable t 
												= ExceptionUtilities.getRootCause(exception);

											JOptionPane
													.showMessageDialog(
															JoinPanel.this,
															Printf
																	.format(
																			Messages
																					.getString("AddJoinAction_AddJoinErrorMsg"), //$NON-NLS-1$
																			new Object[]{t
																					.getMessage()}),
															Messages
																	.getString("AddJoinAction_AddJoinErrorTitle"), //$NON-NLS-1$
															JOptionPane.ERROR_MESSAGE);
										}
									});
						}

						@Override
						protected void updateAction()
						{
							// OK is enabled once a child table and both columns are chosen and the
							// two columns have the same type, matching the filter used for the
							// child list.
							setEnabled(childTable != null
									&& parentColumn != null
									& childColumn != null
									&& parentColumn.getType() == childColumn
											.getType());
						}
					};

				AbstractWidgetAction<Void> cancelAction 
					= new AbstractWidgetAction<Void>(
						Messages.getString("AddJoinAction_CancelButton")) //$NON-NLS-1$
					{
						@Override
						protected void performAction(IWidget<Void> widget)
						{
							((Window) SwingUtilities.getAncestorOfClass(
									Window.class, JoinPanel.this)).dispose();
						}
					};

				// The array order matches the "ok, cancel" button order passed to the button
				// panel.
				AbstractSubxAction[] actions = new AbstractWidgetAction[]{okAction, cancelAction};
				add(new MigButtonPanel.HorizontalButtonPanel(actions, 0, false, "ok, cancel"), //$NON-NLS-1$
						"alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$

				// The initial update fills every widget from the shared fields before the panel is
				// shown.
				update();
			}
			catch (Exception exception)
			{
				// Any failure while building the panel, such as a failed cast, an SQL error or an
				// empty schema, is rethrown unchecked, so no partially built dialog is shown.
				throw new RuntimeException(exception);
			}
		}
	}

	@Override
	public void performAction(IActionContext context, XActionEvent event)
	{
		XSQLAggregationTable table = getTable(context);

		if (table != null)
		{
			QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
			JoinPanel panel = new JoinPanel(frame, table);

			// show in dialog modal to the frame owner...
			SubxDialog dialog = SubxDialog.createDialog(frame.getFrame(),
					Messages.getString("AddJoinAction_DialogTtitle"), true); //$NON-NLS-1$
			dialog.setContentPane(panel);
			dialog.pack();
			SubxDialog.centerToOwner(dialog);
			dialog.setMinimumSize(dialog.getSize());
			dialog.setVisible(true);
		}
	}

	/**
	 * Renders tables and columns by their unsqlified names and renders null as an empty label.
	 * Non-null values must be AbstractDatabaseObject instances because of the cast.
	 */
	private static class DatabaseObjectCellRenderer extends
			DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);

			if (value != null)
			{
				setText(SQLUtilities
						.unsqlify(((AbstractDatabaseObject) value).getName()));
			}
			else
			{
				setText(""); //$NON-NLS-1$
			}

			return this;
		}
	}

	/**
	 * The action is enabled only when a table is resolved and its canAddJoin returns true.
	 */
	@Override
	protected boolean isEnabled(IActionContext context)
	{
		XSQLAggregationTable table = getTable(context);
		if (table!=null && table.canAddJoin())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean runInTransaction()
	{
		return false;
	}

	@Override
	public boolean runSynchronously()
	{
		return true;
	}

	/**
	 * A table in the context is used first. Otherwise a selected join-tables node supplies its
	 * parent table. With neither, the result is null and the action stays disabled.
	 */
	private XSQLAggregationTable getTable(
			IActionContext context)
	{
		XSQLAggregationTable table 
			= context.getInterface(XSQLAggregationTable.class);
		if (table==null)
		{
			// fall back to the join tables node's parent table
			SQLDataSourceBrowser.JoinTablesNode node 
				= context.getInterface(SQLDataSourceBrowser.JoinTablesNode.class);
			if (node!=null)
			{
				table = node.getParentTable();
			}
		}
		return table;
	}

}
