package com.sytalin.engine.internal.strategy.multithreaded;

import com.sytalin.engine.internal.calculation.ICalculator;
import com.sytalin.engine.internal.calculation.SwitchStrategyException;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.sytalin.engine.internal.matrix.AbstractDataspace;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.strategy.old.OldCalculator;
import com.sytalin.engine.internal.strategy.shared.AbstractTableState;
import com.sytalin.engine.internal.strategy.shared.Region;
import com.sytalin.engine.internal.strategy.swath.SwathCalculator;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRTree;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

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
	 * The number of processors of the machine.
	 */
	protected static final int SYSTEM_THREADS = Runtime.getRuntime().availableProcessors();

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
	public void gatherAll(RootDependencyNode root) {

		gatherFormulae(root, table._getFormulae(), false);
	}

	/**
	 * Gather up all of the calculators which should be deemed late
	 * 
	 * @param root
	 *            the root node
	 */
	public void gatherLateCalculators(RootDependencyNode root) {

		gatherFormulae(root, this.lateCalculators, true);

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
	 */
	private void gatherFormulae(RootDependencyNode root, List<Formula> formulae,
			boolean late) {

		// stack for repeats
		LongSet stack = new LongOpenHashSet();

		// and generate ranges
		for (Formula calculator : formulae) {
			List<XRange> ranges = calculator.getCalculatedRanges();
			if (ranges != null) {
				for (XRange range : ranges) {
					gatherRange(root, root, range, calculator, stack, late);
				}
			}
		}

	}

	/**
	 * Gather nodes. This algorithm remembers which opcodes it has already
	 * visited as only one will be made.
	 * 
	 * @param root
	 *            the root node to hang the resulting tree off
	 */
	public void gatherDirtyRegions(RootDependencyNode root) {

		LongSet stack = new LongOpenHashSet();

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

				List<XRange> calculated = f.getCalculatedRanges();
				if (calculated == null) {
					continue;
				}

				for (XRange calculatedRange : calculated) {

					List<XRange> newRanges = CollectionUtilities
							.createArrayList();

					for (XRange z : ranges) {

						XRange intersection = z.intersectionRange(calculatedRange);
						if (intersection != null) {

							// add ranges to the list.
							gatherRange(root, root, intersection, f, stack, false);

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
				gatherRange(root, root, z, null, stack, false);
			}

		}
	}

	/**
	 * Encode a range in a long for the stack
	 * 
	 * @param range
	 *            the range
	 * @return the encoded range
	 */
	public long encode(XRange range) {
		return encode(range, table.getSize());
	}

	/**
	 * Encode a range of a space of the given size, the matrix's or its virtual one, in a long
	 * for the stack.
	 */
	public long encode(XRange range, XCoordinate size) {

		// Key for the anti-recursion stack, combining this table's base with the range's own
		// encoding.
		long tableBase = (base);

		// pack the actual bits into the table base.
		tableBase <<= 32;
		tableBase |= base;

		// create a hash long
		return tableBase + range.encode(size);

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
	 * @param root
	 *            the root of the tree, which counts its nodes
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
	 */
	protected void gatherRange(RootDependencyNode root, DependencyNode parent, XRange fullRange,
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

			// Nodes already scheduled over this range must wait for the parent. A normal parent
			// links only to normal nodes, so they never wait on late ones.
			for (DependencyNode node : getPayloadsOverlapping(scheduled, fullRange, new LinkedHashSet<DependencyNode>())) {
				if (late || !node.isLate()) {
					node.addDependency(parent, root);
				}
			}
		}

		// nodes to be gathered.
		List<XRange> subranges = fullRange.subtract(scheduled
				.getRegionsOverlapping(fullRange));

		// only gather if any unscheduled subrange remains.
		if (subranges.size() > 0) {

			// this only picks up the first trigger of a trigger
			long key = encode(fullRange);
			if (!stack.add(key)) {
				// drop back into the old calculator
				revertToOldCalculator(new OldCalculator());
			}

			for (XRange range : subranges) {

				// if the calculator was null, do not create a node.
				if (calculator == null) {
					gatherDependents(root, parent, range, null, stack, late);
				} else {
					// create a node and hang from the parent
					DependencyNode node = createNode(calculator, root, late);
					// Add child ranges
					gatherDependents(root, node, range, calculator, stack, late);
					// ensure that this range has all of the parts calculated!
					List<XRange> ranges = range.subtract(scheduled
							.getRegionsOverlapping(range));

					node.setRanges(ranges);

					for (XRange r : ranges) {
						// Registering the ranges makes later overlapping gathers link to this
						// node instead of creating another.
						scheduled.add(r, node);
					}

					// Add to the parents root
					node.addDependency(parent, root);
				}
			}

			// Only ranges on the current gathering path count as repeats; siblings may reach
			// the same range again.
			stack.remove(key);
		}
	}

	/**
	 * Switches the calculation to another calculator, which recalculates everything when this
	 * one was to.
	 */
	protected void revertToOldCalculator(ICalculator newCalc) {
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
	 * @param root
	 *            the root of the tree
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
	 */
	private void gatherDependents(RootDependencyNode root, DependencyNode node, XRange range,
			Formula calculator, LongSet stack, boolean late) {

		// iterate calculators
		for (FormulaRHSRange ref : getPayloadsOverlapping(references, range, new TreeSet<FormulaRHSRange>())) {
			// null means this reference yields no dependent ranges for the range.
			List<XRange> deps = ref.calculateDependantRanges(range);
			if (deps != null) {
				// get the receiving matrix.
				MultiThreadedMatrixState receiver = (MultiThreadedMatrixState) ref
						.getExpressionContext().getMatrix().getCalculatorState();
				for (XRange dep : deps) {
					if (ref.getExpressionContext() != calculator || shouldRecurse(range, dep, calculator, ref)) {
						receiver.gatherRange(root, node, dep,
								ref.getExpressionContext(), stack, late);
					}
				}
			}
		}
	}

	/**
	 * Whether a formula's reference to its own range leads on to gathering that dependent range:
	 * not for a summary formula reading the very range, which would meet its own key on the stack
	 * and force the fallback.
	 */
	protected boolean shouldRecurse(XRange range, XRange dep, Formula calculator, FormulaRHSRange ref) {
		return !(range.equals(dep) && calculator.isSummary());
	}

	/**
	 * The regions of the tree overlapping the range; with virtualize, the range and the regions
	 * are in the virtual space of the matrix (see Matrix.Virtualizer).
	 */
	protected List<XRange> getRegionsOverlapping(XRTree<?> tree, XRange range, boolean virtualize) {
		if (!virtualize) {
			return tree.getRegionsOverlapping(range);
		}
		Matrix.Virtualizer virtualizer = table.getVirtualizer();
		List<XRange> result = CollectionUtilities.createArrayList();
		for (XRange piece : virtualizer.devirtualize(range)) {
			for (XRange region : tree.getRegionsOverlapping(piece)) {
				result.add(virtualizer.virtualize(region));
			}
		}
		return result;
	}

	/**
	 * Adds the payloads of the tree overlapping the range, of the matrix or of its virtual space,
	 * to the collection.
	 */
	protected <T, C extends Collection<? super T>> C getPayloadsOverlapping(XRTree<T> tree, XRange range, C result) {
		for (XRange piece : table.getVirtualizer().devirtualize(range)) {
			result.addAll(tree.getPayloadsOverlapping(piece));
		}
		return result;
	}

	/**
	 * Factory method for creating dependency nodes
	 * 
	 * @param calculator
	 *            the calculator to take
	 * @param root
	 *            the root of the tree, which counts the node
	 * @param late
	 *            true if node should constitute a late node
	 * @return
	 */
	protected DependencyNode createNode(Formula calculator, RootDependencyNode root, boolean late) {
		root.incrementTotalNodeCount();
		return late ? new LateDependencyNode(calculator) : new DependencyNode(calculator);
	}

}
