/*
 * Gives scripts access to a model's window: making selections, finding the current view and the
 * active selection, reporting progress and opening perspectives. Every method that needs the
 * window goes through getFrame, which casts the model to ModelImpl and asks the application UI for
 * the frame of its document. The current view comes from the frame's open tab, or else from the
 * Model Browser selection, and the typed getters narrow that result by instanceof. The selection
 * getters share getProjectionSelection and pick a wrapper by the kind of projection range it
 * returns.
 */
package com.sytalin.scripting.ui.internal.categories;

import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.CellSelection;
import com.sytalin.scripting.core.sapi.Chart;
import com.sytalin.scripting.core.sapi.GroupOrItemSelection;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.MatrixView;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.Presentation;
import com.sytalin.scripting.core.sapi.View;
import com.sytalin.scripting.core.sapi.impl.CategoryImpl;
import com.sytalin.scripting.core.sapi.impl.CellSelectionImpl;
import com.sytalin.scripting.core.sapi.impl.GroupOrItemSelectionImpl;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.sytalin.scripting.core.sapi.impl.ViewWrapperRegistry;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.browser.QModelBrowserUISelection;
import com.sytalin.ui.api.view.IViewUI;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.scripting.core.api.IScriptingCategory;
import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.List;

import javax.swing.SwingUtilities;

public class Model_UI implements IScriptingCategory {

	@ScriptVisible(doc="Selects the values within this model that are indicated by 'selectionString'.", 
			args="selectionString")
	public static void select(Model m, String selectionString) {
		// A null frame makes the call do nothing, and so does a selection string whose result
		// offers no ISelection interface.
		QInternalModelDocumentFrame frame = getFrame(m);
		ISelection selection = null;
		if (frame != null) {
			selection = frame.getSelection(selectionString).
					getInterface(ISelection.class);
			if (selection != null) {
				selection.makeCurrent();
			}
		}
	}

	/**
	 * The cast means only ModelImpl models are accepted; a different Model implementation throws
	 * ClassCastException here.
	 */
	private static QInternalModelDocumentFrame getFrame(Model m) {
		ModelImpl model = (ModelImpl) m;
		QInternalModelDocument doc = model.getDocument();
		
		return (QInternalModelDocumentFrame) 
			QApplicationUI.cInstance.getUIForDocument(doc, true);
	}

	@ScriptVisible(doc="Returns the current view for this model. The current view is the last view whose tab was " +
			"clicked, unless an item was selected in the Model Browser since the last tab click in which case " +
			"the Model Browser selection takes precedence. Returns null if no tabs are open and there is no " +
			"Model Browser selection.")
	public static View getView(Model m) {
		QInternalModelDocumentFrame frame = getFrame(m);			
		// An open tab takes precedence: its wrapped view is returned only if it is a matrix,
		// matrix view, presentation or chart, and any other kind yields null without consulting
		// the Model Browser.
		QTabView tab = frame.getCurrentView();
		if (tab != null) {
			IViewUI ui = tab.getView();
			if (ui != null) {
				View view = ViewWrapperRegistry.wrap(ui.getDocumentView());
				if (view instanceof Matrix || view instanceof MatrixView || view instanceof Presentation || 
						view instanceof Chart) {
					return view;
				}
				else {
					return null;
				}
			}

		}
		
		// Reached only when there is no current tab or the tab has no view UI; the first selected
		// document view is returned with no check on its kind, so with two views selected the
		// first one wins.
		QModelBrowserUISelection selection = frame.getModelBrowser().getBrowserSelection();
		List<QDocumentView> views = selection.getSelectedDocumentViews(QDocumentView.class);
		if (views.size() > 0) {
			return ViewWrapperRegistry.wrap(views.get(0));
		}
		return null;
	}
	
	@ScriptVisible(doc="The current view if it is a matrix, or null otherwise. See the 'view' " +
			"property documentation for an explanation of how the current view is determined.")
	public static Matrix getMatrix(Model m) {
		// Each typed getter reuses getView and narrows by instanceof, so it returns null whenever
		// the current view is of another kind.
		View view = getView(m);
		if (view instanceof Matrix) {
			return (Matrix) view;
		}
		return null;
	}
	

