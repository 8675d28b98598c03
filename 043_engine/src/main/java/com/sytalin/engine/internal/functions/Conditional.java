/*
 * Implements the spreadsheet functions sumif, countif and selects, each of which filters one list
 * by a condition built from a criterion value. Each function turns its criterion into a condition
 * through parseConditionalExpression. That method keeps the last parsed condition and the value it
 * came from on the instance, so a repeated criterion is parsed only once. The static select then
 * walks a test list and collects the entries of a second list at the indexes whose test value
 * satisfies the condition. SumIf adds up the collected values, CountIf counts them, and
 * SelectValues returns them as they are.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.iapi.ConditionalExpression;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;

public abstract class Conditional extends Function
{
	/**
	 * The condition parsed from cacheValue; it is reused for as long as the incoming criterion
	 * compares equal to that value.
	 */
	QConditionalExpression cacheCondition;
	public FunctionParameterType getReturnType()
	{
		return FunctionParameterType.cAny;
	}

	/**
	 * Starts as null, so the first call on an instance always parses.
	 */
	Value cacheValue = null;

	/**
	 * Only one criterion is cached, so alternating criteria such as ">5" and "<3" are parsed again
	 * on every call, while ">5" twice in a row is parsed once.
	 */
	QConditionalExpression parseConditionalExpression(QValue source)
	{
		if(cacheValue ==null || cacheValue.compare(source)!=0)
		{
			try
			{
				cacheCondition = ConditionalExpression.parse(source.getStringRepresentation());
			}
			catch (QConditionalExpression.ParseException e)
			{
				// Text that does not parse as a condition still yields a usable condition through
				// onParseError instead of failing the whole function.
				cacheCondition = onParseError(source);
			}
			// This is set after cacheCondition, so on the next call the compare checks against the
			// value that produced the current condition.
			cacheValue = ValueFactory.instance().createValue(source);
		}
		return cacheCondition;
	}

	/**
	 * The condition used when the source text does not parse as a condition: here an equality
	 * test against the source value itself.
	 */
	protected QConditionalExpression onParseError(QValue source)
	{
		return new ConditionalExpression.SimpleConditionalTerm("=",source);
	}



	public static class SumIf extends Conditional
	{
		public static String cDescription = Messages.getString("Conditional0"); //$NON-NLS-1$

		

		/**
		 * The arguments are the range being tested, one or more criteria, and an optional list
		 * whose entries are summed in place of the range.
		 */
		final static FunctionParameterType[] cTypes =
		{
			FunctionParameterType.cValueList,
			FunctionParameterType.cAny,
			FunctionParameterType.cOptionalValueList,
		};
		public static final String cName = "sumif"; //$NON-NLS-1$
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		
		}
		public String getDescription()
		{
			return cDescription;
		}


		public String [] getArgumentNames()
		{
			return FunctionConstants.sumifArgDescription;
		}


		public String getSampleMatrix()
		{
			return "Conditional"; //$NON-NLS-1$
		}

		/**
		 * With range [1,5,9], criterion ">4" and no sum range, select picks 5 and 9 and the result
		 * gets 14.
		 */
		public QValueList evaluate(QValueList [] argumentValues, QValueList result)
		{
			QValueList range = argumentValues[0];
			QValueList sumRange;

			// When the optional third argument is empty, the tested range is summed.
			if(argumentValues[2].size() > 0)
			{
				sumRange = argumentValues[2];
			}
			else
			{
				sumRange = range;
			}
			// Only the counts of entries are compared; select relies on this so that every index
			// of range is also valid in sumRange.
			if(sumRange.size() != range.size())		// shape mismatch
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
				return result;
			}

			// Each criterion value produces its own sum, so a list of three criteria yields three
			// results in the same order.
			for(int c=0; c< argumentValues[1].size(); c++)
			{
				double sum = 0;

				QConditionalExpression sce = parseConditionalExpression(argumentValues[1].getValue(c));
				QValueList selection = select(sumRange, range, sce);
				for(int i=0; i< selection.size(); i++)
				{
					sum = sum + selection.getValue(i).getNumberValue();
				}
				result.addValue(ValueFactory.instance().createValue(sum));
			}
			return result;
		}
		public String getName()
		{
			return "sumif"; //$NON-NLS-1$
		}

	}

	public static class CountIf extends Conditional
	{
		public static String cDescription = Messages.getString("Conditional1"); //$NON-NLS-1$

		

		static final FunctionParameterType[] cTypes =
		{
			FunctionParameterType.cValueList,
			FunctionParameterType.cAny,
		};
		public static final String cName = "countif"; //$NON-NLS-1$
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}
		public String getDescription()
		{
			return cDescription;
		}

		public String [] getArgumentNames()
		{
			return FunctionConstants.countifArgDescription;
		}
		/**
		 * The range serves as both the tested list and the selected list, so the count is the
		 * number of range entries that meet each criterion. For example, [2,7,8] with ">5" gives
		 * 2.
		 */
		public QValueList evaluate(QValueList [] argumentValues, QValueList result)
		{
			QValueList range = argumentValues[0];
			for(int i=0; i<argumentValues[1].size(); i++)
			{
				
				QValue condition = argumentValues[1].getValue(i);
				
				
				QConditionalExpression sce = parseConditionalExpression(condition);
				QValueList values = select(range, range, sce);
				result.addValue(ValueFactory.instance().createValue(values.size()));
				
			}
			
			return result;
		}
		public String getName()
		{
			return "countif"; //$NON-NLS-1$
		}
		public String getSampleMatrix()
		{
			return "Conditional"; //$NON-NLS-1$
		}
	}

	public static class SelectValues extends Conditional
	{
		public static String cDescription = Messages.getString("Conditional2"); //$NON-NLS-1$

		

		/**
		 * The arguments are the values to return, the values to test at the same indexes, and a
		 * single criterion.
		 */
		final static FunctionParameterType[] cTypes =
		{
			FunctionParameterType.cValueList,
			FunctionParameterType.cValueList,
			FunctionParameterType.cValue,
		};
		public static final String cName = "selects"; //$NON-NLS-1$
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		public QValueList evaluate(QValueList [] argumentValues, QValueList result)
		{

			// Unlike SumIf, a length mismatch here gives #N/A.
			if(argumentValues[0].size() != argumentValues[1].size())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#N/A")); //$NON-NLS-1$
				return result;
			}
			else
			{
				// Only the first value of the criterion argument is used.
				QValue condition = argumentValues[2].getFirstValue();
				QConditionalExpression sce = parseConditionalExpression(condition);
				// The caller's result list is passed in, so the selected values are appended to it
				// directly.
				return select(argumentValues[0], argumentValues[1], sce, result);
			}
		
		}
		public String getName()
		{
			return "selects"; //$NON-NLS-1$
		}

		
		public String getDescription()
		{
			return cDescription;
		}


		public String[] getArgumentNames()
		{
			return FunctionConstants.selectsArgDescription;
		}

		/**
		 * Overrides the inherited cAny because the function returns every selected value, not a
		 * single value.
		 */
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValueList;
		}

		public String getSampleMatrix()
		{
			return "Select"; //$NON-NLS-1$
		}

		public boolean getPropagateFlags()
		{
			return false;
		}

	}



	
	/**
	 * Makes select allocate its own result list.
	 */
	public static QValueList select(QValueList list, QValueList testList, QConditionalExpression condition)
	{
		return select(list,testList, condition, null);
	}

	/**
	 * The test uses index i of testList and copies index i of list. This means list needs at least
	 * testList.size() entries, which the callers check before calling. The same Cell object is
	 * handed to every getValue call on testList.
	 */
	public static QValueList select(QValueList list, QValueList testList, QConditionalExpression condition, QValueList resultList)
	{
		if(resultList == null)
		{
			resultList = ValueListFactory.instance().createMultipleValueList(list.size());
		}
		Cell testValue = new Cell();

		for(int i=0; i<testList.size(); i++)
		{
			// Extract the value that we are testing. Basically, from the condition column we are pulling up
			// this value.

			if(condition.evaluate(testList.getValue(i,testValue)))
			{
				// if the tested value matches the condition, add it to the return value.
				resultList.addValue(list.getValue(i));
			}

		}
		return resultList;
	}
}
