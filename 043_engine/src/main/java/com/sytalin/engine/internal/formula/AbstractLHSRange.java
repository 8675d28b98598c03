/*
 * Evaluates a range whose left-hand side can refer to its own cells along some axes, and records
 * how far those references reach in each direction. preActivate must run first: it creates two
 * per-axis offset vectors at zero and lets fromNode contribute offsets, and
 * registerRecurrenceOffset keeps the largest value per axis. recache shrinks the cached range by
 * these offsets. Item removal works in two phases: itemsWillRemove clears affected cells before
 * the superclass runs, and itemsDidRemove dirties them after. An array reference, or array access
 * in the context constraints, makes whole-range clearing or dirtying necessary.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.Item;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

public abstract class AbstractLHSRange extends RangeEval
{
	/**
	 * Largest positive offset registered per axis; topRecurrenceOffsets holds the magnitude of the
	 * largest negative one. Both stay null until preActivate.
	 */
	XCoordinate.Mutable bottomRecurrenceOffsets;
	XCoordinate.Mutable topRecurrenceOffsets;

	public XRange calculateSliceCoordinates(XCoordinate startSlice, XCoordinate endSlice) {
		return getXRange().getSubRange(startSlice, endSlice, XRange.Mutable.cFactory.createMutableArity(startSlice.getArity()));
	}
	
	protected abstract void dirtyAll();
	protected abstract void clearAll();
	protected abstract void clearCellsBetween(int axis, int min, int max);
	public abstract void dirtyBetween(Item min, Item max);
	public abstract void dirtyBetween(Category cat, int min, int max);
	
	protected void preActivate() throws TermException
	{
		bottomRecurrenceOffsets = XCoordinate.cFactory.createMutable(table.getArity());
		topRecurrenceOffsets = XCoordinate.cFactory.createMutable(table.getArity());
		// Starting at zero means registerRecurrenceOffset, which only raises values, leaves axes
		// with no contributions at zero.
		topRecurrenceOffsets.setAllDimensions(0);
		bottomRecurrenceOffsets.setAllDimensions(0);
		fromNode.contributeToRecurrence(this);
	}
	
	public int getRecurrenceOffset(int axis) {
		NodeReference reference = fromNode.getReferenceOnAxis(axis);
		if(reference == null)
			return 0;
		else
			return reference.getTotalOffset();
	}
	/**
	 * Subtracts the boundary node's total offset from the cached bound, so a cache minimum of 5
	 * with a from-node offset of 2 gives 3. The Low end uses fromNode and the High end uses
	 * toNode.
	 */
	public int getRecurrenceBase(int axis, FormulaNodeCoordinate.End highLow) {
		int value;
		
		if(highLow == FormulaNodeCoordinate.End.Low)
		{
			value = cache.getMin(axis);
			NodeReference ref = fromNode.getReferenceOnAxis(axis);
			if(ref != null)
				value -= ref.getTotalOffset();
		}
		else
		{
			value = cache.getMax(axis);
			NodeReference ref = toNode.getReferenceOnAxis(axis);
			if(ref != null)
				value -= ref.getTotalOffset();
		}
		return value;
	}

	@Override
	protected void recache(XRange.Mutable buffer) {
		super.recache(buffer);
		// Shrinking after the superclass recache trims each axis by the recurrence reach before
		// the in-clause constraint is applied.
		buffer.shrink(bottomRecurrenceOffsets, topRecurrenceOffsets);
		constrainForInClause(buffer);
	}
	
	public boolean isRecurrenceAllowedAlong(int axis)
	{
		// Recurrence and NoReference both allow it. With no reference types, a missing fromNode
		// reference also counts as allowed.
		if(referenceTypes != null)
		{
			ReferenceType rt = referenceTypes[axis];
			if (rt.isRecurrence() || rt == ReferenceType.NoReference)
				return true;
			else
				return false;
		}
		else
		{
			NodeReference ref = fromNode.getReferenceOnAxis(axis);
			if(ref != null)
				return ref.isRecurrence();
			else
				return true;
		}
	}	
	
	protected boolean hasRecurrenceAlong(int axis) {
		// An axis counts as recurrent if either direction has a nonzero offset.
		if(bottomRecurrenceOffsets.getDimensionValue(axis) == 0 && topRecurrenceOffsets.getDimensionValue(axis) == 0)
			return false;
		
		return true;
	}
	
	protected RangeNonEval getAutoConstrainingRange() {
		RangeNonEval range = new RangeNonEval(table, fromNode, toNode);
		range.initialize(context, fromNode);
		range.setTo(toNode);
		return range;
	}	
	
	@Override
	public void itemsWillRemove(Matrix table, Category category, int pos, int endpointCount) {
		if(table == this.table) {
			int axis = table.getAxisOf(category);
			
			ReferenceType rt = getReferenceTypeAlong(axis);
			
			// With array access any cell may depend on any position, so nothing short of clearing
			// everything stays consistent.
			if(rt == ReferenceType.Array || context.constraintsContainArrayAccess(mapAxisToLHSAxis(axis))) {
				clearAll();
			}
			else {
				//If have recurrence, clear affected rows, otherwise do nothing.
				
				if(this.hasRecurrenceAlong(axis)) {
					//We know it doesn't have array access.  
					
					//Clear rows affected by recurrence.  For example if r = [field] + r - 2 then deleting immediately at the cell will reduce all cells, since they depend on the cells after them.
					
					int minHandle = cache.getMin(axis) - bottomRecurrenceOffsets.getDimensionValue(axis);
					// Widens the cached bounds by the reach. With min 10, max 20, bottom 2 and top
					// 1, the window is 8 to 21; removing 4 items at 5 overlaps it, and since 5 <
					// 10 the cells from 10 to 10+5+4-8 = 11 are cleared.
					int maxHandle = cache.getMax(axis) + topRecurrenceOffsets.getDimensionValue(axis);
					
					if(minHandle < pos + endpointCount && maxHandle >= pos) {
						
						int baseLine = cache.getMin(axis);
						if(pos < baseLine)
							clearCellsBetween(axis, baseLine, baseLine + pos + endpointCount - minHandle);
						else {
							baseLine = cache.getMax(axis);
							// Only a removal that starts beyond the cached maximum clears cells
							// here. A removal starting inside the cached bounds clears nothing in
							// this method.
							if(pos > baseLine) 
								clearCellsBetween(axis, baseLine - (maxHandle - pos), baseLine);
						}
					}
				}
				
			}
			
		}
		// The superclass runs after the clearing, so the clearing uses positions from before the
		// removal.
		super.itemsWillRemove(table, category, pos, endpointCount);		
	}
	
	@Override
	public void itemsDidRemove(Matrix table, Category category, int pos, int endpointCount) {
		super.itemsDidRemove(table, category, pos, endpointCount);
		
		if(table == this.table) {
			int axis = getMatrix().getAxisOf(category);
			
			ReferenceType rt = getReferenceTypeAlong(axis);
			
			if(rt == ReferenceType.Array || context.constraintsContainArrayAccess(mapAxisToLHSAxis(axis))) {
				dirtyAll();
			}
			else {
				if (hasRecurrenceAlong(axis)) {
					//Dirty rows affected by recurrence.  For example if r = [field] + r - 2 then deleting immediately at the cell will reduce all cells, since they depend on the cells after them.
					if (pos + endpointCount > cache.getMin(axis) && pos <= cache.getMax(axis)) {
						
						// Dirties from pos minus the top reach to past the removed block plus the
						// bottom reach. For example, pos 12, count 3, top 1 and bottom 2 dirty 11
						// to 17.
						int keptSegmentMin = pos - topRecurrenceOffsets.getDimensionValue(axis);
						int keptSegmentMax = pos + endpointCount + bottomRecurrenceOffsets.getDimensionValue(axis);
						
						dirtyBetween(category, keptSegmentMin, keptSegmentMax);
						
					}
				}
			}
		}
	}
	
	@Override
	public void itemsWillAdd(Matrix table, Category category, int pos, int endpointCount)
	{
		// Prevents a second clearAll when this.table is also the context matrix.
		boolean cleared = false;

		if (table == this.table) //insert within this range
		{
			ReferenceType rt = getReferenceTypeAlong(table.getAxisOf(category));
			if(rt == ReferenceType.Array) {
				clearAll();
				cleared = true;
			}
		}
		if (!cleared && table == context.getMatrix())  //insert into the context matrix
		{
			// This class maps axes unchanged, but subclasses may override the mapping.
			int lhsAxis = mapAxisToLHSAxis(table.getAxisOf(category));
			if(context.constraintsContainArrayAccess(lhsAxis))
				clearAll();
		}
		super.itemsWillAdd(table, category, pos, endpointCount);
	}

	@Override
	protected int mapAxisToLHSAxis(int axis) {
		return axis;
	}
	
	@Override
	public void categoryDidRemove(Matrix table, Category category, int resultAxis) {
		if(table == this.table) {
			// The offset vectors lose a dimension only while they are longer than the table, so
			// repeated notifications do not remove it twice.
			if(topRecurrenceOffsets != null && topRecurrenceOffsets.getArity() > table.getArity())
				topRecurrenceOffsets = topRecurrenceOffsets.createByRemovingDimension(resultAxis);
			
			if(bottomRecurrenceOffsets != null && bottomRecurrenceOffsets.getArity() > table.getArity())
				bottomRecurrenceOffsets = bottomRecurrenceOffsets.createByRemovingDimension(resultAxis);
		}
		
		super.categoryDidRemove(table, category, resultAxis);
	}
	
	@Override
	public void scheduleRecalcForCategoryAddition(Matrix matrix, Category cat,
			int axis) {
		super.scheduleRecalcForCategoryAddition(matrix, cat, axis);
		if(matrix == table) {
			// Any category change on this range's own table marks every cell dirty.
			dirtyAll();
		}
	}

	@Override
	public void scheduleRecalcForCategoryRemoval(Matrix matrix, Category cat,
			int axis) {
		super.scheduleRecalcForCategoryRemoval(matrix, cat, axis);
		if(matrix == table) {
			dirtyAll();
		}
	}

	@Override
	public void categoryDidAdd(Matrix table, Category category, int resultAxis) {
		if(table == this.table) {
			// The new dimension starts at offset zero, so it has no recurrence until one is
			// registered.
			if(topRecurrenceOffsets != null && topRecurrenceOffsets.getArity() != table.getArity())
				topRecurrenceOffsets = topRecurrenceOffsets.createByAddingDimension(resultAxis, 0);
			
			if(bottomRecurrenceOffsets != null && bottomRecurrenceOffsets.getArity() != table.getArity())
				bottomRecurrenceOffsets = bottomRecurrenceOffsets.createByAddingDimension(resultAxis, 0);		
		}
		
		super.categoryDidAdd(table, category, resultAxis);
	}
	
	@Override
	public void registerRecurrenceOffset(int axis, int offset) {	
		XCoordinate.Mutable ps = bottomRecurrenceOffsets;
		
		// The sign chooses the vector and the magnitude is stored. Offsets -1, -3 and 2 leave top
		// at 3 and bottom at 2; a zero offset goes to bottom and never raises it.
		if(offset < 0) {
			offset *= -1;
			ps = topRecurrenceOffsets;
		}
		
		int old_offset = ps.getDimensionValue(axis);
		
		if(offset > old_offset)
			ps.setDimensionValue(axis, offset);
	}	
}
