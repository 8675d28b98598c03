package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.Comparison;

/**
 * Returns the entry of the third argument at the position found in the second, which must be
 * sorted ascending. The position is that of the last entry not greater than the key.
 */
public class Lookup extends Function {

	public static String cDescription = Messages.getString("Lookup0");
	/**
	 * Order is key, search range, result range, matching the argumentValues indexes read in
	 * evaluate.
	 */
	static final FunctionParameterType[] types = { FunctionParameterType.cValue, FunctionParameterType.cValueList, FunctionParameterType.cValueList };
	
	@Override
	public String getName() {
		return cName;
	}

	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cValue;
	}

	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return types;
	}

	@Override
	public String getDescription() {
		return cDescription;
	}

	@Override
	public String[] getArgumentNames() {
		return FunctionConstants.lookupArgDescription;
	}

	@Override
	public QValueList evaluate(QValueList[] argumentValues, QValueList result) {

		//The search is done over the second argument; the result is taken from the third at the found index
		
		QValue keyValue = argumentValues[0].getFirstValue();
		QValueList searchRange = argumentValues[1];
		QValueList valueRange = argumentValues[2];
		
		// Both ranges must line up one-to-one. Unequal or empty ranges give #N/A rather than an
		// index that could fall outside the result range.
		if( searchRange.size() != valueRange.size() || searchRange.size() == 0 )
		{
			result.addValue( ValueFactory.instance().createErrorValue( "#N/A" ) );
			return result;
		}
		int index = 0;
		int end   = searchRange.size();
			
		// Passes end - 1 because binarySearch takes an inclusive last index. A result of -1 means
		// no non-blank, non-error entry is at or below the key.
		index = binarySearch( searchRange, keyValue, 0, end - 1 );
		if( index == -1 )
			result.addValue( ValueFactory.instance().createErrorValue( "#N/A" ) );
		else			
			result.addValue( valueRange.getValue( index  ) );
		return result;
	}

	/**
	 * do a binary search on an array of items sorted in ascending order.
	 * Returns the index of the last item that is not greater than the key, else -1;
	 * @param search the range of items to be searched
	 * @param keyValue the value being searched for
	 * @param start where to start the search (index of first search array element)
	 * @param end where to end the search (last element of search array)
	 * @return the index of the item or -1
	 */
 	protected static int binarySearch( QValueList search, QValue keyValue, int start, int end )
	{
		// Holds the last midpoint that compared LessThan. A blank or error midpoint returns the
		// larger of this and whatever the split halves find.
		int largestValidIndex = -1;
		int bottom = start;
 		int top = end;
 		Comparison comparison = null;
 		int index = start;
 		if( bottom > top )
 			return -1;
 		while( bottom <= top )
 		{
 			index = ( top + bottom ) / 2;

	 		//It the value at the index is a blank or an error, then
	 		//we have to search both ways for a non blank, non-error.  
	 		//We cannot afford any blanks or error values in our data set, we cannot reliably
	 		//determine what would be the proper index
	 		//If it could be resolved, then it would change the comparison from LessThan to EQ or GT
	 		//in a way that is relatively sane.
	 		//This recursion does have the potential to get quite deep in a worst case situation, but
	 		//in a real spreadsheet, it will not be an issue.
			if( search.getValue( index ).isEmpty() || search.getValue( index ).isError() )
			{
				// The right half is searched first because any hit there lies above every hit on
				// the left. The left half is only tried when the right one finds nothing.
				int rightIndex = binarySearch( search, keyValue, index + 1, top );
				if( rightIndex == -1 )
					rightIndex = binarySearch( search, keyValue, bottom, index -1 );
				
				return Math.max( rightIndex, largestValidIndex );
			}

			// compareAt orders the element at index against the key, so LessThan means the element
			// is below the key.
			comparison = ((ValueList)search).compareAt( index, keyValue, false );
			if( comparison == Comparison.LessThan )
			{
				largestValidIndex = index;
				bottom = index + 1;
			}
			else if( comparison == Comparison.GreaterThan )
 				top = index - 1; 
			else
				break;
 		}	
 			
		// The loop ended on an element above the key, so step down past blanks, errors and larger
		// values to the last element not greater than the key, or to -1. Example: {10, 20, 30, 40}
		// with key 25 ends on 30 and steps back to index 1.
		if( comparison == Comparison.GreaterThan )
		{
			while( true )
			{
				//Especially beware of off by one errors!!
				if( index < 0 )
					break;
				if( search.getValue( index ).isEmpty() || search.getValue( index ).isError() )
					index--;
				else if(((ValueList)search).compareAt( index, keyValue, false ) == Comparison.GreaterThan )
					index--;
				else
					break;
			}
		}
		//This assure that we have found the last element of the group of same values from the ranges
		if( comparison == Comparison.EqualTo )
		{
			// With duplicates {10, 20, 20, 30} and key 20, the search lands on index 1 and this
			// walk moves it to 2. A blank or error ends the run.
			while( true )
			{
				if( index >= end )
					break;
				if( search.getValue( index + 1 ).isEmpty() || search.getValue( index + 1 ).isError() )
					break;
				else if(((ValueList)search).compareAt( index + 1, keyValue, false ) == Comparison.EqualTo )
					index++;
				else
					break;
			}
		}
 		return index;	
	}
 		
 	/**
 	 * This is for when we are doing a reverse sort
 	 * If there are any points of discontinuity, the return value might be the wrong value, but usually, it will 
 	 * be right.  The problem is what do we do when we reach a discontinuity.  We return the maximum of the index
 	 * that this offers and the index returned by the halves on either side.  However, both may be wrong
 	 * in which case, we might return the wrong value
 	 */
	protected static int binaryReverseSearch( QValueList search, QValue keyValue, int start, int end )
	{
		// Mirror of binarySearch for a descending range: GreaterThan moves right and LessThan
		// moves left. Around a blank or error both halves are always searched.
		int bottom = start;
 		int top = end;
 		Comparison comparison = null;
 		int index = start;
 		if( bottom > top )
 			return -1;
 		while( bottom <= top )
 		{
 			index = ( top + bottom ) / 2;
	 	 
			if( search.getValue( index ).isEmpty() || search.getValue( index ).isError() )
			{
				 int rightIndex = binaryReverseSearch( search, keyValue, index + 1, top );
				 int leftIndex =  binaryReverseSearch( search, keyValue, bottom, index -1 );

				return Math.max( leftIndex, rightIndex );
			}
			
			comparison = ((ValueList)search).compareAt( index, keyValue, false );
			if( comparison == Comparison.GreaterThan )
 				bottom = index + 1;
			else if( comparison == Comparison.LessThan )
 				top = index - 1; 
			else
				break;
 		}	
		// Ended below the key, so step down past blanks, errors and smaller values. Example: {40,
		// 30, 20, 10} with key 25 ends on 20 and steps back to index 1.
		if( comparison == Comparison.LessThan )
		{
			while( true )
			{
				//Especially beware of off by one errors!!
				if( index < 0 )
					break;
				if( search.getValue( index ).isEmpty() || search.getValue( index ).isError() )
					index--;
				else if(((ValueList)search).compareAt( index, keyValue, false ) == Comparison.LessThan )
					index--;
				else
					break;
			}
		}
		// Moves back to the first of a run of equal values. Example: {30, 20, 20, 20, 10} with key
		// 20 lands on 2 and returns 1.
		if( comparison == Comparison.EqualTo )
		{
			while( true )
			{
				if( index <= 0 )
					break;
				if( search.getValue( index - 1 ).isEmpty() || search.getValue( index - 1 ).isError() )
					break;
				else if(((ValueList)search).compareAt( index - 1, keyValue, false ) == Comparison.EqualTo )
					index--;
				else
					break;
			}
		}
 		return index;	
	}
 		
	
	public static final String cName = "lookup";


	@Override
	public String getSampleMatrix(){ return "Lookup"; }

	@Override
	public boolean getPropagateFlags() {
		return false;
	}


}
