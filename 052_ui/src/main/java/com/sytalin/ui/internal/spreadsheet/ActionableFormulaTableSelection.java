/*
 * Adapts a formula table's row selection to the application's generic actions: clipboard copy, cut
 * and paste, delete, move up and down, select all or none, notes, properties, cycle
 * acknowledgement and auto skips. Most actions first check their matching can-method, then
 * delegate to FormulaTable or loop over the formulas it reports as selected. Paste reads formula
 * strings and formats from the application clipboard and writes them into the matrix as one
 * audited step while calculation is stopped. Property reads merge values across the selection, and
 * equality uses the table plus the row indices captured at construction.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.format.QFormulaFormat;
import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.spreadsheet.QFormulaTableSelection;
import com.sytalin.ui.internal.clipboard.ClipboardFormula;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ActionableFormulaTableSelection 
	extends 
		SubxAdaptableObject 
	implements 
	    QFormulaTableSelection
		, QHasOrderedItems
	{

	/**
	 * Clipboard type key for formula selections; canPaste checks that data of this type is present
	 * and paste reads it back.
	 */
	public static ApplicationClipboard.Type<ClipboardFormula> cClipboardFormulaSelection = ApplicationClipboard.Type.create("cClipboardFormulaSelection");

	final FormulaTable formulaTable;
	/**
	 * Row indices captured at construction and read only by equals and hashCode; every action
	 * reads the table's live selection instead.
	 */
	final int[] selectedRows;
	
	public ActionableFormulaTableSelection(FormulaTable table) {
		formulaTable = table;
		selectedRows = formulaTable.getSelectedRows();
	}
	
	/**
	 * Builds an inclusive contiguous range, so min 2 and max 4 gives rows {2, 3, 4}.
	 */
	public ActionableFormulaTableSelection(FormulaTable table, int min, int max){
		formulaTable = table;
		selectedRows = new int[max-min+1];
		for(int ct=0; ct<selectedRows.length; ct++){
			selectedRows[ct]=min+ct;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canMoveUp() {
		return formulaTable.canMoveFormulaUp();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canMoveDown() {
		return formulaTable.canMoveFormulaDown();
	}

	/**
	 * {@inheritDoc}
	 */
	public void doMoveUp() {
		if (canMoveUp()) {
			formulaTable.moveFormulaUp();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void doMoveDown() {
		if (canMoveDown()) {
			formulaTable.moveFormulaDown();
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean canCopy() {
		return !isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canCut() {
		// Cut needs a non-empty selection for the copy half and delete permission for the removal
		// half.
		if (canCopy() && canDelete()) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canDelete() {
		return formulaTable.canDelete();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canPaste() {
		// Paste needs all three: a matrix, formula data on the application clipboard, and the
		// matrix allowing new formulas.
		QInternalMatrix matrix = formulaTable.getMatrix();
		if (matrix != null
				&& ApplicationClipboard.instance().isTypeAvailable(cClipboardFormulaSelection)
				&& matrix.canAddFormula()) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void copy() {
		// The same selection goes to both the system clipboard and the application clipboard that
		// paste reads.
		if (canCopy()) {
			FormulaTableClipboardWriter.Selection clipboardWriter =
				new FormulaTableClipboardWriter.Selection(formulaTable);
			clipboardWriter.writeToSystemClipboard();
			clipboardWriter.writeToApplicationClipboard();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void cut() {
		if (canCut()) {
			// Copy runs first so the clipboard holds the formulas before delete removes them.
			copy();
			delete();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void delete() {
		if (canDelete()) {
			formulaTable.delete();
		}
	}

	public void deleteWithoutClearing() {
		if (canDelete()) {
			formulaTable.deleteWithoutClearing();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void paste() {
		if (canPaste()) {
			QInternalMatrix table = formulaTable.getMatrix();
			// The compound record groups every inserted formula into one audit entry, and stopping
			// calculation avoids recalculating after each one; the finally block restarts
			// calculation and ends the record even if an insert throws.
			CompoundAuditRecord record = CompoundAuditRecord.beginCompoundRecord(Messages.getString("ActionableFormulaTableSelection_AuditEntryPaste"));
			table.getModel().stopCalculation();
			try {
				QInternalFormula newFormula = null;
				int index = formulaTable.getEffectiveSelectedRow();
				ClipboardFormula clipboardData = ApplicationClipboard.instance().get(cClipboardFormulaSelection);
				ArrayList<String> newFormulas = clipboardData.getFormulaStrings();
				List<QFormulaFormat> newFormats = clipboardData.getFormulaFormats();
				Iterator<String> iterator = newFormulas.iterator();
				boolean first = true;
				int ct=0;
				while(iterator.hasNext()){
					String userString = iterator.next();
					// reuse the selected formula for the first entry if it is empty,
					// otherwise insert a new formula after it
					if(first && table.getFormulaAt(index).getStringRepresentation().length()==0){
						newFormula=table.getFormulaAt(index);
					} else {
						// Each later entry goes right after the previous one: with selected row 3
						// non-empty and two strings, formulas are created at 4 and 5; with row 3
						// empty, the first reuses 3 and the second goes to 4.
						index++;
						newFormula = table.createFormula(index);
					}
					newFormula.setStringRepresentation(userString);
					// Formats are matched to strings by position; a null format leaves the view's
					// default, and the view gets a copy rather than the clipboard's own instance.
					QFormulaFormat format = newFormats.get(ct++);
					if(format!=null){
						formulaTable.getView().setFormulaFormat(newFormula, format.copy());
					}
					first = false;
				}
				// Selects the last formula written; it stays null only when the clipboard held no
				// strings.
				if(newFormula!=null)
					formulaTable.selectFormula(newFormula, false);
			} finally {
				table.getModel().startCalculation();
				record.endRecord();
			}		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canSelectAll() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectAll() {
		formulaTable.selectAll();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isEmpty() {
		// A selected row of -1 means nothing is selected, which also disables copy, select none
		// and apply properties.
		if (formulaTable.getSelectedRow() == -1) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public ArrayList<QInternalFormula> getSelectedFormulae() {
		return formulaTable.getSelectedFormulae();
	}
	
	/**
	 * Sorting by name is not offered for formulas, and doSortByName does nothing.
	 */
	public boolean canSortByName(){
		return false;
	}
	
	public void doSortByName(boolean ascending){
		return;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Orientation getOrientation() {
		return Orientation.VERTICAL;
	}
	

	/**
	 * True as soon as one selected formula can take auto skips; a null selection list gives false.
	 */
	public boolean canAutoGenerateSkips(){
		ArrayList<QInternalFormula> selectedFormulae = getSelectedFormulae();
		if(selectedFormulae!=null){
			for (QInternalFormula formula : selectedFormulae) {
				if (formula.canInsertAutoSkips()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void autoGenerateSkips() {
		if (canAutoGenerateSkips()) {
		ArrayList<QInternalFormula> selectedFormulae = getSelectedFormulae();
			// Once any formula qualifies, insertAutoSkips is called on every selected formula.
			for (QInternalFormula formula : selectedFormulae) {
				formula.insertAutoSkips();
			}
		} else {
			return;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canSetProperties() {
		// On a full projection, properties also need the format permission; other views only need
		// a non-null selection list.
		if (formulaTable.getView() instanceof QInternalFullProjection) {
			if ((getSelectedFormulae() != null) && QInternalFullProjection.cCanFormatProjection.checkPermission((QInternalFullProjection)formulaTable.getView(), null)) {
				return true;
			}
			return false;
		}

		if (getSelectedFormulae() != null) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public <T> T getProperty(XAnonymousProperty<T> key) {

		ArrayList<QInternalFormula> list = getSelectedFormulae();
		if (list == null) {
			return null;
		}

		// Returns the value shared by all selected formulas, or null: "a","a" gives "a", while
		// "a","b" or null,"a" give null, and an empty list gives null. A null result therefore
		// cannot tell differing values from values that are all unset.
		T value = null;
		boolean first = true;
		for (int i = 0; i < list.size(); i++) {
			QInternalFormula formula = list.get(i);
			T val = formula.get(key);

			if (first) {
				value = val;
				first = false;
			} else if ((val == null && value != null)
					|| (val != null && !val.equals(value))) {
				return null;
			} else {
				value = val;
			}
		}
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	public <T> void setProperty(XAnonymousProperty<T> key, T value) {
		// Writes the same value to each selected formula; a null list changes nothing.
		ArrayList<QInternalFormula> list = getSelectedFormulae();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				QInternalFormula formula = list.get(i);
				formula.set(key, value);
			}
		} else {
			return;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canDeleteNote() {
		// The edit permission is checked first. Then deletion is offered when a single note
		// exists, and also when any selected formula has a note, as when the notes differ.
		if (!QMatrix.cCanEditNotesDescriptors.checkPermission(formulaTable.getMatrix(), null)) {
			return false;
		}
		try {
			if (getNote() != null) {
				return true;
			}
		} catch (MultipleValueException e) {
			return true;
		}
		ArrayList<QInternalFormula> list = getSelectedFormulae();
		if (list != null) {
			for (QInternalFormula formula : list) {
				if (formula.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)) != null) {
					return true;
				}
			}
		}
		return false;
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void deleteNote() {
		// Setting the note property to null clears it on every selected formula.
		setProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note), null);

	}

	
	/**
	 * {@inheritDoc}
	 */
	public boolean canSetNote() {
		return QMatrix.cCanEditNotesDescriptors.checkPermission(formulaTable.getMatrix(), null);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public String getNote() throws MultipleValueException {
		return getProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void setNote(String note) {
		// An empty note becomes null, so saving a blank note is the same as deleting it.
		if (note != null && note.length() == 0) {
			note = null;
		}
		setProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note), note);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canApplyProperties() {
		return !isEmpty();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void selectNone() {
		// Clears the table's selection model directly, so the table has no selected row
		// afterwards.
		formulaTable.getSelectionModel().clearSelection();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean canSelectNone() {
		return !isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canAcknowledgeCycles() {
		// True if any selected formula is part of a cycle and still shows its cycle warning.
		for (QInternalFormula formula : formulaTable.getSelectedFormulae()) {
			if (formula.isInvolvedInCycles() && !formula.isSuppressCycleWarnings()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void doAcknowledgeCycles() {
		for (QInternalFormula formula : getSelectedFormulae()) {
			formula.suppressCycleWarnings();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Component getComponent() {
		return formulaTable;
	}

	/**
	 * {@inheritDoc}
	 */
	public void makeCurrent() {
		// Registers this object with the table as its current formula selection.
		formulaTable.setFormulaSelection(this);
	}

	/**
	 * returns all the format information for the formulas in the selection
	 * @return list of formula formats we need to wrap to return up
	 */
	private List<QFormulaFormat> getFormulaFormats() {
		// One format per selected formula, in selection order, as reported by the table's view.
		List<QFormulaFormat> list = new ArrayList<QFormulaFormat>();
		for(QInternalFormula formula: formulaTable.getSelectedFormulae()){
			list.add(formulaTable.getView().getFormulaFormatFor(formula));
		}
		return list;		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T getInterface(Class<T> clazz) {
		// Lookup order is the selected formats first, then the table's own interfaces, then the
		// superclass.
		T t = AdaptableUtilities.findOrWrap(getFormulaFormats(), clazz);
		if (t == null) {
			t = AdaptableUtilities.defaultGetInterface(formulaTable, clazz);
		}
		if (t != null)
			return t;
		return super.getInterface(clazz);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<Class<?>> getAllInterfaces() {
		// Union of the superclass interfaces, those the formats can be wrapped as, and the table's
		// defaults, matching the lookup order in getInterface.
		Set<Class<?>> set = super.getAllInterfaces();
		set.addAll(AdaptableUtilities.getAllWrapInterfaces(getFormulaFormats()));
		set.addAll(AdaptableUtilities.defaultGetAllInterfaces(formulaTable));
		return set;
	}

	/**
	 * Listeners are not kept; add and remove both report false.
	 */
	public boolean addListener(IListener listener) {
		return false;
	}

	public boolean removeListener(IListener listener) {
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((formulaTable == null) ? 0 : formulaTable.hashCode());
		// Arrays.hashCode hashes the row contents, consistent with Arrays.equals in equals, so two
		// selections of the same rows on the same table hash alike.
		result = prime * result + Arrays.hashCode(selectedRows);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ActionableFormulaTableSelection other = (ActionableFormulaTableSelection) obj;
		if (formulaTable == null) {
			if (other.formulaTable != null)
				return false;
		} else if (!formulaTable.equals(other.formulaTable))
			return false;
		if (!Arrays.equals(selectedRows, other.selectedRows))
			return false;
		return true;
	}

	public String getDescription() {
		int index = formulaTable.getEffectiveSelectedRow();
		
		if(index==-1)
			return "";

		// The label shows a 1-based number: effective row 0 is formatted as 1, and with no
		// selection the description is empty.
		return Printf.format(Messages.getString("ActionableFormulaTableSelection_FormulaLabel"), index+1);
	}
}
