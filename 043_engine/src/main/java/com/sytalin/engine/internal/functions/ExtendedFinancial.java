/*
 * Computes xnpv and xirr over cash flows that are paired with dates. errorInLists checks the
 * paired lists for both functions and returns the first problem it finds as an error value, or
 * null when the lists are acceptable. The static xnpv discounts each payment by (1+rate) raised to
 * the number of days since the first date divided by 365, and it floors every date to a whole day.
 * xirr starts from a given or estimated rate and runs Newton's method on that same sum until it
 * converges or gives up.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.iapi.math.SubxDateTime;

public abstract class ExtendedFinancial extends Function
{
	public FunctionParameterType getReturnType()
	{
		return FunctionParameterType.cValue;
	}

	/**
	 * The checks run in a fixed order. A length mismatch gives #NUM!. Then, for each entry, a
	 * value error is returned before a date error, a non-number gives #VALUE!, a date below the
	 * minimum gives #VALUE!, and a date earlier than the first date gives #NUM!. Zero payments
	 * count as neither positive nor negative. With mustHaveOpposites, [-100, 110] passes and [100,
	 * 110] gives #NUM!. Empty lists pass unless opposites are required.
	 */
	protected QValue errorInLists(QValueList values, QValueList dates, boolean mustHaveOpposites)
	{
		if(values.size() != dates.size())
		{
			return QInternalValueFactory.cInstance.createErrorValue("#NUM!");
		}
		double firstDate = Double.NEGATIVE_INFINITY;
		int end = values.size();
		boolean hasPos = false;
		boolean hasNeg = false;
		for(int ct = 0;ct<end;ct++)
		{
			QValue value = values.getValue(ct);
			QValue date = dates.getValue(ct);
			if(value.isError())
			{
				return value;
			}
			else if(date.isError())
			{
				return date;
			}
			if(!value.isNumber() || !date.isNumber())
			{
				return QInternalValueFactory.cInstance.createErrorValue("#VALUE!");
			}
			double d = value.getNumberValue();

			if(d < 0.0)
			{
				hasNeg = true;
			}
			else if(d > 0.0)
			{
				hasPos = true;
			}

			// validate dates
			if(date.getNumberValue() < SubxDateTime.cMinimumValidDateValue)
			{
				return QInternalValueFactory.cInstance.createErrorValue("#VALUE!");
			}
			// Dates are compared only against the floored first date, so [10, 30, 20] passes
			// because none of them is earlier than 10.
			if (ct == 0)
			{
				firstDate = Math.floor(date.getNumberValue());
			}
			else
			{
				if(Math.floor(date.getNumberValue()) < firstDate)
				{
					return QInternalValueFactory.cInstance.createErrorValue("#NUM!");
				}
			}
		}
		if(mustHaveOpposites && !(hasPos && hasNeg))
		{
			return QInternalValueFactory.cInstance.createErrorValue("#NUM!");
		}
		return null;
	}


	public static class ExtendedNetPresentValue extends ExtendedFinancial
	{
		private final static String sDescription = Messages.getString("ExtendedFinancial_XNPVDescription"); //$NON-NLS-1$
		public String getName()
		{
			return "xnpv"; //$NON-NLS-1$
		}
		final private static FunctionParameterType[] cArgumentTypes =
		{
			FunctionParameterType.cValue,
			FunctionParameterType.cValueList,
			FunctionParameterType.cValueList,
		};
		public FunctionParameterType[] getArgumentTypes()
		{
			return cArgumentTypes;
		}
		final private static String [] sArgDocs =
		{
			Messages.getString("ExtendedFinancial_XNPVarg0Desc"), //$NON-NLS-1$
			Messages.getString("ExtendedFinancial_XNPVarg1Desc"), //$NON-NLS-1$
			Messages.getString("ExtendedFinancial_XNPVarg2Desc"), //$NON-NLS-1$
		};
		public String [] getArgumentDocs()
		{
			return sArgDocs;
		}

		public String[] getArgumentNames()
		{
			return new String[] {Messages.getString("ExtendedFinancial_XNPVarg0"), Messages.getString("ExtendedFinancial_XNPVarg1"), Messages.getString("ExtendedFinancial_XNPVarg2")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}


		public String getDescription()
		{
			return sDescription;
		}

		protected QValue errorInArguments(QValueList [] arguments)
		{
			// The cash flows and dates are checked before the rate, so a list error takes
			// precedence over a rate error.
			QValue result = errorInLists(arguments[1],arguments[2],false);
			if(result == null)
			{
				QValue value = arguments[0].getFirstValue();
				if(value.isError())
				{
					result = value;
				}
				else if(!value.isNumber())
				{
					result = QInternalValueFactory.cInstance.createErrorValue("#VALUE!");
				}
			}
			return result;
		}
		public QValueList evaluate(QValueList [] arguments, QValueList result)
		{
			QValue value = errorInArguments(arguments);
			if(value != null)
			{
				result.addValue(value);
			}
			else
			{
				result.addValue(xnpv(arguments[0].getFirstValue(), arguments[1], arguments[2]));
			}
			return result;
		}
	}


	
	
	
	/**
	 * Requires non-empty dates with at least as many entries as values. For example, rate 0.1 with
	 * -100 on day 0 and 110 on day 365 gives -100 + 110/1.1 = 0.
	 */
	public static QValue xnpv(QValue rateValue, QValueList values, QValueList dates)
	{
		int end = values.size();
		double rate = rateValue.getNumberValue();
		double sum = 0.0;
		double firstDate = Math.floor(dates.getFirstValue().getNumberValue());

		for (int ct = 0; ct<end; ct++)
		{
			double payment = values.getValue(ct).getNumberValue();
			double date = Math.floor(dates.getValue(ct).getNumberValue());
			sum = sum + (payment/Math.pow(1.0+rate,((date - firstDate)/365.0)));
		}
		return QInternalValueFactory.cInstance.createNumberValue(sum);
	}

	public static class ExtendedInternalRateReturn extends ExtendedFinancial
	{
		public static String sDescription = Messages.getString("ExtendedFinancial_XIRRDescription"); //$NON-NLS-1$
		final static FunctionParameterType[] cTypes =
		{
			FunctionParameterType.cValueList,
			FunctionParameterType.cValueList,
			FunctionParameterType.cOptionalValue,
		};
		public FunctionParameterType[] getArgumentTypes()
		{

			return cTypes;
		}


		final static double cConvergenceAccuracy = 0.0000001;


		final static int cMaxIterations = 100;

		protected QValue errorInArguments(QValueList [] arguments)
		{
			// Opposite signs are required, because a stream that has only inflows or only outflows
			// has no zero to find.
			QValue result = errorInLists(arguments[0],arguments[1],true);
			if(result == null && arguments.length > 2)
			{
				// The guess may be empty but must not be a non-number.
				QValue value = arguments[2].getSafeFirstValue();
				if(value.isError())
				{
					result = value;
				}
				else if(!value.isNumber() && !value.isEmpty())
				{
					result = QInternalValueFactory.cInstance.createErrorValue("#VALUE!");
				}
			}
			return result;
		}
		public QValueList evaluate(QValueList [] arguments, QValueList result)
		{
			QValue value = errorInArguments(arguments);
			if(value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			QValueList values = arguments[0];
			QValueList dates = arguments[1];
			QValue guess = null;

			if(arguments[2].size() > 0)
			{
				guess = arguments[2].getSafeFirstValue();
			}

			// With no guess, the start is 0.1, or -0.1 when the payments sum below zero. If the
			// first payment is negative, the start becomes (sum - investment)/n/investment
			// instead. For [-100, 60, 60] the sum is 20, so the start is (20-100)/3/100 ≈ -0.267.
			if(guess == null || guess.isEmpty())
			{
				double sum = 0;
				int numVals = 0;
				for(int i=0; i<values.size(); i++)
				{
					value = values.getValue(i);
					sum += value.getNumberValue();
					numVals++;
				}
				QValue first = values.getSafeFirstValue();
				double guessVal;
				if(sum < 0.0)
				{
					guessVal = -0.1;
				}
				else
				{
					guessVal = 0.1;
				}
				double investment = -first.getNumberValue();
				if(investment > 0.0)
				{
					guessVal = (sum - investment) / (numVals) / investment;
				}
				guess = ValueFactory.instance().createValue(guessVal);
			}

			// If the guess already makes the value smaller than the accuracy, the loop does not
			// run and the guess itself is returned.
			double epsilon = Math.abs(xnpv(guess, values, dates).getNumberValue());
			double firstDate = Math.floor(dates.getValue(0).getNumberValue());
			double x = guess.getNumberValue();
			// simple zero finding by Newton's method
			for(int count = 0; count < cMaxIterations && epsilon > cConvergenceAccuracy; count++)
			{
				double npv = 0.0;
				double npvPrime = 0.0;

				int end = values.size();
				for (int k = 0; k<end; k++)
				{
					double pmt = values.getValue(k).getNumberValue();
					double date = Math.floor(dates.getValue(k).getNumberValue());
					npv = npv + (pmt/Math.pow(1.0+x,((date - firstDate)/365.0)));
					// This is the derivative of each discounted term with respect to x, namely
					// -t·pmt/(1+x)^(t+1) with t in years, which Newton's step divides by.
					npvPrime = npvPrime + ((-((date - firstDate)/365.0)*pmt)/Math.pow(1+x,(((date - firstDate)/365.0)+1.0)));
				}

				// Steps that land at or below -1 are clamped to -0.9999, so that 1+x stays
				// positive and pow stays defined for fractional year exponents.
				double xn = x - (npv / npvPrime);
				if (xn <= -1.0)
				{
					xn = -0.9999;
				}
				// The loop stops once either the step or 100 times the present value becomes tiny,
				// or after 100 iterations.
				epsilon = Math.min(Math.abs(x - xn), Math.abs(npv * 100.0));

				x = xn;
			}

			// If the loop ran out of iterations without reaching the accuracy, the result is #NUM!
			// rather than the last estimate.
			if(epsilon < cConvergenceAccuracy)
			{
				result.addValue(ValueFactory.instance().createValue(x));
			}
			else
			{
				result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			}

			return result;
		}

		public String getName()
		{
			return "xirr"; //$NON-NLS-1$
		}
		public String getDescription()
		{
			return sDescription;
		}

		public static String [] argNameArr =
		{
			Messages.getString("ExtendedFinancial_XIRRarg0"), //$NON-NLS-1$
			Messages.getString("ExtendedFinancial_XIRRarg1"), //$NON-NLS-1$
			Messages.getString("ExtendedFinancial_XIRRarg2") //$NON-NLS-1$
		};
		public String[] getArgumentNames()
		{
			return argNameArr;
		}
		public static String [] argDocArr =
		{
			Messages.getString("ExtendedFinancial_XIRRarg0Desc"), //$NON-NLS-1$
			Messages.getString("ExtendedFinancial_XIRRarg1Desc"), //$NON-NLS-1$
			Messages.getString("ExtendedFinancial_XIRRarg2Desc"), //$NON-NLS-1$

		};
		public String [] getArgumentDocs()
		{
			return argDocArr;
		}
	}

}
