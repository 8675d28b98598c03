/*
 * Split view UI that wraps a projected document view and adds page setup, printing, copy
 * delegation and find/replace. wire stores the model, registers this UI as its copy delegate and
 * sets the tab title; unwire undoes this before the superclass unwires. Find keeps the active
 * finder between calls, so repeated findNext calls resume within it and move to the view's next
 * finder when it runs dry. A found match is selected in the spreadsheet grid according to the type
 * of object it refers to.
 */
package com.sytalin.ui.iapi.view;

import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.actionable.ViewEditActionable;
import com.sytalin.core.iapi.print.PageableSource;
import com.sytalin.core.iapi.print.SytalinPrintContext;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.api.view.IProvidesViewerComponent;
import com.sytalin.ui.iapi.find.IFindSelector;
import com.sytalin.ui.iapi.print.PageSetupDialog;
import com.sytalin.ui.iapi.print.SytalinPrintComponent;
import com.sytalin.ui.iapi.print.SytalinPrintPreviewPane;
import com.sytalin.ui.iapi.spreadsheet.QInternalViewSpreadsheetComponent;
import com.sytalin.ui.iapi.spreadsheet.QViewSpreadsheetComponent;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.spreadsheet.StandAloneSpreadsheetComponent;
import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.iapi.clipboard.CopyDelegate;

import javax.swing.JOptionPane;

/**
 * Parent for a UI that wraps a QDocumentView
 * 
 */
