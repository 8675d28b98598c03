package com.sytalin.engine.internal.strategy.multithreaded;

import com.sytalin.engine.internal.calculation.ICalculator;
import com.sytalin.engine.internal.calculation.SwitchStrategyException;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.sytalin.engine.internal.matrix.AbstractDataspace;
import com.sytalin.engine.internal.strategy.old.OldCalculator;
import com.sytalin.engine.internal.strategy.shared.AbstractTableState;
import com.sytalin.engine.internal.strategy.shared.Region;
import com.sytalin.engine.internal.strategy.swath.SwathCalculator;
import com.dornelix.general.core.api.region.XRTree;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.LongSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * A extension of {@link AbstractTableState} which can produce the directed graph
 * required to perform a multi threaded calculation
 * 
 * @see DependencyNode
 * @see MultiThreadedCalculator
 * 
 */

public class MultiThreadedMatrixState extends AbstractTableState {

	/**
	 * Size of the table base
	 */
	protected int base;

	/**
	 * size of the table top
	 */
	protected int top;

	/**
	 * Ref tree of the formulae
	 */
	protected XRTree.Mutable<FormulaRHSRange> references;

	/**
	 * Ref tree of the scheduled elements
	 */
	protected XRTree.Mutable<DependencyNode> scheduled;

	/**
	 * Set the base and size of this matrix and return the area for the next
	 * matrix
	 * 
	 * @param base
	 *            the base
	 * @return the top (base of next matrix)
	 */
	public int setBase(int base) {
		// Tables are laid out one after another. With base 0 and a 3 x 4 table (12 cells), top is
		// 12, which becomes the next table's base.
		this.base = base;

		int size = AbstractDataspace.cellCount(this.table.getSize());

		this.top = base + size;

		return top;
	}

	/**
	 * Return the base for this matrix
	 * 
	 * @return
	 */
	public int getBase() {
		return this.base;
	}

	/**
	 * Gather all of the nodes in this matrix
	 * 
	 * @param root
	 *            the root node
	 */
	public int gatherAll(DependencyNode root) {

		return gatherFormulae(root, table._getFormulae(), false);
	}

	/**
	 * Gather up all of the calculators which should be deemed late
	 * 
	 * @param root
	 *            the root node
	 */
	public int gatherLateCalculators(DependencyNode root) {

		return gatherFormulae(root, this.lateCalculators, true);

	}

	/**
	 * Gather up the calcuatable ranges for a formula
	 * 
	 * @param root
	 *            the root
	 * @param formulae
	 *            the list of calculator
	 * @param late
	 *            true if this is a list of late nodes.
	 * @return
	 */
	private int gatherFormulae(DependencyNode root, List<Formula> formulae,
			boolean late) {

		int nodeCount = 0;

		// stack for repeats
		LongSet stack = new LongSet();

		// and generate ranges
		for (Formula calculator : formulae) {
			nodeCount += gatherRanges(root, calculator.getCalculatedRanges(),
					calculator, stack, late);
		}

		return nodeCount;

	}

	/**
	 * Gather nodes. This algorithm remembers which opcodes it has already
	 * visited as only one will be made.
	 * 
	 * @param root
	 *            the root node to hang the resulting tree off
	 */
	public int gatherDirtyRegions(DependencyNode root) {

		int nodeCount = 0;

		LongSet stack = new LongSet();

		List<XRange> ranges = CollectionUtilities.createArrayList();

		// Each dirty region is carved up among the formulas. Each overlap becomes a node for that
		// formula and is removed, so no other formula claims those cells.
		for (Region region : dirtyRegions) {

			ranges.clear();

			ranges.add(region.getRange());

			// Visiting in reverse means the last formula in the list claims overlapping cells
			// first.
			Iterator<Formula> it = CollectionUtilities.reversed(
					table._getFormulae()).iterator();
			while (it.hasNext()) {
				Formula f = it.next();

				for (XRange foo : f.getCalculatedRanges()) {

					List<XRange> newRanges = CollectionUtilities
							.createArrayList();

					for (XRange z : ranges) {

						XRange intersection = z.intersectionRange(foo);
						if (intersection != null) {

							// add ranges to the list.
							nodeCount += gatherRange(root, intersection, f,
									stack, false);

							newRanges.addAll(z.subtract(intersection));

						} else {
							newRanges.add(z);
						}
					}

					ranges = newRanges;
				}

			}

			// Cells no formula covers are still gathered with a null calculator, so their
			// dependents get scheduled without a node of their own.
			for (XRange z : ranges) {
				nodeCount += gatherRange(root, z, null, stack, false);
			}

		}

		return nodeCount;
	}

