/*
 * Presents a chart grid view as a vertical split: a chart matrix grid on top and a spreadsheet
 * grid of the view's data projection below. The two grid components are created on the first wire
 * and rebound on each later wire, and both report their selections here and use this object as
 * their action-context parent. A new selection is passed on to the data projection, and a series
 * selection highlights the matching data cells. Printing collects pageables from both grids plus a
 * notes page according to the document view's page formats. Find runs through a chain of finders
 * supplied by the document view and moves the matching grid's selection to each hit.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.chartgrid.ui.api.QChartGridViewUI;
import com.sytalin.chartgrid.ui.iapi.QInternalChartGridViewUI;
import com.sytalin.chartgrid.ui.internal.print.ChartInnerPane;
import com.sytalin.chartgrid.ui.internal.print.DataMatrixInnerPane;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.actionable.ViewEditActionable;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.PageableSource;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.print.SytalinPrintContext;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.api.view.AbstractViewUI;
import com.sytalin.ui.api.view.IViewUIFactory;
import com.sytalin.ui.iapi.component.GlassPane;
import com.sytalin.ui.iapi.grid.QMatrixGridClipboardWriter;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.sytalin.ui.iapi.print.PageSetupDialog;
import com.sytalin.ui.iapi.print.PrintNotesComponent;
import com.sytalin.ui.iapi.print.SytalinPageableViewport;
import com.sytalin.ui.iapi.print.SytalinPrintComponent;
import com.sytalin.ui.iapi.print.SytalinPrintPreviewPane;
import com.sytalin.ui.iapi.print.setup.NotesInnerPane;
import com.sytalin.ui.iapi.print.setup.PageSetupInnerPane;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetGridComponent;
import com.sytalin.ui.iapi.view.AbstractSplitViewUI;
import com.sytalin.ui.iapi.view.PrintableView;
import com.sytalin.ui.iapi.view.ViewerContainer;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.iapi.IHasPageFormat;
import com.dornelix.general.core.iapi.clipboard.CopyDelegate;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.print.PageableCollection;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.swing.SubxComponent;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class ChartGridViewUI extends AbstractSplitViewUI
	implements QInternalChartGridViewUI, ViewEditActionable, PrintableView,
			PageableSource, IHasPageFormat, CopyDelegate, ISelectionManager,
			IActionContextParent
{
	/**
	 * Top pane chart grid; stays null until the first wire creates it, and it is then reused for
	 * every later wire.
	 */
	ChartGridComponent component;

	/**
	 * Bottom pane spreadsheet grid bound to the document view's data projection; created and
	 * reused together with component.
	 */
	QSpreadsheetGridComponent dataComponent;

	/**
	 * Matches any QChartGridView and returns a new, unwired UI; the view argument is ignored here,
	 * so the UI only gets its view when wire is called.
	 */
	public static class Factory extends GenericFactory<QChartGridViewUI>
		implements IViewUIFactory<QChartGridViewUI>
	{
		public Factory()
		{
			super(ChartGridViewUI.class);
		}

		public boolean isFactoryForView(QDocumentView inDefView)
		{
			return inDefView instanceof QChartGridView;
		}

		/**
		 * @see com.sytalin.ui.api.view.IViewUIFactory#createUIForView(com.sytalin.core.api.view.QDocumentView)
		 */
		public QChartGridViewUI createUIForView(QDocumentView inView)
		{
			return new ChartGridViewUI();
		}
	}

	ISelection selection = new ISelection.Empty(this);

	/**
	 * Private; within this code, instances come from Factory.createUIForView.
	 */
	private ChartGridViewUI()
	{
		super();
	}

	/**
	 * Pushes chart-grid page format changes into the top component. The data-projection callback
	 * is empty, so the data page format is only read when gatherPageables runs.
	 */
	private class ChartViewListener extends AbstractViewUI.ViewListener
		implements QInternalChartGridView.Listener
	{
		private ChartViewListener()
		{
			super();
		}

		public void chartGridPageFormatChanged(QInternalChartGridView inView)
		{
			component.setPageFormat(inView.getChartGridPageFormat());
		}

		public void dataProjectionPageFormatChanged(QInternalChartGridView inView)
		{
		}
	}

	protected QDocumentView.Listener createViewListener()
	{
		return new ChartViewListener();
	};

	/**
	 * super.wire runs first so that getDocumentView returns the new view before the grids are
	 * bound to its chart grid and data projection.
	 */
	public void wire(QDocumentView inDefView)
	{
		super.wire(inDefView);
		// Both grids are built only once and placed in the split panes. They register this object
		// as selection manager and context parent, which routes their selections through
		// setCurrentSelection.
		if (component == null)
		{
			component = new ChartGridComponent(false);
			component.setSelectionManager(this);
			component.setContextParent(this);

			dataComponent = QSpreadsheetGridComponent.cFactory.create();
			dataComponent.getMatrixGrid().setSelectionManager(this);
			dataComponent.getMatrixGrid().setContextParent(this);

			setTopPane(component.getComponent());
			setBottomPane(dataComponent.getComponent());
		}
		// Rebinding happens on every wire, including a rewire of an existing UI, so both grids
		// always show the currently wired view's data.
		component.wire(getDocumentView().getChartGrid());
		dataComponent.wire(getDocumentView().getDataProjection().getProjection());
		component.setPageFormat(getDocumentView().getChartGridPageFormat());
		// Registers this UI as the view's copy delegate.
		getDocumentView().setCopyDelegate(this);
	}

	/**
	 * Base unwiring comes first, then both grids; the grid objects are kept so that a later wire
	 * can reuse them.
	 */
	public void unwire(boolean inNiceUnwire)
	{
		super.unwire(inNiceUnwire);
		component.unwire();
		dataComponent.unwire();
	}

	/**
	 * The wired view must be a QInternalChartGridView; any other view type makes this cast throw
	 * ClassCastException.
	 */
	public QInternalChartGridView getDocumentView()
	{
		return (QInternalChartGridView) super.getDocumentView();
	}

	public QMatrixGridComponent<QPartialProjection> getChartMatrixGrid()
	{
		return component.getMatrixGrid();
	}

	public QMatrixGridComponent<QFullProjection> getDataMatrixGrid()
	{
		return dataComponent.getMatrixGrid();
	}

	public void updateName()
	{
		this.parentView.setTitle(getDocumentView().getFullName());
	}

	/**
	 * True while a ContextChangeRunner is queued, so a burst of context changes produces only one
	 * listener dispatch.
	 */
	private boolean contextChangedPosted = false;
	/**
	 * The print equivalents from the last gatherPageables, kept so doneWithPageables can return
	 * them to the grid that produced them.
	 */
	private SubxPageable pageableChartPrintComponent;
	private SubxPageable pageableDataPrintComponent;
	/**
	 * The finder currently being searched; findNext sets it, and getContextName, replace and
	 * canReplace delegate to it.
	 */
	private IFindable currentFinder;

	/**
	 * Listener notification is deferred and coalesced, while the parent view is told each time.
	 * For example, three calls before the event thread runs queue one runner but call
	 * childContextChanged three times.
	 */
	public void actionContextChanged()
	{
		if (!contextChangedPosted)
		{
			contextChangedPosted = true;
			SwingUtilities.invokeLater(new ContextChangeRunner());
		}
		if (this.parentView != null)
		{
			parentView.childContextChanged(this);
		}
	}

	private class ContextChangeRunner implements Runnable
	{
		public void run()
		{
			// The flag is cleared before listeners run, so a context change raised by a listener
			// queues a new run instead of being lost.
			contextChangedPosted = false;
			IActionContext.Listener[] listeners = getListenerArray(IActionContext.Listener.class);
			for (IActionContext.Listener listener : listeners)
			{
				listener.contextChanged(ChartGridViewUI.this);
			}
		}
	}

	public Icon getBaseIcon()
	{
		return Images.instance().getIcon("chartgrid.png");
	}

	/**
	 * @see com.dornelix.general.ui.api.selection.ISelectionManager#getSelection()
	 */
	public ISelection getSelection()
	{
		return selection;
	}

	/**
	 * @see com.dornelix.general.ui.api.selection.ISelectionManager#setCurrentSelection(com.dornelix.general.ui.api.selection.ISelection)
	 */
	public void setCurrentSelection(ISelection inSelection)
	{
		// An equal selection is ignored, so no will/did events fire and the highlighter is not
		// rebuilt.
		if (ObjectUtilities.equals(inSelection, this.selection))
		{
			return;
		}

		// Will-change listeners see the old selection while it is still current.
		for (IHasSelection.Listener listener : getListenerArray(IHasSelection.Listener.class))
		{
			listener.selectionWillChange(this, this.selection);
		}

		this.selection = inSelection;

		// A projection-range selection is mirrored into the document view's data projection
		// selection.
		QInternalProjectionRange projectionSel = inSelection
				.getInterface(QInternalProjectionRange.class);
		if (projectionSel != null)
		{
			getDocumentView().getDataProjection().setSelection(projectionSel);
		}

		//check for series selection
		QChartSelection qcs = inSelection.getInterface(QChartSelection.class);
		// A series selection installs a highlighter on the data grid for the selected series
		// indices and point. The cast assumes every selection of type cSeriesSelection is a
		// QSeriesSelection. Any other selection removes the highlighter.
		if (qcs != null && qcs.getType() == QChartSelection.SelectionType.cSeriesSelection)
		{
			List<Integer> selectedSeries = qcs.getSelectedObjects();
			int selectedPoint = ((QSeriesSelection) qcs).getSelectedPoint();
			dataComponent.setExternalHighlighter(new SeriesHighlighter(getDocumentView()
					.getChartGrid(), getDocumentView().getDataProjection().getProjection(),
					selectedSeries, selectedPoint));
		}
		else
		{
			dataComponent.setExternalHighlighter(null);
		}

		// Did-change listeners run only after the new selection and highlighter are in place.
		for (IHasSelection.Listener listener : getListenerArray(IHasSelection.Listener.class))
		{
			listener.selectionDidChange(this, inSelection);
		}

		actionContextChanged();
	}

	/**
	 * @see com.dornelix.general.ui.api.actions.context.IActionContextParent#didGainCurrent(com.dornelix.general.ui.api.actions.context.IActionContextParent)
	 */
	public void didGainCurrent(IActionContextParent inParent)
	{
		// Replays the current selection as a did-change event. This mirrors willLoseCurrent, which
		// sends will-change before the component gives up current status, so the calls nest
		// symmetrically.
		component.didGainCurrent(this);

		for (IHasSelection.Listener listener : getListenerArray(IHasSelection.Listener.class))
		{
			listener.selectionDidChange(this, selection);
		}
	}

	/**
	 * @see com.dornelix.general.ui.api.actions.context.IActionContextParent#willLoseCurrent(com.dornelix.general.ui.api.actions.context.IActionContextParent)
	 */
	public void willLoseCurrent(IActionContextParent inParent)
	{
		for (IHasSelection.Listener listener : getListenerArray(IHasSelection.Listener.class))
		{
			listener.selectionWillChange(this, selection);
		}
		component.willLoseCurrent(this);
	}

	/**
	 * @see com.dornelix.general.core.api.adaptable.IAdaptable#getAllInterfaces()
	 */
	public Set<Class<?>> getAllInterfaces()
	{
		// Union of the base interfaces, the current selection's interfaces and the document view's
		// interfaces.
		Set<Class<?>> interfaces = super.getAllInterfaces();

		if (selection != null)
		{
			interfaces.addAll(selection.getAllInterfaces());
		}
		if (getDocumentView() != null)
		{
			interfaces.addAll(getDocumentView().getAllInterfaces());
		}

		return interfaces;
	}

	/**
	 * @see com.dornelix.general.core.api.adaptable.IAdaptable#getInterface(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	public <T> T getInterface(Class<T> inClass)
	{
		// Lookup order is selection, then base class, then document view; the first non-null
		// answer wins. So when both the selection and the view can supply a type, the selection's
		// object is returned.
		T result = null;

		if (selection != null)
		{
			result = selection.getInterface(inClass);
		}

		if (result == null)
		{
			result = super.getInterface(inClass);
		}

		if (result == null && getDocumentView() != null)
		{
			result = getDocumentView().getInterface(inClass);
		}

		return result;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<PageSetupInnerPane> getPageSetupPanes()
	{
		// Panes are added in the order chart, data matrix, notes; the first two go through a raw
		// List view, which skips the element type check.
		List<PageSetupInnerPane> panes = new ArrayList<PageSetupInnerPane>();
		((List) panes).add(new ChartInnerPane(getDocumentView()));
		((List) panes).add(new DataMatrixInnerPane(getDocumentView()));
		panes.add(new NotesInnerPane(getDocumentView()));
		return panes;
	}

	/**
	 * @see com.dornelix.general.core.iapi.clipboard.CopyDelegate#delegateCopy()
	 */
	public void delegateCopy()
	{
		//intentionally empty
	}

	/**
	 * @see com.sytalin.core.iapi.actionable.ViewEditActionable#canCopyView()
	 */
	public boolean canCopyView()
	{
		return true;
	}

	/**
	 * @see com.sytalin.core.iapi.actionable.ViewEditActionable#doCopyView()
	 */
	public void doCopyView()
	{
		// canCopyView always returns true, so this always asks the document view to copy.
		if (canCopyView())
		{
			getDocumentView().copyView();
		}
	}

	public void delegateCopyView()
	{
		// The model is calculated before copying so the clipboard receives current values. Only
		// the chart matrix grid and its projection are written, not the data grid.
		getModelFrame().getModelDocument().ensureCalculated(
				Messages.getString("ChartGridViewUI_EnsureCalculateForCopy"));
		QMatrixGridClipboardWriter writer = QMatrixGridClipboardWriter.cFactory
				.createViewClipboardWriter(component.getMatrixGrid(), component.getMatrixGrid()
						.getProjection());
		writer.writeToSystemClipboard();
	}

	protected String getPrintJobName()
	{
		// Builds "application short name: document name - view full name"; for example "App:
		// Budget - Chart 1".
		return new StringBuilder(String.valueOf(getModelFrame().getApplication().getApplicationShortName()))
				.append(": ").append(getModelFrame().getDocumentName())
				.append(" - ").append(documentView.getFullName()).toString();
	}

	public void doPrint(boolean inPrintNow)
	{
		// prepareToPrint here and endPrint in the finally block bracket the whole job, whether it
		// succeeds or throws.
		PrintableView.ViewUtils.prepareToPrint(parentView);
		SytalinPrintComponent printable = null;
		try
		{
			// The page format source is set in the static print context only for the duration of
			// this job and is cleared in the finally block.
			SytalinPrintContext.setPageFormatSource(getPageFormatSource());
			printable = new SytalinPrintComponent(getModelFrame(),
					getPrintJobName());
			// gatherPageables must run before canPrint, since the collected pageables are what
			// make the component printable.
			gatherPageables(printable, true);
			if (printable.canPrint())
			{
				printable.performPrint(inPrintNow);
				// Print equivalents are handed back to the grids only after a print has been
				// performed.
				doneWithPageables();
			}
			else if (!inPrintNow)
			{
				// The nothing-to-print warning appears only for interactive prints; with
				// inPrintNow set, an empty job finishes silently.
				JOptionPane.showMessageDialog(getModelFrame().getFrame(), Messages
						.getString("ChartGridViewUI_NothingToPrintMsg"), Messages
						.getString("ChartGridViewUI_NothingToPrintTitle"),
						JOptionPane.WARNING_MESSAGE);
			}
		}
		finally
		{
			SytalinPrintContext.setPageFormatSource(null);
			if (printable != null)
				printable.dispose();
			PrintableView.ViewUtils.endPrint(parentView);
		}
	}

	public boolean canPageSetup()
	{
		return true;
	}

	public boolean canPrint()
	{
		return true;
	}

	public boolean canPrintPreview()
	{
		return true;
	}

	public void doPageSetup()
	{
		new PageSetupDialog(getModelFrame(), this).setVisible(true);
	}

	public void doPrint()
	{
		doPrint(false);
	}

	public void doPrintPreview()
	{
		SytalinPrintPreviewPane printPreviewPane = new SytalinPrintPreviewPane(
				new SytalinPrintComponent(getModelFrame(), null),
				getModelFrame(), this, getDocumentView());
		printPreviewPane.doPrintPreview();
	}

	/**
	 * Returns each print equivalent to the grid that produced it. The fields keep their values
	 * after this call.
	 */
	public void doneWithPageables()
	{
		if (pageableChartPrintComponent != null)
		{
			component.doneWithPrintEquivalent(pageableChartPrintComponent);
		}
		if (pageableDataPrintComponent != null)
		{
			dataComponent.doneWithPrintEquivalent(pageableDataPrintComponent);
		}
	}

	/**
	 * Adds up to three pageables, in the order chart, data and notes. Each is added only when its
	 * page format exists and isPrintComponent is true, and notes are considered only when
	 * inCalculate is true. The chart part uses the view's general page format, not
	 * getChartGridPageFormat.
	 */
	public void gatherPageables(PageableCollection inCollector, boolean inCalculate)
	{
		QPageFormat pageFormat = getDocumentView().getPageFormat();
		if (pageFormat != null && pageFormat.isPrintComponent())
		{
			pageableChartPrintComponent = component.getPrintEquivalent();
			inCollector.addPageable(pageableChartPrintComponent, pageFormat);
		}

		QPageFormat dataProjectionPageFormat = getDocumentView().getDataProjectionPageFormat();
		if (dataProjectionPageFormat != null && dataProjectionPageFormat.isPrintComponent())
		{
			pageableDataPrintComponent = dataComponent.getPrintEquivalent();
			inCollector.addPageable(pageableDataPrintComponent, dataProjectionPageFormat);
		}

		if (inCalculate)
		{
			QPageFormat notesPageFormat = getDocumentView().getNotesPageFormat();
			if (notesPageFormat != null && notesPageFormat.isPrintComponent())
			{
				PrintNotesComponent notesComponent = new PrintNotesComponent(getDocumentView(),
						(QNotesPageFormat) notesPageFormat);
				inCollector.addPageable(new SytalinPageableViewport(notesComponent),
						notesPageFormat);
			}
		}
	}

	/**
	 * The document view supplies all page formats, including the ones used for printable size and
	 * scale below.
	 */
	public IPageFormatSource getPageFormatSource()
	{
		return getDocumentView();
	}

	public double getPrintableHeight()
	{
		return getPageFormatSource().getPageFormat().getBodyHeight();
	}

	public double getPrintableWidth()
	{
		return getPageFormatSource().getPageFormat().getBodyWidth();
	}

	public double getScale()
	{
		// The scale is stored as a percentage; for example, 75 becomes 0.75.
		return getPageFormatSource().getPageFormat().getScale() / 100.0;
	}

	/**
	 * @see com.dornelix.general.core.api.find.IFindable#getContextName()
	 */
	public String getContextName()
	{
		// Null when no search is in progress.
		return currentFinder != null ? currentFinder.getContextName() : null;
	}

	/**
	 * Moves the selection to a found location. The location must be a FindLocation. Categories
	 * always go to the chart grid. Nodes and descriptors go to the chart grid only for the chart
	 * context names and otherwise to the data grid. Cells are looked up again by location in the
	 * current data projection. Any other context object is ignored.
	 */
	private void changeSelection(IFindLocation inLocation)
	{
		Object contextObject = ((FindLocation) inLocation).getContextObject();
		String contextName = inLocation.getLocationName();
		if (contextObject instanceof QInternalCategory)
		{
			component.getMatrixGrid().selectCategory((QInternalCategory) contextObject);
		}
		else if (contextObject instanceof QInternalNode)
		{
			// Names are compared by reference, so they match only when findNext stored the very
			// constant instance that a finder's getContextName returns.
			if (contextName == QChartGridView.cChartPageContext
					|| contextName == QChartGridView.cChartRowContext
					|| contextName == QChartGridView.cChartColumnContext)
			{
				component.getMatrixGrid().selectNode((QNode) contextObject, false, true);
			}
			else
			{
				// The chart grid's selection is cleared before selecting in the data grid, so the
				// chart grid keeps no selection alongside the data grid's.
				clearChartGridSelection();
				dataComponent.getMatrixGrid().selectNode((QNode) contextObject, false, true);
			}
		}
		else if (contextObject instanceof QItemDescriptor)
		{
			QItemDescriptor descriptor = (QItemDescriptor) contextObject;
			if (contextName == QChartGridView.cChartRowDescriptorsContext
					|| contextName == QChartGridView.cChartColumnDescriptorsContext)
			{
				component.getMatrixGrid().selectDescriptor(descriptor.getAxisNode(),
						descriptor.getDescriptor());
			}
			else
			{	
				clearChartGridSelection();
				dataComponent.getMatrixGrid().selectDescriptor(descriptor.getAxisNode(),
							descriptor.getDescriptor());
			}
		}
		else if (contextObject instanceof QInternalCell)
		{
			clearChartGridSelection();
			dataComponent
					.getMatrixGrid()
					.selectCell(
							getDocumentView().getDataProjection().getProjection().getCellForLocation(
									((QInternalCell) contextObject).getLocation()), false);			
		}
	}

	/**
	 * Clears only the top chart grid; the data grid selection is left unchanged.
	 */
	private void clearChartGridSelection()
	{
		component.getMatrixGrid().clearSelection();
	}

	public String[] getFindableTypes()
	{
		return new String[0];
	}

	/**
	 * @see com.dornelix.general.core.api.find.IFindable#findNext(com.dornelix.general.core.api.find.IFindLocation,
	 *      java.lang.String, com.dornelix.general.core.api.find.XFindOptions, boolean)
	 */
	public IFindLocation findNext(IFindLocation inStartLocation, String inFindString,
			XFindOptions inFindOptions, boolean inRecurses)
	{
		// Searches each finder in the document view's chain in turn. Every finder gets a cell
		// range starting at 0, 0 with the row and column axes' leaf item counts as its last two
		// arguments; for example, 10 rows and 4 columns give createCellRange(0, 0, 10, 4).
		IFindLocation startLocation = inStartLocation;
		if (getDocumentView() == null)
		{
			return null;
		}

		QInternalFullProjection dataProjection = getDocumentView().getDataProjection()
				.getProjection();

		// A null start location restarts the chain from the first finder even if a search was
		// already in progress.
		if (currentFinder == null || startLocation == null)
		{
			currentFinder = getDocumentView().getNextFinder(null,
					dataProjection.createCellRange(0, 0, dataProjection.getRowAxis()
							.getLeafItemCount(), dataProjection.getColumnAxis().getLeafItemCount()));
		}

		if (startLocation == null)
		{
			startLocation = new FindLocation();
		}

		IFindLocation nextLoc = null;
		// On a miss, the search moves to the next finder and starts again from a fresh location.
		// It stops at the first hit, or when getNextFinder returns null, which leaves
		// currentFinder null so the next call restarts the chain.
		while (nextLoc == null && currentFinder != null)
		{
			nextLoc = currentFinder.findNext(startLocation, inFindString, inFindOptions,
					inRecurses);
			if (nextLoc == null)
			{
				currentFinder = getDocumentView().getNextFinder(currentFinder,
						dataProjection.createCellRange(0, 0, dataProjection.getRowAxis()
								.getLeafItemCount(), dataProjection.getColumnAxis()
								.getLeafItemCount()));
				startLocation = new FindLocation();
			}
			else
			{
				((FindLocation) nextLoc).setLocationName(currentFinder.getContextName());
			}
		}

		// The selection moves only when inRecurses is true; otherwise the location is just
		// returned.
		if (nextLoc != null && inRecurses)
		{
			changeSelection(nextLoc);
		}

		return nextLoc;
	}

	/**
	 * @see com.dornelix.general.core.api.find.IFindable#replace(com.dornelix.general.core.api.find.IFindLocation,
	 *      int, java.lang.String, com.dornelix.general.core.api.find.XFindOptions, boolean)
	 */
	public IFindLocation replace(IFindLocation inLocation, int inFullLength, String inString,
			XFindOptions inOptions, boolean inChangeIt)
	{
		// Replacement goes only to the finder that produced the last hit; with no finder it
		// returns null and changes nothing.
		if (currentFinder != null)
		{
			IFindLocation nextLocation = currentFinder.replace(inLocation, inFullLength, inString,
					inOptions, inChangeIt);
			// The selection follows the next location only when the change is actually applied.
			if (nextLocation != null && inChangeIt)
			{
				changeSelection(nextLocation);
			}
			return nextLocation;
		}
		return null;
	}

	/**
	 * @see com.dornelix.general.core.api.find.IFindable#canReplace(com.dornelix.general.core.api.find.IFindLocation,
	 *      int, java.lang.String, com.dornelix.general.core.api.find.XFindOptions)
	 */
	public boolean canReplace(IFindLocation inLocation, int inFullLength, String inString,
			XFindOptions inOptions)
	{
		// With no active finder, nothing can be replaced.
		if (currentFinder != null)
		{
			return currentFinder.canReplace(inLocation, inFullLength, inString, inOptions);
		}
		return false;
	}

	/**
	 * Returns a component that shows the chart grid of this view without its axes.
	 * @param inScrollable - should the component be scrollable?
	 * @param inForDisplay - should the component paint its selection and be editable?
	 */
	public JComponent getViewerComponent(boolean inScrollable, boolean inForDisplay)
	{
		// A separate component is bound to the same chart grid, so the main top pane is not
		// affected. The caller must hand it back through releaseViewerComponent so it gets
		// unwired.
		ChartGridComponent newChartGrid = new ChartGridComponent(false);
		newChartGrid.setSelectionManager(this);
		newChartGrid.wire(getDocumentView().getChartGrid());

		// The two axes and the axes panel are removed from the layout so only the grid area shows.
		newChartGrid.remove(newChartGrid.columnAxis);
		newChartGrid.remove(newChartGrid.rowAxis);
		newChartGrid.remove(newChartGrid.axesPanel);

		//unwire - removes the listener
		newChartGrid.columnAxis.unwireFromViewLayer();
		// The series axis, point axis and filter tray are unwired too, although they stay in the
		// component.
		newChartGrid.rowAxis.unwireFromViewLayer();
		newChartGrid.seriesAxis.unwireFromViewLayer();
		newChartGrid.pointAxis.unwireFromViewLayer();
		newChartGrid.filterTray.unwireFromViewLayer();

		// Selection painting and, below, the context parent are enabled only for display use;
		// print copies never become the current context.
		newChartGrid.getMatrixGrid().setIsPaintingSelection(inForDisplay);
		newChartGrid.getMatrixGrid().setInViewer(true);

		if (inForDisplay)
		{
			newChartGrid.setContextParent(this);
		}

		// A non-scrollable viewer has both scroll bars turned off, so it shows only what fits in
		// its size.
		if (!inScrollable)
		{
			newChartGrid.getMatrixGrid().getScrollPane().setHorizontalScrollBarPolicy(
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			newChartGrid.getMatrixGrid().getScrollPane().setVerticalScrollBarPolicy(
					ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		}

		// The divider is placed at the grid's preferred width so the whole grid is visible beside
		// the remaining panel.
		newChartGrid.splitter.setDividerLocation(newChartGrid.getMatrixGrid().getComponent()
				.getPreferredSize().width);
		SubxComponent container = new SubxComponent();
		SubxLayout layout = new SubxLayout();
		container.setLayout(layout);
		// When the viewer is not for display, a glass pane is added over the grid before it and
		// stretched over the whole container, covering the grid.
		if (!inForDisplay)
		{
			container.add(new GlassPane(newChartGrid), "glass");
		}
		container.add(newChartGrid, "comp");
		if (!inForDisplay)
		{
			layout.addConstraint("glass", SubxLayoutConstants.cLeft, "_container",
					SubxLayoutConstants.cLeft);
			layout.addConstraint("glass", SubxLayoutConstants.cRight, "_container",
					SubxLayoutConstants.cRight);
			layout.addConstraint("glass", SubxLayoutConstants.cTop, "_container",
					SubxLayoutConstants.cTop);
			layout.addConstraint("glass", SubxLayoutConstants.cBottom, "_container",
					SubxLayoutConstants.cBottom);
		}
		// The grid fills the container on all four sides.
		layout.addConstraint("comp", SubxLayoutConstants.cLeft, "_container",
				SubxLayoutConstants.cLeft);
		layout.addConstraint("comp", SubxLayoutConstants.cRight, "_container",
				SubxLayoutConstants.cRight);
		layout.addConstraint("comp", SubxLayoutConstants.cTop, "_container",
				SubxLayoutConstants.cTop);
		layout.addConstraint("comp", SubxLayoutConstants.cBottom, "_container",
				SubxLayoutConstants.cBottom);

		// The viewer takes its progress panel from this UI's component hierarchy and its preferred
		// size from the grid copy.
		ViewerContainer viewer = new ViewerContainer(container, ProgressPanel
				.findProgressPanel(getComponent_2()), getDocumentView());
		viewer.setPreferredSize(newChartGrid.getPreferredSize());
		viewer.setName(getDocumentView().getFullName());
		viewer.setBackground(Color.white);

		return viewer;
	}

	public JComponent getViewerPrintComponent()
	{
		// The print variant is neither scrollable nor interactive.
		return getViewerComponent(false, false);
	}

	public void releaseViewerComponent(JComponent inComponent)
	{
		// Unwires the ChartGridComponent found inside the viewer. If that copy was the current
		// context, the context is handed back to the main chart component.
		ChartGridComponent foundComp = UIUtilities.findDescendant(inComponent,
				ChartGridComponent.class);
		if (foundComp != null)
		{
			foundComp.unwire();
			if (isCurrentContext(foundComp))
			{
				childContextChanged(component);
			}
		}
	}

	public void releaseViewerPrintComponent(JComponent inComponent)
	{
		releaseViewerComponent(inComponent);
	}

	public IAdaptable getSelection(String inRangeName)
	{
		// A case-insensitive "data::" prefix selects the data grid, and its six characters are
		// removed. For example, " Data::Sales " is trimmed to "Data::Sales" and looked up as
		// "Sales". Text after the prefix is not trimmed again, so "data:: Sales" looks up "
		// Sales".
		String trimmedRangeName = inRangeName.trim();
		QMatrixGridComponent<?> matrixComponent;
		if (trimmedRangeName.toLowerCase().startsWith("data::"))
		{
			matrixComponent = getDataMatrixGrid();
			trimmedRangeName = trimmedRangeName.substring(6);
		}
		else
		{
			matrixComponent = getChartMatrixGrid();
		}

		QInternalProjection selectedProjection = (QInternalProjection) matrixComponent
				.getProjection();
		// An unknown range name returns null; otherwise the result joins a grid selection for the
		// range with the document view.
		QProjectionRange selectedRange = selectedProjection.getRange(trimmedRangeName);
		if (selectedRange != null)
		{
			return AdaptableUtilities.union(new IAdaptable[] {
					QMatrixGridUISelection.cFactory.create(matrixComponent, selectedRange),
					getDocumentView() });
		}
		return null;
	}
}