public abstract class ModelDocumentViewUI extends AbstractSplitViewUI 
	implements PageableSource, ViewEditActionable, CopyDelegate, PrintableView, IProvidesViewerComponent, IFindSelector {

	/**
	 * Set by wire and cleared by unwireFromViewLayer. updateName and getPrintJobName dereference
	 * it, so they need it set.
	 */
	protected QInternalProjectedView modelDocumentView;

	/**
	 * changeSelection dereferences this, so it must be set before a match is selected.
	 */
	protected QInternalViewSpreadsheetComponent spreadsheet;
	
	
	/**
	 * The finder that produced the last match. replace and canReplace act through it, so they do
	 * nothing until findNext has run.
	 */
	private IFindable currentFinder;


	public QInternalProjectedView getModelDocumentView() {
		return modelDocumentView;
	}

	@Override
	public void unwire( boolean keepContentPane ) {
		// The copy delegate is detached from the model before the superclass unwires.
		unwireFromViewLayer();
		super.unwire(keepContentPane);			
	}

	public void unwireFromViewLayer() {
		if (modelDocumentView != null){
			modelDocumentView.setCopyDelegate(null);
			modelDocumentView = null;
		}
	}

	public void wire( QDocumentView modelView) {
		// The field is set before wireToViewLayer, which uses it. The model must be a
		// QInternalProjectedView, or the cast fails.
		modelDocumentView = (QInternalProjectedView) modelView;
		super.wire(modelView);
		wireToViewLayer((QProjectedView)modelView);
	}		

	protected void wireToViewLayer(QProjectedView doc) {
		modelDocumentView.setCopyDelegate(this);
		updateName();
	}

	public QInternalFullProjection getProjection() {
		if (modelDocumentView != null)
			return modelDocumentView.getProjection();
		return null;
	}

	public void updateName() {
		// The tab title follows the view's full name, so renaming the view needs this to be called
		// again.
		parentView.setTitle(modelDocumentView.getFullName());
	}
	
	public boolean canInsertSpreadsheetView(){
		return false;
	}
	
	public QProjectedView doInsertSpreadsheetView(){
		return null;
	}

	protected String getPrintJobName() {
		return getModelFrame().getApplication().getApplicationShortName()
				+ ": " + getModelFrame().getDocumentName() + " - " //$NON-NLS-1$ //$NON-NLS-2$
				+ modelDocumentView.getFullName();
	}

	public void delegateCopy() {
	}


	public void doCopyView() {
		throw new RuntimeException("Need to implement in subclass"); //$NON-NLS-1$
	}

	public boolean canCopyView() {
		return false;
	}
	public void doPageSetup() {
		new PageSetupDialog(getModelFrame(), this).setVisible(true);
	}
	public void doPrint() {
		doPrint(false);
	}
	/**
	 * silent suppresses the warning dialog shown when nothing can be printed.
	 */
	public void doPrint(boolean silent) {
		// Repaint tracking is blocked here and unblocked in the finally block, so the two always
		// pair up.
		PrintableView.ViewUtils.prepareToPrint(parentView);
		SytalinPrintComponent printComponent = null;
		try {
			// The page format source is a static setting for the length of the job and is reset to
			// null in finally, even if printing throws.
			SytalinPrintContext.setPageFormatSource(getPageFormatSource());
			printComponent = new SytalinPrintComponent(getModelFrame(), getPrintJobName());
			gatherPageables(printComponent, true);			
			// doneWithPageables runs only after a print is actually performed. The warning branch
			// skips it.
			if(printComponent.canPrint()){
				//we are ok to go - blocking
				printComponent.performPrint(silent);
				//we're done - clean up
				doneWithPageables();
		   	}
		   	else if (!silent) {
		   	    JOptionPane.showMessageDialog(getModelFrame().getFrame(), Messages.getString("ModelDocumentFrameView0"),Messages.getString("ModelDocumentFrameView1"),JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		   	}
		} finally {
			SytalinPrintContext.setPageFormatSource(null);
			if (printComponent != null)
				printComponent.dispose();
		    PrintableView.ViewUtils.endPrint(parentView);
		}
	}


	public void doPrintPreview() {
		ModelFrame frame = (ModelFrame) getModelFrame();
		SytalinPrintPreviewPane previewPane = new SytalinPrintPreviewPane(new SytalinPrintComponent(frame, getPrintJobName()),
			frame, this, modelDocumentView);
		previewPane.doPrintPreview();
	}

	public abstract QViewSpreadsheetComponent getSpreadsheetComponent();

	public String getContextName() {
			return currentFinder != null ? currentFinder.getContextName() : null;
	}	
	
	private void changeSelection(IFindLocation foundLocation) {
	    // Assumes the location is a FindLocation.
	    changeSelection(((FindLocation)foundLocation).getContextObject());
	}

	/** Selects the match of the find bar or the advanced find */
	public <T> void select(com.dornelix.general.core.iapi.find.IFindLocation<T> location) {
	    changeSelection(location.getContextObject());
	}

	private void changeSelection(Object location) {
	    // Chooses a grid selection by the type of the match. A cell is mapped to its grid cell
	    // through the projection's location lookup. Any other type selects nothing.
	    if (location instanceof QInternalCategory) {
	        spreadsheet.getMatrixGrid().selectCategory((QInternalCategory)location);
	    }
	    else if (location instanceof QInternalNode) {
	        spreadsheet.getMatrixGrid().selectNode((QNode)location,false,true);
	    }
	    else if (location instanceof QInternalCell) {
	        spreadsheet.getMatrixGrid().selectCell(getModelDocumentView().getProjection().getCellForLocation(((QInternalCell)location).getLocation()),false);
	    }
	    else if (location instanceof QItemDescriptor) {
	        QItemDescriptor itemDesc = (QItemDescriptor)location;
	        spreadsheet.getMatrixGrid().selectDescriptor(itemDesc.getAxisNode(), itemDesc.getDescriptor());
	    }

	}
	

	/**
	 * Finds the next match, moving on through the view's finders in turn
	 */
	public IFindLocation findNext(IFindLocation foundLocation, String text,
			XFindOptions findOptions, boolean changeSelection) {
	    if (getModelDocumentView() == null)
	        return null;
		boolean finding = true;
		// A null location or finder starts a fresh search from the view's first finder over the
		// whole grid. For example, 10 leaf rows and 5 leaf columns give createCellRange(0, 0, 10,
		// 5).
		if ( currentFinder == null || foundLocation == null){
			currentFinder = getModelDocumentView().getNextFinder(null, getProjection().createCellRange(0, 0, getProjection().getRowAxis().getLeafItemCount(), getProjection().getColumnAxis().getLeafItemCount()));
		}
		
		if (foundLocation == null){
			// An empty location tells the finder to start from its beginning.
			foundLocation = new FindLocation();
		}
		
		while (finding){
			//if we don't havea found location then we need to move to the beginning of the next finder
			IFindLocation startFrom = foundLocation;
			IFindLocation result = null;
			if ( currentFinder != null){
				result = currentFinder.findNext(startFrom, text, findOptions, changeSelection);
			}
			foundLocation = result;					
			// When the current finder finds nothing, the loop moves to the next finder and
			// restarts from an empty location. Once no finder remains, currentFinder becomes null,
			// the loop ends and null is returned, so the next call starts over from the first
			// finder.
			if (result == null){
				finding = false;
				if (currentFinder != null){
					//add another view
					currentFinder = getModelDocumentView().getNextFinder(currentFinder, getProjection().createCellRange(0, 0, getProjection().getRowAxis().getLeafItemCount(), getProjection().getColumnAxis().getLeafItemCount()));
					finding = true;
					foundLocation = new FindLocation();			
				}				
			}
			else {
				//set the name of the found location to be that of the action context
				((FindLocation)result).setLocationName(currentFinder.getContextName());
				finding = false;
			}
		}
		// The selection moves only on a match and only when the caller asks.
		if (foundLocation != null && changeSelection){
			changeSelection(foundLocation);
		}		
		return foundLocation;
	}

	public IFindLocation replace(IFindLocation foundLocation, int length,
			String text, XFindOptions findOptions, boolean changeSelection) {
		if (currentFinder != null){
			IFindLocation result = currentFinder.replace(foundLocation, length, text, findOptions, changeSelection);
			if (result != null && changeSelection){
				changeSelection(result);
			}
			return result;
		}
		return null;
    }
    
    public boolean canReplace(IFindLocation foundLocation, int length,
			String text, XFindOptions findOptions) {
		if (currentFinder != null){
			return currentFinder.canReplace(foundLocation, length, text, findOptions);
		}
		return false;
	}

	public boolean canPageSetup() {
		return true;
	}

	public boolean canPrint() {
		return true;
	}

	public boolean canPrintPreview() {
		return true;
	}
	
	public void didClose(){
		((StandAloneSpreadsheetComponent) getSpreadsheetComponent()).didClose();
	}
	
	public void didHide(){
		((StandAloneSpreadsheetComponent) getSpreadsheetComponent()).didHide();
	}

	public void didShow(){
		((StandAloneSpreadsheetComponent) getSpreadsheetComponent()).didShow();
	}
}
