package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import javax.swing.SwingUtilities;

/**
 * Base class for the data push actions. They are enabled only when licensed, and they operate on
 * the matrix behind the current view's projection.
 */
public abstract class AbstractDataPushAction extends AbstractContextAction
{
	/**
	 * perform runs on a later event-dispatch turn, so this call returns before any dialog or
	 * wizard opens.
	 */
	@SuppressWarnings("unchecked")
	public void performAction(final IActionContext context, XActionEvent event)
	{
		// run the action later on the event dispatch thread
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				perform(context);
			}
		});
	}

	/**
	 * Perform the data push action.
	 * 
	 * @param context the action context
	 */
	protected abstract void perform(IActionContext context);

	/**
	 * Only enabled if we are licensed.
	 */
	protected boolean isEnabled(IActionContext context)
	{
		return DataPushLicensee.isLicensed();
	}

	/**
	 * Get the matrix on which the action is to operate.
	 * 
	 * @param context the action context
	 */
	public QMatrix getMatrix(IActionContext context)
	{
		IHasProjection view = context
				.getInterface(IHasProjection.class);
		// Returns null when the context has no projection view or the view has no projection, so
		// callers must check for null.
		if (view == null || view.getProjection() == null)
			return null;
		else
			return view.getProjection().getMatrix();
	}

	public boolean runInTransaction()
	{
		return false;
	}

	public boolean runSynchronously()
	{
		return true;
	}
}