	/**
	 * Gather ranges that that a calcualtor may affect
	 * 
	 * @param root
	 *            the root node
	 * @param ranges
	 *            the ranges
	 * @param calculator
	 *            the calculator
	 * @param stack
	 *            anti recursion stack
	 * @param late
	 *            true if the. nodes are late
	 */
	private int gatherRanges(DependencyNode root, List<XRange> ranges,
			Formula calculator, LongSet stack, boolean late) {

		int nodeCount = 0;
		if (ranges != null) {

			for (XRange i : ranges) {
				nodeCount += gatherRange(root, i, calculator, stack, late);
			}

		}
		return nodeCount;
	}

	/**
	 * Encode a range in a long for the stack
	 * 
	 * @param range
	 *            the range
	 * @return the encoded range
	 */
	public long encode(XRange range) {

		// Key for the anti-recursion stack, combining this table's base with the range's own
		// encoding.
		long tableBase = (base);

		// pack the actual bits into the table base.
		tableBase <<= 32;
		tableBase |= base;

		// create a hash long
		return tableBase + range.encode(table.getSize());

	}

	/**
	 * Setup this object
	 * 
	 * @see com.sytalin.engine.internal.strategy.shared.AbstractTableState#setup()
	 */
	@Override
	public void setup() {
		super.setup();

		// Both trees are rebuilt for each calculation. references indexes every right-hand-side
		// reference by range, to find formulas reading a changed range.
		this.scheduled = XRTree.cFactory.<DependencyNode> create();
		this.references = XRTree.cFactory.<FormulaRHSRange> create();

		for (FormulaRHSRange r : table.getRHSReferenceArray()) {
			references.add(r.getXRange(), r);
		}

	}

	/**
	 * Clean up this object
	 * 
	 * @see com.sytalin.engine.internal.strategy.shared.AbstractTableState#teardown()
	 */
	@Override
	public void teardown() {
		super.teardown();
		this.scheduled = null;
		this.references = null;
	}

