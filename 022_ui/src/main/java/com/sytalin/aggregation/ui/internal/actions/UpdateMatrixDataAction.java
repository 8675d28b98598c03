/*
 * Runs an update on the aggregation matrix behind the projected view in the current context, and
 * keeps the action's enabled state, icon and tooltip in step with that matrix. Each update call
 * looks up the matrix from the context. When that matrix differs from the cached
 * currentAggregation, the shared listener is moved from the old matrix to the new one, so one
 * matrix is observed at a time. The listener's callbacks all call fireUpdateStateChanged when the
 * matrix's needs-update, updatable or auto-update state changes.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.ui.internal.Images;
import com.sytalin.core.api.view.QProjectedView;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import javax.swing.Icon;

public class UpdateMatrixDataAction extends AbstractContextAction
{
	

	/**
	 * These icons are static, so they are loaded once when the class initialises and shared by all
	 * instances. The auto-update icon also serves as the default when no matrix is found.
	 */
	private static Icon sAutoUpdateIcon = Images.instance().getIcon("update-ds.png"); //$NON-NLS-1$
	private static Icon sManualUpdateIcon = Images.instance().getIcon("update-manual.png"); //$NON-NLS-1$
	private static Icon sUpdateNeededIcon = Images.instance().getIcon("update-needed.png"); //$NON-NLS-1$
	protected XAction actionWrapper;
	protected QAggregationMatrix currentAggregation;
	
	/**
	 * A single listener object is kept so that the same instance given to addListener can later be
	 * given to removeListener when the context switches matrices.
	 */
	protected QAggregationMatrix.Listener listener = new QAggregationMatrix.ListenerAdapter(){
	
		@Override
		public void needsUpdateDidChange(QAggregationMatrix matrix, boolean newValue)
		{
			fireUpdateStateChanged();
		}

		@Override
		public void isUpdatableMayHaveChanged(QAggregationMatrix dataSource)
		{
			fireUpdateStateChanged();
		}

		@Override
		public void autoUpdateDidChange(QAggregationMatrix matrix, boolean newValue)
		{
			fireUpdateStateChanged();
		}
		
	};
	
	@Override
	public void performAction(
			IActionContext context, 
			XActionEvent event)
	{
		// Any edit still in progress is ended before the matrix is updated.
		DocumentUIApplication.runningInstance().endCurrentEdit();
		QAggregationMatrix matrix 
				= getAggregationMatrix(context);
		// getAggregationMatrix returns null when the context has no projected view; in that case
		// updateFromMatrix has set the action to disabled.
		matrix.update();
	}
	
	@Override
	public void update(
			XAction action,
			IActionContext context)
	{
		QAggregationMatrix edit 
			= getAggregationMatrix(context);
		// This is a reference comparison, so repeated calls with the same matrix leave the
		// listener registration untouched and no duplicate listener is added.
		if (edit!=currentAggregation)
		{
			if (currentAggregation!=null)
			{
				currentAggregation.removeListener(listener);
			}
			currentAggregation = edit;
			if (currentAggregation!=null)
			{
				currentAggregation.addListener(listener);
			}
		}

		// The presentation is refreshed on every call, not only on a switch, because the same
		// matrix's flags may have changed since the last call.
		updateFromMatrix(action);
	}

	/**
	 * Needs-update takes precedence over the auto/manual choice. For example, a matrix that needs
	 * an update and has auto-update on still shows the update-needed icon and tooltip. Enabled
	 * state follows isUpdatable regardless of the icon.
	 */
	private void updateFromMatrix(XAction actionWrapper)
	{
		if (actionWrapper!=null)
		{
			
			if (currentAggregation!=null)
			{
				actionWrapper.setEnabled(currentAggregation.isUpdatable());
				
				if (currentAggregation.needsUpdate())
				{
					actionWrapper.setIcon(sUpdateNeededIcon);
					actionWrapper.setTooltip(Messages.getString("MatrixDataRefreshAction_NeedsUpdateTooltip")); //$NON-NLS-1$
				}
				else
				{	
					if (currentAggregation.isAutoUpdate())
					{
						actionWrapper.setIcon(sAutoUpdateIcon);
					}
					else
					{
						actionWrapper.setIcon(sManualUpdateIcon);
					}
					actionWrapper.setTooltip(Messages.getString("MatrixDataRefreshAction_UpdateTooltip")); //$NON-NLS-1$
				}
		
			}
			else
			{
				// When there is no matrix, the action is disabled and shows the default
				// auto-update icon and plain tooltip.
				actionWrapper.setEnabled(false);
				actionWrapper.setIcon(sAutoUpdateIcon);
				actionWrapper.setTooltip(Messages.getString("MatrixDataRefreshAction_UpdateTooltip")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns null when the context offers no QProjectedView. Otherwise the view projection's
	 * matrix is adapted to QAggregationMatrix.
	 */
	private QAggregationMatrix getAggregationMatrix(
			IActionContext context)
	{
		QProjectedView view 
			= context.getInterface(QProjectedView.class);
 		if (view!=null)
		{
			return AdaptableUtilities.getInterface(
					view.getProjection().getMatrix(),
					QAggregationMatrix.class);
		}
		
		return null;
	}

}
