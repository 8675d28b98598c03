/*
 * Shows a data matrix canvas object as a spreadsheet grid and ties it to canvas selection.
 * addNotify wires the spreadsheet to the model's projection on the event thread, and it adds
 * selection listeners and a one-shot bounds listener. removeNotify undoes each of these steps.
 * Canvas selection changes are mirrored into the data projection's selection and into the grid's
 * external highlighter. Listener, interface and current-context calls are forwarded to the matrix
 * grid.
 */
package com.sytalin.chartgrid.ui.internal.canvas;

import com.sytalin.canvas.ui.iapi.AbstractMatrixCanvasObjectUI;
import com.sytalin.canvas.ui.iapi.MultiGridSelectionHighlighter;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridDataProjection;
import com.sytalin.chartgrid.core.iapi.canvas.QDataMatrixCanvasObject;
import com.sytalin.chartgrid.ui.internal.Images;
import com.sytalin.chartgrid.ui.internal.SeriesHighlighter;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridContainer;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetGridComponent;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;

public class DataMatrixCanvasObjectUI extends AbstractMatrixCanvasObjectUI<QFullProjection> {

	protected QSpreadsheetGridComponent spreadsheet;

	private HierarchyListener boundsListener;

	/**
	 * The grid reports context changes to this UI, and it hides its bottom and right borders and
	 * skips painting a background.
	 */
	protected JComponent createComponent() {
		spreadsheet = QSpreadsheetGridComponent.cFactory.create();
		spreadsheet.getMatrixGrid().setContextParent(this);
		spreadsheet.getMatrixGrid().setShowBorder(Direction.cDown, false);
		spreadsheet.getMatrixGrid().setShowBorder(Direction.cRight, false);
		spreadsheet.getMatrixGrid().setPaintBackground(false);
		return spreadsheet.getComponent();
	}

	public QMatrixGridContainer<QFullProjection> getMatrixGridContainer() {
		return (QMatrixGridContainer) spreadsheet;
	}

	public QMatrixGridComponent<QFullProjection> getMatrixGridComponent() {
		return spreadsheet.getMatrixGrid();
	}

	public QDataMatrixCanvasObject getModel() {
		return (QDataMatrixCanvasObject) super.getModel();
	}

	public QSpreadsheetGridComponent getSpreadsheet() {
		return spreadsheet;
	}

