/*
 * Recalculates a model by walking its formula dependency graph depth-first from the dirty regions,
 * in two passes that share one Context. The dirty pass counts how many dirty paths reach each
 * formula cell, and it records a cycle when a walk re-enters a cell on its own path. The calculate
 * pass counts those paths back down and computes a cell only when its last pending path arrives.
 * When a formula's calculate call returns false, the pass sends clean instead of calculate onward,
 * so dependants only consume their counts. Large dependant ranges share one RangeDependencyNode,
 * so this counting is done once per range rather than once per cell.
 */
package com.sytalin.engine.internal.strategy.old;

import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.formula.AbstractFormulaRange;
import com.sytalin.engine.internal.formula.AbstractRHSRange;
import com.sytalin.engine.internal.formula.ExpressionContext;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.sytalin.engine.internal.strategy.shared.AbstractCellBasedCalculator;
import com.sytalin.engine.internal.strategy.shared.AbstractTableState;
import com.sytalin.engine.internal.strategy.shared.Constants;
import com.sytalin.engine.internal.strategy.shared.ICellVisitor;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.logging.Level;

import java.text.DecimalFormat;

public class OldCalculator extends AbstractCellBasedCalculator
{
	public final static boolean	cDebugCycles	= false;
	private static final boolean cReportProgress = false;
	
	/**
	 * Indentation depth for debug output: each level adds two spaces, and the starting value -1
	 * gives no indent until resetLevel sets 0.
	 */
	static int sLevel = -1;
	
	    /**
	     * A dependant range larger than sRangeNodeThreshold cells is tracked through one shared
	     * RangeDependencyNode; ranges of up to 10 cells are walked cell by cell.
	     */
	    private static final boolean sUseRangeNodes = true;
	    private static final int sRangeNodeThreshold = 10;

	    /**
	     * Visit modes: cDirty counts incoming paths, cCalculate and cClean consume them,
	     * cForceDirty flags a cell for recalculation, and cNone stops the walk at the current
	     * cell.
	     */
	    protected static final int cDirty	  		 = 0;
	    protected static final int cCalculate  		 = 1;
	    protected static final int cClean	  		 = 2;
	    protected static final int cForceDirty	     = 3;
	    protected static final int cNone      		 = 5;
	    
	    private static final String[] sModeNames = 
	    {
	        "Dirty",
	        "Calculate",
	        "Clean",
	        "ForceDirty",
	        "None"
	    };

        protected TableState getTableState(Matrix table)
        {
            return (TableState)getAbstractTableState(table);
        }

        /**
         * getTableState casts the state back, so this must keep returning TableState.
         */
        @Override
        protected AbstractTableState createTableState(
        )
        {
            return new TableState();
        }
        
	    private static final DecimalFormat cFormat = new DecimalFormat("#,###"); //$NON-NLS-1$
	    private static final String sBlanks = "                                        ";

	    static int sDirtyVisitCount;
	    static int sCleanVisitCount;
	    static int sCalculateVisitCount;
	    static int sActualCalculateCount;

	    /* The high bit of a cell state marks the cell as being visited; the rest is the dirty count */
	    protected static final int sLockMask       = 0x80000000;
	    /**
	     * The same bit as sLockMask, so the flags value that visit extracts is just the lock bit.
	     */
	    protected static final int sFlagsMask      = 0x80000000;
	    protected static final int sDirtyCountMask = 0x7fffffff;

	    /* Cell flag marking a cell whose value must be recalculated */
	    private static final int cNeedsRecalculateFlag = 0x4000000;

    /**
     * A new Context for each run means the path, the cycles and the range nodes all start empty.
     * The dirty pass must finish before the calculate pass, because that pass consumes the counts
     * the dirty pass leaves. reset runs in finally even when a visit throws.
     */
    @Override
    public void calculate()
    {
        Context     context = new Context(model);
        long		calcStart = 0;
       
        try
        {
	        setup();
	        
	        if (Model.cCalculationTiming)
	        {
	            Constants.sLogger.log(Level.cInfo, " Dirtying...");
	            calcStart = System.nanoTime();
	        }
	        
	        // In the dirty pass CellVisitor passes backwards as false, so references are walked in
	        // forward order.
	        visitDirtyRegions(
	        	new CellVisitor(
	        		context, 
	        		cDirty),
	        	true);
	        
	        if (Model.cCalculationTiming)
	        {
	            Constants.sLogger.log(Level.cInfo, " Done Dirtying (" + cFormat.format(System.nanoTime() - calcStart) + "ns)");
	            Constants.sLogger.log(Level.cInfo, " Calculating...");
	            calcStart = System.nanoTime();
	        }
	    
	        // The calculate pass walks references in reverse order and consumes the dirty counts.
	        visitDirtyRegions(
	        	new CellVisitor(
	        		context,
	        		cCalculate),
	        	false);
	        
	        if (Model.cCalculationTiming)
	        {
	            Constants.sLogger.log(Level.cInfo, " Done Calculating (" + cFormat.format(System.nanoTime() - calcStart) + "ns)");
	        }
	        
	        clean(); 	          
        }
        finally
        {
            reset();
        }
    }
    
