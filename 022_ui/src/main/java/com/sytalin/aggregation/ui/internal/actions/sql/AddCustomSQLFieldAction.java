/*
 * Opens a modal dialog holding a CustomSQLPanel for an SQL aggregation table, found either
 * directly in the context or through a selected field's table. The action is enabled only when
 * such a table exists and its canAddCalculatedField returns true.
 */
package com.sytalin.aggregation.ui.internal.actions.sql;

import com.sytalin.aggregation.core.api.sql.XSQLAggregationTable;
import com.sytalin.aggregation.core.api.sql.XSQLField;
import com.sytalin.aggregation.ui.iapi.sql.CustomSQLPanel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

public class AddCustomSQLFieldAction extends AbstractContextAction
{
	public AddCustomSQLFieldAction()
	{
	}

	@Override
	public void performAction(IActionContext context, XActionEvent event)
	{
		XSQLAggregationTable table = getTable(context);

		if (table!=null)
		{
			QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
			// The panel is given a CustomSQLPanelClient bound to the resolved table, so the panel
			// works on that table.
			CustomSQLPanel panel = new CustomSQLPanel(frame,new CustomSQLPanelClient(table), false);
			
			// show in dialog modal to the frame owner...
			SubxDialog dialog = SubxDialog.createDialog(frame.getFrame(),Messages.getString("AddCustomSQLFieldAction_DialogTitle"), true); //$NON-NLS-1$
			dialog.setContentPane(panel);
			dialog.pack();
			SubxDialog.centerToOwner(dialog);
			// The minimum size is set after pack, so the dialog can grow but cannot shrink below
			// its packed layout.
			dialog.setMinimumSize(dialog.getSize());
			// The dialog is created modal, so this call blocks until the dialog is closed.
			dialog.setVisible(true);
		}
	}

	@Override
	protected boolean isEnabled(IActionContext context)
	{
		XSQLAggregationTable table = getTable(context);
		if (table!=null && table.canAddCalculatedField())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * A table in the context takes precedence. Only when none is present does the selected field's
	 * owning table get used. Otherwise the result is null, which disables the action.
	 */
	private XSQLAggregationTable getTable(
			IActionContext context)
	{
		XSQLAggregationTable table = context.getInterface(XSQLAggregationTable.class);
		if (table!=null)
		{
			return table;
		}
		else
		{
			XSQLField field = context.getInterface(XSQLField.class);
			if (field!=null)
			{
				return field.getTable();
			}
		}

		return null;
	}

	/**
	 * The transaction and synchronous flags are fixed for this action: no transaction, and it runs
	 * synchronously.
	 */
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
	
}
