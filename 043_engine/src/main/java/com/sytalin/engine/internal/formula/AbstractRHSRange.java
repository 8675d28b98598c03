/*
 * Represents a formula's right-hand-side reference into a matrix, which may be a matrix other than
 * the formula's own ("intertable"), and maps its axes onto the left-hand-side range's axes.
 * preActivate sets the context, type and summary flag and contributes recurrences; activate then
 * records recurrence, marks summary axes and registers size mismatches. recache rebuilds the
 * per-axis slicer flags, the iteration order and the cached LHS range. getRangeForLocation uses
 * those flags to pin axes for an LHS coordinate, and getValues turns the result into value lists.
 * calculateDependants works the other way, finding the LHS cells dirtied by a changed referenced
 * cell, while the category and item callbacks clear the axis map or dirty the whole LHS.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.value.RangeValueList;
import com.sytalin.engine.internal.value.IndexedValueList;
import com.sytalin.engine.internal.value.SortedMappedValueList;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.Printf;
import com.sytalin.engine.api.QValue;

public abstract class AbstractRHSRange extends RangeEval
{
  /**
   * Set by setType; isListType is derived from it, and getValues uses it both to choose empty
   * versus singleton results and to pick the final list wrapper.
   */
  protected FunctionParameterType type;
  /**
   * Per-axis flags rebuilt by recache and read through shouldSlice; true means the axis is pinned
   * to the LHS location rather than taken whole, so recache must run before any slicing call.
   */
  private boolean[] slicer;
  /**
   * Only assigned for ordered value lists in recache; when null, getValues falls back to the
   * table's own iteration order.
   */
  private XIndexMap iterationOrder;
  
  /**
   * Built lazily by getIntertableMap and dropped whenever a category is added or removed, so it is
   * rebuilt from the current categories.
   */
  protected XIndexMap intertableMap;
  protected boolean isIntertableRange, hasRecurrence, isListType;
  protected boolean summary;
  /**
   * Sentinel compared by identity in isSkippedSummaryCell; a cell whose calculator is this marker
   * is never treated as a skipped summary cell.
   */
  public static final Formula sInputCellMarkerFormula = new Formula();
  
  AbstractLHSRange lhsRange;
  Matrix lhsTable;
  
  private static final Value sOOBError = ValueFactory.instance().createErrorValue("#ERROR");
  /**
   * Buffer reused by getRangeForLocation, which returns this same object each time, so a caller's
   * range is overwritten by the next call.
   */
  XRange.Mutable result = null;
  
  /**
   * The field is assigned before cAny is rejected, so a rejected type still remains stored in the
   * field.
   */
  void setType(FunctionParameterType type) throws TermException
  {
    this.type = type;
    if (type == FunctionParameterType.cAny){
        throw new RuntimeException("Ranges shouldn't ever get the Any type");
    }
    isListType = type.isListType();
  }
  
  public void setIsIntertableRange(boolean b) {
      this.isIntertableRange = b;
  }
  /************************************
   * CODEGEN PROTOCOL
   ************************************/

  protected void preActivate(ExpressionContext context, FunctionParameterType t, boolean summary)
  throws TermException
  {
      // The context goes first because it decides the intertable flag used for axis mapping, and
      // setupRecurrence does nothing while the context is null.
      setContext(context);
      setType(t);
      this.summary = summary;
      setupRecurrence();
  }
  
  /**
   * A null context leaves the intertable flag as it was; otherwise the range is intertable exactly
   * when the context's matrix differs from this range's matrix.
   */
  public void setContext(ExpressionContext context) {
      this.context = context;
      if (context != null) {
      	setIsIntertableRange(context.getMatrix() != this.getMatrix());
      }
  }
  
  protected abstract void addReference();
  
  protected void activate() throws TermException
  {
    super.activate();
    // hasRecurrence is only ever set here, never cleared, and categoryRemovalWillInvalidate relies
    // on it.
    for (ReferenceType refType : referenceTypes) {
    	if (refType.isRecurrence()) {
    		hasRecurrence = true;
    		break;
    	}
    }
    addReference();
    
    // Each LHS axis whose local axis is actually referenced marks the context summary along it;
    // for example, LHS axis 0 mapped to a Regular local axis 2 calls setIsSummaryAlong(0).
    if ((context != null) && summary) {
    	int end = context.getMatrix().getArity();
    	for (int ct = 0; ct < end; ++ct) {
    		int localAxis = this.mapAxisFromLHSAxis(ct);
    		if ((localAxis != Integer.MIN_VALUE) && (this.referenceTypes[localAxis] != ReferenceType.NoReference))
    			context.setIsSummaryAlong(ct);
    	}
    }
    
    this.registerSizeMismatches();
  }

  /**
   * Undoes activate in reverse order, removing the reference before the superclass deactivates.
   */
  protected void deactivate()
  {
    removeReference();
    super.deactivate();
  }
  
  protected abstract void removeReference();

  /**
   * For each axis, compares our extent with the LHS extent and records which side is larger; for
   * example, 5 RHS items against 3 LHS items registers cRHSLarger on that LHS axis.
   */
  protected void registerSizeMismatches() {
  	ExpressionContext context = this.getContext();
  	if (context == null)
  		return;
  	
  	int arity = this.referenceTypes.length;
  	// lhsAxis is declared here and assigned inside the mapping test further down the loop.
  	for (int lhsAxis, ct = 0; ct < arity; ++ct) {
  		int rhsSize = this.getSizeAlong(ct);
  		
  		// Referenced axes of list types are not size-checked
  		if (this.isListType && (this.referenceTypes[ct] != ReferenceType.NoReference))
  			continue;
  		
  		// If we're a single element in the axis
  		if (rhsSize <= 1)
  			continue;
  		
  		// Soft recurrences clamp to the available cells in getRangeForLocation, so a differing
  		// size along them is not reported.
  		if (this.referenceTypes[ct] == ReferenceType.SoftRecurrence)
  			continue;
  		
  		// If we don't map to a LHS axis
  		if ((lhsAxis = this.mapAxisToLHSAxis(ct)) == Integer.MIN_VALUE)
  			continue;
  		
  		int lhsSize = this.getContext().getLHSRange().getSizeAlong(lhsAxis);
  		if (lhsSize > rhsSize)
  			this.getContext().registerSizeMismatch(lhsAxis, ExpressionContext.SizeMismatch.cLHSLarger);
  		else if (lhsSize < rhsSize)
  			this.getContext().registerSizeMismatch(lhsAxis, ExpressionContext.SizeMismatch.cRHSLarger);
  	}
  }
  
  /**
   * Identity for same-table ranges; otherwise callers treat Integer.MIN_VALUE as meaning the axis
   * has no LHS counterpart.
   */
  protected int mapAxisToLHSAxis(int targetAxis)
  {
	if (!isIntertableRange) return targetAxis;
    return getIntertableMap().mapTo(targetAxis);
  }
  
  protected int mapAxisFromLHSAxis(int srcAxis)
  {
	if (!isIntertableRange) return srcAxis;
    return getIntertableMap().mapFrom(srcAxis);
  }
  
  public void clearIntertableMap() {
  	this.intertableMap = null;
  }
  
  /**
   * Maps each referenced-table axis to the LHS matrix axis holding the same category and leaves
   * unmatched ones unmapped. For example, with categories [A,B,C] and the LHS holding C at 0 and A
   * at 1, the map is 0->1 and 2->0, with 1 unmapped.
   */
  protected XIndexMap getIntertableMap()
  {
	if (!isIntertableRange) throw new RuntimeException("Can't access intertable map in non-intertable range.");
	  
    if (intertableMap == null) {
      intertableMap = XIndexMap.cFactory.create(table.getArity());
      int axis = 0;
      for (Category c : table.getCategories()) {
        int locAxis = getContext().getMatrix().getAxisOf(c);
        if (locAxis >= 0)
          intertableMap.mapIndex(axis, locAxis);
        axis++;
      }
    }
    
    return intertableMap;
  }

  public XRange calculateDependants(XCoordinate coord)
  {
    return calculateDependants(coord, null, true);
  }
    
  /**
   * Starts from the whole LHS range and narrows only the sliced axes. It returns null for a
   * skipped summary cell, before recache has cached an LHS range, or when coord lies outside this
   * range.
   */
  public XRange calculateDependants(XCoordinate coord, Formula formula, boolean skipSummary)
  {
  	if (skipSummary && summary && isSkippedSummaryCell(coord, formula))
			return null;
  	
    if ((lhsRange == null) || !getXRange().contains(coord)) return null;
    
    XRange.Mutable dirtyRange = lhsRange.getXRange().mutableCopy();
    int localAxis = 0;
    while (localAxis < this.referenceTypes.length) {
      if (shouldSlice(localAxis)) {
        int lhsAxis = (isIntertableRange) ? getIntertableMap().mapTo(localAxis) : localAxis;

        int min, max;
        
        // A changed value v is read by LHS cells from v minus the to-offset up to v minus the
        // from-offset, clamped to the LHS range. For a range [i-2, i] and v=10, that gives max
        // min(lhsMax, 12) and min max(lhsMin, 10), and a non-recurrent end keeps the full LHS
        // extent on that side.
        if (referenceTypes[localAxis].isRecurrence())
        {
          min = coord.getDimensionValue(localAxis);
          max = min;
          
          NodeReference fr = this.fromNode.getReferenceOnAxis(localAxis);
          NodeReference to = this.toNode.getReferenceOnAxis(localAxis);
          
          if (fr.isRecurrence())
            max = Math.min(dirtyRange.getMax(lhsAxis), max - fr.getTotalOffset());       
          else
            max = dirtyRange.getMax(lhsAxis);

          if (to.isRecurrence())
            min = Math.max(dirtyRange.getMin(lhsAxis), min - to.getTotalOffset());
          else
            min = dirtyRange.getMin(lhsAxis);
        }
        else
        {
          // Map the coordinate onto the LHS range by its offset from our own minimum,
          // and bail out if it falls past the end of the LHS range.
          min = lhsRange.getXRange().getMin(lhsAxis) + (coord.getDimensionValue(localAxis) - getXRange().getMin(localAxis));
          
          // With our minimum 3, an LHS minimum of 0 and coord 5, the dependant is LHS cell 2.
          if (min > lhsRange.getXRange().getMax(lhsAxis))
            return null;
          
          max = min;
        }
        
        // Unsliced axes keep the full LHS extent, so an aggregate reference dirties every LHS cell
        // along them.
        dirtyRange.setRange(lhsAxis, min, max);        
      }
      localAxis++;
    }
    
    return dirtyRange;
  }

  /**
   * Qualifies the printed range with the referenced table's quoted name and "::" when it is
   * intertable or forced.
   */
  protected void append(StringBuffer buf, boolean includeLHSStuff, boolean force) {
      if (isIntertableRange || force) {
        buf.append(this.fromNode.getTable().getQuotedName());
        buf.append("::");
      }
      super.append(buf, includeLHSStuff, force);
  }
  
  protected boolean isSkippedSummaryCell(XCoordinate coord) {
  	return this.isSkippedSummaryCell(coord, null);
  } 
  
  /**
   * True only for a summary range whose referenced table is the expression's own matrix, where the
   * cell holds a real formula that is summary along some referenced, mapped LHS axis. Such cells
   * add no offset in getValues and produce no dependants.
   */
  protected boolean isSkippedSummaryCell(XCoordinate coord, Formula formula)
  {
		if (!summary)
			return false;
		
	  	if (formula == null)
	  		formula = table.getCalculatorState().getCalculator(coord);

	  	if (formula != null && formula != sInputCellMarkerFormula)
	  	{
	  		if (table != this.getExpressionContext().getMatrix())
	  			return false;
	  		
	  		for (int ct=0; ct<referenceTypes.length; ct++) {
	  			int lhsAxis = this.mapAxisToLHSAxis(ct);
	  			if ((referenceTypes[ct] != ReferenceType.NoReference) && (lhsAxis != Integer.MIN_VALUE)) {
	  		  		boolean x = formula.isSummaryAlong(lhsAxis);
	  		  		if (x)
	  		  			return true;
	  			}
	  		}
	  	}
	  	
	  	return false;
  }
  
  /**
   * The result has three shapes: no range gives an empty list, or an empty singleton for scalars;
   * a legal range inside ours gives a range list; anything else gives a singleton error. The last
   * step rewraps the list according to the parameter type.
   */
  public ValueList getValues(XCoordinate coord)
  {
    ValueList v = null;
    XRange range = getRangeForLocation(coord);
    
    if (range == null) {
      if (isListType)
        v = ValueListFactory.instance().createEmptyValueList();
      else
        v = ValueListFactory.instance().createSingletonValueList(QValueFactory.cEmptyValue);
    }
    else if (this.getXRange().contains(range) && range.isLegal()) {
      if (range.isSingle()) {
      	
      	// If the single cell is a skipped summary cell, no offset is added, so the list comes back
      	// empty.
      	RangeValueList r = RangeValueList.createRangeValueList(table, 1);
      	
      	if (!this.isSkippedSummaryCell(range.getMinCoordinate())) {
      		int offset = range.linearizedFromIndexIn(table.getSize());
      		r.addOffset(offset);
      	}
      	
      	v = r;
      } else {
      	final XIndexMap order = (iterationOrder != null) ? iterationOrder : table.getIterationOrder();
      	RangeValueList r;
      	// Here cells are added one at a time in iteration order so that skipped summary cells can
      	// be dropped; otherwise the whole range is built in one call.
      	if (summary || (type == FunctionParameterType.cSortedValueList))
      	{
      		r = RangeValueList.createRangeValueList(table, (int) range.getVolume());
      		
      		for (XCoordinate x : range.iterator(order))
      		{
      			if (this.isSkippedSummaryCell(x))
      				continue;
      			
      			r.addOffset(table.getOffsetForCellAt(x));
      		}
      	}
      	else
	        r = RangeValueList.createRangeValueList(table, range, order);
        v = r;
      }
    } else {
      v = ValueListFactory.instance().createSingletonValueList(outOfBoundsErrorValue());
    }
    
    if (type == FunctionParameterType.cSortedValueList)
      v = ValueListFactory.sorted(v, QValue::compare);
    else if (type == FunctionParameterType.cSortedMappedValueList)
      v = new SortedMappedValueList(v);
    else if (type == FunctionParameterType.cIndexedValueList)
      v = IndexedValueList.create(v);
    return v;
  }
  
  protected boolean isLegalRange(XCoordinate min, XCoordinate max) {
  	return (min.isNonNegative() && max.greaterThanOrEqualTo(min));
  }  
  
  /**
   * Whether values along the given RHS axis can be cached independently of the LHS location.
   */
  protected boolean canCacheAlong(int rhsAxis) {
  	// An unmapped axis returns true at the end, since it cannot vary with the LHS location.
  	int lhsAxis = this.mapAxisToLHSAxis(rhsAxis);
  	
  	if (lhsAxis != Integer.MIN_VALUE) {
  		ReferenceType type = this.referenceTypes[rhsAxis];
  		if (this.getContext().getLHSRange().isSingleItemReference(lhsAxis))
  			return false;
  		
  		// A Regular scalar reference is cacheable only when it names a single item on our side as
  		// well.
  		if ((type == ReferenceType.Regular) && (this.type == FunctionParameterType.cValue))
  			return this.isSingleItemReference(rhsAxis);
  		
  		if ((type == ReferenceType.NoReference) || (type == ReferenceType.Recurrence) || (type == ReferenceType.SoftRecurrence))
  			return false;
  	}
  	
  	return true;
  }
  
  protected Value outOfBoundsErrorValue()
  {
    return sOOBError;
  }

  /**
   * Builds an LHS-arity vector holding 1 on each LHS axis along which values cannot be cached.
   * canCacheAlong only returns false for mapped axes, so lhsAxis is valid wherever it is written.
   */
  public XCoordinate calculateInterestVector() {
  	XCoordinate.Mutable index = XCoordinate.cFactory.createMutable(getContext().getMatrix().getArity());
  	index.setAllDimensions(0);
  	
    int localAxis = 0;
    while (localAxis < this.referenceTypes.length) {
    	if (!this.canCacheAlong(localAxis)) {
        int lhsAxis = this.mapAxisToLHSAxis(localAxis);
    		index.setDimensionValue(lhsAxis, 1);
    	}
    	localAxis++;
    }
    
  	return index;
  }
  
  @Override
  public XRange getRangeForCalculationLocation(XCoordinate location)
  {
    return getRangeForLocation(location);
  }

  /**
   * coord is in LHS coordinates: each sliced local axis reads its value from the mapped LHS axis,
   * while unsliced axes keep the cached extent.
   */
  public XRange getRangeForLocation(XCoordinate coord)
  {
    int localAxis = table.getArity();
    
    // reuse the result buffer to avoid allocating on every call
    if ((result != null) && (result.getArity() == this.getXRange().getArity()))
    	result.copy(cache);
    else
    	result = cache.mutableCopy();
    
    if (coord != null) {
      while (localAxis-- > 0) {
        if (shouldSlice(localAxis)) {
          int lhsAxis = (isIntertableRange) ? getIntertableMap().mapTo(localAxis) : localAxis;
          int pinnedValue = coord.getDimensionValue(lhsAxis);
          
          if (referenceTypes[localAxis].isRecurrence()) {
            NodeReference frr = this.fromNode.getReferenceOnAxis(localAxis);
            // For lists, each recurrent end moves with the pinned value by its offset. A soft end
            // is clamped to the cache, and null is returned if it lies wholly outside; with
            // from-offset -3, pinned 1 and cache minimum 0, a soft min becomes 0 while a hard one
            // stays -2.
            if (isListType) {
              NodeReference trr = this.toNode.getReferenceOnAxis(localAxis);
              if (frr.isRecurrence()) {
                int min = pinnedValue + frr.getTotalOffset();
                if (frr.isSoftRecurrence()) {
                	if (min > cache.getMax(localAxis))
                		return null;
                	min = Math.max(min, cache.getMin(localAxis));
                }
                result.setMin(localAxis, min);
              }

              if (trr.isRecurrence()) {
                int max = pinnedValue + trr.getTotalOffset();
                if (trr.isSoftRecurrence()) {
                	if (max < cache.getMin(localAxis))
                		return null;
                	max = Math.min(max, cache.getMax(localAxis));
                }
                result.setMax(localAxis, max);
              }
            } else {
            	// A scalar recurrence picks the single cell at the pinned value plus the
            	// from-offset; a soft one returns null when that cell lies outside the cache.
            	int value = pinnedValue + frr.getTotalOffset();
            	if (frr.isSoftRecurrence() && !cache.contains(value, localAxis))
            		return null;
              result.setRange(localAxis, value, value);
            }
          } else {
            // Keeps the same offset from the minimum as the LHS coordinate; with cache minimum 4,
            // LHS minimum 1 and pinned 3, this selects 6, and without an LHS range its minimum
            // counts as 0.
            int val = cache.getMin(localAxis) + (pinnedValue - ((lhsRange != null) ? lhsRange.getXRange().getMin(lhsAxis) : 0));
            result.setRange(localAxis, val, val);
          }
        }        
      }
    } else {
      // Without a location, scalars collapse to one cell while lists keep the whole cached range.
      if (!isListType) {
        result.makeSingleton();
      }
    }
  
    return result;
  }
  
  protected void setupRecurrence() throws TermException
  {
    if (context != null) {
      fromNode.contributeToRecurrence(this);
      toNode.contributeToRecurrence(this);
    }
  }
  
  protected boolean isRHS()
  {
    return true;
  }

  /**
   * Throws when the axis has no LHS counterpart or the LHS forbids recurrence along it. Otherwise
   * it registers the negated difference from the LHS's current offset, so an offset of -1 against
   * a current 0 registers 1.
   */
  protected void registerRecurrenceOffset(int axis, int offset)
  throws TermException
  { 
	int lhsAxis = this.mapAxisToLHSAxis(axis);
  	if ((lhsAxis == Integer.MIN_VALUE) || !(context.getLHSRange().isRecurrenceAllowedAlong(lhsAxis)))
  		throw new TermException(Printf.format(Messages.getString("AbstractRHSRange0"), new Object[] { fromNode.getReferenceOnAxis(axis).getName() })); //$NON-NLS-1$
    context.getLHSRange().registerRecurrenceOffset(lhsAxis, - (offset - context.getLHSRange().getRecurrenceOffset(lhsAxis)));
  }
  
  /******
   * when it gets added to the table that we reference...
   */
  
  protected void scheduleRecalcForCategoryChange(QInternalMatrix table, Category category, int ndx) {
  	// first, check if the action occurs on the table referenced
  	if (table != this.table)
  		return;

  	// Same-table ranges are skipped here; only intertable ranges dirty the whole LHS, and only
  	// when the category also exists in the LHS matrix or the range is a list.
  	if (!isIntertableRange)
  		return;

  	// capture all intertable changes of the category in question; capture other changes only if we're a list
  	if ((this.getContext().getMatrix().getAxisOf(category) != -1) || this.isListType())
  		context.getLHSRange().dirtyAll();
  }
	
	public void categoryDidAdd(Matrix matrix, Category category, int offset)
	{
		// Cleared first so that later axis lookups rebuild the map from the new category set.
		this.clearIntertableMap();
		super.categoryDidAdd(matrix, category, offset);
  }
  
  
  /**
   * Schedules a recalc for intertable category changes, then defers to RangeEval.
   */
	public void scheduleRecalcForCategoryAddition(Matrix matrix, Category category, int offset) {
		this.scheduleRecalcForCategoryChange(matrix, category, offset);
		super.scheduleRecalcForCategoryAddition(matrix, category, offset);
  }
  
  
  /**
   * we need to catch when the LHS table is removed from our things
   */
  public void categoryDidRemove(Matrix matrix, Category category, int offset)
  {
  	this.clearIntertableMap();
  	super.categoryDidRemove(matrix, category, offset);
  }
  

	/**
	 * Here offset is read as an LHS axis: when a recurrent local axis maps to it, removing that
	 * category invalidates the range, and otherwise the superclass decides.
	 */
	public boolean categoryRemovalWillInvalidate(Matrix matrix, Category cat, int offset) {
		if (!hasRecurrence || matrix != context.getMatrix())
			return super.categoryRemovalWillInvalidate(matrix, cat, offset);
		
		int localAxis = this.mapAxisFromLHSAxis(offset);
		if (localAxis != Integer.MIN_VALUE) {
			ReferenceType refType = this.referenceTypes[localAxis];
			if (refType.isRecurrence())
				return true;
		}
		
		return super.categoryRemovalWillInvalidate(matrix, cat, offset);
	}
	
  public void scheduleRecalcForCategoryRemoval(Matrix matrix, Category category, int offset) {
  	this.scheduleRecalcForCategoryChange(matrix, category, offset);
  }
  
  
  public void scheduleRecalcForItemAddition(Matrix m, Category refCategory, int offset, int size) {
  		super.scheduleRecalcForItemAddition(m, refCategory, offset, size);
  	// After the superclass step, the whole LHS is dirtied when the changed axis is referenced or
  	// unmapped, and the reference is Array or the added items overlap the range.
  	if (m == table) {
  		int axis = table.getAxisOf(refCategory);
  		ReferenceType referenceType = referenceTypes[axis];

  		// prevent element-wise operation over aggregate ranges
  		if (((referenceType != ReferenceType.NoReference) || (this.mapAxisToLHSAxis(axis) == Integer.MIN_VALUE)) &&
  			 ((referenceType == ReferenceType.Array) || overlaps(table, refCategory, offset, size, false))) {
  			context.getLHSRange().dirtyAll();
  		}	
  	}
  }
  
  /**
   * Mirrors item addition, but dirties before deferring to the superclass and checks overlap in
   * removal mode.
   */
  public void scheduleRecalcForItemRemoval(Matrix m, Category refCategory, int offset, int size) {
  	if (m == table) {
  		int axis = table.getAxisOf(refCategory);
  		ReferenceType referenceType = referenceTypes[axis];
  		
  		// prevent element-wise operation over aggregate ranges
  		if (((referenceType != ReferenceType.NoReference) || (this.mapAxisToLHSAxis(axis) == Integer.MIN_VALUE)) &&
  			 ((referenceType == ReferenceType.Array) || overlaps(table, refCategory, offset, size, true))) {
  			context.getLHSRange().dirtyAll();
  		}
  	}
  	super.scheduleRecalcForItemRemoval(m, refCategory, offset, size);
  }
  
  protected void recache(XRange.Mutable cache) {
    super.recache(cache);
    
    // fix LHS ranges
    int RHSAxis = cache.getArity();
    // Scalar axes with no LHS counterpart are collapsed to their minimum; for example, a 2..5
    // extent becomes 2..2.
    while (RHSAxis-- > 0) {
      int LHSAxis = mapAxisToLHSAxis(RHSAxis);
      if (LHSAxis == Integer.MIN_VALUE) {
      	if (!isListType)
      		cache.setMax(RHSAxis, cache.getMin(RHSAxis));
      }
    }

    // recalc our cached iteration order from dimension list, where the recurrence categories float to the bottom
    if (type == FunctionParameterType.cOrderedValueList) {
    	this.iterationOrder = table.getIterationOrder().clone();
      for (Category c : fromNode.getCategoriesFromReferences()) {
      	this.iterationOrder.moveDimensionValueDown(table.getAxisOf(c));
      }
    }
    
    // recache our local slicer array
    if ((this.slicer == null) || (this.slicer.length != table.getArity()))
    	this.slicer = new boolean[table.getArity()];
    RHSAxis = table.getArity();
    while (RHSAxis-- > 0) {
      ReferenceType type = referenceTypes[RHSAxis];
      boolean rv;
      // axes that don't map to the LHS are never sliced
      if (this.mapAxisToLHSAxis(RHSAxis) == Integer.MIN_VALUE)
    		rv = false;
      else
      	switch (type) {
      	// Lists take Regular axes whole; scalars pin them only when they span more than one item.
      	case Regular:
      		if (isListType)
      			rv = false;
      		else
      			rv = cache.getMin(RHSAxis) != cache.getMax(RHSAxis);
      		break;
      	case Recurrence:
      	case SoftRecurrence:
      		rv = true;
      		break;
      	case Array:
      		rv = false;
      		break; 
      	case NoReference:
      		// Unreferenced axes are pinned unless this is a list and the context has aggressive
      		// lists.
      		rv = (!isListType || (context == null) || !context.getListsAreAggressive());
      		break;
      	default:
      		throw new RuntimeException("HUH?");
      }
      slicer[RHSAxis] = rv;
    }
    
    // calculateDependants returns null until these fields have been set here.
    if (context != null) {
      lhsRange = context.getLHSRange();
      lhsTable = context.getMatrix();
    }
  }
  
  /**
   * Unreferenced mapped axes along which the LHS allows recurrence are widened to the LHS extent
   * before the in-clause constraint is applied.
   */
  protected void fillBase(XRange.Mutable base) {
    super.fillBase(base);
    for (int axis=0; axis<referenceTypes.length; axis++) {
      ReferenceType type = referenceTypes[axis];
      int lhsAxis = this.mapAxisToLHSAxis(axis);
      if ((type == ReferenceType.NoReference) && (lhsAxis != Integer.MIN_VALUE) && (context != null) &&
      		context.getLHSRange().isRecurrenceAllowedAlong(lhsAxis)) {
      	XRange rng = context.getLHSRange().getXRange();
      	base.setRange(axis, rng.getMin(lhsAxis), rng.getMax(lhsAxis));
      }
    }
    constrainForInClause(base);
  }
  
  protected boolean constrainAxis(int axis)
  {
    if (referenceTypes[axis] == ReferenceType.NoReference)
      return true;
    return false;
  }
  
  /**
   * Matches getRangeForLocation, where only lists let both ends of a recurrence move.
   */
  protected boolean areRecurrenceRangesAllowed()
  {
    return isListType;
  }
  
  /***************
   * local accessors
   */
  
  public ReferenceType getReferenceType(Category c)
  {
    int ndx = table.getAxisOf(c);
    return referenceTypes[ndx];
  }
  
  /**
   * Returns null when the from node has no reference on that axis.
   */
  public CategoryNode getFromNode(int ndx)
  {
    NodeReference ref = fromNode.getReferenceOnAxis(ndx);
    if (ref == null)
      return null;
    return ref.getNode();
  }

  public CategoryNode getToNode(int ndx)
  {
    NodeReference ref = toNode.getReferenceOnAxis(ndx);
    if (ref == null)
      return null;
    return ref.getNode();
  }
 
  /**
   * Nothing is visited when the location yields no range; otherwise the visitor receives the
   * shared result buffer.
   */
  public void visitSlice(IFormulaVisitor visitor, XCoordinate coordinate)
  {
    XRange r = this.getRangeForLocation(coordinate);
    if (r != null)
      visitor.visitRange(table, r);
  }
  
  public boolean isListType()
  {
    return isListType;
  }
  
  public boolean isIntertableRange() {
  	return this.isIntertableRange;
  }
  
  /**
   * Reads flags rebuilt by recache, so recache must have run for the current arity.
   */
  protected boolean shouldSlice(int axis) {
  	return slicer[axis];
  }
}
