/*
 * Keeps one monitor per model, stored as a model property, that tracks whether any active formula
 * is in a calculation cycle. Formula changes in every matrix, including matrices added later,
 * trigger checkAndUpdate. While cycles exist, it walks every matrix's constraint lists, disabling
 * expression list constraints that read calculated cells and enabling the rest. Listeners are told
 * whenever a constraint was switched.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.XAnonymousProperty;

public class ModelCircularReferenceMonitor extends AbstractNotifier {
	private static final XAnonymousProperty<ModelCircularReferenceMonitor> cProperty = 
			XAnonymousProperty.cFactory.get("constraint.modelCalculationMonitor", ModelCircularReferenceMonitor.class, false, false);

	/**
	 * Creation and storage happen under a class-wide lock so concurrent callers for one model
	 * share a single monitor; a null model yields null.
	 */
	public static ModelCircularReferenceMonitor get(QModel model) {
		if (model == null) { return null; }
		synchronized (ModelCircularReferenceMonitor.class) {
			ModelCircularReferenceMonitor m = model.get(cProperty);
			if (m == null) {
				m = new ModelCircularReferenceMonitor(model);
				model.set(cProperty, m);
			}
			return m;
		}
		
	}

	public interface Listener extends IListener {
		void circularReferencesChanged(QModel model, boolean disabled);
	}

	private Model model;

	private boolean isInvolvedInCycles = false;
	private QMatrix.LogicListener logicListener = new QMatrix.LogicListenerAdapter() {
		@Override
		public void formulaDidChange(QMatrix sender, QFormula formula) {
			checkAndUpdate();
		}
	};
	private QModel.Listener modelListener = new QModel.ListenerAdapter() {
		@Override
		public void matrixDidAdd(QModel sender, QMatrix table) {
			table.addListener(logicListener);
		}

		@Override
		public void matrixWillRemove(QModel sender, QMatrix table) {
			table.removeListener(logicListener);
		}
	};

	/**
	 * The model listener is added before the existing matrices are wired, and an initial check
	 * sets the starting state.
	 */
	private ModelCircularReferenceMonitor(QModel model) {
		this.model = (Model) model;
		this.model.addListener(modelListener);
		for (QMatrix matrix: model.getMatrices()) {
			matrix.addListener(logicListener);
		}
		checkAndUpdate();
	}

	public void checkAndUpdate() {
		boolean cycles = checkForCircularRef();
		// An update runs when the state flips and on every check while cycles exist, since a
		// formula edit may change which constraints read calculated cells; false followed by false
		// does nothing.
		if (cycles != this.isInvolvedInCycles || cycles) {
			this.isInvolvedInCycles = cycles;
			updateConstraints();
		}
	}

	public boolean isInvolvedInCircularReferences() {
		return this.isInvolvedInCycles;
	}

	/**
	 * Only active formulas count, so an inactive formula in a cycle does not disable anything.
	 */
	protected boolean checkForCircularRef() {
		for (QMatrix matrix: this.model.getMatrices()) {
			for (QFormula formula: matrix.getFormulae()) {
				if (formula.isActive() && formula.isInvolvedInCycles()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean areAnyConstraintsDisabled() {
		for (QMatrix matrix: this.model.getMatrices()) {
			for (QInputCellConstraintList c : ((Matrix)matrix).getConstraints()) {
				ExpressionBasedListConstraint constraint = QInputCellConstraintList.Util.getConstraint(c, ExpressionBasedListConstraint.class);
				if (constraint != null && constraint.isDisabled()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With no cycles every constraint takes the enable branch. `disabled` tracks only newly
	 * unparsed constraints, so already-disabled ones do not set it, and listeners receive that
	 * flag.
	 */
	protected void updateConstraints() {
		boolean disabled = false;
		boolean changed = false;
		for (QMatrix matrix: this.model.getMatrices()) {
			for (QInputCellConstraintList c : ((Matrix)matrix).getConstraints()) {
				ExpressionBasedListConstraint constraint = QInputCellConstraintList.Util.getConstraint(c, ExpressionBasedListConstraint.class);
				if (constraint != null) {
					if (constraint.referencesCalculatedCells() && this.isInvolvedInCycles) {
						disabled |= constraint.disable();
					} else {
						changed |= constraint.enable();
					}
				}
			}
		}
		if (changed || disabled) {
			for (Listener l : getListenerArray(Listener.class)) {
				l.circularReferencesChanged(this.model, disabled);
			}
		}
	}
}
