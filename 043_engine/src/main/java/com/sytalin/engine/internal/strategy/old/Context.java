/*
 * Holds the state that one run of OldCalculator.visit shares: the stack of cells being visited,
 * the cycles found among them, the shared range nodes and the progress counters. visit pushes and
 * pops each cell whose dependants it walks. When the dirty pass reaches a cell that is already on
 * that stack, registerCycle cuts the stack from that cell upward into a Cycle. Later visits of
 * member cells extend or merge cycles through addToCycleIfNecessary and addToCycle. Before a cell
 * is calculated, visit calls processCycles, which iterates a cycle's frames in order only at the
 * cycle's first frame, until values settle or the iteration limit is used up.
 */
package com.sytalin.engine.internal.strategy.old;

import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.collection.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Context 
{
	Model               						model;
	/**
	 * The cast throws ClassCastException if the model's calculator is not an OldCalculator.
	 */
	OldCalculator                			calculator;
	/**
	 * Shared range nodes keyed by dependant formula and range, so every visit of the same large
	 * dependant range in one run reuses the same counts and visiting state.
	 */
	HashMap<RangeEntry, RangeDependencyNode>	rangeNodeMap = new HashMap<RangeEntry, RangeDependencyNode>();
	/**
	 * Reusable lookup key that visit resets before each rangeNodeMap.get, so no key object is
	 * allocated for a lookup; it must never be stored as a key itself, because resetting it would
	 * change an entry already in the map.
	 */
	RangeEntry									peekEntry = new RangeEntry();
	public Context(
		Model									model)
	{
		this.model = model;
		this.calculator = (OldCalculator)model.getCalculator();
		// These model values replace the field defaults of 10 and 0.001, because field
		// initializers run before the constructor body even though they are written below it.
		maxCycles = model.getMaximumCycleIterations();
		minDelta = model.getMinimumCycleDelta();
	}
    /**
     * Parallel stacks that form the current visit path: entry i of predecessorTables and entry i
     * of predecessors together name one cell, so both must always grow and shrink together.
     */
    IntList    predecessors = new IntList();
    ArrayList<Matrix>  predecessorTables = new ArrayList<Matrix>();
    /**
     * visit calls this before walking a cell's dependants and calls popLocation afterwards, so the
     * top of the stacks is the cell whose dependants are being walked.
     */
    void pushLocation(
    		Matrix       table,
    		int       location)
    {
    	predecessorTables.add(table);
    	predecessors.add(location);
    }

    void popLocation()
    {
    	predecessorTables.remove(predecessorTables.size() - 1);
    	predecessors.removeLast();
    }

    /**
     * Created on the first cycle; null means no cycle has been found in this run, and visit and
     * the methods below test for null to skip all cycle work. Maps each member cell to the one
     * Cycle that currently owns it.
     */
    Map<Cell, Cycle>    cycleRegistry;
    /**
     * Zero or less disables cycle detection in registerCycle; otherwise processCycles runs at most
     * maxCycles - 1 iterations.
     */
    int maxCycles  = 10;
    /**
     * Iteration stops once the largest change of any frame is no more than this.
     */
    double minDelta  = 0.001;
    /**
     * Only print reads the id this produces.
     */
    int nextCycleId  = 1;
    public void registerCycle(
        Matrix       table,
        int       location)
    {
        registerCycle(new Cell(table, location));
    }
    public void registerCycle(
        Cell      cell)
    {
        if (maxCycles <= 0)
        {
            return;        /* Cycles not enabled */
        }

        if (cycleRegistry == null)
        {
            cycleRegistry = new HashMap<Cell, Cycle>();
        }

        /* Check to see if we're in some other cycle */
        Cycle cycle = cycleRegistry.get(cell);
        // A cell that a cycle already owns is not cut again; the path leading to it is spliced
        // into that cycle instead.
        if (cycle != null)
        {
            addToCycleIfNecessary(cell);
            return;
        }

        // Scan the path from the top down, matching the matrix by reference and the offset by
        // value; the nearest match wins.
        int         index = predecessors.size() - 1;
                    
        /* Search to see if the cell is in the calculate path */
        for ( ; 
            index >= 0 && (predecessors.get(index) != cell.getOffset() || predecessorTables.get(index) != cell.getMatrix()); 
            index--);

        if (index < 0)
        {
            // The cell must be on the current path; if it is not, the lists are out of step with
            // the visit that made this call.
            throw new RuntimeException("Whacky cycle - not found in predecessor list...");
        }

        /* Start after this point */
        index++;

        /* Create new cycle */
        cycle = new Cycle(
            predecessors.size() - index);
        // The repeated cell becomes frame 0, the root, followed by the cells visited after it.
        // Example: on path A,B,C,D, reaching B again finds index 1, which becomes 2, giving the
        // cycle B,C,D with B as root.
        cycle.add(cell);

        /* Add to the new cycle in chronological order */
        _addToCycle(
            cycle, 
            cell,
            index,
            1);
    }

    /**
     * Inserts newCell directly after cycleCell; cycleCell must already be registered, or the
     * lookup yields null. visit uses this for the other formula cells of a range that re-entered
     * itself.
     */
    public void addToCycle(
        Cell          newCell,
        Cell          cycleCell)
    {
        Cycle cycle = cycleRegistry.get(cycleCell);

        /* Add at the position after the one contained */
        cycle.add(
            newCell,
            cycle.indexOfCell(cycleCell) + 1);
    }
    
    public void addToCycleIfNecessary(
        Matrix        table,
        int        location)
    {
        addToCycleIfNecessary(new Cell(table, location));
    }

    /**
     * When cell belongs to a cycle, splices the part of the current path that leads into it into
     * that cycle. Example: cycle X,Y,Z and path Y,Q,R reaching X: the highest path entry in the
     * cycle is Y, so Y only moves the cursor and Q and R follow it, giving X,Y,Q,R,Z.
     */
    public void addToCycleIfNecessary(
        Cell          cell)
    {
        if (cycleRegistry == null)
        {
            return;
        }

        Cycle cycle = cycleRegistry.get(cell);
        if (cycle == null)
        {
            return;
        }

        // One Cell is reset for each lookup instead of allocating a Cell per path entry.
        Cell        peekCell = new Cell();
    
        /* Walk the predecessor list until we find this guy in the cycle */
        int         index = predecessors.size() - 1;
        int         cycleIndex = -1;
        for ( ; 
            index >= 0 && ((cycleIndex = cycle.indexOfCell(peekCell.reset(
                predecessorTables.get(index),
                predecessors.get(index)))) < 0); 
            index--);

        /* If we found this guy, add to cycle */
        if (cycleIndex >= 0)
        {
            _addToCycle(
                cycle,
                cell,
                index,
                cycleIndex);
        }
    }

    /**
     * Adds the path entries from predecessorIndex up to the top, each after the previous one,
     * starting at cycleStart; Cycle.add returns the next insert position, so an entry already in
     * the cycle only moves the cursor past itself.
     */
    void _addToCycle(
        Cycle        cycle,
        Cell          cell,
        int         predecessorIndex,
        int         cycleStart)
    {
        int         index = predecessors.size() - 1;
        int         cycleIndex = cycleStart;

        /* Walk the predecessor list adding to cycle */
        for (int ct = predecessorIndex; ct <= index; ++ct)
        {
            cycleIndex = cycle.add(new Cell(
                predecessorTables.get(ct),
                predecessors.get(ct)), cycleIndex);
        }
    }

    /**
     * An ordered set of frames: the list gives the calculation order, and hash maps each cell to
     * its current position, which addFrame keeps in step on every insert.
     */
    private class Cycle
    {
        Cycle(
            int         size)
        {
            cycleId = nextCycleId++;
            frames = new ArrayList<CycleFrame>(size);
            hash = new HashMap<Object, Integer>(size);
        }

        ArrayList<CycleFrame>  frames;
        Map<Object, Integer>    hash;
        int         cycleId;

        int indexOfCell(
            Cell          cell)
        {
            Integer value = hash.get(cell);
            if (value == null)
            {
                return -1;
            }
            return value.intValue();
        }

        void add(
            Cell          cell)
        {
            add(cell, frames.size());
        }

        /**
         * Inserts cell at index and returns where the next cell should go. If the cell belongs to
         * another cycle, that whole cycle is merged in. If it is new, a frame is created and its
         * formula is told that a cycle was detected. If it is already a member, only the cursor
         * moves to just after it.
         */
        int add(
            Cell          cell,
            int         index)
        {
            Cycle cycle = cycleRegistry.get(cell);
            /* Check if cell is in *another* cycle */
            if (cycle != null && cycle != this)
            {
                /* And merge the old cycle in */
                index = mergeExistingCycle(
                    cycle, 
                    cell, 
                    index);
            }
            else if (indexOfCell(cell) == -1)
            {
                CycleFrame    frame = new CycleFrame();

                frame.location  = cell.getLocation();
                frame.calculator = cell.getMatrix().calculator(frame.location);
                // The frame stores a new Cell object built from the argument rather than the
                // caller's instance.
                frame.cell  = new Cell(cell);

                frame.calculator.cycleDetected();

                /* Add to list */
                addFrame(frame, index);

                ++index;
            }
            else
            {
                /* The cell is already in the cycle, so just pass the appointed index */
                index = indexOfCell(cell) + 1;
            }

            return index;
        }

        /**
         * Copies the other cycle's frames in rotated order, starting at start and wrapping around,
         * so their existing order is kept and start comes first. Example: other cycle P,Q,R merged
         * at start Q with index 2 inserts Q,R,P at 2, 3 and 4. addFrame points each merged cell at
         * this cycle. The result is index + 1, fixed before the loops.
         */
        int mergeExistingCycle(
            Cycle       cycle,
            Cell          start,
            int         index)
        {
            int         startIndex = cycle.indexOfCell(start);
            int         count = cycle.frames.size();
            int         ret = index + 1;

            /* Walk the other cycle so that we can respect the 
                dependency order they already discovered */
            for (int ct = startIndex; ct < count; ++ct)
            {
                addFrame(cycle.frames.get(ct), index++);
            }

            for (int ct = 0; ct < startIndex; ++ct)
            {
                addFrame(cycle.frames.get(ct), index++);
            }

            return ret;
        }

        /**
         * Every frame from index onward shifts up by one, so its hash entry is rewritten. The
         * registry then maps the cell to this cycle, and any error value the cell holds is
         * cleared.
         */
        private void addFrame(
            CycleFrame    frame,
            int         index)
        {
            /* Add to this list */
            frames.add(index, frame);

            /* Reset the hash */
            while (index < frames.size())
            {
                hash.put(frames.get(index).cell, IntegerCache.get(index));
                ++index;
            }

            /* Add to registry */
            cycleRegistry.put(frame.cell, this);

            /* Make sure the error is cleared out */
            frame.clearError();
        }

        /**
         * One pass over all frames in order; the result is the largest absolute change of any
         * frame, which processCycles compares with minDelta.
         */
        double iterate(
            boolean     forceDirty)
        {
            int         count = frames.size();
            double		frameDelta;
            double		delta = 0.0;

            /* Iterate all frames.  Return delta of values */
            for (int ct = 0; ct < count; ++ct)
            {
                frameDelta = frames.get(ct).calculate(forceDirty, Context.this);
                delta = Math.max(delta, frameDelta);
            }

            return delta;
        }

        /**
         * Frame 0 is the cell where the cycle was first cut, and processCycles iterates only when
         * it reaches that cell.
         */
        public boolean isRoot(
            Cell          cell)
        {
            return frames.get(0).cell.equals(cell);
        }
        
        public void print()
        {
            int         count = frames.size();

            for (int ct = 0; ct < count; ++ct)
            {
                CycleFrame    frame = frames.get(ct);

                OldCalculator.debug("Cycle #" + cycleId + " Frame #" + ct, frame.calculator.getMatrix(), frame.location);
            }
        }
    }

    private static class CycleFrame
    {
        XCoordinate   location;
        Formula   		calculator;
        Cell		 	cell;

        /**
         * Recomputes the cell and returns the absolute change of its numeric value. When update is
         * set it also flags the cell and its direct dependants: setting first lets visit's
         * cForceDirty case continue past the starting cell once, and every dependant reached after
         * that sees first as false and stops.
         */
        double calculate(
            boolean     update,
            Context		context)
        {
            double      prevValue = cell.getNumberValue();
            calculator.calculate(
                cell,
                location);
            /* Clear the caches to make sure it's re-evaluated every time */
            calculator.clearCaches();

            if (update)
            {
                /* The cycle has been established, now force dirty from this cell */
                context.first = true;
                OldCalculator.visit(
                    calculator.getMatrix(),
                    location,
                    OldCalculator.cForceDirty,
                    false,
                    false,
                    context);
            }

            return Math.abs(prevValue - cell.getNumberValue());
        }
        
        /**
         * When the frame joins a cycle, an error value is replaced with the empty value; any other
         * value is left as it is.
         */
        public void clearError()
        {
            if (cell.isError())
            {
                calculator.getMatrix().setCalculatedCellValue(location, ValueFactory.cEmptyValue);
            }
        }
    }

    public void processCycles(
        Matrix       table,
        int         location)
    {
        processCycles(new Cell(table, location));
    }

    /**
     * visit calls this before a cell is calculated; it does nothing unless the cell is the root of
     * a cycle.
     */
    public void processCycles(
        Cell          cell)
    {
        if (cycleRegistry == null)
        {
            /* no cycles */
            return;
        }

        Cycle cycle = cycleRegistry.get(cell);
        if (cycle == null)
        {
            return;
        }
      
        if (cycle.isRoot(cell))
        {
            // Starting at Double.MAX_VALUE makes sure the first pass runs. Example: maxCycles 10
            // sets ct to 9, and ct-- > 0 allows 9 passes; maxCycles 1 allows none. Only the first
            // pass forces dependants dirty.
            double        delta = Double.MAX_VALUE;
            int         ct = maxCycles - 1;
            boolean     dirty = true;

            while (ct-- > 0 && delta > minDelta)
            {
                delta = cycle.iterate(dirty);
                dirty = false;
            }
        }
    }
    

    private int nextRangeSerialNumber = 1;
    /**
     * Numbers start at 1 and are unique within one Context, which means within one calculate run.
     */
    public int nextRangeSerialNumber()
    {
    	return nextRangeSerialNumber++;
    }

	/**
	 * One-shot flag read by visit's cForceDirty handling: the first cell visited after it is set
	 * goes on to its dependants and clears it.
	 */
	public boolean first;

	protected int dirtied = 0;
	protected int cleaned = 0;
	
    /**
     * The cast makes the division floating-point, so 3 cleaned out of 4 dirtied reports 0.75
     * rather than 0.
     */
    protected void cleaned()
    {
        cleaned++;
        model.setCalculationProgress((double)cleaned / dirtied);
    }
}
