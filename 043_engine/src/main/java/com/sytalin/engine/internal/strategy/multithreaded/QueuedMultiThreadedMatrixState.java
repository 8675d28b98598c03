/*
 * Builds the dependency tree for a calculation by splitting each gather step into tasks on the
 * shared multithreaded calculator. gatherRange wraps one formula range in a RangeToGather and
 * pushes its gather. Each gather skips the parts already in scheduled, queues fillNode for the
 * rest, and queues further gathers on the state of every formula that references those parts. The
 * scheduled map, the references map and the key stack are shared by all these tasks.
 */
package com.sytalin.engine.internal.strategy.multithreaded;

import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.sytalin.engine.internal.strategy.old.OldCalculator;
import com.sytalin.engine.internal.strategy.shared.Region;
import com.sytalin.engine.internal.strategy.swath.SwathCalculator;
import com.dornelix.general.core.api.region.XRange;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Version of table calculation manager that gathers the formula dependency tree in parallel,
 * by pushing gather tasks to the multithreaded calculator.
 *
 * Strategy:
 * Walk the dependency tree from the roots, to create a tree in which each node is a calculation of a
 * range of a single formula.
 */
public class QueuedMultiThreadedMatrixState extends MultiThreadedMatrixState {

   /**
    * Casts the model's calculator, so this state requires the model to be running a
    * MultiThreadedCalculator; any other calculator makes the cast throw ClassCastException.
    */
   protected MultiThreadedCalculator getCalculator() {
      return ((MultiThreadedCalculator) table.getModel().getCalculator());
   }

   protected void pushTask(Runnable task) {
      getCalculator().pushTask(task);
   }

   @Override
   protected void gatherRange(RootDependencyNode root, DependencyNode parent, XRange fullRange, Formula calculator, LongSet stack,
         boolean late) {

      MultiThreadedCalculator multiThreadedCalculator = getCalculator();

      RangeToGather gather = new RangeToGather(root, parent, fullRange, calculator, stack, late);
      multiThreadedCalculator.pushTask(() -> gather.gather());

      getCalculator().executePendingTasks();
   }

   /**
    * One pending gather step: a formula range, its place in the tree (root and parent), and the
    * stack shared for detecting repeats. A null calculator makes the step only forward to the
    * references of the range, and it reuses parent as its node.
    */
   protected class RangeToGather {
      private final RootDependencyNode root;
      private final DependencyNode parent;
      private final XRange fullRange;
      private final Formula calculator;
      private final LongSet stack;
      private final boolean late;
      private final XRange virtualizedRange;
      private final long key;

      public RangeToGather(RootDependencyNode root, DependencyNode parent, XRange fullRange, Formula calculator,
            LongSet stack, boolean late) {
         this.root = root;
         this.parent = parent;
         this.fullRange = fullRange;
         this.calculator = calculator;
         this.stack = stack;
         this.late = late;
         // The range is made virtual only for formulas that use nesting virtualization; otherwise
         // fullRange is used as it is, and the key is encoded from whichever form results.
         virtualizedRange = shouldVirtualize() ? calculator.getMatrix().getVirtualizer().virtualize(fullRange) : fullRange;
         key = encode();
      }

      private boolean shouldVirtualize() {
         return calculator != null && calculator.usesNestingVirtualization();
      }

      public List<XRange> getUnscheduledRanges() {
         return virtualizedRange.subtract(getRegionsOverlapping(scheduled, virtualizedRange, shouldVirtualize()));
      }

      public long encode() {
         // The encoding size has to match the space the range lives in: the Region encoding size
         // for virtualized ranges and the table size otherwise, so that equal ranges give equal
         // keys.
         return QueuedMultiThreadedMatrixState.this.encode(virtualizedRange,
               shouldVirtualize() ? Region.getEncodingSize(calculator) : table.getSize());
      }

      /**
       * If the key is already in the stack, this formula range was reached again while it is still
       * being expanded, so the calculation falls back to OldCalculator. Removing the key is queued
       * as a task, so the key stays in the stack until that task runs.
       */
      public void checkAndAddKey() {
         if (!(stack.add(key))) {
            revertToOldCalculator(new OldCalculator());
         }
         pushTask(this::removeKey);
      }

      private void removeKey() {
         stack.remove(key);
      }

      public DependencyNode getNode() {
         return calculator == null ? parent : createNode(calculator, root, late);
      }

