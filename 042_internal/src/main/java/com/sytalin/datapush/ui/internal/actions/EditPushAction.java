/*
 * Edit action for a push that already exists on the current view's matrix. perform opens the same
 * configuration wizard used for new pushes. isEnabled allows it only when licensed, a model frame
 * is present, the matrix already has a push and the document grants configure permission. The base
 * class defers perform onto the event dispatch thread.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.ui.internal.wizard.DataPushWizlet;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Edit push action.
 */
public class EditPushAction extends AbstractDataPushAction
{
    @Override
    protected void perform(IActionContext context)
    {
        QMatrix matrix = getMatrix(context);
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);

        // getMatrix returns null when the view has no projection, and then no wizard opens.
        if (frame != null && matrix != null)
        {
            // open a wizard dialog.
            SytalinWizard wiz = DataPushWizlet.configureDataPush(frame, matrix);
            wiz.run(frame.getFrame());
}
    }

    @Override
    protected boolean isEnabled(IActionContext context)
    {
        if (super.isEnabled(context))
        {
            QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
            if (frame != null)
            {
                // only enabled if there is a push ready to edit
        		if (DataPushManager.getDataPush(getMatrix(context)) != null)
        		{
	                // must also have permission to affect data push
	                return DataPushManager.cCanConfigureDataPush.checkPermission(frame
	                        .getDocument(), null);
        		}
        	}
        }
        
    	// Reached when unlicensed, without a model frame, or when the matrix has no push yet.
    	return false;
    }
}
