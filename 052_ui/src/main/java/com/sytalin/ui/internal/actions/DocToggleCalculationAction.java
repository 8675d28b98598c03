/*
 * Exposes a model frame's automatic calculation setting as a Boolean toggle: getValue reads it,
 * reporting false when there is no frame, and setValue switches it. Both cast the frame interface
 * to ModelFrame, so the target must be one.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.actions.AbstractBooleanSytalinDocAction;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class DocToggleCalculationAction extends AbstractBooleanSytalinDocAction
{

	@Override
	public Boolean getValue( IActionContext ioContext )
	{
		QInternalModelDocumentFrame target = getTarget( ioContext );
		return target != null ? ((ModelFrame) target).isAutoCalculationOn() : false;
	}

	@Override
	public void setValue( IActionContext inContext, Boolean inValue )
	{
		QInternalModelDocumentFrame target = getTarget( inContext );
		((ModelFrame) target).setAutoCalculate( inValue );
	}

}
