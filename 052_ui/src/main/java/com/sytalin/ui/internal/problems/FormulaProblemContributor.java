/*
 * Reports formula errors, warnings and auto-skip hints from a document's matrices as problems,
 * each with quick fixes. wire attaches a model listener and a logic listener to every matrix;
 * formula and matrix events then notify the contributor's listeners, and refresh rebuilds the
 * problem list. refresh fills the formulas map that update and checkProblems consult, so notices
 * before the first refresh fire only when a formula currently has a problem. Each problem carries
 * a FormulaLocation, which the quick fixes use to bring the formula's matrix view forward and
 * select the formula before acting. wire must run before refresh, unwire or any fix, because they
 * all use frame.
 */
package com.sytalin.ui.internal.problems;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.problems.IProblemLocation;
import com.sytalin.core.api.problems.IProblemViewContributor;
import com.sytalin.core.api.problems.IQuickFix;
import com.sytalin.core.api.problems.Problem;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.spreadsheet.QFormulaTableSelection;
import com.sytalin.ui.api.spreadsheet.QModelingMatrixViewUI;
import com.sytalin.ui.api.view.QSplitViewUI;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.spreadsheet.QInternalModelingMatrixViewUI;
import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.viewui.SplitView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

/**
 * Handles problem contribution for errors and warnings about formulas.
 * 
 * A possible enhancement is to also contribute problems for the following things:
 *   - Cascade Deletes
 *   - Nonsensical formulas that use a lag on the first element; i.e. [X][-1] where there's nothing in that cell
 *   - Checking for excluded attributes on formulas for effective prevention of cycles
 * 
 */
public class FormulaProblemContributor extends AbstractNotifier implements IProblemViewContributor {
	         
	/**
	 * Shared by every matrix: wire and matrixDidAdd attach this one instance, and unwire and
	 * matrixDidRemove detach it.
	 */
	private QMatrix.LogicListener logicListener;
	/**
	 * Keeps logic-listener attachment in step with matrices added or removed after wire.
	 */
	private QModel.Listener modelListener;
        
	/**
	 * Builds both listeners as inner classes bound to this instance, so clone calls it again to
	 * rebind them to the copy.
	 */
	private void createListeners() {
		logicListener = new QMatrix.LogicListenerAdapter() {
			/**
			 * A formula has changed.  This could be a compilation event or an add or delete event.
			 */        
			@Override
			public void formulaDidChange(QMatrix sender, QFormula formula) {
				update(formula);
			}

			@Override
			public void formulaDidRemove(QMatrix sender, QFormula formula) {
				update(formula);
			}
			
			// Rechecks one formula and notifies if it now has a problem or had one at the last
			// refresh. A formula that was clean and still is fires nothing.
			private void update(QFormula formula) {
				Problem problem = checkForProblems(formula);
				
				if (problem != null || formulas.containsKey(formula)) {
					// If there's a problem or the problem list contains an old problem, notify listeners
					for (IProblemViewContributor.Listener listener : getListenerArray(IProblemViewContributor.Listener.class)) {
						listener.problemsChanged(FormulaProblemContributor.this);
					}
				}	
			}

			/**
			 * Formulas between the two indices have moved; recheck each of them.
			 */
			@Override
			public void formulaDidMove(QMatrix sender, int fromIndex, int toIndex) {
				
				// The range is inclusive: a move from 2 to 4 rechecks formulas 2, 3 and 4. If
				// fromIndex is greater than toIndex, nothing is rechecked.
				for (int i = fromIndex; i <= toIndex; i++) {
					update(sender.getFormulae().get(i));
				}
				
			}			

		};
		
		modelListener = new QModel.ListenerAdapter() {
			/**
			 * A matrix has been created or restored. Add a logic listener to the matrix and make sure
			 * proper events are fired to anybody listening for problems
			 * 
			 */
			@Override
			public void matrixDidAdd(QModel sender, QMatrix table) {
				// Formulas in a matrix created after wire are watched only through this
				// attachment.
				new ListenerChange<QMatrix.LogicListener>(table, logicListener, true).post();
			}

			/**
			 * A matrix is about to be blown away. If any known problems belong to that table,
			 * notify all listeners that there have been changes.
			 */
			@Override
			public void matrixWillRemove(QModel sender, QMatrix table) {
				// Runs while the matrix still exists, so the map's formulas can still be matched
				// to it by getMatrix.
				checkProblems(table);
			}

			/**
			 * A matrix has been removed. Remove the logic listener from the table.
			 */
			@Override
			public void matrixDidRemove(QModel sender, QMatrix table) {
				new ListenerChange<QMatrix.LogicListener>(table, logicListener, false).post();
			}
		};
	}
	

