/*
 * Implements the statistical formula functions of the engine (sums, means, counts, extremes,
 * modes, deviations, variances, covariance, correlation, kurtosis, skew and sum of products) as
 * nested subclasses, each with its own evaluate. Each evaluate reads its arguments as QValueList
 * arrays, appends its result to the resultValueList it is given and returns that same list.
 * Problems are reported as error values such as #DIV/0!, #NUM!, #N/A or #VALUE! rather than as
 * exceptions. Most functions first ask errorInArguments for an error value and pass it on as their
 * only result. Shared static helpers (average, count, variance, standardDeviation, covariance)
 * hold the arithmetic that several functions reuse, and some helpers call each other, such as
 * varianceTwoPass calling average.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.dornelix.general.core.iapi.math.DistributionFunctions;
import com.dornelix.general.core.iapi.math.NonConvergenceException;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Base for most functions here: it returns a single value and takes a first value-list argument
 * followed by a cRepeat entry. Subclasses with a different shape override getArgumentTypes or
 * getReturnType.
 */
public abstract class Statistical extends Function
{
	public Statistical()
	{
		super();
	}

	public FunctionParameterType getReturnType()
	{
		return FunctionParameterType.cValue;
	}

	/**
	 * One array instance is returned by every subclass that does not override getArgumentTypes, so
	 * callers must treat it as read-only.
	 */
	private static final FunctionParameterType types[] = new FunctionParameterType[] { 
		FunctionParameterType.cValueList,
	    FunctionParameterType.cRepeat };

	public FunctionParameterType[] getArgumentTypes()
	{
		return types;
	}
	
	public static class Sum extends Statistical
	{
		/**
		 * Loaded once from Messages when the class initialises, by the key shown; like every
		 * cDescription here it is static but not final.
		 */
		public static String cDescription = Messages.getString("Statistical0"); //$NON-NLS-1$
		public static final String cName = "sum"; //$NON-NLS-1$
		
		public Sum()
		{
		}
		