    public void checkRange(
    	QInternalMatrix table,
    	XCoordinate      fromCoord,
    	XCoordinate      toCoord)
    {
    }
    
    protected static void resetLevel()
    {
    	sLevel = 0;
    }

	static void checkClean(
		Matrix		table,
		Context		context)
	{
	}
	
    static void debug(
    		String		message)
    {
        debug(message, null, null);
    }
    
    static void debug(
    		String			message,
    		QInternalMatrix	table,
    		XCoordinate		location)
    {
    	debug(message, table, location, null);
    }
    
    
    /**
     * Indents by 2 * sLevel spaces, appending sBlanks in chunks of at most 40 characters so that
     * any depth works: with sLevel 25, a length of 50 takes one chunk of 40 and one of 10. The
     * table name is added only when a table is given, and the cell name only when a location is
     * given too.
     */
    static void debug(
    		String			message,
    		QInternalMatrix	table,
    		XCoordinate		location,
    		String          postMessage)
    {
        StringBuffer    buffer = new StringBuffer();
                        
        int         length = 2 * sLevel;
        while (length > 0)
        {
            int    offset = Math.min(length, sBlanks.length());
            buffer.append(sBlanks.substring(0, offset));    
            length -= offset;
        }
        
        buffer.append(message);

        if (table != null)
        {
            buffer.append(" - ");
            buffer.append(table.getName());
            if (location != null)
            {
                buffer.append("::");
                buffer.append(table.getCellName(location));
            }
        }
        
        if (postMessage != null)
        {
        	buffer.append(postMessage);
        }
        
        buffer.append('\n');
        
        Constants.sLogger.log(Level.cInfo, buffer.toString());
    }
    
	/*
	 * Algorithm is to use a forward-depth-first spanning tree.
	 */
	  
