/*
 * Extends the matrix view UI with a formula pane below the spreadsheet and keeps the two in step
 * with the modeling matrix view it is wired to. initialize builds the formula panel and registers
 * one selection listener on both the spreadsheet and the panel. It also binds the '=' key to start
 * a formula from the current cell selection. Wiring, unwiring, show, hide and close reach the
 * formula table as well as the superclass, and the table is wired only while the view reports
 * formulae as shown. Printing, find, interface lookup and selection strings are extended to cover
 * formulas, with the table always reached through the panel's "formulae" pane.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.view.QInternalModelingMatrixView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.ui.api.spreadsheet.QFormulaTableSelection;
import com.sytalin.ui.api.view.AbstractViewUI;
import com.sytalin.ui.api.view.IViewUI;
import com.sytalin.ui.iapi.print.MatrixGridPrintComponent;
import com.sytalin.ui.iapi.print.PrintNotesComponent;
import com.sytalin.ui.iapi.print.SytalinPageableViewport;
import com.sytalin.ui.iapi.print.setup.FormulaInnerPane;
import com.sytalin.ui.iapi.print.setup.NotesInnerPane;
import com.sytalin.ui.iapi.print.setup.PageSetupInnerPane;
import com.sytalin.ui.iapi.print.setup.SpreadsheetInnerPane;
import com.sytalin.ui.iapi.spreadsheet.QFormulaPanel;
import com.sytalin.ui.iapi.spreadsheet.QInternalModelingMatrixViewUI;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.sytalin.ui.internal.print.PrintFormulaTable;
import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.print.PageableCollection;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.viewui.SplitView;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Acts as parent for its formula panel; the formula table lives inside that panel and is looked up
 * on each use rather than held in a field.
 */
public class ModelingMatrixViewUI extends MatrixViewUI implements QInternalModelingMatrixViewUI, QFormulaPanel.QFormulaPanelParent {
	/**
	 * Set while a print job is gathered and handed back in doneWithPageables; it stays null when
	 * no formula pages were produced.
	 */
	private PrintFormulaTable formulaPrintable = null; //the printable version of the formula table

	/**
	 * The cast holds because wireToViewLayer rejects any view that is not a modeling matrix.
	 */
	public QInternalModelingMatrixView getDocumentView() {
		return (QInternalModelingMatrixView) super.getDocumentView();
	}
	