		/**
		 * After the shared error check, adds getNumberValue of every entry in every list with no
		 * isNumber test, so any entry adds whatever number value it reports. Example: lists {1, 2}
		 * and {3} give 6.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
			// One Cell is created per call and passed to each getValue lookup in the loops below.
			Cell val = new Cell();
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
	      double result = 0.0;
			for (QValueList values: argumentValues)
			{
				int l = values.size();
				for(int i = 0; i < l; ++i)
				{
					result += values.getValue(i, val).getNumberValue();
				}
			}
			resultValueList.addValue(ValueFactory.instance().createValue(result));
			return resultValueList;
		}

		/**
		 * Flattens the per-argument lists of LinearFunction into one list in argument order and
		 * builds a single LinearFunction.sum from it. The result is wrapped as a one-element list,
		 * matching the single value that evaluate produces.
		 */
		@Override
		public List<LinearFunction> linearize(List<List<LinearFunction>> arguments)
		{
			return Collections.singletonList(LinearFunction.sum(arguments.stream().flatMap(List::stream).collect(Collectors.toList())));
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.sumArgDescription;
		}
		/**
		 * Each function here returns one of the labels Numerical, AlphaNumeric, Ordering, Other or
		 * Regression; Sum uses Numerical.
		 */
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}

	}
	public static class Average extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical3"); //$NON-NLS-1$
		public static final String cName = "average"; //$NON-NLS-1$
		
		public Average()
		{
		}
		
		/**
		 * Takes the mean of number entries only, through average(args, true), once the shared
		 * error check has passed.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
	      resultValueList.addValue(average(argumentValues, true));
	      return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.averageArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}

	/**
	 * Walks every list in order and accumulates a sum and a count n. The first error value met is
	 * copied through createValue and returned at once, so later entries are never read. With
	 * onlyNumbers true only numbers are counted; with false every non-empty entry is counted and
	 * adds its number value. Example: entries 2, 4 and one empty entry give n = 2 and a result of
	 * 3.
	 */
	public static QValue average(QValueList argumentValues[], boolean onlyNumbers)
	{
		double result = 0.0;
		int n = 0;
		Cell cell = new Cell();
		for (QValueList values : argumentValues)
		{
			int l = values.size();
			for (int i = 0; i < l; ++i)
			{
				QValue val = values.getValue(i, cell);
				if (val.isError())
					return ValueFactory.instance().createValue(val);
				// Because && binds tighter than ||, this reads as isNumber OR (NOT onlyNumbers AND
				// NOT isEmpty), so empty entries are never counted in either mode.
				if (val.isNumber() || !onlyNumbers && !val.isEmpty())
				{
					++n;
					result += val.getNumberValue();
				}
			}
		}
		// No counted entry means a division by zero, so #DIV/0! is returned in place of the mean.
		if (n == 0)
			return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
		return ValueFactory.instance().createValue(result / n);
	}

	public static class AverageA extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical6"); //$NON-NLS-1$
		public static final String cName = "averagea"; //$NON-NLS-1$
		
		public AverageA()
		{
		}
		
		/**
		 * Same path as Average, except that average is called with onlyNumbers false, so non-empty
		 * non-number entries count toward n.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}

	      resultValueList.addValue(average(argumentValues, false));
	      return resultValueList;		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.averageaArgDescription;
		}
		public String getSampleMatrix()
		{
			return "AlphaNumeric"; //$NON-NLS-1$
		}
	}

	public static class AverageDeviation extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical9"); //$NON-NLS-1$
		public static final String cName = "avedev"; //$NON-NLS-1$
		
		public AverageDeviation()
		{
		}
		
		/**
		 * Computes the mean of the absolute distances from the mean, over number entries only.
		 * Example: 1, 2, 6 have mean 3 and distances 2, 1 and 3, so the result is 6 / 3 = 2.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
	      // The mean is read only inside the loop when an entry is a number. If there are no
	      // numbers, n stays 0 and the #NUM! branch runs without reading the mean.
	      QValue values = average(argumentValues, true);
	      double result = 0.0;
	      int n = 0;
			Cell value = new Cell();
			for (QValueList l : argumentValues)
			{
				int ll = l.size();
				for(int i = 0; i < ll; ++i)
				{
					if (l.getValue(i, value).isNumber())
					{
						// getValue is called again with the same Cell to read the number after the
						// isNumber test.
						result += Math.abs(l.getValue(i, value).getNumberValue() - values.getNumberValue());
						++n;
					}
				}
			}
			// With no number entries the result is #NUM!, not the #DIV/0! that average would give
			// for the same input.
			if (n == 0)
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!")); //$NON-NLS-1$
			else
				resultValueList.addValue(ValueFactory.instance().createValue(result / n));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.avedevArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}

	public static class Count extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical12"); //$NON-NLS-1$
		public static final String cName = "count"; //$NON-NLS-1$
		
		public Count()
		{
		}
		
		/**
		 * No errorInArguments check is made here. Error entries are not passed on; count simply
		 * counts only the entries that match its test.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
			QValue result = count(argumentValues, true);
			resultValueList.addValue(result);
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.countArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}
	
	/**
	 * Counts entries across all lists without ever returning early. With onlyNumbers true only
	 * isNumber entries are counted; with false every entry whose isEmpty is false is counted.
	 * Example: 5, "a" and one empty entry give 1 in the first mode and 2 in the second.
	 */
	public static QValue count(QValueList argumentValues[], boolean onlyNumbers)
	{
		int n = 0;
		Cell cell = new Cell();
		for (QValueList l : argumentValues)
		{
			int ll = l.size();
			for (int i = 0; i < ll; ++i)
			{
				QValue val = l.getValue(i, cell);
				if (onlyNumbers)
				{
					if (val.isNumber())
						++n;
				}
				else
				{
					if (!val.isEmpty())
						++n;
				}
			}
		}
		return ValueFactory.instance().createValue(n);
	}

	public static class CountA extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical15"); //$NON-NLS-1$
		public static final String cName = "counta"; //$NON-NLS-1$
		
		public CountA()
		{
		}
		
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
			// Same as Count, but with onlyNumbers false, so every non-empty entry counts.
			QValue result = count(argumentValues, false);
			resultValueList.addValue(result);
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.countaArgDescription;
		}
		public String getSampleMatrix()
		{
			return "AlphaNumeric"; //$NON-NLS-1$
		}
	}

	/**
	 * Extends Function directly rather than Statistical, so it can declare exactly one value-list
	 * argument with no cRepeat entry after it.
	 */
	public static class CountBlank extends Function
	{
		public static String cDescription = Messages.getString("Statistical18"); //$NON-NLS-1$

		private static final FunctionParameterType types[] = new FunctionParameterType[] { 
			FunctionParameterType.cValueList };

		public static final String cName = "countblank"; //$NON-NLS-1$
		
		public CountBlank()
		{
		}
		
		public FunctionParameterType[] getArgumentTypes()
		{
			return types;
		}

		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValue;
		}
		
		/**
		 * Reads only argumentValues[0] and counts entries that are empty or are strings equal to
		 * "". Example: an empty entry, "", "a" and 5 give 2.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
			int n = 0;
			QValueList l = argumentValues[0];
			for (int i = 0; i < l.size(); ++i)
			{
				// Uses the one-argument getValue here, unlike the Cell-taking form used elsewhere
				// in this file.
				QValue value = l.getValue(i);
				if (value.isEmpty() || value.isString() && value.getStringValue().equals("")) //$NON-NLS-1$
					++n;
			}
			resultValueList.addValue(ValueFactory.instance().createValue(n));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.countblankArgDescription;
		}
		public String getSampleMatrix()
		{
			return "AlphaNumeric"; //$NON-NLS-1$
		}
	}

	public static class Max extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical22"); //$NON-NLS-1$
		public static final String cName = "max"; //$NON-NLS-1$
		
		public Max()
		{
		}
		
		/**
		 * The running maximum starts at -Double.MAX_VALUE, so any finite number replaces it. gotit
		 * records whether any number was seen, so that input with no numbers gives 0 rather than
		 * the starting value. Example: -5 and -2 give -2; strings only give 0.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
			double result = -Double.MAX_VALUE;
			Cell cel = new Cell();
			boolean gotit = false;
			for (QValueList values : argumentValues)
			{
				int l = values.size();
				for (int i = 0; i < l; ++i)
				{
					QValue value = values.getValue(i, cel);
					if (value.isNumber())
					{
						if (value.getNumberValue() > result)
							result = value.getNumberValue();
						gotit = true;
					}
					else if (value.isError())
					{
						resultValueList.addValue(value);
						return resultValueList;
					}
				}
			}
			if (!gotit)
				result = 0.0;
			resultValueList.addValue(ValueFactory.instance().createValue(result));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.maxArgDescripton;
		}
		public String getSampleMatrix()
		{
			return "Ordering"; //$NON-NLS-1$
		}
	}

	public static class MaxA extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical25"); //$NON-NLS-1$
		public static final String cName = "maxa"; //$NON-NLS-1$
		
		public MaxA()
		{
		}
		
		/**
		 * Like Max, but each string entry is treated as 0, and no errorInArguments check is made
		 * before the scan.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
			double result = -Double.MAX_VALUE;
			Cell cel = new Cell();
			boolean gotit = false;
			for (QValueList values : argumentValues)
			{
				int l = values.size();
				for (int i = 0; i < l; ++i)
				{
					QValue value = values.getValue(i, cel);
					if (value.isNumber())
					{
						if (value.getNumberValue() > result)
							result = value.getNumberValue();
						gotit = true;
					}
					else if (value.isString())
					{
						if (0.0 > result)
							result = 0.0;
						gotit = true;
					}
					else if (value.isError())
					{
						resultValueList.addValue(ValueFactory.instance().createValue(value));
						return resultValueList;
					}
				}
			}
			if (!gotit)
				result = 0.0;
			resultValueList.addValue(ValueFactory.instance().createValue(result));
			return resultValueList;

		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.maxaArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Ordering"; //$NON-NLS-1$
		}
	}

	public static class Min extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical28"); //$NON-NLS-1$
		public static final String cName = "min"; //$NON-NLS-1$
		
		public Min()
		{
		}
		
		/**
		 * Mirror of Max: the running minimum starts at Double.MAX_VALUE, and with no number
		 * entries the result falls back to 0. Example: 4 and 9 give 4.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
			double res = Double.MAX_VALUE;
			Cell cel = new Cell();
			boolean gotit = false;
			for (QValueList values : argumentValues)
			{
				int l = values.size();
				for (int i = 0; i < l; ++i)
				{
					QValue value = values.getValue(i, cel);
					if (value.isNumber())
					{
						gotit = true;
						if (value.getNumberValue() < res)
							res = value.getNumberValue();
					}
					else if (value.isError())
					{
						resultValueList.addValue(ValueFactory.instance().createValue(value));
						return resultValueList;
					}
				}
			}
			if (!gotit)
				res = 0.0;
			resultValueList.addValue(ValueFactory.instance().createValue(res));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.minArgDescripton;
		}
		public String getSampleMatrix()
		{
			return "Ordering"; //$NON-NLS-1$
		}
	}

	public static class MinA extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical31"); //$NON-NLS-1$
		public static final String cName = "mina"; //$NON-NLS-1$
		
		public MinA()
		{
		}
		
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
			double res = Double.MAX_VALUE;
			Cell cel = new Cell();
			boolean gotit = false;
			for (QValueList values : argumentValues)
			{
				int l = values.size();
				for (int i = 0; i < l; ++i)
				{
					QValue value = values.getValue(i, cel);
					if (value.isNumber())
					{
						gotit = true;
						if (value.getNumberValue() < res)
							res = value.getNumberValue();
					}
					else if (value.isString())
					{
						gotit = true;
						if (0.0 < res)
							res = 0.0;
					}
					else if (value.isError())
					{
						resultValueList.addValue(ValueFactory.instance().createValue(value));
						return resultValueList;
					}
				}
			}
			if (!gotit)
				res = 0.0;
			resultValueList.addValue(ValueFactory.instance().createValue(res));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.minaArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Ordering"; //$NON-NLS-1$
		}
	}

	public static class GeometricMean extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical34"); //$NON-NLS-1$
		public static final String cName = "geomean"; //$NON-NLS-1$
		
		public GeometricMean()
		{
		}
		
		/**
		 * Multiplies all positive numbers and takes the n-th root of the product. Non-number
		 * entries are skipped.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			QValue value;
			double result = 1.0;
			int n = 0;
			Cell cel = new Cell();
			for (QValueList values : argumentValues)
			{
				for (int i = 0; i < values.size(); ++i)
				{
					value = values.getValue(i, cel);
					if (value.isNumber())
					{
						// Written as NOT (value > 0), so zero, negatives and NaN all give #NUM!,
						// because any comparison with NaN is false.
						if (!(value.getNumberValue() > 0))
						{
							resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!")); //$NON-NLS-1$
							return resultValueList;
						}
						result *= value.getNumberValue();
						++n;
					}
				}
			}
			// With no number entries the result is #NUM!.
			if (n == 0)
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!")); //$NON-NLS-1$
				return resultValueList;
			}
			// Example: 2 and 8 give a product of 16 with n = 2, and 16^(1/2) = 4.
			value = ValueFactory.instance().createValue(Math.pow(result, 1.0 / n));
			resultValueList.addValue(value);
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.geomeanArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}

	public static class Mode extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical37"); //$NON-NLS-1$
		public static final String cName = "mode"; //$NON-NLS-1$
		
		public Mode()
		{
		}
		
		/**
		 * Finds every number that occurs most often. Distinct values are kept in values[] and
		 * their counts at the same index in count[].
		 */
		public QValueList evaluate(QValueList argArr[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argArr);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			// The total entry count is an upper bound on the number of distinct numbers, so
			// count[] and values[] sized to it cannot overrun.
			int n = 0;
			for (QValueList list : argArr)
			{
				n += list.size();
			}
			int count[] = new int[n];
			double values[] = new double[n];
			int values_index = 0;
			int max = 0;
			Cell cel = new Cell();
			for (QValueList list : argArr)
			{
				for(int i = 0; i < list.size(); ++i)
				{
					// The type test uses the one-argument getValue; the number itself is then read
					// through the Cell form.
					if (list.getValue(i).isNumber())
					{
						double val = list.getValue(i, cel).getNumberValue();
						// Searches only the first values_index slots, using exact == on doubles,
						// so 2.0 and 2.0000001 are kept as separate values.
						int index = find(val, values, values_index);
						if (index < 0)
						{
							// A value not seen before is appended at values_index; its count slot
							// starts at 0 in the new array and is raised to 1 just below.
							index = values_index;
							values[values_index++] = val;
						}
						++count[index];
						if (count[index] > max)
							max = count[index];
					}
				}
			}
			// With no number entries the result is #N/A.
			if (values_index < 1)
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A")); //$NON-NLS-1$
				return resultValueList;
			}
			// Every value whose count equals max is added, in order of first appearance. Example:
			// 1, 2, 2, 3, 3 give counts 1, 2 and 2, so the result list holds 2 then 3. If all
			// values are distinct, every value is returned.
			for(int i = 0; i < values_index; ++i)
				if (count[i] == max)
					resultValueList.addValue(ValueFactory.instance().createValue(values[i]));
			return resultValueList;
		}
		/**
		 * Overridden to cValueList because evaluate can append several tied values.
		 */
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValueList;
		}
		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.modeArgDescription;
		}
		/**
		 * Returns the index of the first element of dp[0..n) equal to cp. When the loop ends
		 * without a break, i equals n and the result becomes -1.
		 */
		private int find(double cp, double dp[], int n)
		{
			int i;
			for (i = 0; i < n; ++i)
				if (cp == dp[i])
					break;
			if (i >= n)
				i = -1;
			return i;
		}
		public String getSampleMatrix()
		{
			return "Ordering"; //$NON-NLS-1$
		}
	}

	public static class Standardize extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical40"); //$NON-NLS-1$
		/**
		 * Three single-value arguments, read in order as x, mean and standard deviation.
		 */
		static final FunctionParameterType cTypes[] = new FunctionParameterType[] { 
    		FunctionParameterType.cValue,
			FunctionParameterType.cValue,
			FunctionParameterType.cValue	
		};
		public static final String cName = "standardize"; //$NON-NLS-1$
		
		public Standardize()
		{
		}
		
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}
		
		/**
		 * Checks the types and the range of its arguments, then delegates to the static
		 * standardize.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			// Only the first value of each argument list is used.
			QValue x = argumentValues[0].getFirstValue();
			QValue mean = argumentValues[1].getFirstValue();
			QValue standard_dev = argumentValues[2].getFirstValue();
			if (!x.isNumber() || !mean.isNumber() || !standard_dev.isNumber())
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
				return resultValueList;
			}
			double result, xval = x.getNumberValue(), meanval = mean.getNumberValue(), standard_devval = standard_dev.getNumberValue();
			// A standard deviation of zero or less gives #NUM!, so the division in standardize
			// never has a zero divisor on this path.
			if (standard_devval <= 0.0)
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!")); //$NON-NLS-1$
				return resultValueList;
			}
			// Example: x = 7, mean = 5 and standard deviation 2 give (7 - 5) / 2 = 1.
			result = standardize(xval, meanval, standard_devval);
			resultValueList.addValue(ValueFactory.instance().createValue(result));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.standardizeArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Other"; //$NON-NLS-1$
		}
	}

	/**
	 * Has no guard of its own, so callers must pass a non-zero standard deviation; with 0 the
	 * double division gives an infinity or NaN.
	 */
	public static double standardize(double x, double mean, double standard_dev)
	{
		return (x - mean) / standard_dev;
	}

	public static class StandardDeviation extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical43"); //$NON-NLS-1$
		public static final String cName = "stdev"; //$NON-NLS-1$
		
		public StandardDeviation()
		{
		}
		
		/**
		 * Sample standard deviation over numbers only: the square root of variance(args, true,
		 * true). An error from variance is passed on unchanged. Example: 2, 4, 6 have a variance
		 * of 4 and so give 2.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			QValue result = variance(argumentValues, true, true);
			if (result.isNumber())
				resultValueList.addValue(ValueFactory.instance().createValue(Math.sqrt(result.getNumberValue())));
			else
				resultValueList.addValue(result);
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.stdevArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}

	public static class StandardDeviationA extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical46"); //$NON-NLS-1$
		public static final String cName = "stdeva"; //$NON-NLS-1$
		
		public StandardDeviationA()
		{
		}
		
		/**
		 * Sample standard deviation in which non-empty non-number entries are also counted,
		 * through variance(args, true, false).
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			QValue result = variance(argumentValues, true, false);
			if (result.isNumber())
				resultValueList.addValue(ValueFactory.instance().createValue(Math.sqrt(result.getNumberValue())));
			else
				resultValueList.addValue(result);
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.stdevaArgDescription;
		}
		public String getSampleMatrix()
		{
			return "AlphaNumeric"; //$NON-NLS-1$
		}
	}

	public static class StandardDeviationPopulation extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical49"); //$NON-NLS-1$
		public static final String cName = "stdevp"; //$NON-NLS-1$
		
		public StandardDeviationPopulation()
		{
		}
		
		/**
		 * Population standard deviation over numbers only: variance(args, false, true) divides by
		 * n rather than n - 1. Example: 2, 4, 6 give sqrt(8 / 3), about 1.633.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			QValue result = variance(argumentValues, false, true);
			if (result.isNumber())
				resultValueList.addValue(ValueFactory.instance().createValue(Math.sqrt(result.getNumberValue())));
			else
				resultValueList.addValue(result);
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.stdevpArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}

	public static class StandardDeviationPopulationA extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical52"); //$NON-NLS-1$
		public static final String cName = "stdevpa"; //$NON-NLS-1$
		
		public StandardDeviationPopulationA()
		{
		}
		
		/**
		 * Population standard deviation in which non-empty non-number entries also count, through
		 * variance(args, false, false).
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			QValue result = variance(argumentValues, false, false);
			if (result.isNumber())
				resultValueList.addValue(ValueFactory.instance().createValue(Math.sqrt(result.getNumberValue())));
			else
				resultValueList.addValue(result);
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.stdevpaArgDescription;
		}
		public String getSampleMatrix()
		{
			return "AlphaNumeric"; //$NON-NLS-1$
		}
	}

	/**
	 * Square root of variance with the same flags; any error value is returned unchanged.
	 * Correlation, Kurtosis and Skew use this helper.
	 */
	public static QValue standardDeviation(QValueList args[], boolean sample, boolean onlyNumbers)
	{
		QValue result = variance(args, sample, onlyNumbers);
		if (!result.isError())
			result = ValueFactory.instance().createValue(Math.sqrt(result.getNumberValue()));
		return result;
	}
	
	public static class Variance extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical55"); //$NON-NLS-1$
		public static final String cName = "var"; //$NON-NLS-1$
		
		public Variance()
		{
		}
		
		/**
		 * Sample variance of numbers only, through variance(args, true, true).
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			resultValueList.addValue(variance(argumentValues, true, true));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.varArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}

	public static class VarianceA extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical58"); //$NON-NLS-1$
		public static final String cName = "vara"; //$NON-NLS-1$
		
		public VarianceA()
		{
		}
		
		/**
		 * Sample variance in which non-empty non-number entries also count.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			resultValueList.addValue(variance(argumentValues, true, false));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.varaArgDescription;
		}
		public String getSampleMatrix()
		{
			return "AlphaNumeric"; //$NON-NLS-1$
		}
	}

	public static class VariancePopulation extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical61"); //$NON-NLS-1$
		public static final String cName = "varp"; //$NON-NLS-1$
		
		public VariancePopulation()
		{
		}
		
		/**
		 * Population variance of numbers only, dividing by n.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			resultValueList.addValue(variance(argumentValues, false, true));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.varpArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}

	public static class VariancePopulationA extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical64"); //$NON-NLS-1$
		public static final String cName = "varpa"; //$NON-NLS-1$
		
		public VariancePopulationA()
		{
		}
		
		/**
		 * Population variance in which non-empty non-number entries also count.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			resultValueList.addValue(variance(argumentValues, false, false));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.varpaArgDescription;
		}
		public String getSampleMatrix()
		{
			return "AlphaNumeric"; //$NON-NLS-1$
		}
	}
	
	/**
	 * Selects entries with the same rules as average: errors are copied and returned at once,
	 * empty entries are skipped, and non-numbers are used only when onlyNumbers is false. Returns
	 * the sum of squared deviations divided by n - 1 for a sample or by n for a population.
	 */
	public static QValue variance(QValueList args[], boolean sample, boolean onlyNumbers)
	{
		int n = 0;
		// single pass: running mean and running sum of squared deviations
		double mean = 0.0;
		// m is the running sum of squared deviations from the current mean; it is the numerator of
		// the variance.
		double m = 0.0;
		double delta = 0.0;
		Cell cell = new Cell();
		for (int i = 0; i < args.length; ++i)
		{
			int ll = args[i].size();
			for (int j = 0; j < ll; ++j)
			{
				QValue val = args[i].getValue(j, cell);
				if (val.isError())
					return ValueFactory.instance().createValue(val);
				if (!val.isEmpty())
				{
					if (!onlyNumbers || val.isNumber())
					{
						double v = val.getNumberValue();
						++n;
						// Each step shifts the mean by delta / n and adds delta times the new
						// deviation to m. Example for 2, 4, 6: after 2 the mean is 2 and m is 0;
						// after 4 the mean is 3 and m is 2; after 6 the mean is 4 and m is 8.
						delta = v - mean;
						mean += delta / n;
						m += delta * (v - mean);
					}
				}
			}
		}
		// && binds tighter than ||. A sample needs at least 2 entries because it divides by n - 1,
		// and a population needs at least 1; otherwise the result is #DIV/0!.
		if (sample && n < 2 || !sample && n < 1)
			return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
		double result;
		// Example: m = 8 with n = 3 gives 8 / 2 = 4 as a sample and 8 / 3, about 2.667, as a
		// population.
		if (sample)
			result = m / (n - 1);
		else
			result = m / n;
		return ValueFactory.instance().createValue(result);
	}
	
	/**
	 * Computes the same value in two passes. First it takes the mean through average with the same
	 * onlyNumbers flag, then it sums the squared deviations from that mean.
	 */
	public static QValue varianceTwoPass(QValueList args[], boolean sample, boolean onlyNumbers)
	{
		// average returns the first error value it meets, which is why the loop below has no
		// isError test. Its counting rule matches this loop's, so both passes use the same
		// entries.
		QValue mean = average(args, onlyNumbers);
		if (mean.isError())
			return mean;
		double mn = mean.getNumberValue();
		int n = 0;
		double sum = 0.0;
		Cell cell = new Cell();
		for (int i = 0; i < args.length; ++i)
		{
			int ll = args[i].size();
			for (int j = 0; j < ll; ++j)
			{
				QValue val = args[i].getValue(j, cell);

				if (!val.isEmpty())
				{
					if (!onlyNumbers || val.isNumber())
					{
						++n;
						double v = val.getNumberValue();
						double delta = v - mn;
						// Example: 2, 4, 6 with mean 4 give 4 + 0 + 4 = 8, the same numerator as
						// the single-pass method.
						sum += (delta * delta);
					}
				}
			}
		}
		if (!sample && n < 1 || sample && n < 2)
			return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
		double result;
		if (sample)
			result = sum / (n - 1);
		else
			result = sum / n;
		return ValueFactory.instance().createValue(result);
	}

	/**
	 * Accumulates the sum and the sum of squares in one pass, then applies (n·Σx² − (Σx)²) divided
	 * by n(n − 1) for a sample or by n² for a population. Entry selection and error handling match
	 * variance.
	 */
	public static QValue varianceOLD(QValueList args[], boolean sample, boolean onlyNumbers)
	{
		int n = 0;
		double sumSquares = 0.0;
		double sum = 0.0;
		Cell cell = new Cell();
		for (int i = 0; i < args.length; ++i)
		{
			int ll = args[i].size();
			for (int j = 0; j < ll; ++j)
			{
				QValue val = args[i].getValue(j, cell);
				if (val.isError())
					return ValueFactory.instance().createValue(val);
				if (!val.isEmpty())
				{
					if (!onlyNumbers || val.isNumber())
					{
						double value = val.getNumberValue();
						sumSquares += (value * value);
						sum += value;
						++n;
					}
				}
			}
		}
		if (!sample && n < 1 || sample && n < 2)
			return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
		double result;
		// Example: 2, 4, 6 give Σx² = 56 and Σx = 12, so 3·56 − 144 = 24; the sample result is 24
		// / 6 = 4 and the population result is 24 / 9, about 2.667.
		if (sample)
			result = (n * sumSquares - sum * sum) / (n * (n - 1));
		else
			result = (n * sumSquares - sum * sum) / (n * n);
		return ValueFactory.instance().createValue(result);
	}

	public static class Confidence extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical67"); //$NON-NLS-1$
		static final FunctionParameterType cTypes[] = new FunctionParameterType[] {
			FunctionParameterType.cValue, FunctionParameterType.cValue,
			FunctionParameterType.cValue };

		public static final String cName = "confidence"; //$NON-NLS-1$

		public Confidence()
		{
		}

		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		/**
		 * No errorInArguments check is made. The first value of each of the three arguments must
		 * be a number, otherwise the result is #VALUE!.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
			QValue alpha = argumentValues[0].getFirstValue();
			QValue stdDev = argumentValues[1].getFirstValue();
			QValue size = argumentValues[2].getFirstValue();
			if (!alpha.isNumber() || !stdDev.isNumber() || !size.isNumber())
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
				return resultValueList;
			}
			double alphaval = alpha.getNumberValue();
			double stdDevval = stdDev.getNumberValue();
			// Math.rint rounds to the nearest whole number and sends halves to the even one, so
			// 16.4 becomes 16 and 2.5 becomes 2.
			double sizeval = Math.rint(size.getNumberValue());
			QValue value;
			// alpha must lie strictly between 0 and 1, the standard deviation must be positive and
			// the rounded size at least 1; anything else gives #NUM!.
			if (alphaval <= 0.0 || alphaval >= 1.0 || stdDevval <= 0.0 || sizeval < 1.0)
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!")); //$NON-NLS-1$
				return resultValueList;
			}
			try
			{
				// The call receives 0.0, 1.0 and 1 − alpha / 2, so alpha = 0.05 passes 0.975.
				double result = DistributionFunctions
						.evaluateInverseNormalDistribution(0.0, 1.0, 1.0
								- (alphaval / 2.0));
				// The returned value is multiplied by stdDev / sqrt(size). Example: a standard
				// deviation of 2 and a size of 16 give a factor of 2 / 4 = 0.5.
				result = result * stdDevval / Math.sqrt(sizeval);
				value = ValueFactory.instance().createValue(result);
				resultValueList.addValue(value);
			}
			catch (NonConvergenceException nce)
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue(
						"#N/A")); //$NON-NLS-1$
			}
			return resultValueList;
		}
		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.confidenceArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Other"; //$NON-NLS-1$
		}
	}

	public static class Correlation extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical70"); //$NON-NLS-1$
		static final FunctionParameterType cTypes[] = new FunctionParameterType[] {
				FunctionParameterType.cValueList,
				FunctionParameterType.cValueList };
		public static final String cName = "correl"; //$NON-NLS-1$

		public Correlation()
		{
		}

		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		/**
		 * Divides the population covariance by the product of the two population standard
		 * deviations, all taken over positions where both lists hold numbers. No errorInArguments
		 * check is made.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
			QValueList list1 = argumentValues[0];
			QValueList list2 = argumentValues[1];
			QValue value;
			// Lists of different sizes give #N/A.
			if (list1.size() != list2.size())
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A")); //$NON-NLS-1$
				return resultValueList;
			}
			int n = list1.size();
			// Any error from covariance is returned as the result. That includes #DIV/0! when no
			// position has numbers in both lists.
			QValue covariance_val = covariance(list1, list2);
			if (covariance_val.isError())
			{
				resultValueList.addValue(covariance_val);
				return resultValueList;
			}
			QValueList dummy[] = new QValueList[1];
			QValue sigmaX;
			QValue sigmaY;
			Cell val1 = new Cell();
			Cell val2 = new Cell();
			QValueList nlist1 = ValueListFactory.instance().createMultipleValueList(n);
			QValueList nlist2 = ValueListFactory.instance().createMultipleValueList(n);
			// A pair is kept only when both entries are numbers, so nlist1 and nlist2 stay aligned
			// and hold the same positions that covariance used.
			for (int i = 0; i < n; ++i)
			{
				if (list1.getValue(i, val1).isNumber() && list2.getValue(i, val2).isNumber())
				{
					nlist1.addValue(list1.getValue(i));
					nlist2.addValue(list2.getValue(i));
				}
			}
			// The one-slot array is reused for both standardDeviation calls, so X must be computed
			// before the slot is refilled with nlist2.
			dummy[0] = nlist1;
			// The population form (false) matches covariance dividing by n, so the factors of n
			// cancel. Example: x = 1, 2, 3 and y = 2, 4, 6 give a covariance of 4/3, sigmaX =
			// sqrt(2/3) and sigmaY = sqrt(8/3), so r = 1.
			sigmaX = standardDeviation(dummy, false, true);
			if (sigmaX.isError())
			{
				resultValueList.addValue(sigmaX);
				return resultValueList;
			}
			dummy[0] = nlist2;
			sigmaY = standardDeviation(dummy, false, true);
			if (sigmaY.isError())
			{
				resultValueList.addValue(sigmaY);
				return resultValueList;
			}
			// If either list has no spread, the result is #DIV/0! instead of a division by zero.
			if (sigmaX.getNumberValue() != 0.0 && sigmaY.getNumberValue() != 0.0)
				value = ValueFactory
						.instance()
						.createValue(
								covariance_val.getNumberValue()
										/ (sigmaX.getNumberValue() * sigmaY
												.getNumberValue()));
			else
				value = ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
			resultValueList.addValue(value);
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.correlArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Regression"; //$NON-NLS-1$
		}
	}

	public static class Covariance extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical73"); //$NON-NLS-1$
		static final FunctionParameterType cTypes[] = new FunctionParameterType[] {
			FunctionParameterType.cValueList,
			FunctionParameterType.cValueList };
		public static final String cName = "covar"; //$NON-NLS-1$

		public Covariance()
		{
		}

		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		/**
		 * After the shared error check, returns the population covariance of the first two
		 * argument lists.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			resultValueList.addValue(covariance(argumentValues[0], argumentValues[1]));
			return resultValueList;
		}
		
		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.covarArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}

	/**
	 * Uses only positions where both lists hold numbers. The first pass forms both means and the
	 * second sums the products of the deviations. Lists of different sizes give #N/A.
	 */
	public static QValue covariance(QValueList list1, QValueList list2)
	{
		QValue value;
		double result;
		double mean_arg1 = 0.0;
		double mean_arg2 = 0.0;
		double mean_arg1arg2;
		int n = 0;
		if (list1.size() != list2.size())
			return ValueFactory.instance().createErrorValue("#N/A"); //$NON-NLS-1$
		Cell val1 = new Cell();
		Cell val2 = new Cell();
		for (int i = 0, ii = list1.size(); i < ii; ++i)
		{
			if (list1.getValue(i, val1).isNumber() && list2.getValue(i, val2).isNumber())
			{
				mean_arg1 += list1.getValue(i, val1).getNumberValue();
				mean_arg2 += list2.getValue(i, val2).getNumberValue();
				++n;
			}
		}
		// When no position has numbers in both lists, the result is #DIV/0!.
		if (n < 1)
			return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
		mean_arg1 /= (double) n;
		mean_arg2 /= (double) n;
		mean_arg1arg2 = 0.0;
		// The second pass must apply exactly the same both-numbers test as the first, so that the
		// n used for the means also counts the product terms.
		for (int i = 0, ii = list1.size(); i < ii; ++i)
		{
			if (list1.getValue(i, val1).isNumber() && list2.getValue(i, val2).isNumber())
			{
				mean_arg1arg2 += ((list1.getValue(i, val1).getNumberValue() - mean_arg1) * (list2
					.getValue(i, val2).getNumberValue() - mean_arg2));
			}
		}
		// Divides by n, which gives the population covariance. Example: x = 1, 2, 3 and y = 2, 4,
		// 6 give deviation products 2, 0 and 2, so 4 / 3.
		result = mean_arg1arg2 / (double) n;
		value = ValueFactory.instance().createValue(result);
		return value;
	}

	public static class DeviationSquares extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical76"); //$NON-NLS-1$
		public static final String cName = "devsq"; //$NON-NLS-1$
		
		public DeviationSquares()
		{
		}

		/**
		 * Sums the squared deviation of each number from the mean of the numbers. Non-number
		 * entries are skipped.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			double result = 0.0;
			// An error from average is returned as the result, including #DIV/0! when there are no
			// numbers.
			QValue mean = average(argumentValues, true);
			if (mean.isError())
			{
				resultValueList.addValue(mean);
				return resultValueList;
			}
			Cell val = new Cell();
			for (QValueList values : argumentValues)
			{
				int l = values.size();
				for (int i = 0; i < l; ++i)
				{
					if (values.getValue(i, val).isNumber())
					{
						// Example: 2, 4, 6 with mean 4 give 4 + 0 + 4 = 8.
						result += Math.pow(values.getValue(i, val).getNumberValue() - mean.getNumberValue(), 2.0);
					}
				}
			}
			resultValueList.addValue(ValueFactory.instance().createValue(result));
			return resultValueList;		
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.devsqArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}

	public static class HarmonicMean extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical79"); //$NON-NLS-1$
		public static final String cName = "harmean"; //$NON-NLS-1$
		
		public HarmonicMean()
		{
		}
		
		/**
		 * Computes n divided by the sum of reciprocals of the numbers. Any number of zero or less
		 * gives #NUM! at once.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			double result = 0.0;
			int n = 0;
			Cell cel = new Cell();
			for (QValueList values : argumentValues)
			{
				int l = values.size();
				for (int i = 0; i < l; ++i)
				{
					QValue value = values.getValue(i, cel);
					if (value.isNumber())
					{
						if (value.getNumberValue() <= 0.0)
						{
							resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!")); //$NON-NLS-1$
							return resultValueList;
						}
						result += 1.0 / value.getNumberValue();
						++n;
					}
				}
			}
			// A reciprocal sum of zero, as when no numbers were seen, gives #N/A.
			if (result == 0.0)
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A")); //$NON-NLS-1$
			else
				resultValueList.addValue(ValueFactory.instance().createValue(n / result));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.harmeanArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}

	public static class Kurtosis extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical82"); //$NON-NLS-1$
		public static final String cName = "kurt"; //$NON-NLS-1$
		
		public Kurtosis()
		{
		}
		
		/**
		 * Gathers the numbers into one list, then computes the bias-corrected excess kurtosis from
		 * the sample standard deviation and the sum of fourth powers of the deviations.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			QValueList nvalues;
			QValueList values = ValueListFactory.instance().createMultipleValueList();
			Cell val = new Cell();
			for (QValueList list : argumentValues)
			{
				nvalues = list;
				for (int i = 0, ll = nvalues.size(); i < ll; ++i)
				{
					if (nvalues.getValue(i, val).isNumber())
						values.addValue(nvalues.getValue(i));
				}
			}
			int n = values.size();
			// The formula divides by n - 1, n - 2 and n - 3, so fewer than four numbers give
			// #DIV/0!.
			if (n < 4)
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#DIV/0!")); //$NON-NLS-1$
				return resultValueList;
			}
			QValueList newArg[] = new QValueList[1];
			newArg[0] = values;
			// values holds only numbers, and here there are at least four of them, so this sample
			// standard deviation is a number.
			QValue stdval = standardDeviation(newArg, true, true);
			double sd = stdval.getNumberValue();
			// Identical values give a standard deviation of zero, which would divide by zero
			// below, so #DIV/0! is returned.
			if (sd == 0.0)
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#DIV/0!")); //$NON-NLS-1$
				return resultValueList;
			}
			double sum = 0.0;
			double m = average(newArg, true).getNumberValue();
			for (int i = 0; i < n; ++i)
			{
				double num = values.getValue(i).getNumberValue();
				num -= m;
				sum += Math.pow(num, 4.0);
			}
			// The (double) casts make the count products use double arithmetic, so large n cannot
			// overflow an int.
			double result = (double) n * (n + 1) * sum / ((n - 1) * Math.pow(sd, 4.0));
			double tmp = 3.0 * Math.pow(n - 1, 2.0);
			// Example: 1, 2, 3, 4 have mean 2.5, Σ(x − m)⁴ = 10.25 and s⁴ = 25/9; 20 · 10.25 / (3
			// · 25/9) = 24.6, and (24.6 − 27) / (2 · 1) = −1.2.
			result = (result - tmp) / ((double) (n - 2) * (n - 3));
			resultValueList.addValue(ValueFactory.instance().createValue(result));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.kurtArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Other"; //$NON-NLS-1$
		}
	}

	public static class Skew extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical85"); //$NON-NLS-1$
		public static final String cName = "skew"; //$NON-NLS-1$
		
		public Skew()
		{
		}
		
		/**
		 * Gathers the numbers into one list, then computes the sample skewness from the cubed
		 * deviations and the sample standard deviation.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			QValueList nvalues;
			QValueList values = ValueListFactory.instance().createMultipleValueList();
			Cell val = new Cell();
			for (QValueList list : argumentValues)
			{
				nvalues = list;
				for (int i = 0, ll = nvalues.size(); i < ll; ++i)
				{
					if (nvalues.getValue(i, val).isNumber())
						values.addValue(nvalues.getValue(i));
				}
			}
			int n = values.size();
			// Three numbers are required here, so that (n-1)(n-2) is not zero.
			if (n < 3)
			{
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#DIV/0!")); //$NON-NLS-1$
				return resultValueList;
			}
			QValueList newArg[] = new QValueList[1];
			newArg[0] = values;
			QValue stdval = standardDeviation(newArg, true, true);
			double sd = stdval.getNumberValue();
			if (sd == 0.0)
			{
				// Identical values give a standard deviation of zero, so #DIV/0! is returned.
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#DIV/0!")); //$NON-NLS-1$
				return resultValueList;
			}
			double m = average(newArg, true).getNumberValue();
			double sum = 0.0;
			for (int i = 0; i < n; ++i)
			{
				double num = values.getValue(i).getNumberValue();
				num -= m;
				sum += Math.pow(num, 3.0);
			}
			// Example: 1, 2, 6 have mean 3, cubed deviations −8, −1 and 27 summing to 18, and s =
			// sqrt(7); 3 · 18 / (2 · 1 · 7^1.5) is about 1.458.
			double result = (n * sum) / ((double) (n - 1) * (n - 2) * Math.pow(sd, 3.0));
			resultValueList.addValue(ValueFactory.instance().createValue(result));
			return resultValueList;
		}
		
		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.skewArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Other"; //$NON-NLS-1$
		}
	}

	public static class SumProduct extends Statistical
	{
		public static String cDescription = Messages.getString("Statistical88"); //$NON-NLS-1$
		/**
		 * Same shape as the base class array, but kept as a separate array owned by this class.
		 */
		static final FunctionParameterType cTypes[] = new FunctionParameterType[] { 
				FunctionParameterType.cValueList,
				FunctionParameterType.cRepeat };
		public static final String cName = "sumproduct"; //$NON-NLS-1$
		
		public SumProduct()
		{
		}
		
		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}

		/**
		 * Every argument list must have the size of the first, otherwise the result is #VALUE!.
		 * For each position it multiplies the entries of all lists, then adds the products.
		 */
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList)
		{
	      QValue ev = errorInArguments(argumentValues);
			if (ev != null)
			{
		      resultValueList.addValue(ValueFactory.instance().createValue(ev));
		      return resultValueList;
			}
			int n = argumentValues[0].size();
			double result = 0.0;
			int i;
			for (i = 0; i < argumentValues.length; ++i)
			{
				if (argumentValues[i].size() != n)
				{
					resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
					return resultValueList;
				}
			}
			for (i = 0; i < n; ++i)
			{
				double tmp = 1.0;
				for (QValueList lists : argumentValues)
				{
					// Reads position i from each list in argument order. An error value at any
					// position becomes the result as it stands.
					QValue value = lists.getValue(i);
					if (value.isError())
					{
						resultValueList.addValue(value);
						return resultValueList;
					}
					// A non-number entry turns the whole product for that position into 0.
					// Example: lists {1, 2} and {3, "x"} give 1·3 + 2·0 = 3.
					if (value.isNumber())
						tmp *= value.getNumberValue();
					else
						tmp *= 0.0;
				}
				result += tmp;
			}
			resultValueList.addValue(ValueFactory.instance().createValue(result));
			return resultValueList;
		}

		public String getName()
		{
			return cName;
		}
		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.sumproductArgDescription;
		}
		public String getSampleMatrix()
		{
			return "Numerical"; //$NON-NLS-1$
		}
	}
}
