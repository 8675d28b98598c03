package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.ui.internal.wizard.DataPushWizlet;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Configure new push action which opens a wizard for the initial configuration of a new DataPush.
 */
public class ConfigureNewPushAction extends AbstractDataPushAction
{
    @Override
    protected void perform(IActionContext context)
    {
        QMatrix matrix = getMatrix(context);
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);

        // This uses the same wizard entry point as EditPushAction; only the enablement rule
        // differs. It does nothing without both a frame and a matrix.
        if (frame != null && matrix != null)
        {
            // open a wizard dialog.
            SytalinWizard wiz = DataPushWizlet.configureDataPush(frame, matrix);
            wiz.run(frame.getFrame());
        }
    }

	@Override
	protected boolean isEnabled(IActionContext context) {
		// This is the reverse of EditPushAction: it requires a matrix with no push yet, so the two
		// actions are never both enabled for the same matrix.
		if (super.isEnabled(context)) {
            QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
            if (frame != null) {
                // only enabled if there is not a push ready to edit
            	QMatrix matrix = getMatrix(context);
            	
            	// has a matrix and no push
            	if (matrix != null && DataPushManager.getDataPush(matrix) == null) {
	                // must also have permission to affect data push
	                return DataPushManager.cCanConfigureDataPush.checkPermission(frame
	                        .getDocument(), null);
            	}
            	else
	            	return false;
            }
		}
		
		return false;
	}
}
