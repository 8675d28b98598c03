package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.dornelix.general.core.iapi.collection.BinarySearch;
import com.dornelix.general.core.iapi.math.SubxMath;

/**
 * Handles the operations which deal with category ordering statistics
 */
public abstract class OrderedStatistical extends Statistical
{
	/**
	 * Default argument types, used by Median: an optional sorted list followed by any number of
	 * further lists. Subclasses that take other arguments override getArgumentTypes.
	 */
	private static final FunctionParameterType[] types = 
		{
			FunctionParameterType.cOptionalSortedValueList,
			FunctionParameterType.cRepeat,
		};
	@Override
	public FunctionParameterType[] getArgumentTypes()
	{
		return types;
	}

	/**
	 * Merge a series of sorted sublists into a single sorted sublist
	 * @param values the sorted sublists
	 * @return a sublist containing all the elements of the separate sublists
	 */
	public static QValueList merge(QValueList[] values)
	{
		// A single list comes back unchanged, with its non-numbers, so a caller with one list must
		// filter it itself, as Median does.
		if (values.length < 2)
		{
			return values[0];
		}

		// Starts empty and sized from the first list. The first mergeNumbers pass then copies only
		// the numbers of values[0], so the result never holds non-numbers.
		QValueList theResult = ValueListFactory.instance().createMultipleValueList(
				values.length * values[0].size()); //estimate of the value size

		// Each pass inserts into theResult in place; mergeNumbers returns the same list object it
		// was given.
		for (QValueList nxtList: values)
		{
			theResult = mergeNumbers(theResult, nxtList);
		}

		return theResult;
	}

	/**
	 * Adds the numeric elements from one sublist to another.
	 * 
	 * @param mergedList the sublist to add to.
	 * @param unmergedList the sublist to get the numbers from.
	 * @return the merged values
	 */
	protected static QValueList mergeNumbers(QValueList mergedList, QValueList unmergedList)
	{
		QValueList theResult = mergedList;

		int count1 = theResult.size();
		int count2 = unmergedList.size();

		int index1 = 0;
		int index2 = 0;
		double nxt;
		// Scratch cell reused for every getValue lookup in this method.
		Cell theCell = new Cell();
		
		for (nxt = -Double.MAX_VALUE
			 ; index1 < count1 && index2 < count2
			 ; )
		{
			// Non-numbers in unmergedList are skipped. If none remain, index2 reaches count2 and
			// the outer loop ends.
			for ( ; index2 < count2 && !unmergedList.getValue(index2, theCell).isNumber(); index2++)
			{
				//skip past any non-numbers.
			}
			
			if (index2 < count2) //We found a number!
			{
				nxt = unmergedList.getValue(index2, theCell).getNumberValue();
				// Stops at the first element not smaller than nxt, so a value equal to an existing
				// one goes in front of it.
				for ( ; index1 < count1
						&& nxt > theResult.getValue(index1, theCell).getNumberValue()
					  ; index1++)
				{
					//skip to the point where we can insert the new value
				}

				// index1 stays on the inserted value, so the next, larger-or-equal nxt resumes its
				// scan from here. count1 grows because the list grew.
				theResult.insertValue(unmergedList.getValue(index2), index1);

				//adjust ending indices
				count1++;
				index2++;
			}

		}
		// After any insertion index1 < count1 still holds, so the main loop only exits early when
		// mergedList starts empty. In that case every number of unmergedList is appended here, in
		// order.
		for (; index2 < count2; index2++)
		{
			if (unmergedList.getValue(index2, theCell).isNumber())
			{
				theResult.addValue(unmergedList.getValue(index2));
			}
		}

		return theResult;
	}
	
	/**
	 * Creates a value list containing only the numeric values of valueList.
	 * @param valueList takes in a value list.
	 * @return a value list containing only the numeric values of valueList.
	 */
	protected static QValueList filterNumbers(QValueList valueList)
	{
		// Keeps the original order, so a sorted input gives a sorted, numbers-only output.
		QValueList retList = ValueListFactory.instance().createMultipleValueList(valueList.size());
		QValue value;
		
		for(int i = 0; i < valueList.size(); i++)
		{
			value = valueList.getValue(i);
			
			if(value.isNumber())
			{
				retList.addValue(value);
			}
		}
		
		return retList;
	}

//MEDIAN
	