	/**
	 * The spreadsheet listener is attached before the formula pane exists. The same
	 * highlightListener is then added to the pane, so a selection in either one runs
	 * selectionChanged.
	 */
	public void initialize(IViewUI.QViewUIContext parent) {
		super.initialize(parent);
		spreadsheet.addListener(highlightListener);
		formulaPane = new MFVFormulaPanel(this);
		formulaPane.setName("FormulaPane");
		formulaPane.setContextParent(this);
		formulaPane.addListener(highlightListener);
		setBottomPane(formulaPane);
		
		// Binding in the ancestor-of-focused map lets '=' fire while focus is on any child of the
		// spreadsheet component, not only on the component itself.
		spreadsheet.getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('='), "create-formula");
		spreadsheet.getComponent().getActionMap().put("create-formula", new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				// don't do anything while formulas are hidden
				if (getDocumentView().getAreFormulaeHidden())
					return;

				// don't create formula if in the editing formula
				if (getFormulaTable().isEditing())
					return;

				// If the divider is collapsed so the bottom pane is hidden, it is restored so the
				// new formula row is visible before it is created.
				if (splitter.isDividerCollapsedMaximum())
					splitter.setState(SplitView.State.Normal);
				createFormulaForSelection();
			}
		});
	}
	
	public Icon getBaseIcon() {
		return Images.cModelingMatrixIcon;
	}
	
	/**
	 * The toolbar is disposed only on final disposal; a plain unwire keeps it for later rewiring.
	 */
	public void unwire(boolean disposing) {
		super.unwire(disposing);
		if (disposing && formulaPane.getToolbar() != null)
			formulaPane.getToolbar().dispose();
	}
	
	// override this to not just unwire the spreadsheet, but also unwire the formula table
	public void unwireFromViewLayer() {
		// A null documentView means nothing is wired, so both unwire calls are skipped; the
		// formula table is unwired before the spreadsheet.
		if (documentView != null) {
			getFormulae().unwireFromViewLayer();
			super.unwireFromViewLayer();
		}
	}
	
	/**
	 * Any other view type is rejected up front because getDocumentView casts to the modeling
	 * matrix interface afterwards.
	 */
	protected void wireToViewLayer(QProjectedView view) {
		if (!(view instanceof QModelingMatrixView)) {
			throw new IllegalArgumentException("Wiring to non modeling matrix");
		}
		
		super.wireToViewLayer(view);
		
		// wire the formula table to the bottom pane
		if (! getDocumentView().getAreFormulaeHidden()) {
			// While formulae are hidden the table stays unwired and the bottom pane stays hidden;
			// MatrixViewListener.formulaeHiddenChanged toggles the same pair later.
			getFormulae().wireToViewLayer(getDocumentView().getFormulaTableModelView());
			setShowBottomPane(true);
		} else
			setShowBottomPane(false);
		
		if (formulaPane.getToolbar() != null)
			formulaPane.getToolbar().setVisible(getDocumentView().getFormulaToolbarVisibility());
		
		// tell the child components that their context has changed
		childContextChanged(spreadsheet);
	}


	
	/* printing */
	public void gatherPageables(PageableCollection pManager, boolean notesIsPrintable) {
		// Gathers up to three pageables in a fixed order: spreadsheet, formulae, notes. Each one
		// is added only when its page format exists and marks the component as printable.
		QPageFormat pSpreadsheet = getDocumentView().getSpreadsheetPageFormat();
		if (pSpreadsheet != null && pSpreadsheet.isPrintComponent()) {
			spreadsheetPrintable = (MatrixGridPrintComponent)getSpreadsheetComponent().createPrintEquivalent();
			pManager.addPageable(spreadsheetPrintable, pSpreadsheet);
		}

		QPageFormat pFormulae = getDocumentView().getFormulaPageFormat();
		// Formula pages also need the model view to be a modeling matrix and formulae to be shown.
		// The printable is kept in formulaPrintable so doneWithPageables can hand it back.
		if (pFormulae != null && modelDocumentView.isModelingMatrix() && !getDocumentView().getAreFormulaeHidden()) {
            if (pFormulae.isPrintComponent()) {
			    formulaPrintable = getFormulae().createPrintEquivalent();
                pManager.addPageable(new SytalinPageableViewport(formulaPrintable), pFormulae);
            }
		}
		
        // Notes are added only when the caller passes notesIsPrintable, and they take their format
        // from the model document view.
        if (notesIsPrintable) {
            QPageFormat pNotes = modelDocumentView.getNotesPageFormat();
            if (pNotes != null && pNotes.isPrintComponent()) {
                PrintNotesComponent notesPrintable = new PrintNotesComponent(modelDocumentView, (QNotesPageFormat) pNotes);
                pManager.addPageable(new SytalinPageableViewport(notesPrintable), pNotes);
            }
        }
    }

    /**
     * Must follow gatherPageables. It returns the formula printable to the table and clears the
     * field, so a second call does nothing for formulae.
     */
    public void doneWithPageables() {
        super.doneWithPageables();
        if (formulaPrintable != null) {
            getFormulae().doneWithPrintEquivalent(formulaPrintable);
            formulaPrintable = null;
        }

    }

    /* ======================================================================== 
	 * 
	 * F o r m u l a   P a n e
	 * 
	 * ======================================================================== */
	
	protected MFVFormulaPanel formulaPane;
	
	public FormulaTable getFormulaTable() {
		return getFormulae();
	}
	
	/**
	 * Finds the table through the panel's pane registered under "formulae"; the cast assumes that
	 * pane's component is a FormulaMatrixPane.
	 */
	private FormulaTable getFormulae() {
		return ((FormulaMatrixPane)formulaPane.getPane("formulae").getComponent()).getFormulae();
	}

	/**
	 * The row index is the formula's position in the matrix's formula list.
	 */
	public QInternalFormula getFormulaAt(int row) {
		return (QInternalFormula)getFormulae().getMatrix().getFormulae().get(row);
	}
	
	/**
	 * Does nothing when the formula is not in the matrix's list. Otherwise it selects the formula,
	 * then starts editing column 0 of its row and focuses the editor.
	 */
	public void editFormula(QInternalFormula formula) {
		FormulaTable table = getFormulae();
		int row = table.getMatrix().getFormulae().indexOf(formula);
		if (row < 0)
			return;
		table.selectFormula(formula, false);
		// The table applies selections later on the event thread, so editing starts after it.
		SwingUtilities.invokeLater(() -> {
			if (table.editCellAt(row, 0) && table.getEditorComponent() != null)
				table.getEditorComponent().requestFocusInWindow();
		});
	}

	public int getFormulaCount() {
	    return getFormulae().getRowCount();
	}

	/**
	 * Returns false unless the view is a modeling matrix and the table has a matrix that allows
	 * another formula.
	 */
	public boolean canCreateFormula() {
		if (!getDocumentView().isModelingMatrix() || !(getFormulae().getMatrix() != null && getFormulae().getMatrix().canAddFormula())) {
			return false;
		}
		return true;
	}

	/**
	 * Create a new formula pre-filled with a "<selection_text> = " string.  
	 */
	public void createFormulaForSelection() {
        // create the formula and pre-fill it with the string representation of the selection
		final QInternalProjectionRange selection = getInterface(QInternalProjectionRange.class);
        // The range comes from getInterface, which asks the spreadsheet first and the formula pane
        // second; without a range, nothing is created.
        if (!canCreateFormula() || selection == null)
            return;
		// A null text produces nothing. Otherwise, for example, text "A1" becomes the new formula
		// "A1 = ", created as one undoable step whose name comes from the message bundle.
		final String value = selection.getStringRepresentation();
		if (value != null) {
			getModelFrame().getDocument().getUndoManager().perform(Messages.getString("MFVSpreadsheetComponent_CreateFormulaByEqualsUndoName"), new VoidOperation() {
				public void execute() {
					getFormulaTable().createNewFormula(value + " = ", true);
				}
			});
		}
	}

	/**
	 * Starts an empty formula through the three-argument overload, unlike the two-argument call
	 * used by createFormulaForSelection.
	 */
	public void doCreateFormula() {
        getFormulae().createNewFormula("", false, true);
	}
	
	/**
	 * Responds to a selection change in the spreadsheet. 
	 */
	protected void selectionChanged(ISelection selection) {
		// A formula-table selection replaces the spreadsheet highlighter with one built from the
		// selected formulae; any other selection clears it.
		if (selection instanceof ActionableFormulaTableSelection) {
			spreadsheet.setExternalHighlighter(new SelectedFormulaeHighlighter(modelDocumentView.getMatrix(), ((ActionableFormulaTableSelection)selection).getSelectedFormulae()));
		} else {
			spreadsheet.setExternalHighlighter(null);
			
			// if the spreadsheet selection changes, deselect the formulae (so that we don't have both nodes and formulae selected) 
			if (selection instanceof MatrixGridUISelection) {
				QInternalProjectionRange range = ((MatrixGridUISelection)selection).getSelectedProjectionRange();
				// Only node or category ranges clear the formula selection, so other spreadsheet
				// ranges leave selected formulae in place.
				if (range instanceof QInternalProjectionNodeRange || range instanceof QInternalProjectionCategory) {
				    getFormulae().clearSelection(false);
				}
			}
		}
	}
	
	/**
	 * Shared by the spreadsheet and the formula pane; both route into selectionChanged.
	 */
	protected IHasSelection.Listener highlightListener = new IHasSelection.ListenerAdapter() {
		public void selectionDidChange(IHasSelection sender, ISelection selection) {
			selectionChanged(selection);
		}
	};
	
	/**
	 * Only updates the view; the toolbar itself is shown or hidden in
	 * formulaToolbarVisibilityChanged, not here.
	 */
	public void setFormulaToolbarVisibility(boolean visible) {
		getDocumentView().setFormulaToolbarVisibility(visible);
	}

	/**
	 * Created by createViewListener to react to changes in the modeling view's formula and toolbar
	 * state.
	 */
	protected class MatrixViewListener extends AbstractViewUI.ViewListener implements QInternalModelingMatrixView.Listener {
		public void formulaeHiddenChanged(QModelingMatrixView sender) {
			// When hiding, the table is notified before it is unwired; when showing, it is wired
			// first so didShow sees a wired table.
			if (getDocumentView().getAreFormulaeHidden()) {
				getFormulae().didHide();
				getFormulae().unwireFromViewLayer();
				setShowBottomPane(false);
			} else {
				getFormulae().wireToViewLayer(getDocumentView().getFormulaTableModelView());
				getFormulae().didShow();
				setShowBottomPane(true);
			}
		}
		
		public void formulaToolbarVisibilityChanged(QInternalModelingMatrixView sender) {
			if (formulaPane.getToolbar() != null)
				formulaPane.getToolbar().setVisible(getDocumentView().getFormulaToolbarVisibility());
		}

		public void spreadsheetPageFormatChanged(QInternalMatrixView sender) {
		}
	}
	
	/**
	 * Each lifecycle call reaches the formula table before the superclass.
	 */
	public void didHide() {
		getFormulae().didHide();
		super.didHide();
	}
	public void didClose() {
		getFormulae().didClose();
		super.didClose();
	}
	public void didShow() {
		getFormulae().didShow();
		super.didShow();
	}

	/* ======================================================================== 
	 * 
	 * V i e w U I 
	 * 
	 * ======================================================================== */

	protected QDocumentView.Listener createViewListener() { return new MatrixViewListener(); }
	
	/**
	 * Three setup panes in print order: spreadsheet, formula, notes. The notes pane uses the model
	 * document view.
	 */
	public List<PageSetupInnerPane> getPageSetupPanes() {
        List<PageSetupInnerPane> retval = new ArrayList<PageSetupInnerPane>();
        retval.add(new SpreadsheetInnerPane(getDocumentView()));
        retval.add(new FormulaInnerPane(getDocumentView()));
        retval.add(new NotesInnerPane(getModelDocumentView()));
        return retval;
    }
	
	/**
	 * The superclass search reports a formula hit through an Integer context object, taken as the
	 * formula's index, and with selectOnly that formula is selected. The location is returned
	 * either way. The cast assumes the superclass returns a FindLocation or null.
	 */
	public IFindLocation findNext(IFindLocation location, String text, XFindOptions options, boolean selectOnly) {
		FindLocation gc = (FindLocation)super.findNext(location, text, options, selectOnly);
		if (gc != null && gc.getContextObject() instanceof Integer) {
			// have a formula
			int f = ((Integer)gc.getContextObject()).intValue();
			if (selectOnly) {
				// select the matching formula
				getFormulae().selectFormula(f);
			}
		}
		
		return gc;
	}
	
	/**
	 * Names, cells and formulas are the searchable kinds, matching what findNext can report.
	 */
	public String[] getFindableTypes() {
		return new String[] { QFindable.cNameType, QInternalProjectedView.cCellType, QInternalModelingMatrixView.cFormulaType };
	}
	
	/**
	 * Adds the formula pane's interfaces to the superclass set, matching getInterface's fallback.
	 */
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> retval = super.getAllInterfaces();
		retval.addAll(formulaPane.getAllInterfaces());
		return retval;
	}
	
	/**
	 * The superclass result wins, and the formula pane answers only when that result is null. The
	 * null check covers calls made before initialize creates the pane.
	 */
	public <T> T getInterface(Class<T> interfaceClass) {
		T t = super.getInterface(interfaceClass);
		if (t == null && formulaPane != null) {
			t = formulaPane.getInterface(interfaceClass);
		}
		
		return t;
	}
	
	public void setCurrentMatrixPane(String id) {
		formulaPane.setCurrentPane(id);
	}
	
	public QFormulaTableSelection getFormulaSelection() {
		return getInterface(QFormulaTableSelection.class);
	}
	
	/**
	 * An empty list clears the selection. Otherwise the first formula replaces the selection and
	 * each later one is added through the three-argument selectFormula. The method returns the
	 * table's resulting selection.
	 */
	public QFormulaTableSelection selectFormulae(List<QFormula> formulaeToSelect) {
		FormulaTable formulaTable = getFormulaTable();
		if (formulaeToSelect.size() != 0) {
			for (int ct = 0; ct < formulaeToSelect.size(); ++ct) {
				QInternalFormula formula = (QInternalFormula)formulaeToSelect.get(ct);
				if (ct == 0)
					formulaTable.selectFormula(formula, false);
				else
					formulaTable.selectFormula(formula, false, true);
			}
		} else
			formulaTable.clearSelection();
		
		return formulaTable.getFormulaSelection();
	}
	
	/**
	 * Matches "n" or "n-m" with optional spaces, for example " 3 - 5 ". Group 1 is the start and
	 * group 3 is the optional end.
	 */
	private static final Pattern cFormulaRowsPattern = Pattern.compile("\\s*(\\d+)\\s*(-\\s*(\\d+)\\s*)?");
	/**
	 * Handles "formula::" strings itself, with the prefix matched case-insensitively, and passes
	 * all others to the superclass. Numbers are 1-based: "formula::3-5" gives rows 2 to 4,
	 * "formula::3" gives row 2 alone, and an end past the list is cut to the last row. A suffix
	 * that does not match returns null.
	 */
	public ISelection getSelection(String selectionString) {
		selectionString = selectionString.trim();
		if (selectionString.toLowerCase().startsWith("formula::")) {
			// selection of formula rows
			String range = selectionString.substring(9);
			if (range.length() == 0) {
				// "formula::" -- select all rows
				return getFormulaTable().getSelection(0, getProjection().getMatrix().getFormulae().size()-1);
			}
			
			Matcher matcher = cFormulaRowsPattern.matcher(range);
			if (matcher.matches()) {
				// process the range
				int left = Math.max(0, Integer.parseInt(matcher.group(1))-1);
				int right = left;
				if (matcher.group(3) != null)
					right = Math.min(getProjection().getMatrix().getFormulae().size(), Integer.parseInt(matcher.group(3)))-1;
				return getFormulaTable().getSelection(left, right);
			}
			return null;
		}
		
		// not a custom selection string
		return super.getSelection(selectionString);
	}
}