	@ScriptVisible(doc="The current view if it is a matrix view, or null otherwise." +
			"See the 'view' property documentation for an explanation of how the current view is determined.")
	public static MatrixView getMatrixView(Model m) {
		View view = getView(m);
		if (view instanceof MatrixView) {
			return (MatrixView) view;
		}
		return null;
	}
	
	@ScriptVisible(doc="The current view if it is a chart, or null otherwise. See the 'view' property " +
			"documentation for an explanation of how the current view is determined.")
	public static Chart getChart(Model m) {
		View view = getView(m);
		if (view instanceof Chart) {
			return (Chart) view;
		}
		return null;
	}
	
	@ScriptVisible(doc="The current view if it is a presentation, or null otherwise. See the 'view' " +
			"property documentation for an explanation of how the current view is determined.")
	public static Presentation getPresentation(Model m) {
		View view = getView(m);
		if (view instanceof Presentation) {
			return (Presentation) view;
		}
		return null;
	}
	
	/**
	 * Only a matrix grid selection carries a projection range; any other active selection gives
	 * null, which makes all three selection getters below return null.
	 */
	private static QInternalProjectionRange getProjectionSelection(Model m) {
		ISelection selection = getFrame(m).getInterface(ISelection.class);

		if (selection instanceof QMatrixGridUISelection) {
			return ((QMatrixGridUISelection) selection).getSelectedProjectionRange();
		}
		
		return null;
	}
	

	@ScriptVisible(doc="Returns the active selection within this model if it is a group or " +
			"item selection, or null otherwise.")
	public static GroupOrItemSelection getSelectedGroupsOrItems(Model m) {
		QInternalProjectionRange range = getProjectionSelection(m);
		// A node range becomes a group or item selection; cell and category ranges are left to the
		// other two getters.
		if (range instanceof QProjectionNodeRange) {
			return new GroupOrItemSelectionImpl((QProjectionNodeRange) range);
		}
		
		return null;
	}

	@ScriptVisible(doc="Returns the active selection within this model if it is a cell " +
			"selection, or null otherwise.")
	public static CellSelection getSelectedCells(Model m) {
		QInternalProjectionRange range = getProjectionSelection(m);

		if (range instanceof QInternalProjectionCellRange) {
			return new CellSelectionImpl((QInternalProjectionCellRange) range);
		}
		
		return null;
	}

	@ScriptVisible(doc="Returns the active selection within this model if it is a category " +
			"selection, or null otherwise.")
	public static Category getSelectedCategory(Model m) {
		QInternalProjectionRange range = getProjectionSelection(m);
		if (range instanceof QInternalProjectionCategory) {
			QInternalProjectionCategory categorySelection = (QInternalProjectionCategory) range;
			// The wrapper is built from the projection and category held by the selected range.
			return new CategoryImpl(categorySelection.getProjection(), categorySelection.getCategory());
		}
		
		return null;
	}
	
	@ScriptVisible(doc="Use this to set the current progress message.  " +
			"Use with 'progress' to update the progress panel.", args="message")
	public static void setMessage(Model m, String message) {
		ThreadProgressManager.getCurrent().update(message);
	}
	
	@ScriptVisible(doc="Use this to set the current progress of your script operation (0 - 1).  " +
			"Use with 'message' to update the progress panel.", args="progress")
	public static void setProgress(Model m, double progress) {
		// The value is passed through unchanged; the 0 to 1 range is not checked here.
		ThreadProgressManager.getCurrent().update(progress);
	}
	
	@ScriptVisible(doc="Opens the perspective with the given name, if it exists.", 
			args="name")
	public static void openPerspective(Model m, final String name) {
		// The frame is looked up on the calling thread, while restorePerspective runs later on the
		// Swing event thread, so this method returns before the perspective is shown.
		final QInternalModelDocumentFrame frame = getFrame(m);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.restorePerspective(name);				
			}
		});
	}
}