	/**
	 * Median
	 */
	public static class Median extends OrderedStatistical {

		public QValueList evaluate(
			QValueList[] valueLists,
			QValueList result)
		{
			// An argument error becomes the only value added to result.
			QValue msg = errorInArguments(valueLists);
			if (msg != null)
			{
				result.addValue(ValueFactory.instance().createValue(msg));
				return result;
			}

			// find the median
			QValueList valueList;

			// One list is filtered directly. Several sorted lists are merged, which also drops
			// their non-numbers.
			if (valueLists.length == 1)
			{
				valueList = filterNumbers(valueLists[0]);
			}
			else // multiple ranges of values
			{
				valueList = merge(valueLists);
			}

			if (valueList.size() < 1)
				result.addValue(ValueFactory.instance().
					createErrorValue("#NUM!"));
			else
			{
				result.addValue(findMedian(valueList, 0,
					valueList.size()-1));
			}
			
			return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}

		public String[] getArgumentNames() 
		{
			return FunctionConstants.medianArgDescription;
		}

		public static String cDescription = Messages.getString("OrderedStatistical0"); //$NON-NLS-1$
		public static final String cName = "median"; //$NON-NLS-1$

		/**
		 * The name of the sample Matrix which should be used for testing this function.
		 * 
		 */
		@Override
		public String getSampleMatrix()
		{
			return "Ordering";
		}
		
	}

//PERCENTILE
	
	/**
	 * Percentile
	 */
	public static class Percentile extends OrderedStatistical {
		static final FunctionParameterType[] cTypes = 
				{
					FunctionParameterType.cSortedValueList,
					FunctionParameterType.cValue,
				};
		@Override
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		public QValueList evaluate(
			QValueList[] valueLists,
			QValueList result)
		{
			double fraction = 0;
			QValue msg = errorInArguments(valueLists);
			if (msg != null)
			{
				result.addValue(ValueFactory.instance().createValue(msg));
				return result;
			}

			// find the percentile
			QValueList valueList = filterNumbers(valueLists[0]);
			// The fraction must lie in 0..1. A string gives #VALUE!, and an out-of-range number
			// gives #NUM! below.
			QValue value = valueLists[1].getFirstValue();

			if (value.isString())
			{
				result.addValue(ValueFactory.instance().
					createErrorValue("#VALUE!"));
				return result;
			}
			else
				fraction = value.getNumberValue();

			if (valueList.size() < 1)
				result.addValue(ValueFactory.instance().
					createErrorValue("#NUM!"));
			else if (fraction < 0.0 || fraction > 1.0)
				result.addValue(ValueFactory.instance().
					createErrorValue("#NUM!"));
			else
				result.addValue(percentile(valueList, fraction));

			return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}

		public String[] getArgumentNames() 
		{
			return FunctionConstants.percentileArgDescription;
		}

		public static String cDescription = Messages.getString("OrderedStatistical6"); //$NON-NLS-1$
		public static final String cName = "percentile"; //$NON-NLS-1$

		/**
		 * The name of the sample Matrix which should be used for testing this function.
		 * 
		 */
		@Override
		public String getSampleMatrix()
		{
			return "Ordering";
		}
		
	}

//PERCENTRANK

	/**
	 * PercentRank
	 */
	public static class PercentileRank extends OrderedStatistical {
		static final FunctionParameterType[] cTypes = 
				{
					FunctionParameterType.cSortedValueList,
					FunctionParameterType.cValue,
					FunctionParameterType.cOptionalValue
				};

