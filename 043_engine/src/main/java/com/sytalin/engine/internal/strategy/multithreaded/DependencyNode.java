package com.sytalin.engine.internal.strategy.multithreaded;

import com.sytalin.engine.internal.formula.Formula;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * 
 * A class repesenting the nodes in the dependencey tree
 * 
 */

public class DependencyNode {

	protected List<DependencyNode> dependencies = CollectionUtilities
			.createArrayList();

	protected List<DependencyNode> dependents = CollectionUtilities
			.createArrayList();

	protected Formula formula;

	protected List<XRange> ranges;

	/**
	 * Counts the dependencies still to finish. It is created on the first visit, sized to the
	 * distinct dependency count.
	 */
	protected CountDownLatch dirtyLatch = null;

	protected boolean late;

	/**
	 * Construct an instance
	 * 
	 */
	public DependencyNode() {

	}

	/**
	 * Construct an instance
	 * 
	 * @param calculator
	 *            the calculator to use when calculating this node
	 * @param late
	 *            true if this is a late calcualted node, false otherwise
	 */
	public DependencyNode(Formula calculator, boolean late) {

		this.formula = calculator;
		this.late = late;

	}

	/**
	 * Add a dependency node
	 * 
	 * @param dependency
	 *            the dependecy
	 */
	public void addDependency(DependencyNode dependency) {

		// Duplicates are ignored so the latch count equals the number of distinct dependencies.
		if (!dependencies.contains(dependency)) {

			// remove the non dependent node
			// but only if we have a single value of null.
			if (dependencies != null) {
				// A node that hangs only from a formula-less root drops that link once it gets a
				// real dependency, so it then waits only on real work.
				if (dependencies.size() == 1) {
					DependencyNode n = dependencies.get(0);
					if (n.formula == null) {
						n.removeDependent(this);
					}
				}
			}

			dependencies.add(dependency);
			dependency.addDependent(this);
		}

	}

	/**
	 * Remove a dependent node
	 * 
	 * @param dependent
	 *            the dependetn
	 */
	protected void removeDependent(DependencyNode dependent) {

		dependents.remove(dependent);
		dependent.dependencies.remove(this);

	}

	/**
	 * Add a dependent node
	 * 
	 * @param dependent
	 *            the dependent node
	 */
	private void addDependent(DependencyNode dependent) {

		dependents.add(dependent);

	}

	/**
	 * Calculate this node
	 * 
	 * @param nodeLatch
	 *            the CountDownLatch for the nodes
	 * @param executor
	 *            executor for the thread
	 * @param calculator
	 *            the calculator being used
	 */
	public synchronized void calc(final CountDownLatch nodeLatch,
			final Executor executor, final MultiThreadedCalculator calculator) {

		if (this.formula != null) {

			// create the latch lazily on the first visit
			if (dirtyLatch == null) {
				// Create the latch
				dirtyLatch = new CountDownLatch(this.dependencies.size());
			}

			// decrease the count
			dirtyLatch.countDown();

			// Only the last dependency to arrive runs the node. With 3 dependencies, the third
			// call calculates it and the first two return.
			if (dirtyLatch.getCount() == 0) {

				performActualCalculation();

				// Each formula node counts nodeLatch down exactly once, after its own calculation.
				calcDependents(nodeLatch, executor, calculator);

			}
		} else {
			// we are in the not dependent situation just calc the dependents
			calcDependents(nodeLatch, executor, calculator);
		}

	}

	protected void performActualCalculation() {
		// Linear indexes are taken against the whole matrix size, not the range.
		XCoordinate size = formula.getMatrix().getSize();
		for (XRange r : ranges) {
			for (XCoordinate coordinate : r.iterator(formula
					.getDimensionOrder())) {
				formula.calculateUnchecked(coordinate.linearizedIndexIn(size),
						coordinate);
			}
		}
	}

	protected void calcDependents(final CountDownLatch nodeLatch, final Executor executor, final MultiThreadedCalculator calculator) {

		try {

			for (final DependencyNode dep : dependents) {
				// Execute the dependent in a new thread.
				executor.execute(new Runnable() {
					
					@Override
					public void run() {

						try {
							dep.calc(nodeLatch, executor, calculator);
						} catch (RuntimeException e) {
							// Failures are handed to the calculator, which stops waiting and
							// rethrows them on its own thread.
							calculator.exception(e);
						}

					}                	
                	
                });
			}
		} finally {
			// In finally so the waiting calculator still sees this node finish, even if submitting
			// a dependent throws.
			nodeLatch.countDown();
		}

	}

	/**
	 * REturn the dependencies
	 * 
	 * @return the list of dependencies
	 */
	public List<DependencyNode> getDependencies() {
		return dependencies;
	}

	/**
	 * Set the ranges
	 * 
	 * @param ranges
	 *            the ranges
	 */
	public void setRanges(List<XRange> ranges) {
		this.ranges = ranges;
	}

	/**
	 * Return the formula held in this node
	 * 
	 * @return the formula
	 */
	public Formula getFormula() {
		return formula;
	}

	public List<DependencyNode> getDependents() {
		return dependents;
	}

	/**
	 * Return true if this node represents a late calculated node
	 * 
	 * @return true if this is late
	 */
	public boolean isLate() {
		return late;
	}

}
