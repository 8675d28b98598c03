package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.engine.api.QItem;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.browser.QModelBrowser;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.List;

/**
 * Adds a new chart grid view to the model document. The source is, in order of preference, the
 * active chart grid view, then a chart grid, then any object supplying a projection.
 */
public class CreateChartGridAction extends AbstractContextAction implements IInsertChartAction  {

	private IChartType chartType;
	/**
	 * {@inheritDoc}
	 */
	public void performAction( IActionContext actionContext, XActionEvent event ) {
		QInternalChartGridView chartView = null;
		QInternalChartGridView activeChartView = getChartGridView( actionContext );
		
		// Starts empty, so an empty page selection is applied if the chosen source supplies none.
		List<QItem> pageItems = CollectionUtilities.createArrayList();
		
		if( activeChartView != null ) {
			// We are already on a chart View.. Create a new one starting with the same config..
			chartView = (QInternalChartGridView)QInternalChartGridView.cFactory.create();
			// Copies the grid configuration first, then the view-level settings of the active
			// view.
			chartView.copyFromChartGrid( activeChartView.getChartGrid() );
			chartView.initFrom( activeChartView );
			
			// Take the current page axis selection..
			pageItems = activeChartView.getChartGrid().getProjection().getPageAxis().getCategorySlicer().getSelectedItems();
		} else {
			// Create a new one based on the chart grid or the projection..
			QChartGrid activeChartGrid = getChartGrid( actionContext );
			if( activeChartGrid != null ) {
				chartView = (QInternalChartGridView)QInternalChartGridView.cFactory.create();
				chartView.copyFromChartGrid( activeChartGrid );
				
				// Take the current page axis selection..
				pageItems = activeChartGrid.getProjection().getPageAxis().getCategorySlicer().getSelectedItems();
			} else {
				IHasProjection hasProjection = getHasProjection( actionContext );
				if( hasProjection != null && hasProjection.getProjection() != null ) {
					chartView = (QInternalChartGridView)QInternalChartGridView.cFactory.create();
					// From a plain projection only the projection is copied. View settings are
					// copied only when the source is a QInternalProjectedView.
					chartView.copyFrom( hasProjection.getProjection() );
					
					if( hasProjection instanceof QInternalProjectedView )
						chartView.initFrom( ((QInternalProjectedView)hasProjection) );
					
					// Take the current page axis selection..
					pageItems = hasProjection.getProjection().getPageAxis().getCategorySlicer().getSelectedItems();
				}
			}
		}
			
		// When no source was found, nothing is created.
		if( chartView != null ) {
			// Add it to the frame's view list..
			QModelDocumentFrame modelFrame = actionContext.getInterface( QModelDocumentFrame.class );
			// Without a model document frame in the context, the created view is dropped and never
			// added.
			if( modelFrame != null ) {
				QChartDefinition chartDefinition = chartView.getChartGrid().getChartDefinition();
				if(chartType != null) {
					chartDefinition.setChartType( chartType );
					// The chart type is one-shot. It is cleared after use, so a later run without
					// a new setChartType keeps the copied chart type.
					chartType = null;
				}
				QModelBrowser browser = modelFrame.getModelBrowser();
				if( browser != null ) {
					QModelDocumentNode lead = browser.getBrowserSelection().getLeadSelectedNode();
					
					// Place it relative to the selected node...
					if( lead instanceof QFolderNode ) {
						// Under a selected folder the view is appended as its last child. Next to
						// a selected view it is added as that view's peer. Otherwise it goes to
						// the default position.
						modelFrame.getModelDocument().addDocumentView( chartView, lead, lead.getChildCount(), null );
					} else if( lead instanceof QViewNode ) {
						// In this case also add it as a peer..  
						modelFrame.getModelDocument().addDocumentView( ((QViewNode)lead).getViewModel(), chartView );
					} else {
						modelFrame.getModelDocument().addDocumentView( chartView );
					}
					
					// The new view becomes the browser's selected node.
					QModelDocumentNode view = modelFrame.getModelDocument().findDocumentViewNode( chartView );
					browser.setSelectedDocumentNode( view );
				} else {
					modelFrame.getModelDocument().addDocumentView( chartView );
				}
				
				// Carry the previous page axis selection over to the new chart's page axis....
				chartView.getProjection().getPageAxis().getCategorySlicer().setSelectedItems( pageItems );
			}
		}
	}

	@Override
	protected boolean isEnabled( IActionContext actionContext ) {
		QModelDocumentFrame modelFrame = actionContext.getInterface( QModelDocumentFrame.class );
		if( modelFrame == null || modelFrame.getModelDocument() == null )
			return false;
		
		// If on a chart it is enabled when a view can be added..
		QChartGrid activeChartGrid = getChartGrid( actionContext );
		// Enabled only when the document can accept another view and the context supplies a chart
		// grid or a non-null projection.
		if( activeChartGrid != null )
			return modelFrame.getModelDocument().canAddDocumentView();

		// Otherwise it has to implement an interace supplying a projection and it has to have a projection.
		IHasProjection hasProjection = getHasProjection( actionContext );
		if( hasProjection != null && hasProjection.getProjection() != null )
			return modelFrame.getModelDocument().canAddDocumentView();
		
		return false;
	}

	protected QInternalChartGridView getChartGridView( IActionContext actionContext ) {
		return actionContext.getInterface( QInternalChartGridView.class );
	}
	
	protected QChartGrid getChartGrid( IActionContext actionContext ) {
		return actionContext.getInterface( QChartGrid.class );
	}
	
	protected IHasProjection getHasProjection( IActionContext actionContext ) {
		return actionContext.getInterface( IHasProjection.class );
	}
	
	/**
	 * @see com.dornelix.general.ui.api.actions.XAction#runSynchronously()
	 */
	public boolean runSynchronously() {
		// Runs synchronously.
		return true;
	}

	@Override
	public void setChartGrid( QInternalChartGrid chartGrid ) {
	}

	@Override
	public void setChartType( IChartType type ) {
		this.chartType = type;
	}
}
