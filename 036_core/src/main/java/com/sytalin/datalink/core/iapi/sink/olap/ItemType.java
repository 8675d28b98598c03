/*
 * Defines the summary functions that fold cell values into OLAP result cells, each held as a
 * shared static instance. A caller feeds values one at a time through incrementalCalculate. That
 * call keeps a per-cell accumulator in a caller-owned IntegerHashtable keyed by the cell's offset.
 * The caller then calls completeCalculate with the same hashtable, which turns the accumulator
 * into a final value and writes it at a coordinate through the context. typeFromName maps a stored
 * id or display name back to one of these instances and falls back to the no-summary type.
 */
package com.sytalin.datalink.core.iapi.sink.olap;

import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.IntegerHashtable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class ItemType {
	
	public static ItemType cSum= new SumItemType();
	public static ItemType cCount= new CountItemType();
	public static ItemType cCountA= new CountAItemType();
	public static ItemType cAverage= new AverageItemType();
	public static ItemType cMinimum= new MinItemType();
	public static ItemType cMaximum= new MaxItemType();
	public static ItemType cProduct= new ProductItemType();
	public static ItemType cStdDev= new StdDevItemType();
	public static ItemType cStdDevP= new StdDevPItemType();
	public static ItemType cVar= new VarItemType();
	public static ItemType cVarP= new VarPItemType();
	
	public static ItemType cNoSummary= new NoSummaryItemType();
	
	/**
	 * Order here is the search order used by typeFromName; cNoSummary is left out, so it is
	 * reached only as the fallback when nothing matches.
	 */
	public static List<ItemType> cItemTypes= Arrays.asList(new ItemType[] {
			cSum,cCountA,cCount,cAverage,cStdDev,cStdDevP,cVar,cVarP,cMinimum,cMaximum,cProduct});

	/**
	 * Base for the per-cell accumulators. Each ItemType casts the entry to its own subclass, so
	 * one hashtable must not hold states from different item types under the same offsets, or the
	 * cast throws ClassCastException.
	 */
	public abstract static class AbstractState {
		
	}
	
	/**
	 * Localized display text, returned by toString and matched second in typeFromName.
	 */
	protected String name;
	/**
	 * Stable key matched first in typeFromName.
	 */
	protected String id;
	
	/**
	 * Private, so only the nested subclasses below can extend ItemType.
	 */
	private ItemType(String inId, String inName) {
		id=inId;
		name=inName;
	}
	
	public String getId() {
		return id;
	}
		
	/**
	 * Adds one value to the accumulator for inCell. Implementations create the state lazily, only
	 * when they accept a value, so a cell that never received an accepted value has no entry at
	 * all.
	 */
	public abstract void incrementalCalculate(QInternalCell inCell, QValue ioValue, IntegerHashtable<AbstractState> inStateHash);
	
	/**
	 * If the cell has an accumulator, writes the computed result at inCoordinate. Otherwise it
	 * writes the empty value only when inPlaceHolders is set and the cell is not empty, and leaves
	 * the coordinate untouched in every other case.
	 */
	public abstract void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders);

	public String toString() {
		return name;
	}

	private static class SumItemType extends ItemType {
		
		SumItemType() {
			this(Messages.getString("ItemType0")); //$NON-NLS-1$
		}
		
		SumItemType(String inName) {
			super("Sum",inName); //$NON-NLS-1$
		}
		
		public void incrementalCalculate(QInternalCell inCell, QValue ioValue, IntegerHashtable<AbstractState> inStateHash) {
			// Non-numeric values are skipped and create no state, so a cell fed only text falls
			// into the placeholder branch at completion.
			if (ioValue.isNumber()) {
				SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
				if (state==null) {
					state= new SimpleState();
					inStateHash.put(inCell.getOffset(),state);
				}
				// Running total, e.g. 2 then 3.5 gives 5.5.
				state.value+=ioValue.getNumberValue();
			}
		}
		
		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
			if (state!=null)
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue(state.value));
			else if (inPlaceHolders && !inCell.isEmpty())
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
		}

	}
	
	/**
	 * Holds the first value seen for a cell and stays null until then.
	 */
	private static class NoSummaryState extends AbstractState {
		QValue value=null;
	}
	
	private static class NoSummaryItemType extends ItemType  {
		
		public NoSummaryItemType() {
			super("No Summary", Messages.getString("ItemType2")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		/**
		 * Creates and registers the state on first access, even before any value is stored in it.
		 */
		protected NoSummaryState getState(QInternalCell inCell, IntegerHashtable<AbstractState> inStateHash) {				
			NoSummaryState state= (NoSummaryState) inStateHash.get(inCell.getOffset());
			if (state==null) {
				state= new NoSummaryState();
				inStateHash.put(inCell.getOffset(),state);
			}
			return state;				
		}
		
		public void incrementalCalculate(QInternalCell inCell, QValue ioValue, IntegerHashtable<AbstractState> inStateHash) {
			NoSummaryState state= getState(inCell,inStateHash);
			// Only the first value is kept; later values for the same cell are ignored.
			if (state.value==null)
				state.value= QInternalValueFactory.cInstance.createValue(ioValue);
		}

		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			NoSummaryState state= (NoSummaryState) inStateHash.get(inCell.getOffset());
			// Both checks are needed because the state object can exist before a value is stored
			// in it.
			if (state!=null && state.value!=null)
				inState.setValue(inCoordinate,state.value);
			else if (inPlaceHolders && !inCell.isEmpty()) 
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
			
		}
	}
	
	/**
	 * Single running number shared by sum, count, count-all, minimum, maximum and product.
	 */
	private static class SimpleState extends AbstractState {
		double value;
	}
	
	private static class CountItemType extends ItemType {
		
		CountItemType() {
			super("Count",Messages.getString("ItemType3")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void incrementalCalculate(QInternalCell inCell, QValue ioValue, IntegerHashtable<AbstractState> inStateHash) {
			// Counts numbers only, e.g. 4, "x", 7 gives 2.
			if (ioValue.isNumber()) {
				SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
				if (state==null) {
					state= new SimpleState();
					inStateHash.put(inCell.getOffset(),state);
				}
				state.value++;
			}
		}
		
		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
			if (state!=null)
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue(state.value));
			else if (inPlaceHolders && !inCell.isEmpty())
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
		}		
	}
	
	private static class CountAItemType extends ItemType {
		
		CountAItemType() {
			super("CountA",Messages.getString("ItemType4")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void incrementalCalculate(QInternalCell inCell, QValue ioValue, IntegerHashtable<AbstractState> inStateHash) {
			// we exclude error and empty values from the count
			if (!ioValue.isEmpty() && !ioValue.isError()) {
				SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
				if (state==null) {
					state= new SimpleState();
					inStateHash.put(inCell.getOffset(),state);
				}
				// Example: 4, "x", an error and an empty value give 2.
				state.value++;
			}
		}

		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
			if (state!=null) 
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue(state.value));
			else if (inPlaceHolders && !inCell.isEmpty()) 
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
			
		}
		
	}
	
	private static class MinItemType extends ItemType {
		
		MinItemType() {
			super("Minimum",Messages.getString("ItemType5")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void incrementalCalculate(QInternalCell inCell, QValue ioValue, IntegerHashtable<AbstractState> inStateHash) {
			if (ioValue.isNumber()) {
				SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
				if (state==null) {
					state= new SimpleState();
					// Starts at the largest finite double, so the first number always replaces it
					// through Math.min; e.g. 5 then -2 gives -2.
					state.value=Double.MAX_VALUE;
					inStateHash.put(inCell.getOffset(),state);
				}
				state.value=Math.min(state.value,ioValue.getNumberValue());
			}
		}
		
		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
			if (state!=null)
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue(state.value));
			else if (inPlaceHolders && !inCell.isEmpty())
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
		}
	}
	
	private static class MaxItemType extends ItemType {
				
		MaxItemType() {
			super("Maximum",Messages.getString("ItemType6")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void incrementalCalculate(QInternalCell inCell, QValue ioValue, IntegerHashtable<AbstractState> inStateHash) {
			if (ioValue.isNumber()) {
				SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
				if (state==null) {
					state= new SimpleState();
					// Uses the most negative finite double. Double.MIN_VALUE is the smallest
					// positive value and would lose to any negative input.
					state.value=-Double.MAX_VALUE;
					inStateHash.put(inCell.getOffset(),state);
				}
				state.value=Math.max(state.value,ioValue.getNumberValue());
			}
		}

		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
			if (state!=null) {
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue(state.value));
			} else if (inPlaceHolders && !inCell.isEmpty())
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
		}
	}
	
	private static class ProductItemType extends ItemType {
		
		ProductItemType() {
			super("Product",Messages.getString("ItemType7")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void incrementalCalculate(QInternalCell inCell, QValue ioValue, IntegerHashtable<AbstractState> inStateHash) {
			if (ioValue.isNumber()) {
				SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
				if (state==null) {
					state= new SimpleState();
					// Starts at the multiplicative identity, e.g. 2, 3, 4 gives 24; a single zero
					// makes the result 0.
					state.value=1.0;
					inStateHash.put(inCell.getOffset(),state);
				}
				state.value*=ioValue.getNumberValue();
			}
		}

		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			SimpleState state= (SimpleState) inStateHash.get(inCell.getOffset());
			if (state!=null) {
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue(state.value));
			} else if (inPlaceHolders && !inCell.isEmpty()) {
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
			}
			
		}
	}
	
	/**
	 * Sum and count of the numeric values fed to a cell.
	 */
	private static class AverageState extends AbstractState {
		double sum;
		int count;
	}
	
	private static class AverageItemType extends ItemType {
		
		AverageItemType() {
			super("Average",Messages.getString("ItemType8")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void incrementalCalculate(QInternalCell inCell, QValue ioValue, IntegerHashtable<AbstractState> inStateHash) {
			if (ioValue.isNumber()) {
				AverageState state= (AverageState) inStateHash.get(inCell.getOffset());
				if (state==null) {
					state= new AverageState();
					inStateHash.put(inCell.getOffset(),state);
				}
				state.sum+=ioValue.getNumberValue();
				state.count++;
			}
		}

		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			AverageState avgState= (AverageState) inStateHash.get(inCell.getOffset());
			if (avgState!=null) {
				// count is at least 1 here because the state is created only when a number
				// arrives; e.g. 2, 4, 9 gives 15/3 = 5.
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue(avgState.sum/avgState.count));
			} else if (inPlaceHolders && !inCell.isEmpty())
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
			
		}
	}
	
	/**
	 * Adds the sum of squares so variance and standard deviation come from one pass without
	 * storing the values.
	 */
	private static class VarianceState extends AverageState {
		double sumOfSquares;
	}
	
	/**
	 * Shares one accumulation step across the four variance-based types; only the final formula
	 * differs.
	 */
	private abstract static class AbstractVarianceType extends ItemType {
		
		AbstractVarianceType(String inId, String inName) {
			super(inId,inName);
		}

		public void incrementalCalculate(QInternalCell inCell, QValue ioValue, IntegerHashtable<AbstractState> inStateHash) {
			if (ioValue.isNumber()) {
				VarianceState state= (VarianceState) inStateHash.get(inCell.getOffset());
				if (state==null) {
					state= new VarianceState();
					inStateHash.put(inCell.getOffset(),state);
				}
				// Accumulates the sum of squares, the sum and the count together so
				// completeCalculate can apply n·Σx² − (Σx)².
				double val= ioValue.getNumberValue();
				state.sumOfSquares+=val*val;
				state.sum+=val;
				state.count++;
			}
		}
	}
	
	private static class StdDevItemType extends AbstractVarianceType {
		
		StdDevItemType() {
			super("StdDev",Messages.getString("ItemType9")); //$NON-NLS-1$ //$NON-NLS-2$
		}


		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			VarianceState state= (VarianceState) inStateHash.get(inCell.getOffset());
			if (state!=null) {
				// Sample standard deviation sqrt((n·Σx² − (Σx)²)/(n(n−1))). For 2, 4, 9: n=3,
				// Σx=15, Σx²=101, so (303−225)/6 = 13 and the result is about 3.606. A single
				// value gives 0.0/0.0, which is NaN. The cast makes n(n−1) a double product, so it
				// cannot overflow int.
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue(Math.sqrt((state.count*state.sumOfSquares-state.sum*state.sum)/((double) state.count*(state.count-1)))));
			} else if (inPlaceHolders && !inCell.isEmpty())
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
			
		}
	}
	
	private static class StdDevPItemType extends AbstractVarianceType {
		
		StdDevPItemType() {
			super("StdDevP",Messages.getString("ItemType10")); //$NON-NLS-1$ //$NON-NLS-2$
		}


		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			VarianceState state= (VarianceState) inStateHash.get(inCell.getOffset());
			if (state!=null) {
				// Population standard deviation divides by n² instead; for 2, 4, 9 that is 78/9 ≈
				// 8.667, giving about 2.944.
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue(Math.sqrt((state.count*state.sumOfSquares-state.sum*state.sum)/
						((double) state.count*state.count))));
			} else if (inPlaceHolders && !inCell.isEmpty())
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
			
		}
	}
	
	private static class VarItemType extends AbstractVarianceType {
		
		VarItemType() {
			super("Var",Messages.getString("ItemType11")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			VarianceState state= (VarianceState) inStateHash.get(inCell.getOffset());
			if (state!=null) {
				// Sample variance, the value under the square root above; for 2, 4, 9 it is 13.
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue((state.count*state.sumOfSquares-state.sum*state.sum) /
						((double) state.count*(state.count-1))));
			} else if (inPlaceHolders && !inCell.isEmpty())
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
			
		}
	}
	
	private static class VarPItemType extends AbstractVarianceType {
		
		VarPItemType() {
			super("VarP",Messages.getString("ItemType12")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void completeCalculate(IValueSetter.QContext inState, QInternalCell inCell, XCoordinate inCoordinate, IntegerHashtable<AbstractState> inStateHash, boolean inUndoRedo, boolean inPlaceHolders) {
			VarianceState state= (VarianceState) inStateHash.get(inCell.getOffset());
			if (state!=null) {
				// Population variance; for 2, 4, 9 it is 78/9 ≈ 8.667.
				inState.setValue(inCoordinate,QInternalValueFactory.cInstance.createNumberValue((state.count*state.sumOfSquares-state.sum*state.sum) /
						((double) state.count*state.count)));
			} else if (inPlaceHolders && !inCell.isEmpty())
				inState.setValue(inCoordinate,QInternalValueFactory.cEmptyValue);
			
		}
	}
	
	/**
	 * Makes two case-insensitive passes, so an id match anywhere in cItemTypes wins over a
	 * display-name match. A null or unknown input matches nothing, because equalsIgnoreCase(null)
	 * is false, and returns cNoSummary.
	 */
	public static ItemType typeFromName(String inName) {
		for (Iterator i= cItemTypes.iterator(); i.hasNext();) {
			ItemType type= (ItemType)i.next();
			if (type.id.equalsIgnoreCase(inName))
				return type;
		}
		for (Iterator i= cItemTypes.iterator(); i.hasNext();) {
			ItemType type= (ItemType)i.next();
			if (type.name.equalsIgnoreCase(inName))
				return type;
		}
		return cNoSummary ;
	}


}
