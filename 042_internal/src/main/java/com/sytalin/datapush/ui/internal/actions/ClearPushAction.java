package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Clear the data push of the matrix of the current view, after asking the
 * user to confirm.
 * 
 */
public class ClearPushAction extends AbstractDataPushAction
{
	@Override
	public void perform(IActionContext context)
	{
		final QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
		final QMatrix matrix = getMatrix(context);

		if (matrix != null)
		{
			// The frame is cast to JFrame to parent the dialog. isEnabled has already required a
			// non-null frame.
			int result = JOptionPane
					.showConfirmDialog(
							(JFrame) frame,
							com.sytalin.datapush.ui.internal.Messages
									.getString("ClearPushAction_Message"), com.sytalin.datapush.ui.internal.Messages.getString("ClearPushAction_Title"), //$NON-NLS-1$ //$NON-NLS-2$
							JOptionPane.YES_NO_OPTION);
			// Clearing happens only on an explicit Yes. It runs as an operation named by
			// ClearPushAction_UndoName on the model frame.
			if (result == JOptionPane.YES_OPTION)
				AsyncUtilities
						.runOperation(
								frame.getFrame(),
								com.sytalin.datapush.ui.internal.Messages
										.getString("ClearPushAction_UndoName"), frame, //$NON-NLS-1$
								new VoidOperation()
								{
									public void execute()
									{
										DataPushManager.clear(matrix);
									}
								});
		}
	}

	@Override
	protected boolean isEnabled(IActionContext context)
	{
		// Enabled only when licensed, a model frame exists, the matrix already has a push, and the
		// document grants permission to configure data push.
		if (super.isEnabled(context))
		{
			QModelDocumentFrame frame = QActionUtils.cInstance
					.getModelFrame(context);
			if (frame != null)
			{
				// only enabled if there is a push ready to edit
				if (DataPushManager.getDataPush(getMatrix(context)) != null)
				{
					// must also have permission to affect data push
					return DataPushManager.cCanConfigureDataPush.checkPermission(
							frame.getDocument(), null);
				}
			}
		}

		return false;
	}
}
