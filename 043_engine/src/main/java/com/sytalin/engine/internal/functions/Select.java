/*
 * Picks entries out of a value list using a parallel key list that is already sorted, where
 * getSourceIndex maps each sorted position back to its position in the value list. evaluate checks
 * that the two lists have the same size and then hands off to find, which appends the picked
 * values to selectedValues. The base find has two modes: it treats the keys as a boolean mask, or
 * it matches the keys against the lookup values passed as extra arguments. The nested subclasses
 * replace find with range searches. LessThan takes a sorted prefix, GreaterThan takes a suffix,
 * and Between takes a middle run. List keeps the base find but declares a whole list of lookup
 * keys.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.SortedMappedValueList;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.dornelix.general.core.iapi.collection.BinarySearch;

public class Select extends Function{
	public static final String cName = "select";
	public String getName(){
		return cName;
	}

	public FunctionParameterType getReturnType(){
		return FunctionParameterType.cValueList;
	}

	public String getDescription(){
		return Messages.getString("Select1"); //$NON-NLS-1$
	}

	/**
	 * Arguments are the values, the sorted keys, then any number of optional lookup values.
	 */
	private static final FunctionParameterType[] sArgumentTypes = new FunctionParameterType[]{
		FunctionParameterType.cValueList,
		FunctionParameterType.cSortedMappedValueList,
		FunctionParameterType.cOptionalValue,
		FunctionParameterType.cRepeat};

	public FunctionParameterType[] getArgumentTypes(){
		return sArgumentTypes;
	}
	
	public String[] getArgumentNames()
	{
		return FunctionConstants.selectArgDescription;
	}

	public String getSampleMatrix() {
		return "Select";
	}

	/**
	 * The results are appended to the caller's selectedValues, and that same list is returned.
	 * When the sizes differ, the result is a single #SIZE error and nothing is selected. The cast
	 * holds because the second argument is declared as a sorted mapped list.
	 */
	public QValueList evaluate(QValueList[] argumentValues, QValueList selectedValues){
		QValueList values = argumentValues[0];
		QValueList keys = argumentValues[1];
		if(values.size() == keys.size()){
			find((SortedMappedValueList)keys,values,argumentValues , selectedValues);
		}
		else{
			QValue error = ValueFactory.instance().createErrorValue("#SIZE");
			selectedValues.addValue(error);
		}

		return selectedValues;
	}

	public boolean getPropagateFlags(){
		return false;
	}

	protected void find(SortedMappedValueList keys, QValueList values, QValueList[] args, QValueList selectedValues){
		Cell scratch = new Cell();
		// Mask mode applies when there are no more than three arguments and the third has zero
		// capacity. In that mode each key is read as a boolean, and every true key picks the value
		// at its source index. Output follows sorted key order, not the original value order.
		if(args.length <= 3 && args[2].getCapacity() == 0){
			for(int ct = 0; ct < keys.size(); ct++){
				if(keys.getValue(ct,scratch).getBooleanValue()){
					selectedValues.addValue(values.getValue(keys.getSourceIndex(ct)));
				}
			}
		}
		else{
			for(int ct = 2; ct < args.length; ct++){
				for(int i = 0; i < args[ct].size(); i++){
					Value key = (Value)args[ct].getValue(i,scratch);
					// Each lookup value is binary searched. From a non-negative hit, the loop
					// walks forward over keys that compare equal, so duplicate keys after the hit
					// all add their values. The index check guards against running past the end of
					// the list.
					int index = BinarySearch.search(keys,key);
					if(index > -1){
						while(index < keys.size() && keys.getValue(index).compare(key) == 0){
							selectedValues.addValue(values.getValue(keys.getSourceIndex(index++)));
						}					
					}
				}
			}
		}
	}

	/**
	 * The third argument is a whole list of lookup keys for the inherited matching find.
	 */
	private static final FunctionParameterType[] sListArgumentTypes = new FunctionParameterType[]{
		FunctionParameterType.cValueList,
		FunctionParameterType.cSortedMappedValueList,
		FunctionParameterType.cValueList};

	public static class List extends Select{
		public final static String cName = "selectlist";

		public String getName(){
			return cName;
		}

		public String getDescription(){
			return Messages.getString("Select_SelectListDescription"); //$NON-NLS-1$
		}

		public FunctionParameterType[] getArgumentTypes(){
			return sListArgumentTypes;
		}

		public String[] getArgumentNames()
		{
			return FunctionConstants.selectListArgDescription;
		}
	}

	/**
	 * These arguments are one comparison value plus an optional inclusive flag; LessThan and
	 * GreaterThan share them.
	 */
	private static final FunctionParameterType[] sSingleCompareArgumentTypes = new FunctionParameterType[]{
		FunctionParameterType.cValueList,
		FunctionParameterType.cSortedMappedValueList,
		FunctionParameterType.cValue,
		FunctionParameterType.cOptionalValue};

	public static class LessThan extends Select{
		public static final String cName = "selectlessthan";

		public String getName(){
			return cName;
		}

		public String getDescription(){
			return Messages.getString("Select5"); //$NON-NLS-1$
		}


		public FunctionParameterType[] getArgumentTypes(){
			return sSingleCompareArgumentTypes;
		}

		/**
		 * The flag defaults to exclusive when the fourth argument is absent or empty. The returned
		 * index is used as the last sorted position that qualifies. For example, an index of 1
		 * selects the values mapped from positions 0 and 1, while -1 selects nothing.
		 */
		protected void find(SortedMappedValueList keys, QValueList values, QValueList[] args, QValueList selectedValues){

			boolean inclusive = false;
			int index = 0;
			if(args.length > 3 && args[3].size() > 0){
				inclusive = args[3].getFirstValue().getBooleanValue();
			}
			Value key = (Value)args[2].getFirstValue();
			if(inclusive){
				index = BinarySearch.searchLessThanOrEqual(keys,key);
			}
			else{
				index = BinarySearch.searchLessThan(keys,key);
			}
			if(index > -1){
				for(int i = 0; i <= index; i++){
					selectedValues.addValue(values.getValue(keys.getSourceIndex(i)));
				}
			}
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.selectlessthanArgDescription;
		}

	}

	public static class GreaterThan extends Select{
		public final static String cName = "selectgreaterthan";

		public String getName(){
			return cName;
		}

		public FunctionParameterType[] getArgumentTypes(){
			return sSingleCompareArgumentTypes;
		}

		public String getDescription(){
			return Messages.getString("Select7"); //$NON-NLS-1$
		}

		/**
		 * The returned index is used as the first sorted position that qualifies, and everything
		 * from there to the end is selected. For example, with 6 keys and an index of 4, positions
		 * 4 and 5 are selected.
		 */
		protected void find(SortedMappedValueList keys, QValueList values, QValueList[] args, QValueList selectedValues){
			boolean inclusive = false;
			int index = 0;
			if(args.length > 3 && args[3].size() > 0){
				inclusive = args[3].getFirstValue().getBooleanValue();
			}
			Value key = (Value)args[2].getFirstValue();
			if(inclusive){
				index = BinarySearch.searchGreaterThanOrEqual(keys,key);
			}
			else{
				index = BinarySearch.searchGreaterThan(keys,key);
			}
			if(index > -1){
				for(int i = index; i < keys.size(); i++){
					selectedValues.addValue(values.getValue(keys.getSourceIndex(i)));
				}
			}
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.selectgreaterthanArgDescription;
		}
	}

	/**
	 * These arguments are a lower bound, an upper bound, and an optional inclusive flag that
	 * applies to both ends.
	 */
	private static final FunctionParameterType[] sDoubleCompareArgumentTypes = new FunctionParameterType[]{
		FunctionParameterType.cValueList,
		FunctionParameterType.cSortedMappedValueList,
		FunctionParameterType.cValue,
		FunctionParameterType.cValue,
		FunctionParameterType.cOptionalValue};

	public static class Between extends Select{
		public static final String cName = "selectbetween";

		public String getName(){
			return cName;
		}

		public String getDescription(){
			return Messages.getString("Select9"); //$NON-NLS-1$
		}

		public FunctionParameterType[] getArgumentTypes(){
			return sDoubleCompareArgumentTypes;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.selectbetweenArgDescription;
		}

		/**
		 * index1 is the first position above the lower bound and index2 is the last position below
		 * the upper bound. For example, index1 = 2 and index2 = 4 selects positions 2, 3 and 4. If
		 * the bounds cross, so that index1 > index2, the loop runs zero times.
		 */
		protected void find(SortedMappedValueList keys, QValueList values, QValueList[] args, QValueList selectedValues){

			boolean inclusive = false;
			int index1 = 0;
			int index2 = 0;

			if(args.length > 4 && args[4].size() > 0){
				inclusive = args[4].getFirstValue().getBooleanValue();
			}

			Value key1 = (Value)args[2].getFirstValue();
			Value key2 = (Value)args[3].getFirstValue();

			if(inclusive){
				index1 = BinarySearch.searchGreaterThanOrEqual(keys,key1);
			}
			else{
				index1 = BinarySearch.searchGreaterThan(keys,key1);
			}

			if(inclusive){
				index2 = BinarySearch.searchLessThanOrEqual(keys,key2);
			}
			else{
				index2 = BinarySearch.searchLessThan(keys,key2);
			}

			if(index1 != -1 && index2 != -1){
				for(int i = index1; i <= index2; i++){
					selectedValues.addValue(values.getValue(keys.getSourceIndex(i)));
				}
			}
		}
	}
}