	/**
	 * Given a range gather and and hang from the tree
	 * 
	 * @param parent
	 *            the parent node
	 * @param fullRange
	 *            the range that is going to be calculated for the parent calc
	 *            (used for gathering children)
	 * @param calculator
	 *            the calculator (a dependent of the range passed in)
	 * @param stack
	 *            the anti recursion stack
	 * @param late
	 *            true if those nodes should be late
	 * @return
	 */
	private int gatherRange(DependencyNode parent, XRange fullRange,
			Formula calculator, LongSet stack, boolean late) {

		// Yields per range so a long gather can be cancelled.
		table.getModel().calculationYield();

		// calculator is null at the top level
		if (calculator != null) {
			// formulas that must run on a single thread need another strategy
			if (calculator.isSingleThreadOnly()) {
				// This throws, abandoning the whole gather for the single-threaded strategy.
				revertToOldCalculator(new SwathCalculator());
			}
			// check for an overlap between the parent and other calculators
			MultiThreadedMatrixState state = (MultiThreadedMatrixState) calculator
					.getMatrix().getCalculatorState();

			// Nodes already scheduled over this range in the formula's matrix must wait for the
			// parent. A normal parent links only to normal nodes, so they never wait on late ones.
			Collection<DependencyNode> nodes = state.scheduled
					.getPayloadsOverlapping(fullRange);

			for (DependencyNode node : nodes) {
				if (late || !node.isLate()) {
					// connect the parent to any other operations

					node.addDependency(parent);
				}
			}
		}

		// nodes to be gathered.
		List<XRange> subranges = fullRange.subtract(scheduled
				.getRegionsOverlapping(fullRange));

		int nodeCount = 0;
		// only gather if any unscheduled subrange remains.
		if (subranges.size() > 0) {

			// calculate a stack key
			long key = encode(fullRange);

			// use the stack
			// this only picks up the first trigger of a trigger
			if (!stack.contains(key)) {

				stack.add(key);

				for (XRange range : subranges) {

					// if the calculator was null, do not create a node.
					if (calculator == null) {
						nodeCount += gatherDependents(parent, range, null,
								stack, late);
					} else {
						// create a node and hang from the parent
						DependencyNode node = createNode(calculator, late);
						// One count per node created, matching the calculator's latch size.
						nodeCount++;
						// Add child ranges
						nodeCount += gatherDependents(node, range, calculator,
								stack, late);
						// ensure that this range has all of the parts
						// calculated!
						List<XRange> ranges = range.subtract(scheduled
								.getRegionsOverlapping(range));

						// swing a short cut here
						if (ranges.size() == 1) {
							ranges = Collections.singletonList(ranges.get(0));
						}

						node.setRanges(ranges);

						for (XRange r : ranges) {
							// Registering the ranges makes later overlapping gathers link to this
							// node instead of creating another.
							scheduled.add(r, node);
						}

						// Add to the parents root
						node.addDependency(parent);
					}
				}

				// Only ranges on the current gathering path count as repeats; siblings may reach
				// the same range again.
				stack.remove(key);

			} else {
				// drop back into the old calculator
				revertToOldCalculator(new OldCalculator());
			}

		}
		return nodeCount;
	}

	private void revertToOldCalculator(ICalculator newCalc) {
		// check if this is a dirty all calc
		MultiThreadedCalculator calc = (MultiThreadedCalculator) this.table
				.getModel().getCalculator();
		// copy the dirty all to this stuff.
		if(calc.isAllDirty()){
			// Passes on the all-dirty flag so the replacement calculator recalculates everything
			// too.
			newCalc.dirtyAll();
		}

		// abandon the current gather and switch strategy
		throw new SwitchStrategyException(newCalc);
	}

	/**
	 * Gather the dependent nodes of a given parent
	 * 
	 * @param node
	 *            the node
	 * @param range
	 *            the range being garherad
	 * @param calculator
	 *            the calculator which border this range
	 * @param stack
	 *            the recursion stack
	 * @param late
	 *            true if nodes should be late
	 * @return
	 */
	private int gatherDependents(DependencyNode node, XRange range,
			Formula calculator, LongSet stack, boolean late) {

		int nodeCount = 0;
		// iterate calculators
		Collection<FormulaRHSRange> refs = references
				.getPayloadsOverlapping(range);

		for (FormulaRHSRange ref : refs) {
			// null means this reference yields no dependent ranges for the range.
			List<XRange> deps = ref.calculateDependantRanges(range);
			if (deps != null) {
				// get the receiving matrix.
				MultiThreadedMatrixState receiver = (MultiThreadedMatrixState) ref
						.getExpressionContext().getMatrix().getCalculatorState();
				// skip a summary formula referring to its own range
				for (XRange dep : deps) {
					// A summary formula reading its own range would meet its own key on the stack
					// and force the fallback, so that pair is skipped.
					if (!(ref.getExpressionContext() == calculator && range
							.equals(dep) && calculator.isSummary())) {
						nodeCount += receiver.gatherRange(node, dep,
								ref.getExpressionContext(), stack, late);
					}
				}
			}
		}
		return nodeCount;
	}

	/**
	 * Factory method for creating dependency nodes
	 * 
	 * @param calculator
	 *            the calculator to take
	 * @param late
	 *            true if node should constitute a late node
	 * @return
	 */
	protected DependencyNode createNode(Formula calculator, boolean late) {
		return new DependencyNode(calculator, late);
	}

}
