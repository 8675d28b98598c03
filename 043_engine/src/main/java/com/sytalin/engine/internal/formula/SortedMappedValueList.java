package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.matrix.Cell;
import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.collection.Sortable;

import java.util.Arrays;

/**
 * A SortedMappedValueList does not itself store values.
 * 
 * It sits on top of the original ValueList and
 * simply records the results of sorting in terms of a mapping list,
 * only going back to the original list to get values.
 */
public class SortedMappedValueList extends ValueList implements Sortable {
	ValueList source;
	/**
	 * map[i] is the source index shown at position i. A value of -1 means untouched, and reads as
	 * i itself.
	 */
	int[] map;
	
	public SortedMappedValueList(ValueList source) {
		this.source = source;
		map = new int[source.size()];
		Arrays.fill(map, -1);
		// Sorting only rewrites map through swap and compare; the source keeps its own order.
		resort();
	}
	
	public void resort() {
		QuickSort.sort((Sortable) this);
	}
	
	public int size() {
		return source.size();
	}
	
	public int getCapacity() {
		return source.size();
	}
	
	public ValueList duplicate() {
		// The copy sorts again from source rather than copying map.
		return new SortedMappedValueList(source);
	}
	
	public int getSourceIndex(int index) {
		int value = map[index];
		if(value == -1) {
			value = index;
			map[index] = value;
		}
		
		return value;
	}
	
	public boolean isSingleton() {
		return source.isSingleton();
	}
	
	@Override
	public Value getValue(int index, Cell scratch) {
		return source.getValue(getSourceIndex(index), scratch);
	}
	
	public void addValue(QValue value) { throw new RuntimeException("Can't add values to a SortedMappedValueList"); }
	public void setValue(QValue value, int index) { throw new RuntimeException("Can't set values in a SortedMappedValueList"); }
	@Override
	public void clear() { throw new RuntimeException("Can't set values in a SortedMappedValueList"); }
	
	/**
	 * getSourceIndex(x) is read before map[x] is overwritten, which turns an untouched -1 into the
	 * real index.
	 */
	public void swap(int x, int y) {
		int temp = getSourceIndex(x);
		map[x] = getSourceIndex(y);
		map[y] = temp;
	}
	
	public Comparison compare(int x, int y) {
		// Compare the values first; ties are broken by source index.
		{
			// Only results of exactly 1 or -1 count as ordered. Any other result falls through to
			// the index tie-break.
			int comp = getValue(x, new Cell()).compare(getValue(y, new Cell()));
			if(comp == 1) return Comparison.GreaterThan;
			if(comp == -1) return Comparison.LessThan;
		}
		{
			// Breaking ties by source index keeps equal values in their original relative order.
			int xi = getSourceIndex(x), yi = getSourceIndex(y);
			if(xi < yi) return Comparison.LessThan;
			if(xi > yi) return Comparison.GreaterThan;
		}
		
		return Comparison.EqualTo;
	}

	public int getFlags() {
		return source.getFlags();
	}
}