      protected void gather() {

         table.getModel().calculationYield();

         if (calculator != null) {
            // Formulas marked single-thread only fall back to SwathCalculator. So do all formulas
            // when there are fewer than three system threads and the switch flag is set.
            if (calculator.isSingleThreadOnly() || (SYSTEM_THREADS < 3 && MultiThreadedCalculator.SWITCH_TO_SINGLE_THREAD)) {
               revertToOldCalculator(new SwathCalculator());
            }

            // Each node already scheduled over this range records parent as a dependency, so
            // existing work is linked rather than rebuilt. Late nodes are linked only from a late
            // gather, and a root parent is skipped.
            if (parent != root) {
               Set<DependencyNode> nodes = getPayloadsOverlapping(scheduled, fullRange, new HashSet<>());

               for (DependencyNode node : nodes) {
                  if (late || !node.isLate()) {
                     node.addDependency(parent, root);
                  }
               }
            }
         }


         List<XRange> subranges = getUnscheduledRanges();

         if (subranges.isEmpty()) { //All ranges are scheduled already, stop
            return;
         }

         checkAndAddKey();

         for (XRange range : subranges) {
            DependencyNode node = getNode();

            pushTask(() -> fillNode(node, range));

            // Visits each reference that overlaps this subrange, in descending order of the sorted
            // set. The nested gather is built on the referencing matrix's own state, so a walk can
            // cross from one matrix to another.
            for (FormulaRHSRange ref : getPayloadsOverlapping(references, range, new TreeSet<>()).descendingSet()) {

               QueuedMultiThreadedMatrixState receiver =
                     (QueuedMultiThreadedMatrixState) ref.getExpressionContext().getMatrix().getCalculatorState();

               for (XRange dep : calculateDependents(range, ref)) {
                  // References from other formulas always recurse. A formula that refers to itself
                  // recurses only when shouldRecurse allows it for this pair of ranges.
                  if (ref.getExpressionContext() != calculator || shouldRecurse(range, dep, calculator, ref)) {
                     RangeToGather gather = receiver.new RangeToGather(root, node, dep, ref.getExpressionContext(), stack, late);
                     pushTask(() -> gather.gather());
                  }
               }
            }
         }

      }

      protected List<XRange> calculateDependents(XRange range, FormulaRHSRange ref) {
         // For a referencing formula in virtual space, the range is virtualized once. Otherwise
         // the range is split into devirtualized pieces, and the dependents of every piece are
         // joined into one list.
         if (ref.getContext().usesNestingVirtualization()) {
            return ref.calculateDependantRanges(table.getVirtualizer().virtualize(range));
         } else {
            List<XRange> deps = new ArrayList<>();
            for (XRange d1 : table.getVirtualizer().devirtualize(range)) {
               deps.addAll(ref.calculateDependantRanges(d1));
            }
            return deps;
         }
      }

      /**
       * Runs as its own task. It keeps only the part of range that is still unscheduled when the
       * task runs, stores that part on the node, and maps each devirtualized piece to the node in
       * scheduled. Then it links the node under parent.
       */
      protected void fillNode(DependencyNode node, XRange range) {
         if (calculator != null) {
            List<XRange> ranges = removeCalculatedRanges(range);

            node.setRanges(ranges);

            for (XRange r : ranges) {
               for (XRange d : table.getVirtualizer().devirtualize(r)) {
                  scheduled.add(d, node);
               }
            }

            node.addDependency(parent, root);
         }
      }

      /**
       * Subtracts what scheduled already covers. For virtualized formulas, overlaps are found for
       * each devirtualized piece and made virtual again before subtracting. A full scheduled map
       * has its total bounds subtracted at once, and otherwise only the regions that overlap are
       * subtracted.
       */
      protected List<XRange> removeCalculatedRanges(XRange range) {
         if (calculator.usesNestingVirtualization()) {
            Collection<XRange> refs = new ArrayList<>();
            for (XRange devirt : table.getVirtualizer().devirtualize(range)) {
               for (XRange ref : scheduled.getRegionsOverlapping(devirt)) {
                  refs.add(table.getVirtualizer().virtualize(ref));
               }
            }

            return range.subtract(refs);
         } else if (scheduled.isFull()) {
            return range.subtract(scheduled.getTotalBounds());
         } else {
            return range.subtract(scheduled.getRegionsOverlapping(range));
         }
      }
   }

}