		@Override
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		public QValueList evaluate(
			QValueList[] valueLists,
			QValueList result)
		{
			double percentileRank = 0;
			// Digit count passed to roundDown when no third argument is given. A supplied value is
			// truncated by the int cast, so 2.9 becomes 2.
			int	   round = 3;
			QValue msg = errorInArguments(valueLists);
			if (msg != null)
			{
				result.addValue(ValueFactory.instance().createValue(msg));
				return result;
			}

			// calculate the percentile rank
			QValueList list = filterNumbers(valueLists[0]);
			QValue value = valueLists[1].getFirstValue();
			QValue roundingValue = null;
			// An absent or empty third argument keeps the default.
			if (valueLists[2].size() > 0 && !valueLists[2].getFirstValue().isEmpty())
			{
				roundingValue = valueLists[2].getFirstValue();
			}

			if (value.isString())
			{
				result.addValue(ValueFactory.instance().
					createErrorValue("#VALUE!"));
				return result;
			}
			else
				percentileRank = value.getNumberValue();

			if (roundingValue != null)
			{
				if (roundingValue.isString())
				{
					result.addValue(ValueFactory.instance().
						createErrorValue("#VALUE!"));
					return result;
				}
				else
					round = (int)roundingValue.getNumberValue();
			}

			if (list.size() < 1 || round < 0)
				result.addValue(ValueFactory.instance().
					createErrorValue("#NUM!"));
			else
			{
				int		len = list.size();
				double	rank = -1;
				int i;
				
				Cell theCell = new Cell();
				
				// The list is ascending, so i becomes the first index whose value is not below
				// percentileRank.
				for (i = 0;
						i < len && percentileRank > (list.getValue(i, theCell).getNumberValue());
						i++)
					;
				// -1 marks #N/A. It is used when the value is above the maximum, or below the
				// minimum (the i == 0 branch).
				if (i == len)
					rank = -1;
				else if (i == 0)
				{
					// For a one-element list this branch is the only one that gives a rank, so
					// len-1.0 is never zero.
					if ((list.getValue(0, theCell).getNumberValue()) == percentileRank)
						rank = 0;
					else
						rank = -1;
				}
				else if (percentileRank == (list.getValue(i, theCell).getNumberValue()))
					rank = (i)/(len-1.0);
				else
				{
					// Linear interpolation between the neighbours. Example: {1,2,4,8} and 3 give
					// i=2, n = 1 + (3-2)/(4-2) = 1.5, and rank = 1.5/3 = 0.5.
					double n = (i-1) + (percentileRank - list.getValue(i-1, theCell).getNumberValue()) 
						/ (list.getValue(i, theCell).getNumberValue() - list.getValue(i-1, theCell).getNumberValue());

					rank = n/(len-1.0);
				}

				if (rank == -1)
					result.addValue(ValueFactory.instance().
					createErrorValue("#N/A"));
				else
				{
					rank = SubxMath.roundDown(rank, round);
					result.addValue(ValueFactory.instance().createValue(rank));
				}
			}

			return result;
		}

		public String getName() {
			return cName;
		}


		public String getDescription()
		{
			return cDescription;
		}
		
	
		public String[] getArgumentNames() 
		{
			return argNameArr;
		}

		public String[] getArgumentDocs() 
		{
		return argDocArr;
		}

		public static String cDescription = Messages.getString("OrderedStatistical10"); //$NON-NLS-1$
		public static final String cName = "percentrank"; //$NON-NLS-1$

		public static String[] argNameArr = 
		{
			Messages.getString("OrderedStatistical11"), //$NON-NLS-1$
			Messages.getString("OrderedStatistical12"), //$NON-NLS-1$
			Messages.getString("OrderedStatistical13"), //$NON-NLS-1$
		};
		public static String[] argDocArr = 
		{
			Messages.getString("OrderedStatistical14"), //$NON-NLS-1$
			Messages.getString("OrderedStatistical15"), //$NON-NLS-1$
			Messages.getString("OrderedStatistical16"), //$NON-NLS-1$
		};

		/**
		 * The name of the sample Matrix which should be used for testing this function.
		 * 
		 */
		@Override
		public String getSampleMatrix()
		{
			return "Ordering";
		}
		
	}

//QUARTILE
	
	/**
	 * Quartile
	 */
	public static class Quartile extends OrderedStatistical {
		static final FunctionParameterType[] cTypes = 
				{
					FunctionParameterType.cSortedValueList,
					FunctionParameterType.cValue,
				};
		@Override
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		/**
		 * Codes for the second argument, 0 to 4.
		 */
		final static int cMin = 0;
		final static int cFirstQuartile = 1;
		final static int cMedian = 2;
		final static int cThirdQuartile = 3;
		final static int cMax = 4;

