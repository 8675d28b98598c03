package com.sytalin.core.iapi.problems;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.problems.IProblemLocation;
import com.sytalin.core.api.problems.IProblemViewContributor;
import com.sytalin.core.api.problems.IQuickFix;
import com.sytalin.core.api.problems.Problem;
import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.change.ListenerChange;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IProblemViewContributor for formula failures and errors that includes quick
 * fixes.
 * 
 */
public class FormulaProblemContributor extends AbstractNotifier implements
		IProblemViewContributor {

	/*
	 * The formulas that have problems, mapped to their problems.
	 */
	

	protected Map<QFormula, Problem> formulas = new HashMap<QFormula, Problem>();
	
	/*
	 * The owning document.
	 */
	protected QModelDocument document;

	/*
	 * Listener on formulas for changes. This listens for formula changed,
	 * removed and moved, and notifies the view when a formula's problem may
	 * have changed.
	 * 
	 * Created in createListeners() because the clone() method needs to
	 * create listeners after a clone.
	 */
	private QMatrix.LogicListener logicListener;

	/*
	 * Listener for adding and removing matrices.
	 */
	private QModel.Listener modelListener;

	/**
	 * Creates the listeners for this contributor. Explicit
	 * since the clone() method needs to re-create these.
	 */
	private void createListeners() {
		logicListener = new QMatrix.LogicListenerAdapter() {
			public void formulaDidChange(QMatrix sender, QFormula formula) {
				update(formula);
			}

			public void formulaDidRemove(QMatrix sender, QFormula formula) {
				update(formula);
			}

			// Notifies when the formula has a problem now or had one at the last refresh. A
			// formula that had none and still has none changes nothing visible.
			private void update(QFormula formula) {
				Problem problem = checkForProblems(formula);
				if (problem != null || formulas.containsKey(formula)) {
					for (IProblemViewContributor.Listener listener : getListenerArray(IProblemViewContributor.Listener.class)) {
						listener.problemsChanged(FormulaProblemContributor.this);
					}
				}
			}

			// Moving a formula shifts the position of every formula between the two indexes, and
			// positions appear in FormulaLocation's display string. Moving from 5 to 2 rechecks
			// indexes 2..5 in the list as it is after the move.
			public void formulaDidMove(QMatrix sender, int oldIndex, int newIndex) {
				// Check every formula between the two positions, whichever way it moved
				for (int i = Math.min(oldIndex, newIndex); i <= Math.max(oldIndex, newIndex); i++) {
					QFormula formula = sender.getFormulae().get(i);
					update(formula);
				}
			}
		};

		modelListener = new QModel.ListenerAdapter() {

			@Override
			public void matrixDidAdd(QModel sender, QMatrix table) {
				new ListenerChange(table, logicListener, true).post();
			}

			@Override
			public void matrixWillRemove(QModel sender, QMatrix table) {
				// Runs before removal, while the formulas still report this matrix.
				checkProblems(table);
			}

			@Override
			public void matrixDidRemove(QModel sender, QMatrix table) {
				new ListenerChange(table, logicListener, false).post();
			}
		};
	}

	public FormulaProblemContributor() {
		createListeners();
	}

	public void wire(QModelDocument document) {
		this.document = document;

		// Add the table listener
		document.getModel().addListener(modelListener);

		// Add formula listeners on tables
		for (QMatrix matrix : document.getModel().getMatrices()) {
			matrix.addListener(logicListener);
		}
	}

	public void unwire() {
		document.getModel().removeListener(modelListener);
		for (QMatrix matrix : document.getModel().getMatrices()) {
			matrix.removeListener(logicListener);
		}
	}

	/**
	 * Equality and hash use only the owning contributor and the target formula; level, message and
	 * fixes are ignored. Problems built without a target have a null formula and are equal to each
	 * other within one contributor.
	 */
	public class FormulaProblem extends Problem {
	    
	    private QFormula formula;
	    
	    public FormulaProblem(Level level, String description,
                IProblemLocation location, List<IQuickFix> fixes) {
            super(level, description, location, fixes);
        }
	    
	    public FormulaProblem(Level level, String description,
	            IProblemLocation location, List<IQuickFix> fixes,
                QFormula target) {
	        this(level, description, location, fixes);
	        formula = target;
	    }

	    @Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + getOuterType().hashCode();
	        result = prime * result + ((formula == null) ? 0 : formula.hashCode());
	        return result;
	    }

	    @Override
	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        if (getClass() != obj.getClass())
	            return false;
	        FormulaProblem other = (FormulaProblem) obj;
	        if (!getOuterType().equals(other.getOuterType()))
	            return false;
	        if (formula == null) {
	            if (other.formula != null)
	                return false;
	        } else if (!formula.equals(other.formula))
	            return false;
	        return true;
	    }

	    private FormulaProblemContributor getOuterType() {
	        return FormulaProblemContributor.this;
	    }
	}
	
	/**
	 * Implementation of IProblemLocation for formula locations.
	 */
	protected class FormulaLocation implements IProblemLocation {

		private final QFormula formula;

		public FormulaLocation(QFormula formula) {
			this.formula = formula;
		}

		public void gotoProblem() {
		}

		/**
		 * Formats as matrix name, ':', the localized label, then the 1-based position. For
		 * example, the first formula of "Sales" shows position 1; a formula no longer in the list
		 * shows 0 because indexOf returns -1.
		 */
		public String displayString() {
			return MessageFormat.format("{0}:{1}{2}", getFormula().getMatrix().getName(),
					Messages.getString("FormulaProblemContributor_FormulaText"), getFormula().getMatrix().getFormulae()
							.indexOf(getFormula()) + 1);
		}

		@Override
		public String toString() {
			return displayString();
		}

		public QFormula getFormula() {
			return formula;
		}
	};


	/***************************************************
	 * If the formula has an error or a warning, or if
	 * skips can be inserted into it, a problem is returned.
	 * Else, return null. 
	 */
    protected Problem checkForProblems(QFormula formula) {
        // Only one level is reported, in order of precedence: error, then warning, then insertable
        // auto-skips. The fixes list can be empty, as for an error on a formula that cannot be
        // removed.
        Problem.Level level = null;
        String message = null;
        List<IQuickFix> fixes = new ArrayList<IQuickFix>();
        
        FormulaLocation formulaLocation = createFormulaLocation(formula);
        // If formula has error
        if (formula.hasError()) {
            level = Problem.Level.ERROR;
            message = formula.getErrorMessage();
            // Delete fix
            if(formula.getMatrix().canRemoveFormula(formula))
                fixes.add(new DeleteFormula(formulaLocation));
        }
        else if (formula.hasWarning()) {
            level = Problem.Level.WARNING;
            message = formula.getWarningString();
            // Suppress fix
            if (formula.isInvolvedInCycles() && !formula.isSuppressCycleWarnings())
                fixes.add(new AcknowledgeCircularReference(formulaLocation));
        }
        else if(formula.canInsertAutoSkips()) {
            level = Problem.Level.INFO;
            message = formula.getEclipseString();
            fixes.add(new InsertSkips(formulaLocation));
        }
        
        if (level != null)
            return new FormulaProblem(level, message, formulaLocation, fixes, formula);
        
        return null;
    }

    protected FormulaLocation createFormulaLocation(QFormula formula) {
        return new FormulaLocation(formula);
    }

	/**
	 * Can be called before or after a matrix is removed. This notifies the view
	 * if a problem may have changed.
	 * 
	 */
	private void checkProblems(QMatrix oldMatrix) {
	    // Notifies only if a formula recorded at the last refresh belongs to the matrix being
	    // removed.
	    if (formulas.keySet().stream().map(QExpressionContext::getMatrix)
	            .anyMatch(oldMatrix::equals)) {
			for (Listener listener : getListenerArray(IProblemViewContributor.Listener.class)) {
				listener.problemsChanged(this);
			}
		}
	}
	
	/**
	 * Fixes hold the location, not the problem, and read the formula from it when performed.
	 */
	protected abstract class FormulaFix implements IQuickFix {

		protected FormulaLocation formulaLocation;

		public FormulaFix(FormulaLocation formulaLocation) {
			this.formulaLocation = formulaLocation;
		}

		/** Performs the fix as an undoable step of the document. */
		public void performQuickFix() {
			performQuickFix(document.getUndoManager());
		}

		public abstract void performQuickFix(IOperationContext context);

	}

	/**
	 * Delete the formula that this marker is managing.
	 * 
	 */
	protected class DeleteFormula extends FormulaFix {

		public DeleteFormula(FormulaLocation formulaLocation) {
			super(formulaLocation);
		}

		public void performQuickFix(IOperationContext context) {
			final QFormula formula = formulaLocation.getFormula();
			// Removability is checked again when the fix runs, because the model may have changed
			// since the problem was built. A null context does nothing.
			if (context != null && formula.getMatrix().canRemoveFormula(formula))
				context.perform(Messages.getString("FormulaProblemContributor_DeleteFormulaText"), //$NON-NLS-1$
						(VoidOperation) () -> formula.getMatrix().removeFormula(formula));
		}

		public String displayString() {
			return Messages.getString("FormulaProblemContributor_DeleteFormulaText"); //$NON-NLS-1$
		}

	};

	protected class AcknowledgeCircularReference extends FormulaFix {

		public AcknowledgeCircularReference(FormulaLocation formulaLocation) {
			super(formulaLocation);
		}

		public void performQuickFix(IOperationContext context) {
			if (context != null) {
				context.perform(Messages.getString("FormulaProblemContributor_CircularReferenceText"), //$NON-NLS-1$
						(VoidOperation) () -> formulaLocation.getFormula().suppressCycleWarnings());
			}
		}

		public String displayString() {
			return Messages.getString("FormulaProblemContributor_CircularReferenceText"); //$NON-NLS-1$
		}
	}

	protected class InsertSkips extends FormulaFix {

		public InsertSkips(FormulaLocation formulaLocation) {
			super(formulaLocation);
		}

		public void performQuickFix(IOperationContext context) {
			if (context != null) {
				context.perform(Messages.getString("FormulaProblemContributor_SkipsText"), //$NON-NLS-1$
						(VoidOperation) () -> formulaLocation.getFormula().insertAutoSkips());
			}
		}

		public String displayString() {
			return Messages.getString("FormulaProblemContributor_SkipsText"); //$NON-NLS-1$
		}

	}

	// Recalc and rebuild formula markers
	public synchronized List<Problem> refresh() {

		// If no model, don't do anything
		if (document.getModel() == null)
			return Collections.emptyList();
		
		// Clear the formulas and markers
		formulas.clear();
		
		// Now look for formula markers on all the tables in the model
		double numOfMatrices = (double)document.getModel().getMatrices().size();
        int count = 0;
		for (QMatrix matrix : document.getModel().getMatrices()) {
		    TaskProgress.update(MessageFormat.format(Messages
					.getString("FormulaProblemContributor_ProgressMessage"), //$NON-NLS-1$
					matrix.getName()));
		    // Progress is reported before each matrix is scanned, so it runs 0, 1/n, ..., (n-1)/n.
		    // An empty model never reaches the division.
		    TaskProgress.update(count++ / numOfMatrices);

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
		// Returns a copy, so callers never hold the live map's value view.
		return new ArrayList<>(formulas.values());
	}

  public FormulaProblemContributor clone() {
      // The listeners are re-created so the clone's listeners notify the clone, and the map is
      // replaced so the two instances do not share entries.
      FormulaProblemContributor clone = (FormulaProblemContributor) super.clone();
      clone.createListeners();
      clone.formulas = new HashMap<>();
      return clone;
  }
}