	/**
	 * Listeners are built at construction; no document is attached until wire.
	 */
	public FormulaProblemContributor() {
		super();
		
		createListeners();
	}

	private QModelDocumentFrame frame;

	@Override
	public void wire(QModelDocument aDocument) {
		// The frame is later used to reach the model, the matrix views and the undoable perform
		// calls.
		frame = Application.instance().getUIForDocument(aDocument,true);
		
		aDocument.getModel().addListener(modelListener);
		
		// Matrices that already exist get the logic listener here; later ones get it through
		// matrixDidAdd.
		for (QMatrix matrix : aDocument.getModel().getMatrices()) {
			matrix.addListener(logicListener);
		}	
	}

	public void unwire() {

		// Reaches the model through the frame stored by wire rather than through a document
		// argument.
		frame.getModel().removeListener(modelListener);

		for (QMatrix matrix : frame.getModel().getMatrices()) {
			matrix.removeListener(logicListener);
		}		
	}
	
	/**
	 * Problem subtype whose identity is its contributor plus its formula; level, message and fixes
	 * play no part in equals or hashCode.
	 */
	class FormulaProblem extends Problem {
		private QFormula formula;
		public FormulaProblem(Level level, String anEclipseText,
				IProblemLocation location, List<IQuickFix> fixes) {
			super(level, anEclipseText, location, fixes);
		}
		
		public FormulaProblem(Level level, String anEclipseText,
				IProblemLocation location, List<IQuickFix> fixes, QFormula aFormula) {
			
			this(level, anEclipseText, location, fixes);			
			formula = aFormula;
			
		}
		
		/**
		 * 31 × (31 × 1 + outer hash) + formula hash. A null formula counts as 0, so two
		 * formula-less problems from one contributor hash alike.
		 */
		public int hashCode() {
			final int PRIME = 31;
			int result = 1;
			result = PRIME * result + getOuterType().hashCode();
			result = PRIME * result + ((formula == null) ? 0 : formula.hashCode());
			return result;
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final FormulaProblem other = (FormulaProblem) obj;
			// Problems from different contributor instances, such as clones, never compare equal
			// even for the same formula.
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (formula == null) {
				if (other.formula != null)
					return false;
			}
			else if (!formula.equals(other.formula))
				return false;
			return true;
		}

		private FormulaProblemContributor getOuterType() {
			return FormulaProblemContributor.this;
		}
		
	}
	
	/**
	 * 
	 * The location of a formula problem within its matrix view.
	 */
	class FormulaLocation implements IProblemLocation {
		private QFormula formula;
		private QTabView tview;
		/**
		 * Records whether the last gotoProblem call reached the view. It is reset on every call,
		 * so a failed attempt after a success reports failure.
		 */
		private boolean didGoTo;
		
		public FormulaLocation(QFormula aFormula) {
			formula = aFormula;
		}
		
		/**
    	 * Goes to the problem and returns the tab view if the matrix view
    	 * is visible and not hidden, otherwise null.
    	 */
		protected QTabView show() {
			// show is the entry point the fixes use; it returns null when the view was missing,
			// hidden, not permitted or had its formulae hidden.
			gotoProblem();
			
			return didGoTo ? tview : null; 						
		}

		public void gotoProblem() {
			didGoTo = false;
			
			QModelingMatrixView matrixView = frame.getModelDocument().getModelingMatrixViewFor(formula.getMatrix());
			
			tview = frame.findUIForView(matrixView, true);
			// The view is shown only if all checks pass. Otherwise nothing is moved or selected,
			// and didGoTo stays false.
			if (tview != null && matrixView != null &&	!matrixView.isHidden() && QDocumentView.cCanHideShowView.checkPermission(matrixView, null) && !matrixView.getAreFormulaeHidden()) {
				tview.setVisible(true);
				tview.moveToFront();			
				
				QSplitViewUI sview = (QSplitViewUI)tview.getView();
				
				// A split view collapsed to its maximum state is restored to normal so that the
				// formula table can be seen.
				if (sview.getState() == SplitView.State.CollapsedMaximum) {
					sview.setState(SplitView.State.Normal);
				}
				
				((QModelingMatrixViewUI)tview.getView()).selectFormulae(Collections.singletonList(formula));
				// Selecting the formula here is what lets the fixes read its row from
				// getSelectedRow.
				didGoTo = true;
			}
		}
		