	@Override
	public void addNotify() {
		// Wiring the spreadsheet to the projection runs on the event dispatch thread; removeNotify
		// unwires it the same way.
		UIUtilities.invokeInEventDispatchThread(new Runnable() { public void run() {
			getSpreadsheet().wire(getModel().getProjection());
		}});		
		super.addNotify();

		// Fires when SHOWING_CHANGED is among the flags. On the first showing of a
		// non-resizable object, bounds are taken from the component, then the listener removes
		// itself so it runs once.
		wrapped.addHierarchyListener(boundsListener = new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
					if (wrapped.isShowing() && !getModel().isResizable()) {
						synchronizeBoundsWithComponent();
						wrapped.removeHierarchyListener(this);
					}
				}
			}
		});
		
		// Both selection listeners are added here and removed again in removeNotify.
		spreadsheet.getMatrixGrid().addListener(selectionListener);
		getCanvasUI().addListener(canvasSelectionListener);
	}

	@Override
	public void removeNotify() {
		UIUtilities.invokeInEventDispatchThread(new Runnable() { public void run() {
			getSpreadsheet().unwire();
		}});
		getSpreadsheet().getMatrixGrid().removeListener(selectionListener);
		getCanvasUI().removeListener(canvasSelectionListener);
		wrapped.removeHierarchyListener(boundsListener);
		super.removeNotify();
	}

	/**
	 * suppressSelectionChanges stays true while each handler updates the grid, and finally resets
	 * it even if an update throws.
	 */
	private IHasSelection.Listener canvasSelectionListener = new IHasSelection.ListenerAdapter() {
		public void selectionDidChange(IHasSelection source, ISelection selection) {
			suppressSelectionChanges = true;
			try {
				QInternalProjectionRange projectionSelection = selection
						.getInterface(QInternalProjectionRange.class);
				QChartSelection chartSelection = selection.getInterface(QChartSelection.class);
				// A projection range in the new selection is copied into the model's data
				// projection.
				if (projectionSelection != null) {
					((QInternalChartGridDataProjection) getModel().getDataProjection())
							.setSelection(projectionSelection);
				}
				// Matrix grid selections are highlighted across grids, and the grid becomes
				// current when the selection refers to it. A series selection highlights its
				// series and selected point. Any other selection clears the highlight.
				if (selection instanceof QMatrixGridUISelection) {
					spreadsheet.setExternalHighlighter(new MultiGridSelectionHighlighter((QMatrixViewSelection) selection,
							spreadsheet.getMatrixGrid()));

					if (((QMatrixGridUISelection) selection).referencesSpreadsheetComponent(spreadsheet.getMatrixGrid())) {
						spreadsheet.getMatrixGrid().didGainCurrent(DataMatrixCanvasObjectUI.this);
					}
				} else if (chartSelection != null && chartSelection.getType() == QChartSelection.SelectionType.cSeriesSelection) {
					List<Integer> list = chartSelection.getSelectedObjects();
					int selectedPoint = ((QSeriesSelection) chartSelection).getSelectedPoint();
					spreadsheet.setExternalHighlighter(new SeriesHighlighter(getModel().getChartGrid(), getModel()
							.getProjection(), list, selectedPoint));
				} else {
					spreadsheet.setExternalHighlighter(null);
				}
			} finally {
				suppressSelectionChanges = false;
			}
		}

		public void selectionWillChange(IHasSelection source, ISelection selection) {
			suppressSelectionChanges = true;
			try {
				// Before a selection that refers to this grid is replaced, the grid is told it is
				// losing current status.
				if (selection instanceof QMatrixGridUISelection
						&& ((QMatrixGridUISelection) selection).referencesSpreadsheetComponent(spreadsheet.getMatrixGrid())) {
					spreadsheet.getMatrixGrid().willLoseCurrent(DataMatrixCanvasObjectUI.this);
				}
			} finally {
				suppressSelectionChanges = false;
			}
		}
	};

	public void childContextChanged(IActionContextChild child) {
		// The canvas selection follows the grid's selection only while the grid is the current
		// context.
		if (isCurrentContext(spreadsheet.getMatrixGrid())) {
			getCanvasUI().setCurrentSelection(spreadsheet.getMatrixGrid().getSelection());
		}
	}

	public Set<Class<?>> getAllInterfaces() {
		// Returns the wrapper's interfaces together with all of the grid's interfaces.
		Set<Class<?>> set = super.getAllInterfaces();
		set.addAll(spreadsheet.getMatrixGrid().getAllInterfaces());
		return set;
	}

	public <T> T getInterface(Class<T> clazz) {
		// The grid's implementation is preferred; the wrapper's own is used only when the grid
		// returns null.
		T iface = spreadsheet.getMatrixGrid().getInterface(clazz);
		if (iface == null) {
			iface = super.getInterface(clazz);
		}
		return iface;
	}

	public boolean addListener(IListener listener) {
		// Listeners are registered on the matrix grid, not on this UI.
		return spreadsheet.getMatrixGrid().addListener(listener);
	}

	public boolean removeListener(IListener listener) {
		return spreadsheet.getMatrixGrid().removeListener(listener);
	}

	public void didGainCurrent(IActionContextParent parent) {
		// The grid is given this UI as its context parent, not the caller's parent.
		spreadsheet.getMatrixGrid().didGainCurrent(this);
	}

	public void willLoseCurrent(IActionContextParent parent) {
		spreadsheet.getMatrixGrid().willLoseCurrent(this);
	}

	public Icon getDragIcon() {
		return Images.instance().getIcon("MatrixView.png"); //$NON-NLS-1$
	}
}
