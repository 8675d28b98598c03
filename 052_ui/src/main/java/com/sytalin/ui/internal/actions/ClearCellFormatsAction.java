/*
 * Clears cell formats either on the grid selection in the context or, when there is none, on the
 * projections behind the projected views selected in the model browser. isEnabled and
 * performAction both try the grid selection first and fall back to getTargetProjections, so they
 * pick the same target for a given context. The projection list is all-or-nothing: it is empty
 * unless every selected node is a projected view whose projection exists and allows clearing.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.ui.api.browser.QModelBrowserUISelection;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.List;

public class ClearCellFormatsAction extends AbstractContextAction
{

	/**
	 * Returns null when the context offers no grid selection, which sends both callers down the
	 * browser path.
	 */
	protected MatrixGridUISelection getTargetSpreadsheetSelection( IActionContext inContext )
	{
		return inContext.getInterface( MatrixGridUISelection.class );
	}

	protected List<QFullProjection> getTargetProjections( IActionContext inContext )
	{
		List<QFullProjection> projections = CollectionUtilities.createArrayList();
		QModelBrowserUISelection selection = inContext.getInterface( QModelBrowserUISelection.class );
		if (selection != null)
		{
			List<QProjectedView> views = selection.getSelectedDocumentViews( QProjectedView.class );
			// A mixed selection, e.g. three nodes of which two are projected views, gives 2 != 3
			// and leaves the list empty.
			if (views.size() == selection.getSelectedNodes().size())
			{	// Only used when every selected node is a projected view
				for (QProjectedView view : views)
				{
					QFullProjection projection = view.getProjection();
					// One missing or locked projection discards any already collected, so a
					// partial set is never cleared.
					if ((projection == null) || !projection.canClearCellFormats())
					{
						return CollectionUtilities.createArrayList();
					}
					projections.add( projection );
				}
			}
		}
		return projections;
	}

	@Override
	protected boolean isEnabled( IActionContext inContext )
	{
		MatrixGridUISelection selection = this.getTargetSpreadsheetSelection( inContext );
		if (selection != null)
		{
			return selection.canClearCellFormats();
		}
		else
		{
			List<QFullProjection> projections = this.getTargetProjections( inContext );
			for (QFullProjection projection : projections)
			{
				if (!projection.canClearCellFormats())
				{
					return false;
				}
			}
			// An empty list, from no browser selection or a mixed one, disables the action even
			// though the loop above passes trivially.
			return !projections.isEmpty();
		}
	}

	public void performAction( IActionContext ioContext, XActionEvent inEvent )
	{
		MatrixGridUISelection selection = this.getTargetSpreadsheetSelection( ioContext );
		if (selection == null)
		{
			List<QFullProjection> projections = this.getTargetProjections( ioContext );
			for (QFullProjection projection : projections)
			{
				projection.clearCellFormats();
			}
		}
		else
		{
			selection.clearCellFormats();
		}
	}

}