		@Override
		public String displayString() {
			// The position is 1-based: the first formula of a matrix named M shows as M, the label
			// text, then 1.
			return Printf.format("{0}:{1}{2}",
					formula.getMatrix().getName(),
					Messages.getString("FormulaProblemContributor_FormulaText"),
					formula.getMatrix().getFormulae().indexOf(formula)+1);	
		}
		
		@Override
		public String toString() {
			return displayString();
		}
			
	}
	
	/**
	 * 
	 * Checks the passed in formula for any logic problems.
	 * 
	 * @param aFormula The formula to check
	 * @return the problem found, or null if there is none
	 */
	private Problem checkForProblems(QFormula aFormula) {
		// Only one branch applies, in order of precedence: an error hides any warning, and either
		// hides the auto-skip hint. When none applies, level stays null and no problem is
		// returned.
		Problem.Level level	=	null;
		String msg	= null;
		List<IQuickFix> fixes = new	ArrayList<IQuickFix>();
		FormulaLocation location = new	FormulaLocation(aFormula);
		if (aFormula.hasError()) {
			level =	Problem.Level.ERROR;
			msg	=	aFormula.getErrorMessage();
			
			// Each fix is offered only when it could run, so an error may come with no fixes at
			// all.
			if (QMatrix.cCanChangeFormula.checkPermission(aFormula.getMatrix(), null)) {
				fixes.add(new EditFormula(location));
			}
			if (aFormula.getMatrix().canRemoveFormula(aFormula)) {
				fixes.add(new DeleteFormula(location));
			}
		}
		else
			if (aFormula.hasWarning()) {
				
				level =	Problem.Level.WARNING;
				msg	= aFormula.getWarningString();
				// The acknowledge fix is offered only for cycles whose warnings are not already
				// suppressed.
				if (aFormula.isInvolvedInCycles() && !aFormula.isSuppressCycleWarnings()) { //acknowledge cyclic ref
					fixes.add(new AcknowledgeCircularReference(location));
				}
				if (QMatrix.cCanChangeFormula.checkPermission(aFormula.getMatrix(), null)) {
					fixes.add(new EditFormula(location));
				}
			}
			else
				if (aFormula.canInsertAutoSkips()) { //insert skips
					level =	Problem.Level.INFO;
					msg	=	aFormula.getEclipseString();
					fixes.add(new InsertSkips(location));
				}
		
		if (level != null) {
			return new FormulaProblem(level, msg, location, fixes, aFormula);
		}
		return null;
	}
	
	/**
	 * Notifies when any problem recorded by the last refresh belongs to the matrix being removed.
	 * The map entries themselves stay until the next refresh rebuilds it.
	 */
	private void checkProblems(final QMatrix oldMatrix) {
		Collection<Map.Entry<QFormula, Problem>> toRemove = 
		CollectionUtilities.filter(formulas.entrySet(), new Filter<Map.Entry<QFormula,Problem>>(){

			@Override
			public boolean accept(Map.Entry<QFormula, Problem> value) {
				return oldMatrix.equals(value.getKey().getMatrix());
			}			
		});
		
		if (toRemove.size() > 0) {
			for (IProblemViewContributor.Listener listener : getListenerArray(IProblemViewContributor.Listener.class)) {
				listener.problemsChanged(FormulaProblemContributor.this);
			}
		}			
		
	}
	
	//Various quick fixes here.
	abstract class FormulaFix implements IQuickFix {
		
		/**
		 * Subclasses reach the formula through this location's private field, which the enclosing
		 * class can read.
		 */
		protected FormulaLocation formulaLocation;
		
		public FormulaFix(FormulaLocation location) {
			formulaLocation = location;
		}
		
	}
	
	class EditFormula extends FormulaFix {

		public EditFormula(FormulaLocation location) {
			super(location);
		}

		@Override
		public void performQuickFix() {			
			
			// The edit is attempted only if show succeeded; it then opens the editor on the row
			// that show selected.
			QTabView tview = formulaLocation.show();
			if (tview != null) {
				JTable formulaTable = ((QInternalModelingMatrixViewUI)tview.getView()).getFormulaTable();
				final	int row =	formulaTable.getSelectedRow();
				if (((QInternalMatrix)formulaLocation.formula.getMatrix()).canEditFormula(row)) {
					// Column 0 is edited, and focus goes to the editor so typing starts at once.
					formulaTable.editCellAt(row,0);
					formulaTable.getEditorComponent().requestFocus();						
				}
			}				 
		}
		