		public QValueList evaluate(
			QValueList[] valueLists,
			QValueList result)
		{
			QValue msg = errorInArguments(valueLists);
			if (msg != null)
			{
				result.addValue(ValueFactory.instance().createValue(msg));
				return result;
			}

			// calculate the quartile
			QValueList list = filterNumbers(valueLists[0]);

			QValue value = valueLists[1].getFirstValue();
			// The cast truncates toward zero, so 1.7 selects cFirstQuartile and -0.5 selects cMin.
			int quartile = (int)value.getNumberValue();
			QValue theValue = null;
			// Returns a new single-error list rather than appending to result.
			if (list.size() == 0)
				return ValueListFactory.instance().
					createSingletonValueList(ValueFactory.instance().
					createErrorValue("#NUM!"));
			switch (quartile)
			{
				case cMin:
					// The list is ascending, so the ends are the minimum and maximum.
					theValue = list.getValue(0);
					break;
				case cFirstQuartile:
					theValue = percentile(list, 0.25);
					break;
				case cMedian:
					theValue = findMedian(list, 0, list.size()-1);
					break;
				case cThirdQuartile:
					theValue = percentile(list, 0.75);
					break;
				case cMax:
					theValue = list.getValue(list.size()-1);
					break;
				default:
					theValue = ValueFactory.instance().
						createErrorValue("#NUM!");
					break;
			}
			result.addValue(theValue);

			return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
	
		public String[] getArgumentNames() 
		{
			return argNameArr;
		}

		public String[] getArgumentDocs() 
		{
			return argDocArr;
		}

		public static String cDescription = Messages.getString("OrderedStatistical19"); //$NON-NLS-1$
		public static final String cName = "quartile"; //$NON-NLS-1$

		public static String[] argNameArr = 
		{
			Messages.getString("OrderedStatistical20"), //$NON-NLS-1$
			Messages.getString("OrderedStatistical21") //$NON-NLS-1$
		};
		public static String[] argDocArr = 
		{
			Messages.getString("OrderedStatistical22"), //$NON-NLS-1$
			Messages.getString("OrderedStatistical23") //$NON-NLS-1$
		};

		/**
		 * The name of the sample Matrix which should be used for testing this function.
		 * 
		 */
		@Override
		public String getSampleMatrix()
		{
			return "Ordering";
		}
		
	}

//SMALL
	
	/**
	 * Small
	 */
	public static class Small extends OrderedStatistical {
		static final FunctionParameterType[] cTypes = 
				{
					FunctionParameterType.cSortedValueList,
					FunctionParameterType.cValue,
				};
		@Override
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		public QValueList evaluate(
			QValueList[] valueLists,
			QValueList result)
		{
			QValue msg = errorInArguments(valueLists);
			if (msg != null)
			{
				result.addValue(ValueFactory.instance().createValue(msg));
				return result;
			}

			// calculate the small
			QValueList list = filterNumbers(valueLists[0]);
			QValue value = valueLists[1].getFirstValue();
			// k is truncated (2.7 becomes 2). The k-th smallest sits at index k-1 of the ascending
			// list.
			int k = (int)(value.getNumberValue());
			int len = list.size();
			if (len == 0 || k < 1 || k > len)
				result.addValue(ValueFactory.instance().
					createErrorValue("#NUM!"));
			else
			{
				result.addValue(ValueFactory.instance().createValue(list.getValue(k-1)));
			}

			return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}

		public String[] getArgumentNames() 
		{
			return FunctionConstants.smallArgDescription;
		}

		public static String cDescription = Messages.getString("OrderedStatistical25"); //$NON-NLS-1$
		public static final String cName = "small"; //$NON-NLS-1$

		/**
		 * The name of the sample Matrix which should be used for testing this function.
		 * 
		 */
		@Override
		public String getSampleMatrix()
		{
			return "Ordering";
		}
		
	}

//LARGE
	
	/**
	 * Large
	 */
	public static class Large extends OrderedStatistical {
		static final FunctionParameterType[] cTypes = 
				{
					FunctionParameterType.cSortedValueList,
					FunctionParameterType.cValue,
				};
		@Override
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		public QValueList evaluate(
			QValueList[] valueLists,
			QValueList result)
		{
			QValue msg = errorInArguments(valueLists);
			if (msg != null)
			{
				result.addValue(ValueFactory.instance().createValue(msg));
				return result;
			}

			// calculate the large
			QValueList list = filterNumbers(valueLists[0]);
			QValue value = valueLists[1].getFirstValue();
			// k is rounded up (2.1 becomes 3). The k-th largest sits at index len-k. Example: len
			// 5 and k 1 read index 4.
			int k = (int)(Math.ceil(value.getNumberValue()));
			int len = list.size();
			if (len == 0 || k < 1 || k > len)
				result.addValue(ValueFactory.instance().
					createErrorValue("#NUM!"));
			else
			{
				result.addValue(ValueFactory.instance().createValue(list.getValue(len-k)));
			}

			return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}

