/*
 * Collects a warning for each matrix cell whose value fails its input constraint, and tells
 * problem-view listeners when those warnings may be out of date. The wire method attaches a model
 * listener to the document's model and cell and structure listeners to each matrix; the model
 * listener attaches or detaches the matrix listeners as matrices are added or removed. The
 * listeners never build problems themselves and only call problemsMayChange. The refresh method
 * rebuilds the coords set by scanning cells and returns its problems. The wire method must run
 * before refresh and unwire, because both read document.
 */
package com.sytalin.core.iapi.problems;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.problems.IProblemLocation;
import com.sytalin.core.api.problems.IProblemViewContributor;
import com.sytalin.core.api.problems.IQuickFix;
import com.sytalin.core.api.problems.Problem;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.change.ListenerChange;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * IProblemViewContributor for located input cell constraint warnings.
 * 
 */
public class ConstraintProblemContributor extends AbstractNotifier implements
		IProblemViewContributor {

	/*
	 * The set of coordinates whose values have constraint warnings.
	 */
    protected Set<CoordProb> coords = new HashSet<>();

	/*
	 * The owning document.
	 */
	protected QModelDocument document;

	/*
	 * Listener on matrices for cell value and constraint changes.
	 */
	private QMatrix.CellListener cellListener;

	/*
	 * Listener for adding and removing matrices.
	 */
	private QModel.Listener modelListener;

	/*
	 * Listener for category and node structure changes on matrices.
	 */
	private QMatrix.StructureListener matrixListener;

	/**
	 * Creates the listeners for this contributor. Explicit
	 * since the clone() method needs to re-create these.
	 */
	private void createListeners() {
		// Notifies only when the changed cell carries a constraint; a change to an unconstrained
		// cell does not fire a notification.
		cellListener = new QMatrix.CellListenerAdapter() {

			public void cellChanged(QMatrix sender, XCoordinate location) {
				if (QInputCellConstraintList.Util.hasConstraint(sender.getCellValueConstraint(location))) {
					problemsMayChange();
				}
			}

			@Override
			public void cellRangesChanged(QMatrix sender,
										  Collection<? extends XRange> ranges) {
				for (XRange range : ranges) {
					try {
						// A range spanning different constraints raises MultipleValueException,
						// which counts as constrained; the loop stops after the first
						// notification, so one event fires at most one notification.
						if (QInputCellConstraintList.Util.hasConstraint(sender.getCellValueConstraint(range))) {
							problemsMayChange();
							break;
						}
					} catch (MultipleValueException e) {
						problemsMayChange();
						break;
					}
				}
			}

			@Override
			public void cellConstraintChanged(QMatrix sender, XRange range,
											  QInputCellConstraintList constraint) {
				// Fires even when the new list is empty, so removing a constraint still prompts
				// listeners to refresh.
				problemsMayChange();
			}

			// Flag and property changes are ignored; only values, constraints and structure
			// trigger notifications.
			public void cellFlagsChanged(QMatrix sender, XCoordinate location,
										 int oldCellFlags, int newCellFlags) {
			}

			public <V> void cellPropertyChanged(QMatrix sender,
												XCoordinate location, XAnonymousProperty<V> key,
												V oldValue, V newValue) {
			}

			@Override
			public <V> void cellRangesPropertyChanged(QMatrix sender,
													  Collection<? extends XRange> ranges,
													  XAnonymousProperty<V> key, V oldValue, V newValue) {
			}
		};

		modelListener = new QModel.ListenerAdapter() {

			@Override
			public void matrixDidAdd(QModel sender, QMatrix table) {
				// Listeners are attached through posted ListenerChange objects here, unlike the
				// direct addListener calls in wire.
				new ListenerChange(table, cellListener, true).post();
				new ListenerChange(table, matrixListener, true).post();
			}

			@Override
			public void matrixDidRemove(QModel sender, QMatrix table) {
				// A null node checks the matrix's full range, so removing a matrix that holds
				// constraints notifies listeners before its listeners are detached.
				checkProblem(table, null);
				new ListenerChange(table, cellListener, false).post();
				new ListenerChange(table, matrixListener, false).post();
			}

		};

		matrixListener = new QMatrix.StructureListenerAdapter() {

			// Set between categoryWill* and categoryDid* so that name changes caused by a category
			// add or remove are not checked one node at a time; it is updated through
			// ValueChange.post with a setter lambda rather than assigned directly.
			boolean suppressNodeMinimalNameDidChange = false;

			@Override
			public void categoryWillAdd(QMatrix sender, QCategory category, int axis) {
				ValueChange.post(suppressNodeMinimalNameDidChange, true,
						(Boolean val) -> this.suppressNodeMinimalNameDidChange = val);
			}

			@Override
			public void categoryDidAdd(QMatrix sender, QCategory category, int axis) {
				ValueChange.post(suppressNodeMinimalNameDidChange, false,
						(Boolean val) -> this.suppressNodeMinimalNameDidChange = val);

				// Notifies only if the matrix has at least one constraint range; a sender that is
				// not a QInternalMatrix raises ClassCastException.
				if (((QInternalMatrix) sender).getConstraintRangeCount() > 0) {
					problemsMayChange();
				}
			}

			@Override
			public void categoryWillRemove(QMatrix sender, QCategory category, int axis) {
				ValueChange.post(suppressNodeMinimalNameDidChange, true,
						(Boolean val) -> this.suppressNodeMinimalNameDidChange = val);

				// Checked before the category goes, while the constraint ranges still include it.
				if (((QInternalMatrix) sender).getConstraintRangeCount() > 0) {
					problemsMayChange();
				}
			}

			@Override
			public void categoryDidRemove(QMatrix sender, QCategory category, int axis) {
				ValueChange.post(suppressNodeMinimalNameDidChange, false,
						(Boolean val) -> this.suppressNodeMinimalNameDidChange = val);
			}

			public void nodesDidAdd(QMatrix sender, QParentNode parent,
									QNode[] nodes, int offset) {
				// Checks only the span of the parent node's items on its axis, not the whole
				// matrix.
				checkProblem(sender, parent);
			}

			public void nodesWillRemove(QMatrix sender, QParentNode parent,
										QNode[] nodes, int offset) {
				// Runs before removal, while the nodes' items can still be located.
				checkProblem(sender, parent);
			}

			public void nodeMinimalNameDidChange(QMatrix sender, QNode node,
												 String oldName, String newName) {
				// Skipped while a category is being added or removed; see the flag above.
				if (!suppressNodeMinimalNameDidChange) {
					checkProblem(sender, node);
				}
			}
		};
	}

	public ConstraintProblemContributor() {
		createListeners();
	}

	/**
	 * Matrices already in the model get listeners here; matrices added later get them through
	 * modelListener.
	 */
	public void wire(QModelDocument document) {
		this.document = document;

		// Add the table listener
		document.getModel().addListener(modelListener);

		// Add listeners for constraints on tables
		for (QMatrix matrix : document.getModel().getMatrices()) {
			matrix.addListener(cellListener);
			matrix.addListener(matrixListener);
		}
	}

	public void unwire() {
		// Detaches from the matrices present now; it relies on modelListener having kept the
		// matrix listeners in step with the model.
		document.getModel().removeListener(modelListener);
		for (QMatrix matrix : document.getModel().getMatrices()) {
			matrix.removeListener(cellListener);
			matrix.removeListener(matrixListener);
		}
	}

	/**
	 * Notifies the listeners if the range covered by the node (or the whole
	 * matrix when the node is null) has constraints.
	 */
	protected void checkProblem(QMatrix sender, QNode node) {
		if (hasConstraint(sender, node)) {
			problemsMayChange();
		}
	}

	private boolean hasConstraint(QMatrix sender, QNode node) {
		// Starts from the full range and, for a node, narrows the node's axis to its first through
		// last item index. For example, a node spanning items 3 to 7 on axis 1 of a 2-D matrix
		// gives all of axis 0 crossed with 3..7.
		XRange.Mutable range = sender.getFullRange();
		if (node != null) {
			int start = node.getFirstItem().getItemIndex();
			int end = node.getLastItem().getItemIndex();
			int pos = sender.getAxisOf(node.getCategory());

			range.setRange(pos, start, end);
		}

		try {
			QInputCellConstraintList list = sender.getCellValueConstraint(range);
			return (QInputCellConstraintList.Util.hasConstraint(list));
		} catch (MultipleValueException e) {
			// Mixed constraints across the range are treated as having a constraint.
			return true;
		}
	}

	/**
	 * A convenience method to tell all the listeners that there is a potential
	 * problem state. This method only needs to be called when it is possible
	 * that parts of the collection may be invalid.
	 * 
	 */
	protected void problemsMayChange() {
		// Each registered IProblemViewContributor.Listener receives problemsChanged with this
		// contributor as the source.
		for (Listener listener : getListenerArray(IProblemViewContributor.Listener.class)) {
			listener.problemsChanged(this);
		}
	}

	/**
	 * Convenience method to assemble arrays of item names from a cell.
	 */
	protected TransientNodeCoordinate getCoordinate(QCell cell) {
		QMatrix matrix = cell.getMatrix();

		XCoordinate.Mutable location = cell.getLocation();
		List<QItem> items = new ArrayList<>();
		// Takes one item per axis, namely the item of category ct at the location's index on that
		// axis. For example, location (2,0) gives [item 2 of category 0, item 0 of category 1].
		for (int ct = 0, end = matrix.getArity(); ct < end; ct++) {
			items.add(matrix.getCategories().get(ct).getItemAt(
					location.getDimensionValue(ct)));
		}

		return new TransientNodeCoordinate(matrix, items);
	}

	/**
	 * Associates problems with coordinates so that the coordinates can be
	 * queried for problems later.
	 */

	protected class CoordProb {
		/**
		 * Equality and hashing use the cached name rather than the coordinate.
		 */
		private TransientNodeCoordinate coord;
		private Problem problem;
		private String name;

		public CoordProb(TransientNodeCoordinate coord, Problem problem) {
			this.coord = coord;
			this.problem = problem;
			rehash();
		}

		public boolean referencesCoordinate(QMatrix matrix, XCoordinate otherCoord) {
			// Valid only while the coordinate's matrix and items still resolve, and only when the
			// coordinate matches the same matrix.
			return coord.isValid() &&
					coord.getMatrix().equals(matrix) &&
					coord.getCoordinate(null).isEqualWhereSpecified(otherCoord);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;

			// Two entries whose matrix-qualified names match count as duplicates, so the HashSet
			// keeps only one of them.
			return Objects.equals(name, ((CoordProb) obj).name);
		}

		public void rehash() {
			// Recomputes the cached name; calling this while the entry sits in a HashSet leaves it
			// under its old hash.
			name = coord.toString();
		}

		@Override
		public int hashCode() {
			// Combines the matrix hash with the name hash. For example, a matrix hash of 2 and a
			// name hash of 5 give 31*2+5 = 67.
			int p = 31;
			p *= coord.getMatrix().hashCode();
			return p + name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}

		public Problem getProblem() {
			return problem;
		}

		public void setProblem(Problem problem) {
			this.problem = problem;

		}
	}

	/**
	 * Implementation of IProblemLocation.
	 */
	class CellLocation implements IProblemLocation {

		private TransientNodeCoordinate coord;

		public CellLocation(TransientNodeCoordinate coord) {
			this.coord = coord;
		}

		public void gotoProblem() {
		}

		public String displayString() {
			// Uses the matrix-qualified form, so the text still shows the names captured at
			// construction once the coordinate stops being valid.
			return coord.toString();
		}
	}

	private Problem checkForProblems(QCell cell) {
		// Only cells reporting themselves invalid yield a problem; the message comes from
		// validating the cell's value against the constraint at its location and may be null.
		if (!cell.isValid()) {
			QInputCellConstraintList constraintList = cell.getMatrix().getCellValueConstraint(cell.getLocation());
			Optional<String> msg = Optional.ofNullable(constraintList.validate(cell.getValue()));
			return createProblem(Problem.Level.WARNING, msg.orElse(null), getCoordinate(cell), null);
		}

		return null;
	}

	protected Problem createProblem(Problem.Level level, String message, TransientNodeCoordinate location,
			List<? extends IQuickFix> fixes) {
		// Every problem here gets a CellLocation; checkForProblems passes null fixes.
		return new Problem(level, message, new CellLocation(location), fixes);
	}

	// Recalc and rebuild warning markers
	public synchronized List<Problem> refresh() {

		// If no model, don't do anything
		if (document.getModel() == null)
			return Collections.emptyList();

		// Clear mappings before adding again
		coords.clear();

		// Starting at 1 keeps the progress division from dividing by zero when the model has no
		// cells. For example, matrices with 500 and 1500 cells give 2001.
		double cellCount = 1;
		for (QMatrix matrix : document.getModel().getMatrices()) {
			cellCount += matrix.getCellCount();
		}

		// Now look for warnings on all the tables in the model
		int count = 0;
		for (QMatrix matrix : document.getModel().getMatrices()) {
			TaskProgress.update(MessageFormat.format(Messages
					.getString("ConstraintProblemContributor_ProgressMessage"), matrix.getName())); //$NON-NLS-1$
			// Matrices without constraint ranges or without invalid cells are skipped, so their
			// cells are never visited.
			if ((((QInternalMatrix) matrix).getConstraintRangeCount() > 0) && matrix.getInvalidCellCount() != 0) {

				SubxIterator<? extends QCell> iter = 
					matrix.getCellIterator();
				while (iter.hasNext()) {
					QCell cell = iter.next();

					// Reports progress every 1000 visited cells; the first report, at count 1, is
					// 1/2001 in the example above.
					if ((count++ % 1000) == 0)
						TaskProgress.update(count / cellCount);

					Problem problem = checkForProblems(cell);
					// A cell whose name matches one already stored is dropped by the set.
					if (problem != null) // Make problems for each cell
						coords.add(new CoordProb(getCoordinate(cell), problem));
				}
			}
		}

		// The order follows HashSet iteration, not matrix or cell order.
		return coords.stream()
				.map(CoordProb::getProblem)
				.collect(Collectors.toList());
	}

	public ConstraintProblemContributor clone() {
		ConstraintProblemContributor clone = (ConstraintProblemContributor) super.clone();
		// The anonymous listeners capture the instance that created them, so the clone builds its
		// own; it also gets a fresh set instead of sharing the original's coords.
		clone.createListeners();
		clone.coords = new HashSet<>();
		return clone;
	}
}
