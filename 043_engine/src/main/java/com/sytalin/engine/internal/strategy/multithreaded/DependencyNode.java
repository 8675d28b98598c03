package com.sytalin.engine.internal.strategy.multithreaded;

import com.sytalin.engine.internal.formula.Formula;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * 
 * A class repesenting the nodes in the dependencey tree
 * 
 */

public class DependencyNode {

	/**
	 * The nodes that wait for this one, each once.
	 */
	protected Set<DependencyNode> dependents = new LinkedHashSet<DependencyNode>();

	/**
	 * The number of nodes this one waits for.
	 */
	protected int dependencies;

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
	 * @param calculator
	 *            the calculator to use when calculating this node, null for a root
	 */
	public DependencyNode(Formula calculator) {
		this(calculator, false);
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
	 * Makes this node wait for the dependency; adding one twice changes nothing.
	 * 
	 * @param dependency
	 *            the node to wait for
	 * @param root
	 *            the root of the tree: a node that waits only for it, and so only for the start
	 *            of the calculation, stops waiting for it once it waits for real work
	 */
	public void addDependency(DependencyNode dependency, DependencyNode root) {

		if (dependency != root && dependencies == 1 && root.getDependents().remove(this)) {
			dependencies--;
		}
		if (dependency.getDependents().add(this)) {
			dependencies++;
		}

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
				dirtyLatch = new CountDownLatch(this.dependencies);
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

	public Set<DependencyNode> getDependents() {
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