		public	String displayString() {
			return Messages.getString("FormulaProblemContributor_EditFormulaText");	
		}
	}
	class DeleteFormula extends FormulaFix {
	
		public DeleteFormula(FormulaLocation location) {
			super(location);
		}
	
		public	void performQuickFix() {
			final	QFormula formula = formulaLocation.formula; 
			// Removability is checked again here because the model may have changed since the
			// problem was built.
			if (formula.getMatrix().canRemoveFormula(formula)) {
				// Going through frame.perform runs the removal as a named operation under the
				// fix's label.
				frame.perform(Messages.getString("FormulaProblemContributor_DeleteFormulaText"), 
						new VoidOperation() {
					@Override 
					public void execute() {
						formula.getMatrix().removeFormula(formula);								
					}
				});
			}
		}	
		public	String displayString() {
			return Messages.getString("FormulaProblemContributor_DeleteFormulaText");	
		}
	}	
	class AcknowledgeCircularReference extends FormulaFix {
	
		public AcknowledgeCircularReference(FormulaLocation location) {
			super(location);
		}
		
		public	void performQuickFix() {			
			QTabView tview = formulaLocation.show();
			if (tview != null) {
				// Acts on the view's current formula selection, which show has just set to this
				// formula.
				final	QFormulaTableSelection	target = ((QInternalModelingMatrixViewUI)tview.getView()).getFormulaSelection();
				if (target != null) {
					frame.perform(Messages.getString("FormulaProblemContributor_CircularReferenceText"),
							new VoidOperation() {
						
						@Override 
						public void execute() {
							target.doAcknowledgeCycles();
						}
					});
				}
			}				
		}
		public	String displayString() {
			return Messages.getString("FormulaProblemContributor_CircularReferenceText");
		}
	}
	class InsertSkips extends FormulaFix {

		public InsertSkips(FormulaLocation location) {
			super(location);
		}
		
		public	void performQuickFix() {
			QTabView tview = formulaLocation.show();
			if (tview != null) {			
				JTable formulaTable = ((QInternalModelingMatrixViewUI)tview.getView()).getFormulaTable();
				final	int row = formulaTable.getSelectedRow();
				// Skips are generated only when the selected row can be edited and the view offers
				// a formula selection.
				if (((QInternalMatrix)formulaLocation.formula.getMatrix()).canEditFormula(row)) {
					
					final	QFormulaTableSelection	target = ((QInternalModelingMatrixViewUI)tview.getView()).getFormulaSelection();
					if (target != null) {
						frame.perform(Messages.getString("FormulaProblemContributor_SkipsText"),
									new VoidOperation() {
							
							@Override 
							public void execute() {
								target.autoGenerateSkips();
							}
						});
					}
				}			
			}		
		}
		public	String displayString() {
			return Messages.getString("FormulaProblemContributor_SkipsText");
		}			
	}
	
	//map for comparison of old problem list, so we can effectively notify
	// quickly when a change is detected.
	private Map<QFormula, Problem> formulas = CollectionUtilities.createHashMap();
		
	/**
	 * Clears and rebuilds the formulas map from every formula of every matrix, returning a new
	 * list of its problems. With no model it returns an empty list and leaves the map as it was.
	 */
	public synchronized List<Problem> refresh() {
		if (frame.getModel() == null) {
			return Collections.emptyList();
		}
		
		formulas.clear();
				
		// This is a double so that the progress fraction is not truncated by integer division.
		// With 4 matrices, progress reads 0, 0.25, 0.5 and 0.75 as each matrix starts.
		double numOfMatrices = frame.getModel().getMatrices().size();
		int count = 0;
		
		for (QMatrix matrix : frame.getModel().getMatrices()) {		
			TaskProgress.update(Printf.format(Messages.getString("FormulaProblemContributor_ProgressMessage"), matrix.getName()));
			TaskProgress.update(count++/numOfMatrices);			
			
			for (QFormula formula : matrix.getFormulae()) {
				Problem problem = checkForProblems(formula);
				if (problem != null) {
					formulas.put(formula, problem);				
				}
				else {
					formulas.remove(formula);
				}
			}			
		}
		
		return CollectionUtilities.createArrayList(formulas.values());	
	}
	
	@Override
	public FormulaProblemContributor clone() {
		// A fresh map and freshly built listeners keep the copy from sharing problem state with
		// this instance or notifying through it.
		FormulaProblemContributor c = (FormulaProblemContributor) super.clone();
		c.createListeners();
		c.formulas = CollectionUtilities.createHashMap();
		return c;
	}
	

}