		public String[] getArgumentNames() 
		{
			return FunctionConstants.largeArgDescription;
		}

		public static String cDescription = Messages.getString("OrderedStatistical28"); //$NON-NLS-1$
		public static final String cName = "large"; //$NON-NLS-1$

		/**
		 * The name of the sample Matrix which should be used for testing this function.
		 * 
		 */
		@Override
		public String getSampleMatrix()
		{
			return "Ordering";
		}
		
	}

//TRIMMEAN
	
	public static class TrimMean extends OrderedStatistical {
		static final FunctionParameterType[] cTypes = 
				{
					FunctionParameterType.cSortedValueList,
					FunctionParameterType.cValue,
				};
		@Override
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		public QValueList evaluate(
			QValueList[] valueLists,
			QValueList result)
		{
			QValue msg = errorInArguments(valueLists);
			if (msg != null)
			{
				result.addValue(ValueFactory.instance().createValue(msg));
				return result;
			}

			// compute the trimmed mean
			QValueList numbers = filterNumbers(valueLists[0]);

			// msg is reused for the trim fraction argument.
			msg = valueLists[1].getFirstValue();

			if (!msg.isNumber())
			{
				result.addValue(ValueFactory.instance().
					createErrorValue("#VALUE!"));
				return result;
			}
			else
			{
				double percent = msg.getNumberValue();
				// The cast applies to the product before the integer halving. Example: 10 values
				// at 0.25 give (int)2.5 = 2, and 2 / 2 = 1 value cut from each end. The mean then
				// covers indices 1 to 8 over 8 values.
				int length = (int)(percent * numbers.size()) / 2;
				int len = numbers.size() - length;
				if (percent < 0.0 || percent > 1.0 || len <= length)
				{
					result.addValue(ValueFactory.instance().
						createErrorValue("#NUM!"));
					return result;
				}
				double mean = 0.0;
				int i;

				for (i = length; i < len; i++)
					mean += numbers.getValue(i).getNumberValue();

				mean /= (len - length);
				result.addValue(ValueFactory.instance().createValue(mean));
			}

			return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}

		public String[] getArgumentNames() 
		{
			return FunctionConstants.trimeanArgDescription;
		}

		public static String cDescription = Messages.getString("OrderedStatistical31"); //$NON-NLS-1$
		public static final String cName = "trimmean"; //$NON-NLS-1$

		/**
		 * The name of the sample Matrix which should be used for testing this function.
		 * 
		 */
		@Override
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
		
	}

//RANK
	
	public static class Rank extends OrderedStatistical {
		static final FunctionParameterType[] cTypes = 
				{
					FunctionParameterType.cValue,
					FunctionParameterType.cSortedValueList,
					FunctionParameterType.cOptionalValue,
				};
		@Override
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		public QValueList evaluate(
			QValueList[] valueLists,
			QValueList result)
		{
			QValue msg = errorInArguments(valueLists);
			if (msg != null)
			{
				result.addValue(ValueFactory.instance().createValue(msg));
				return result;
			}

			/** The value to find the rank for */
			QValue value = null;
			/** The values to compute the rank with respect to */
			QValueList list = null;
			/** If true, computes ascending rank, otherwise, descending */
			boolean isAscending = false;
			int i = 0;

			value = valueLists[0].getFirstValue();
			list = filterNumbers(valueLists[1]);
			// Any nonzero third argument selects ascending rank. When it is absent the rank is
			// descending.
			if (valueLists[2].size() > 0 && valueLists[2].getFirstValue().getNumberValue() != 0)
				isAscending = true;

			if (!(value.isNumber()) && !(value.isEmpty()))
				result.addValue(ValueFactory.instance().
					createErrorValue("#VALUE!"));
			else
			{
				double nb = value.getNumberValue();
				// The casts require the internal ValueList and Value implementations. A result of
				// -1 means not found.
				i = BinarySearch.search((ValueList)list,(Value)value);

				if (i == -1)
					result.addValue(ValueFactory.instance().
						createErrorValue("#N/A"));
				else
				{
					if (isAscending)
						result.addValue(ValueFactory.instance().createValue(i+1));
					else
					{
						// Walks forward to the last equal value, so duplicates share the best
						// descending rank. Example: {1,3,3,5} and 3 reach i=2 and give 4-2 = 2.
						for ( ;
								i < (list.size()-1) &&
								(list.getValue(i+1).getNumberValue()) == nb
								; i++)
							;
						result.addValue(ValueFactory.instance().
							createValue(list.size() - i));
					}
				}
			}

			return result;
		}