	static void visit(
		Matrix			table,
		XCoordinate		location,
		int             mode,
		boolean         backwards,
		boolean         forceChanged,
		Context			context)
	{
		// cForceDirty visits skip the yield to the model; every other mode yields once per cell
		// visited.
		if (mode != cForceDirty) 
	   {
	     table.getModel().calculationYield();
	   }
		
		TableState state = (TableState)table.getCalculatorState();
		
	    // offset is the cell's linear index in the matrix; it keys both cellState and the cell
	    // flags in the dataspace.
	    int offset = location.linearizedIndexIn(table.getSize());
	         
	    Formula     calculator = state.getCalculator(offset, location);   
	    int         value;
	    int         flags;
	    int         dirty;
	    
	    // cellState packs the lock bit, which marks a cell on the current path, together with the
	    // dirty count in the low 31 bits.
	    value = state.cellState.get(offset);
	    flags = value & sFlagsMask;
	    dirty = value & sDirtyCountMask;
		
	    // An unlocked cell is handled by mode; a locked one means the walk has come back to a cell
	    // that is still on its path.
	    if ((flags & sLockMask) == 0)
	    {
		    switch(mode)
		    {
				case cDirty: 
			    {
			        // Once any cycle exists, a cell reached again through another path may belong
			        // to one, and the path leading here is then spliced in.
			        if (context.cycleRegistry != null)
			        {
			            context.addToCycleIfNecessary(
			                table,
			                offset);
			        }
			        
					// Only the first dirty path through a formula cell continues onward; later
					// ones just raise the count. Example: a cell fed by two dirty cells ends the
					// pass with count 2. Input cells, which have no formula, are not counted and
					// always continue.
					if (calculator != null && ++dirty > 1)
					{
						mode = cNone;
					}
					
			    	break;
			    }
			    
				// A clean arrival still consumes one count, and while other paths are pending the
				// cell waits for them.
				case cClean:
			    {
					//dirty counts down
					if (calculator != null && --dirty > 0)
					{
						mode = cNone;
						break;
					}

					// With no pending recalculation the value stands and clean propagates, unless
					// forceChanged, which is set for the region's own cells, turns it into
					// calculate.
					if (!Cell.getFlag( 
						table.dataspace(),
						offset, 
						cNeedsRecalculateFlag))
					{
						if (forceChanged)
						{
							mode = cCalculate;
						}
						break;
					}

					//needs recalculation, continue as calculate
			    }

		        // The count check applies only to calculate arrivals, because a cell falling
		        // through from cClean has already decremented. Example: with count 2, the first
		        // calculate arrival leaves 1, flags the cell and stops; the second arrival,
		        // calculate or clean, computes it.
		        case cCalculate:
			    {
				    if (mode != cClean && calculator != null && --dirty > 0)
				    {
						Cell.setFlag( 
							table.dataspace(),
							offset, 
							cNeedsRecalculateFlag, 
							true);
						mode = cNone;
				    }
				    else
				    {
				        if (context.cycleRegistry != null)
				        {
				            context.processCycles(
				                table,
				                offset);
				        }
				                
					    // When a formula's calculate returns false and the change is not forced,
					    // dependants receive clean and only consume counts; otherwise, and always
					    // for input cells, they receive calculate.
					    if (calculator != null && !calculator.calculate(
					    	offset,
							location) && !forceChanged)
						{
							mode = cClean;
						}
						else
						{
							mode = cCalculate;
						}
				
					    // Clearing the flag after computing means a later clean arrival finds
					    // nothing pending.
					    Cell.setFlag( 
					    	table.dataspace(),
							offset, 
							cNeedsRecalculateFlag, 
							false);
				    }
				    
			    	break;
			    }
							
		    	case cForceDirty:
			    {
					Cell.setFlag( 
						table.dataspace(),
						offset, 
						cNeedsRecalculateFlag, 
						true);
					
					// first lets exactly one cell go on to its dependants; every cell reached
					// after that is only flagged.
					if (context.first)
					{
						context.first = false;
					}
					else
					{
						mode = cNone;
					}
			    	break;
			    }
		    	
			    default:
			    {
			    	throw new RuntimeException("Invalid mode: " + mode);
			    }
		    }
		    
		    if (mode != cNone)
		    {
		    	// Each reference range is asked for the dependants of this location; a null result
		    	// means that range contributes none.
		    	AbstractFormulaRange[] refs = table.getRHSReferenceArray();
		    	if (refs != null && refs.length > 0)
		    	{
		    		// The cell is locked while its dependants are walked, with the updated count
		    		// saved, so a walk that reaches it again sees the lock.
		    		state.cellState.set(offset, dirty | flags | sLockMask);
		        
		    		context.pushLocation(table, offset);
		    		
		    		for (int ct = 0; ct < refs.length; ++ct)
		    		{
		    			// The calculate and clean passes walk the references in reverse order.
		    			FormulaRHSRange	range = (FormulaRHSRange)refs[backwards ? refs.length - ct - 1 : ct];
		    			XRange		rangeCoord = range.calculateDependants(
		    				location,
		    				calculator == null ? AbstractRHSRange.sInputCellMarkerFormula : calculator, 
		    				true);
		    			
		    			if (rangeCoord != null)
		    			{
					    	ExpressionContext   dependantFormula = 
					    		range.getExpressionContext();
					    	
					    	Matrix dependantTable = 
					    		dependantFormula.getMatrix();
					        
					    	TableState dependantTableState = (TableState)dependantTable.getCalculatorState();
	
					    	long        volume = rangeCoord.getVolume();
					        // A single-cell result is visited only if that cell's formula is the
					        // very formula that owns the reference, compared by identity.
					        if (volume == 1)
					    	{			
					    		XCoordinate         dependantLocation = rangeCoord.getMinCoordinate();
					    		
					    		if (dependantTableState.getCalculator(
					    			dependantLocation) == dependantFormula)
					    		{      
			                        if (mode == cCalculate && calculator != null)
			                        {
			                            try
			                            {
		                                	visit(
		                            			dependantTable,
		                            			dependantLocation,
		                            			mode,
		                            			backwards,
		                            			false,
		                            			context);
			                            }
			                            catch (RuntimeException rte)
			                            {
			                                // A failure deeper in the calculate walk stores
			                                // #CALCINTER in this cell and flags it before
			                                // rethrowing, so each formula cell above it on the
			                                // calculate path gets the same mark.
			                                table.setCalculatedCellValue(location, ValueFactory.instance().createErrorValue("#CALCINTER"));
			                                Cell.setFlag(
		    					               table.dataspace(),
		    					               table.getOffsetForCellAt(location),
		    					               cNeedsRecalculateFlag,
		    					               true);
			                                
			                                throw rte;
			                            }			                            
			                        }
			                        else
			                        {
			                        	visit(
			                        		dependantTable,
			                        		dependantLocation,
			                        		mode,
			                        		backwards,
			                        		false,
			                        		context);
			                        }
					    		}
					        }
					    	else
					    	{
					    		// Small ranges are walked cell by cell with the per-cell counting,
					    		// skipping cells whose formula is not the dependant formula.
					    		if (volume <= sRangeNodeThreshold || !sUseRangeNodes)
					    		{ 
					    			for (XCoordinate dependantLocation : rangeCoord.iterator(backwards))
					    			{      
						    			if (dependantTableState.getCalculator(dependantLocation)
						    				== dependantFormula)
						    			{
					                        if (mode == cCalculate && calculator != null)
					                        {
					                            try
					                            {
				                                	visit(dependantTable,
				                                		dependantLocation,
				                                		mode,
				                                		backwards,
				                                		false,
				                                		context);
					                            }
					                            catch (RuntimeException rte)
					                            {
					                                table.setCalculatedCellValue(location, ValueFactory.instance().createErrorValue("#CALCINTER"));
					                                Cell.setFlag(
				    					               table.dataspace(),
				    					               table.getOffsetForCellAt(location),
				    					               cNeedsRecalculateFlag,
				    					               true);
					                                
					                                throw rte;
					                            }
					                        }
					                        else
					                        {
					                        	visit(dependantTable,
					                        		dependantLocation,
					                        		mode,
					                        		backwards,
					                        		false,
					                        		context);
					                        }
						    			}
					    			}
					    		}
					    		else
					    		{
							    	// peekEntry serves only as the lookup key; the map stores a
							    	// separate RangeEntry built from a clone of the range.
							    	context.peekEntry.reset(dependantFormula, rangeCoord);
							    	RangeDependencyNode node = context.rangeNodeMap.get(context.peekEntry);
							    	
							    	if (node == null)
							    	{
							    		node = new RangeDependencyNode(context.nextRangeSerialNumber());
							    		context.rangeNodeMap.put(new RangeEntry(dependantFormula, rangeCoord.clone()), node);
							    	}
					
							    	// A null visitingLocation means the range is not being walked
							    	// right now; otherwise this visit has re-entered it.
							    	if (node.visitingLocation == null)
							    	{
							    		int newMode = mode;
							        	// The node repeats the per-cell counting for the whole
							        	// range: dirty arrivals count up and only the first
							        	// continues, calculate and clean arrivals count down and
							        	// only the last continues, and needsRecalc stands in for
							        	// the cell flag.
							        	switch(mode)
							    		{
							    			case cDirty: 
							    		    {
							    				if (++node.dirtyCount > 1)
							    				{
							    					newMode = cNone;
							    				}				    		
							    		    	break;
							    		    }
							    		    
							    			case cClean:
							    		    {
										    	if (--node.dirtyCount > 0)
										    	{
										    		newMode = cNone;
										    		break;
										    	}
										    	if (!node.needsRecalc)
										    	{
										    		//leave mode as clean
										    		break;
										    	}
										    	//needs recalculation, continue as calculate
							    		    }

									        case cCalculate:
							    		    {
										    	if (mode != cClean && --node.dirtyCount > 0)
										    	{
										    		if (!node.needsRecalc)
										    		{
										    			// All cells of the range are flagged once, so each
										    			// is computed when the last arrival comes.
										    			setNeedsRecalc(dependantTable, rangeCoord);
										    	    	node.needsRecalc = true;     
										    		}
										    	    newMode = cNone;					    			
										    	}
										    	else
										    	{  
													newMode = cCalculate;
										    	}
							    		    	break;
							    		    }
					    					
							    		    case cForceDirty:
							    		    {
												if (!node.needsRecalc)
												{
													setNeedsRecalc(dependantTable, rangeCoord);
											    	node.needsRecalc = true;     
												} 
												if (context.first)
												{
													context.first = false;
												}
												else
												{
													newMode = cNone;
												}
							    		    	break;
							    		    }
							    		    
							    			default:
							    		    {
							    		    	throw new RuntimeException("Invalid mode: " + mode);
							    		    }
							    		}
							        
							    		if (newMode != cNone)
							    		{
							    	    	// visitingTable and visitingLocation record the cell
							    	    	// currently being walked, so a re-entry can tell where
							    	    	// the cycle closed; both return to null after the
							    	    	// walk.
							    	    	node.visitingTable = dependantTable;
							    	    	
							    	    	for (XCoordinate dependantLocation : rangeCoord.iterator(backwards))
							    			{
							    	    		node.visitingLocation = dependantLocation;
							    		    	if (dependantTableState.getCalculator(dependantLocation) == dependantFormula)
							    		    	{
								                    if (newMode == cCalculate && calculator != null)
								                    {
								                        try
								                        {
							                            	visit(
							                        			dependantTable,
							                        			dependantLocation,
							                        			newMode,
							                        			backwards,
							                        			false,
							                        			context);
								                        }
								                        catch (RuntimeException rte)
								                        {
								                            table.setCalculatedCellValue(location, ValueFactory.instance().createErrorValue("#CALCINTER"));
								                            Cell.setFlag(
							    					           table.dataspace(),
							    					           table.getOffsetForCellAt(location),
							    					           cNeedsRecalculateFlag,
							    					           true);
							                                
							                                throw rte;
								                        }							                        
								                    }
								                    else
								                    {
								                    	visit(dependantTable,
								                    		dependantLocation,
								                    		newMode,
								                    		backwards,
								                    		false,
								                    		context);
								                    }
							    		    	}
							    			}
					    	    	    	node.visitingLocation = null;
					    	    	    	node.visitingTable = null;
					    		    	}
							    	}
							    	else
							    	{
							    		// Only the dirty pass records range cycles: the cell being
							    		// walked goes through registerCycle, and every other cell
							    		// of the range with the same formula is inserted right
							    		// after it. Other modes ignore the re-entry.
							    		if (mode == cDirty)
							    		{
							    			Cell        visitingCell = 
							    				(Cell)node.visitingTable.getCell(node.visitingLocation);
							    			context.registerCycle(visitingCell);
								    	   
							    			Cell	peekCell = new Cell();
							    			
								    		for (XCoordinate dependantLocation : rangeCoord.iterator(backwards))
								    		{
									    		if (((Object)dependantLocation).equals(node.visitingLocation))
									    		{
									    			continue;
									    		}
							    		   	
							    		    	if (dependantTableState.getCalculator(dependantLocation) == dependantFormula)
							    		    	{
				    	                             Cell cell = dependantTable.getCell(dependantLocation, peekCell);
							    		             context.addToCycle(cell, visitingCell);
							    		    	}
							    			}
							    			node.cycled = true;
							    		}
							    	}
							    }
					    	}
		    			}
		    		}
		    		// Pop the path entry and clear the lock bit, keeping the count saved before
		    		// the walk.
		    		context.popLocation();
	
				    state.cellState.and(offset, sDirtyCountMask);
	
		    	}
		    	else
		    	{
		    		 // With no references, the count is written back only when it changed.
		    		 int value2 = dirty | flags;
		    		 if (value2 != value)
		    		 {
		    			 state.cellState.set(offset, value2);
		    		 }
		    	}
		    }
		    else
		    {
		    	 // The walk stops here; only the updated count is stored, and only if it changed.
		    	 int value2 = dirty | flags;
		    	 if (value2 != value)
		    	 {
		    		 state.cellState.set(offset, value2);
		    	 }
		    }
	    }
	    else
	    {      
	    	// In the dirty pass, a locked cell closes a cycle through the current path.
	    	if (mode == cDirty)
	    	{
		    	context.registerCycle(table, offset);
		    }
	    }
	}
	