		public String getName() {
			return cName;
		}
		public String getDescription()
		{
			return cDescription; 
		}
		public String[] getArgumentNames() 
		{
			return argNameArr;
		}
		public String[] getArgumentDocs() 
		{
			return argDocArr;
		}
		public static String cDescription = Messages.getString("OrderedStatistical35"); //$NON-NLS-1$

		public static final String cName = "rank"; //$NON-NLS-1$

		public static String[] argNameArr = 
		{
			Messages.getString("OrderedStatistical37"), //$NON-NLS-1$
			Messages.getString("OrderedStatistical38"), //$NON-NLS-1$
			Messages.getString("OrderedStatistical39") //$NON-NLS-1$
		};
		public static String[] argDocArr = 
		{
			Messages.getString("OrderedStatistical40"), //$NON-NLS-1$
			Messages.getString("OrderedStatistical41"), //$NON-NLS-1$
			Messages.getString("OrderedStatistical42") //$NON-NLS-1$
		};

		/**
		 * The name of the sample Matrix which should be used for testing this function.
		 * 
		 */
		@Override
		public String getSampleMatrix()
		{
			return "Ordering";
		}
		
	}
	
	/**
	 * Computes the q'th percentile of input.
	 *
	 * @param input the values to compute the percentile with respect to.
	 * @param q the percentile to compute. 0<=q<=1
	 * @return the computed value
	 */
	public static QValue percentile(QValueList input, double q)
	{
		//percentile(q) = x_i + d * (x_i+1 - x_i)
		//where
		//  n  = number of values in input
		//  i  = [1 + (n-1) * q]  //where square brackets denote the integer part
		//  d  = 1 + (n-1) * q - i
		//     = fractional part of [1+(n-1) * q]
		//  x1 = input.getValue(0).getNumberValue().
		
		
		final int n = input.size();
		// frac is the 1-based position of q. Example: n=5 and q=0.3 give frac 2.2, i=2 and d=0.2,
		// so the result is x[1] + 0.2*(x[2]-x[1]).
		final double frac = 1.0 + q*(n-1);
		int i = (int)frac; //"int part of"
		final double d = frac - i;	//"fractional part of"
		final double result;

		// i equals n only when frac reaches n, as with q=1 or n=1. There is then no upper
		// neighbour, and d is 0.
		if (i == n) //"is d=0?"
		{
			result = (input.getValue(i-1 /*since first index is 0*/).getNumberValue());
		}
		else
		{
			result = input.getValue(i-1 /*since first index is 0*/).getNumberValue() + d * (input.getValue(i).getNumberValue() - input.getValue(i-1).getNumberValue());
		}
		
		return ValueFactory.instance().createValue(result);
	}

	/**
	 * Computes the median of the values in the interval [start,end]
	 * of the input list.
	 * @param input the list of input data
	 * @param start the start of the interval
	 * @param end the end of the interval
	 * @return the median
	 */
	public static QValue findMedian(QValueList input, int start, int end)
	{
		QValue theResult;

		// An odd start+end means an even count, so the two middle values are averaged. Example:
		// 0..3 averages indices 1 and 2, and 0..4 takes index 2.
		if (((start + end) % 2) != 0)
		{
			int index1 = (start+end)/2;
			theResult = ValueFactory.instance().
				createValue( ( input.getValue(index1).getNumberValue()
							   + input.getValue(index1+1).getNumberValue() )
							 / 2.0
				);
		}
		else
		{
			theResult = ValueFactory.instance().
				createValue(input.getValue((start+end)/2));
		}
		
		return theResult;
	}
}