	/**
	 * Flags every cell of the range, whether or not its formula is the dependant formula.
	 */
	private static void setNeedsRecalc(Matrix dependantTable, XRange rangeCoord)
	{
		for (XCoordinate c : rangeCoord)
		{
			Cell.setFlag( 
    			dependantTable.dataspace(),
    			dependantTable.getOffsetForCellAt(c), 
    			cNeedsRecalculateFlag, 
    			true);
		}
	}

	/**
	 * Adapts visit to ICellVisitor for the two region passes: backwards is off only in the dirty
	 * pass, and forceChanged is on, so each region cell whose count runs out sends calculate to
	 * its dependants.
	 */
	private class CellVisitor implements ICellVisitor
	{
		Context		context;
		int			mode;
		
		CellVisitor(
			Context	context,
			int		mode)
		{
			this.context = context;
			this.mode = mode;
		}
		
	    @Override
	    public void visit(
	        Matrix        table,
	        XCoordinate   coord,
	        boolean     first)
	    {
	        // A cell entered with first in the calculate pass starts in clean mode. It consumes a
	        // count and is computed only if it is flagged, but because forceChanged is true its
	        // dependants still receive calculate.
	        if (first && mode == cCalculate)
	        {
	            OldCalculator.visit(
	            	table,
	                coord,
					cClean,
	                mode != cDirty,
	                true,
	                context);
	        }
	        else
	        {
	            OldCalculator.visit(
	            	table,
	                coord,
					mode,
	                mode != cDirty,
	                true,
	                context);
	        }
	    }
	}
}
