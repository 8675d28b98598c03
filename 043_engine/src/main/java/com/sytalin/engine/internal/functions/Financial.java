/*
 * Implements spreadsheet financial functions as nested subclasses of Financial. Each subclass
 * declares its parameter types, name and localized texts, and has an evaluate method that reads
 * its arguments and fills in defaults for optional ones. It turns string inputs into #VALUE! and
 * out-of-range inputs into #NUM! or #DIV/0!, and adds one value to the caller's result list.
 * Shared static helpers hold the time-value-of-money math: futureValue, presentValue and
 * calculatePayment use the closed annuity relation, and calculateInterestPayment builds on the
 * last two. netPresentValue serves NPV-style discounting for MIRR and the IRR start tolerance, and
 * IRR and RATE solve by Newton iteration with fixed step caps.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.dornelix.general.core.iapi.math.NonConvergenceException;
import com.dornelix.general.core.iapi.math.SubxMath;

/**
 * Base for every function here; each one yields a single value, so the return type is fixed once
 * for all subclasses.
 */
public abstract class Financial extends Function
{
	//abstract
	
	public FunctionParameterType getReturnType()
	{ return FunctionParameterType.cValue; }
	
	
	/**
	 * Fixed-declining-balance depreciation. The yearly rate is derived from salvage/cost and life.
	 * The first year is prorated by the month count, later years apply the rate to what is left of
	 * the cost, and a trailing partial year covers the months the first year skipped.
	 */
	public static class DecliningBalanceDepreciation extends Financial
	{
		/**
		 * Positions here match argumentValues indices in evaluate and the order of argNameArr and
		 * argDocArr; the fifth, months, may be absent.
		 */
		static final FunctionParameterType[] cTypes = {
			//1. total cost
			FunctionParameterType.cValue,
			//2. salvage value
			FunctionParameterType.cValue,
			//3. useful life
			FunctionParameterType.cValue,
			//4. period
			FunctionParameterType.cValue,
			//5. months
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			// A non-null value from the inherited argument check is passed to createValue and
			// returned as the sole result, before any argument is read.
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue arg1 = argumentValues[0].getFirstValue();
			QValue arg2 = argumentValues[1].getFirstValue();
			QValue arg3 = argumentValues[2].getFirstValue();
			QValue arg4 = argumentValues[3].getFirstValue();
			// The months list may be empty or hold an empty value; in both cases arg5 stays null
			// and month keeps its default of 12.
			QValue arg5 = null;
			if (argumentValues[4].size() > 0
				&& !argumentValues[4].getFirstValue().isEmpty())
			{ arg5 = argumentValues[4].getFirstValue(); }
			
			
			// Only the four required arguments are tested for strings; a non-numeric months value
			// is not an error and falls back to 12 below.
			if (arg1.isString()
				|| arg2.isString() || arg3.isString() || arg4.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
					
			double cost = arg1.getNumberValue();
			double salvage = arg2.getNumberValue();
			double life = arg3.getNumberValue();
			// The cast truncates toward zero, so a period of 2.9 is treated as period 2.
			int period = (int)arg4.getNumberValue();
			int month = 12;
			// Months outside 1..12 (0, 13, negative) are ignored rather than rejected; 6.5 is
			// truncated to 6.
			if (arg5 != null && arg5.isNumber()
				&& arg5.getNumberValue() > 0
				&& arg5.getNumberValue() <= 12)
			{ month = (int)arg5.getNumberValue(); }
			// A zero or negative life or period and a negative cost or salvage give #NUM!.
			if (life <= 0 || period <= 0
				|| cost < 0 || salvage < 0)
			{
				result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;
			}
			// A partial first year pushes the schedule one period longer. With life 5 and month 7,
			// period 6 is allowed and period 7 is not; with month 12 the limit is period 5.
			if ((month != 12 && period > life + 1)
				|| (month == 12 && period > life))
			{
				result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;
			}
			// Zero cost returns 0 here, before salvage / cost would divide by zero.
			if (cost == 0)
			{
				result.addValue(ValueFactory.instance().createValue(0));
				return result;
			}
			
			// rate = 1 - (salvage/cost)^(1/life). For cost 1000, salvage 100 and life 5, 0.1^0.2
			// is about 0.631, so rate is about 0.369 before SubxMath.round is applied with 3; that
			// rounded rate is used for every year.
			double rate = (1 - Math.pow(salvage / cost, 1 / life));
			rate = SubxMath.round(rate, 3);
			
			double depreciation;
			double totalDepreciation = 0;
			// The first year is prorated by month/12; the 12d keeps this floating-point, since
			// integer month/12 would be 0 for any month below 12.
			depreciation = cost * rate * (month / 12d);
			totalDepreciation = depreciation;
			
			// A near-zero first-year amount, as when salvage equals cost and rate is 0, returns 0
			// immediately.
			if (Math.abs(depreciation) < 1e-5)
			{
				result.addValue(ValueFactory.instance().createValue(0));
				return result;
			}
			
			// Each pass computes the next year from the remaining cost, so after the loop
			// depreciation holds the value for the requested period. Period 3 runs year 1 and 2,
			// giving years 2 and 3; the year < life bound stops it at year life-1 when period is
			// life+1.
			int year;
			for (year = 1; year < period
				&& year < life; year++)
			{
				depreciation = (cost - totalDepreciation) * rate;
				totalDepreciation += depreciation;
			}
			
			// The extra period after life gets only the months the first year left out. With month
			// 7, it takes 5/12 of a year on the remaining cost. The equality only matches when
			// life is a whole number.
			if (period == life + 1
				&& month != 12)
			{ depreciation = (cost - totalDepreciation) * rate * (12 - month) / 12d; }

			result.addValue(ValueFactory.instance().createValue(depreciation));
			return result;
		}
		
		//abstract
		
		public static String cDescription =
			Messages.getString("Financial0"); //$NON-NLS-1$
		
		/**
		 * cName is the function name that getName reports; the other subclasses follow the same
		 * pattern with their own name.
		 */
		public static final String cName = "db"; //$NON-NLS-1$
		
		public String getName() { return cName; }
		
		public String getDescription() { return cDescription; }
	
		/**
		 * Argument names are looked up from Messages and must stay in the same order and count as
		 * cTypes.
		 */
		public static String[] argNameArr = {
				Messages.getString("Financial2"), //$NON-NLS-1$
				Messages.getString("Financial3"), //$NON-NLS-1$
				Messages.getString("Financial4"), //$NON-NLS-1$
				Messages.getString("Financial5"), //$NON-NLS-1$
				Messages.getString("Financial6"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		/**
		 * Per-argument help texts, parallel to argNameArr.
		 */
		public static String[] argDocArr = {
				Messages.getString("Financial7"), //$NON-NLS-1$
				Messages.getString("Financial8"), //$NON-NLS-1$
				Messages.getString("Financial9"), //$NON-NLS-1$
				Messages.getString("Financial10"), //$NON-NLS-1$
				Messages.getString("Financial11"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * Double-declining (or factor-declining) depreciation, computed in closed form from the book
	 * value before and after the period, with the charge limited so book value does not fall below
	 * salvage.
	 */
	public static class DoubleDecliningBalanceDepreciation extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. total cost
			FunctionParameterType.cValue,
			//2. salvage value
			FunctionParameterType.cValue,
			//3. useful life
			FunctionParameterType.cValue,
			//4. period
			FunctionParameterType.cValue,
			//5. factor
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue arg1 = argumentValues[0].getFirstValue();
			QValue arg2 = argumentValues[1].getFirstValue();
			QValue arg3 = argumentValues[2].getFirstValue();
			QValue arg4 = argumentValues[3].getFirstValue();
			QValue arg5 = null;
			if (argumentValues[4].size() > 0
				&& !argumentValues[4].getFirstValue().isEmpty())
			{ arg5 = argumentValues[4].getFirstValue(); }
			
			
			if (arg1.isString()
				|| arg2.isString() || arg3.isString() || arg4.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
					
			double cost = arg1.getNumberValue();
			double salvage = arg2.getNumberValue();
			double life = arg3.getNumberValue();
			int period = (int)arg4.getNumberValue();
			// The factor defaults to 2 and is replaced only by a numeric value; a string factor is
			// not rejected and leaves the default in place.
			double factor = 2;
			if (arg5 != null
				&& arg5.isNumber())
			{ factor = arg5.getNumberValue(); }
			
			// Unlike DB, there is no extra partial period: period must lie in 1..life, and factor
			// must be positive.
			if (cost < 0 || salvage < 0
				|| life <= 0 || period <= 0
				|| factor <= 0 || period > life)
			{
				result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;
			}
					
			// The per-period rate applied to the declining book value; factor 2 with life 5 gives
			// 0.4.
			double rate = factor / life;
			double depreciation = 0;
			double bookValue = 0;
			double previousBookValue = 0;
			
			// When rate exceeds 1, (1 - rate) is negative. Instead of raising it to a power,
			// period 1 starts from the full cost, and later periods start from a previous book
			// value of 0.
			if (rate > 1)
			{
				if (period == 1)
				{ previousBookValue = cost; }
				else
				{ previousBookValue = 0; }
			}
			else
			{
				previousBookValue = cost * Math.pow(1 - rate, (period - 1));
			}
			bookValue = cost * Math.pow(1 - rate, period);
			// Once the end-of-period book value drops below salvage, only the part of the previous
			// book value above salvage is charged, and 0 when it was already below. With salvage
			// 300 and period 3 above, the start value is 360, the end value 216, and the charge
			// 60.
			if (bookValue < salvage)
			{ depreciation = Math.max(0, previousBookValue - salvage); }
			else
			{ depreciation = previousBookValue - bookValue; }

			result.addValue(ValueFactory.instance().createValue(depreciation));
			return result;
		}
		
		//abstract
		
		public static String cDescription =
			Messages.getString("Financial14"); //$NON-NLS-1$
		
		public static final String cName = "ddb";
		
		public String getName() { return cName; }
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial15"), //$NON-NLS-1$
				Messages.getString("Financial16"), //$NON-NLS-1$
				Messages.getString("Financial17"), //$NON-NLS-1$
				Messages.getString("Financial18"), //$NON-NLS-1$
				Messages.getString("Financial19"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial20"), //$NON-NLS-1$
				Messages.getString("Financial21"), //$NON-NLS-1$
				Messages.getString("Financial22"), //$NON-NLS-1$
				Messages.getString("Financial23"), //$NON-NLS-1$
				Messages.getString("Financial24"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * FV function: validates and defaults its arguments, then hands the math to the static
	 * futureValue helpers.
	 */
	public static class FutureValue extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. rate
			FunctionParameterType.cValue,
			//2. nper
			FunctionParameterType.cValue,
			//3. payment
			FunctionParameterType.cValue,
			//4. pv
			FunctionParameterType.cOptionalValue,
			//5. type
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue rateValue = argumentValues[0].getFirstValue();
			QValue nperValue = argumentValues[1].getFirstValue();
			QValue pmtValue = argumentValues[2].getFirstValue();
			QValue pvValue = null;
			QValue typeValue = null;
			
			// An absent or empty pv is replaced by a numeric 0 so that the helper always gets a
			// number; type is defaulted the same way just below.
			if (argumentValues[3].size() > 0
				&& !argumentValues[3].getFirstValue().isEmpty())
			{ pvValue = argumentValues[3].getFirstValue(); }
			else
			{ pvValue = ValueFactory.instance().createValue(0); }
		
			if (argumentValues[4].size() > 0
				&& !argumentValues[4].getFirstValue().isEmpty())
			{ typeValue = argumentValues[4].getFirstValue(); }
			else
			{ typeValue = ValueFactory.instance().createValue(0); }
			
			
			// All five inputs are tested for strings after defaulting, so an empty optional
			// argument can never trigger #VALUE!.
			if (rateValue.isString()
				|| nperValue.isString() || pmtValue.isString()
				|| pvValue.isString() || typeValue.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
					
			result.addValue(futureValue(rateValue, nperValue,
				pmtValue, pvValue, typeValue));
			return result;
		}
		
		//abstract
		
		public static String cDescription =
			Messages.getString("Financial27"); //$NON-NLS-1$
		
		public static final String cName = "fv";
		
		public String getName() { return cName; }
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial28"), //$NON-NLS-1$
				Messages.getString("Financial29"), //$NON-NLS-1$
				Messages.getString("Financial30"), //$NON-NLS-1$
				Messages.getString("Financial31"), //$NON-NLS-1$
				Messages.getString("Financial32"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial33"), //$NON-NLS-1$
				Messages.getString("Financial34"), //$NON-NLS-1$
				Messages.getString("Financial35"), //$NON-NLS-1$
				Messages.getString("Financial36"), //$NON-NLS-1$
				Messages.getString("Financial37"), //$NON-NLS-1$
		};
	
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * QValue front end used by FV. A null or zero type maps to 0 and any other number to 1, so
	 * type 2 or -1 both mean payments at the start of each period.
	 */
	public static QValue futureValue(QValue rateValue, QValue nperValue,
		QValue pmtValue, QValue presentValue, QValue typeValue)
	{
		int type = ((typeValue == null) || typeValue.getNumberValue() == 0) ? 0 : 1;
		
		double rate = rateValue.getNumberValue();
		double nper = nperValue.getNumberValue();
		double pmt = pmtValue.getNumberValue();
		double pv = presentValue.getNumberValue();
		
		return ValueFactory.instance().createValue(
			futureValue(rate, nper, pmt, pv, type));
	}
	
	/**
	 * Closed-form future value: payments and amounts paid out are negative, so the balance is
	 * returned with the opposite sign. For rate 0.1, nper 2, pmt -100, pv 0 and type 0, growth is
	 * 1.21 and fv = 100 * 0.21 / 0.1 = 210; with type 1 the extra factor 1.1 gives 231.
	 */
	public static double futureValue(double rate, double nper, double pmt,
		double pv, int type)
	{
		// Zero rate uses the linear form, since the annuity term below divides by rate.
		if (rate == 0)
		{ return 0 - (pmt * nper + pv); }
		
		double growthFactor = Math.pow(1 + rate, nper);
		double fv = -pv * growthFactor
			- pmt * (1 + rate * type)
			* (growthFactor - 1) / rate;

		return fv;
	}
	
	/**
	 * IPMT function: interest part of the payment for one period, delegated to
	 * calculateInterestPayment after defaulting fv and type to 0.
	 */
	public static class InterestPayment extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. rate
			FunctionParameterType.cValue,
			//2. period
			FunctionParameterType.cValue,
			//3. nper
			FunctionParameterType.cValue,
			//4. pv (present value)
			FunctionParameterType.cValue,
			//5. fv
			FunctionParameterType.cOptionalValue,
			//6. type
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue rateValue = argumentValues[0].getFirstValue();
			QValue periodValue = argumentValues[1].getFirstValue();
			QValue nperValue = argumentValues[2].getFirstValue();
			QValue presentValue = argumentValues[3].getFirstValue();
			QValue futureValue = null;
			QValue typeValue = null;
			
			if (argumentValues[4].size() > 0
				&& !argumentValues[4].getFirstValue().isEmpty())
			{ futureValue = argumentValues[4].getFirstValue(); }
			else
			{ futureValue = ValueFactory.instance().createValue(0); }
			
			if (argumentValues[5].size() > 0
				&& !argumentValues[5].getFirstValue().isEmpty())
			{ typeValue = argumentValues[5].getFirstValue(); }
			else
			{ typeValue = ValueFactory.instance().createValue(0); }
			
			// String rate, nper, pv, fv or type give #VALUE!, as does an empty period value.
			if (rateValue.isString()
				|| nperValue.isString() || presentValue.isString()
				|| futureValue.isString() || typeValue.isString()
				|| periodValue.isEmpty())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
			
			QValue interestValue =
				calculateInterestPayment(rateValue, periodValue, nperValue,
					presentValue, futureValue, typeValue);
			
			result.addValue(interestValue);
			return result;
		}
		
		//abstract
		
		public static String cDescription =
			Messages.getString("Financial40"); //$NON-NLS-1$
		
		public static final String cName = "ipmt";
		
		public String getName() { return cName; }
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial41"), //$NON-NLS-1$
				Messages.getString("Financial42"), //$NON-NLS-1$
				Messages.getString("Financial43"), //$NON-NLS-1$
				Messages.getString("Financial44"), //$NON-NLS-1$
				Messages.getString("Financial45"), //$NON-NLS-1$
				Messages.getString("Financial46"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial47"), //$NON-NLS-1$
				Messages.getString("Financial48"), //$NON-NLS-1$
				Messages.getString("Financial49"), //$NON-NLS-1$
				Messages.getString("Financial50"), //$NON-NLS-1$
				Messages.getString("Financial51"), //$NON-NLS-1$
				Messages.getString("Financial52"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }

		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * Interest for a period is rate times the balance at the start of that period. The helper
	 * first gets the level payment from calculatePayment, then finds that balance as the future
	 * value of pv after the payments already made. It is also called by PrincipalPayment.
	 */
	protected static QValue calculateInterestPayment(QValue rateValue,
		QValue periodValue, QValue nperValue, QValue presentValue, QValue futureValue,
		QValue typeValue)
	{
		QValue pmtValue = calculatePayment(rateValue, nperValue,
			presentValue, futureValue, typeValue);
		// An error from the payment, such as #NUM! for rate 0 and nper 0, is passed through
		// unchanged.
		if (pmtValue.isError())
		{ return pmtValue; }
		
		double pmt = pmtValue.getNumberValue();
		double pv = presentValue.getNumberValue();
		// nper and period are truncated to whole numbers here, while calculatePayment above used
		// the untruncated nper.
		int nper = (int)nperValue.getNumberValue();
		int period = (int)periodValue.getNumberValue();
		int type = (typeValue.getNumberValue() == 0) ? 0 : 1;
		double rate = rateValue.getNumberValue();
		
		// Period must lie in 1..nper, otherwise #NUM!.
		if (period > nper || period < 1)
		{ return ValueFactory.instance().createErrorValue("#NUM!"); }
		
		// With payments at the start, the first payment is made before any interest accrues, so
		// period 1 has no interest.
		if (period == 1 && type == 1)
		{ return ValueFactory.instance().createValue(0); }
		
		double periodV = (double)period - 1 - type;
		
		// Example with rate 0.01, nper 12, pv 1000, type 0: the payment is about -88.85. For
		// period 1, periodV is 0, so the balance is -1000 and the interest is -10.
		double valueAtPeriod = futureValue(rate, periodV, pmt, pv, type);
		
		if (type != 0)
		{ valueAtPeriod = valueAtPeriod - pmt; }
		
		// Multiplying the start-of-period balance by the rate gives the interest, negative for a
		// positive pv.
		QValue interestValue = ValueFactory.instance().createValue(valueAtPeriod * rate);
		return interestValue;
	}
	

	/**
	 * IRR function: finds the rate at which the net present value of the ordered cash flows is
	 * zero, by Newton iteration from a given or derived guess, and reports #NUM! if the flows
	 * never change sign or the iteration does not settle.
	 */
	public static class InternalRateReturn extends Financial
	{
		public static String cDescription =
			Messages.getString("Financial54"); //$NON-NLS-1$
		
		/**
		 * The first argument is an ordered list so that each numeric entry keeps its period
		 * position; the guess is optional.
		 */
		static final FunctionParameterType[] cTypes = {
			//1. values
			FunctionParameterType.cOrderedValueList,
			
			//2. guess
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValueList values = argumentValues[0];
			QValue guess = null;
			// A guess is used only when it is numeric; anything else leaves it null, so one is
			// derived below.
			if (argumentValues[1].size() > 0
				&& argumentValues[1].getFirstValue().isNumber())
			{ guess = argumentValues[1].getFirstValue(); }
			
			// One scratch Cell is passed to every getValue call in both loops below.
			Cell scratch = new Cell();
			boolean foundPosAndNeg = false;
			double sum = 0;
			int numVals = 0;
			
			for (int i = 0; i < values.size(); i++)
			{
				value = values.getValue(i, scratch);
				if (value.isNumber())
				{
					double val = value.getNumberValue();
					// The difference of signums is 2 only when the value and the running sum have
					// strictly opposite signs; once set, the flag stays true. For -100 then 60,
					// the first value meets a zero sum (difference 1), and the second meets -100
					// (difference 2).
					if (foundPosAndNeg
						|| Math.abs(Math.signum(val) - Math.signum(sum)) == 2)
					{ foundPosAndNeg = true; }
					sum += val;
					numVals++;
				}
			}
			
			
			// Without a sign change there is no root of the NPV, so #NUM! is returned.
			if (!foundPosAndNeg)
			{
				result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;
			}
			
			// The derived guess starts at ±0.1 by the sign of the total. If the first entry is a
			// numeric outlay, it becomes ((sum - outlay) / count) / outlay instead. For -100, 60,
			// 60 that is ((20 - 100) / 3) / 100, about -0.267.
			if (guess == null)
			{
				//TODO - use avg of related cash flows, now using all
				QValue first = values.getSafeFirstValue();

				double guessVal = (sum < 0) ? -0.1 : 0.1;
				if (first.isNumber())
				{
					double investment = -first.getNumberValue();
					if (investment > 0)
					{
						double avgReturn = (sum - investment) / numVals;
						guessVal = avgReturn / investment;
					}
				}
				guess = ValueFactory.instance().createValue(guessVal);
			}
			
			double x = guess.getNumberValue();
			
			// The starting tolerance is |NPV| at the guess from netPresentValue, which discounts
			// from exponent 1. The loop below discounts from exponent 0; the two differ only by a
			// factor of 1 + x and share roots, so a guess that is already a root skips the loop.
			double epsilon = Math.abs(netPresentValue(guess, values).getNumberValue());
			
			// Newton iteration on the NPV
			for (int count = 0; count < cMaxIterations
				&& epsilon > cConvergenceAccuracy; count++)
			{
				// ct counts numeric entries only, so text or blank entries are skipped without
				// using up a period; npv and its derivative in x are built in one pass.
				int ct = 0;
				double npv = 0;
				double npvPrime = 0;
				
				for (int ct2 = 0, end = values.size(); ct2 < end; ct2++)
				{
					value = values.getValue(ct2, scratch);
					if (value.isNumber())
					{
						npv += value.getNumberValue() / Math.pow(1 + x, ct);
						npvPrime += -ct * value.getNumberValue() / Math.pow(1 + x, ct + 1);
						ct++;
					}
				}
				// Newton step x - f/f'; from here on epsilon measures the step size, not the NPV.
				double xn = x - npv / npvPrime;
				epsilon = Math.abs(x - xn);
				x = xn;
			}
			
			// After at most cMaxIterations steps, only a step smaller than the accuracy is
			// accepted; otherwise the result is #NUM!.
			if (epsilon < cConvergenceAccuracy)
			{
				result.addValue(ValueFactory.instance().createValue(x));
				return result;
			}
			
			result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			return result;
		}
		
		/**
		 * Stopping tolerance on the Newton step size; cMaxIterations caps the number of steps.
		 */
		static final double cConvergenceAccuracy = 0.00000037;
		static final int cMaxIterations = 30;
		
		//abstract
		public static final String cName = "irr";
		public String getName() { return cName; }
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial56"), //$NON-NLS-1$
				Messages.getString("Financial57"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial58"), //$NON-NLS-1$
				Messages.getString("Financial59"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * MIRR function: splits the cash flows into positive and negative series, compounds the
	 * positives forward at the reinvestment rate and discounts the negatives back at the finance
	 * rate, then takes the per-period growth rate between the two.
	 */
	public static class ModifiedInternalRateReturn extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. values
			FunctionParameterType.cOrderedValueList,
			
			//2. finance rate
			FunctionParameterType.cValue,
			
			//3. reinvestment rate
			FunctionParameterType.cValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValueList values = argumentValues[0];
			QValue financeRate = argumentValues[1].getFirstValue();
			QValue reinvestRate = argumentValues[2].getFirstValue();
			
			// Only the two rates are tested for strings; non-numeric entries in the values list
			// are skipped below.
			if (financeRate.isString() || reinvestRate.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
			
			//compute nominal rate
			QValueList negativeValues =
                ValueListFactory.instance().createMultipleValueList(values.size());
			QValueList positiveValues =
                ValueListFactory.instance().createMultipleValueList(values.size());
			
			// num counts every numeric entry, zeros included, and fixes the number of periods used
			// in the formula.
			int num = 0;
			QValue zero = ValueFactory.instance().createValue(0);
			
			int nump = 0; // number of positive values
			int numn = 0; // number of negative values
			
			for (int ct = 0; ct < values.size(); ct++)
			{
				value = values.getValue(ct);
				if (value.isNumber())
				{
					if (value.getNumberValue() > 0)
					{
						positiveValues.addValue(value);
						negativeValues.addValue(zero);
						nump++;
					}
					else if (value.getNumberValue() < 0)
					{
						positiveValues.addValue(zero);
						negativeValues.addValue(value);
						numn++;
					}
					else
					{
						positiveValues.addValue(zero);
						negativeValues.addValue(zero);
					}
					num++;
				}
			}
			
			// At least one positive and one negative flow are required; otherwise one of the sums
			// is zero, and the result is #DIV/0!. Passing this check also guarantees num is at
			// least 2, so num - 1 below is never zero.
			if (nump == 0 || numn == 0)
			{
				result.addValue(ValueFactory.instance().createErrorValue("#DIV/0!"));
				return result;
			}
			
			// netPresentValue discounts entry k (counting from 1) by (1+r)^k. Multiplying the
			// positive sum by (1+reinvest)^num moves it to the last period, and multiplying the
			// negative sum by (1+finance) moves it to the first.
			QValue posNetValue = netPresentValue(reinvestRate, positiveValues);
			QValue negNetValue = netPresentValue(financeRate, negativeValues);
			double mirr = -posNetValue.getNumberValue()
				* Math.pow(1 + reinvestRate.getNumberValue(), num);
			mirr /= negNetValue.getNumberValue()
                * (1 + financeRate.getNumberValue());
			// Worked example: values -100, 50, 80 with both rates 0.1. The positives grow to 50 *
			// 1.1 + 80 = 135, the negatives are worth -100, and mirr = (135/100)^(1/2) - 1, about
			// 0.162.
			mirr = Math.pow(mirr, (1.0 / (num - 1))) - 1;
			
			result.addValue(ValueFactory.instance().createValue(mirr));
			return result;
		}
	
		//abstract
		public static final String cName = "mirr";
		public String getName() { return cName; }
		
		public static String cDescription =
			Messages.getString("Financial62"); //$NON-NLS-1$
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial63"), //$NON-NLS-1$
				Messages.getString("Financial64"), //$NON-NLS-1$
				Messages.getString("Financial65"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial66"), //$NON-NLS-1$
				Messages.getString("Financial67"), //$NON-NLS-1$
				Messages.getString("Financial68"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * NPER function: solves the annuity relation for the number of periods with a logarithm, after
	 * defaulting fv and type to 0.
	 */
	public static class NumberPeriods extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. rate
			FunctionParameterType.cValue,
			//2. pmt
			FunctionParameterType.cValue,
			//3. pv (present value)
			FunctionParameterType.cValue,
			//4. fv
			FunctionParameterType.cOptionalValue,
			//5. type
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue rateValue = argumentValues[0].getFirstValue();
			QValue payment = argumentValues[1].getFirstValue();
			QValue presentValue = argumentValues[2].getFirstValue();
			QValue futureValue = null;
			QValue typeValue = null;
			
			if (argumentValues[3].size() > 0
				&& !argumentValues[3].getFirstValue().isEmpty())
			{ futureValue = argumentValues[3].getFirstValue(); }
			else
			{ futureValue = ValueFactory.instance().createValue(0); }
			
			if (argumentValues[4].size() > 0
				&& !argumentValues[4].getFirstValue().isEmpty())
			{ typeValue = argumentValues[4].getFirstValue(); }
			else
			{ typeValue = ValueFactory.instance().createValue(0); }
			
			if (rateValue.isString() || payment.isString()
				|| presentValue.isString() || futureValue.isString()
				|| typeValue.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
			
			double nper = 0;
			double pmt, pv, rate, fv;
			int type = 0;
			fv = futureValue.getNumberValue();
			// Any non-zero type is treated as 1.
			type = (typeValue.getNumberValue() == 0) ? 0 : 1;
			rate = rateValue.getNumberValue();
			pmt = payment.getNumberValue();
			pv = presentValue.getNumberValue();
			
			// With zero rate the periods are the total to cover divided by the payment, as an
			// absolute value. pv 1000 with pmt -100 gives 10, and pmt 0 gives #DIV/0!.
			if (rate == 0)
			{
				if (pmt == 0)
				{ result.addValue(
					ValueFactory.instance().createErrorValue("#DIV/0!")); }
				else
				{ result.addValue(
					ValueFactory.instance().createValue(Math.abs(
						(-fv - pv) / pmt))); }
				return result;
			}
			
			double rhs = (pmt * (1 + rate * type) - fv * rate)
				/ (rate * pv + pmt * (1 + rate * type));
			// A negative ratio has no real logarithm, so #NUM! is returned.
			if (rhs < 0)
			{
				rhs = rhs * -1;
				result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;
			}
			nper = Math.log(rhs) / Math.log(1 + rate);
			
			result.addValue(ValueFactory.instance().createValue(nper));
			return result;
		}
		
		//abstract
		
		public static final String cName = "nper";
		
		public String getName() { return cName; }
		
		public static String cDescription =
			Messages.getString("Financial71"); //$NON-NLS-1$
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial72"), //$NON-NLS-1$
				Messages.getString("Financial73"), //$NON-NLS-1$
				Messages.getString("Financial74"), //$NON-NLS-1$
				Messages.getString("Financial75"), //$NON-NLS-1$
				Messages.getString("Financial76"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial77"), //$NON-NLS-1$
				Messages.getString("Financial78"), //$NON-NLS-1$
				Messages.getString("Financial79"), //$NON-NLS-1$
				Messages.getString("Financial80"), //$NON-NLS-1$
				Messages.getString("Financial81"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * NPV function: discounts every numeric value from one or more value lists at one rate,
	 * counting periods across all lists from 1.
	 */
	public static class NetPresentValue extends Financial
	{
		/**
		 * cRepeat lets the value-list argument occur any number of times, so argumentValues can be
		 * longer than this array.
		 */
		static final FunctionParameterType[] cTypes = {
			//1. rate
			FunctionParameterType.cValue,
			//2. values
			FunctionParameterType.cValueList,
			//3. values
			FunctionParameterType.cRepeat,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			Cell scratch = new Cell();
			
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			// The rate comes from the first argument; a string there gives #VALUE!.
			value = argumentValues[0].getFirstValue();
			if (value.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
			
			double rate = value.getNumberValue();
			
			int count = 0;
			double sum = 0;
			// count runs on across all value arguments, so the first number of the second list
			// takes the next exponent after the last number of the first list. With rate 0.1 and
			// values 110 and 121, the result is 110/1.1 + 121/1.21 = 200.
			for (int ct = 1; ct < (argumentValues.length); ct++)
			{
				QValueList values = argumentValues[ct];
				for (int ct2 = 0, end = values.size(); ct2 < end; ct2++)
				{
					value = values.getValue(ct2, scratch);
					if (value.isNumber())
					{
						count++;
						sum += value.getNumberValue() / Math.pow(1 + rate, count);
					}
				}
			}
			
			// If no numeric value is found in any list, the result is #NUM! instead of 0.
			if (count > 0)
			{
				result.addValue(ValueFactory.instance().createValue(sum));
				return result;
			}
			
			result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			return result;
		}
		
		//abstract
		public static final String cName = "npv";
		
		public String getName() { return cName; }
		
		public static String cDescription =
			Messages.getString("Financial84"); //$NON-NLS-1$
		
		public String getDescription() { return cDescription; }
	
		/**
		 * The last name entry stands for the repeated value arguments declared by cRepeat.
		 */
		public static String[] argNameArr = {
				Messages.getString("Financial85"), //$NON-NLS-1$
				Messages.getString("Financial86"), //$NON-NLS-1$
				cElipses,
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial87"), //$NON-NLS-1$
				Messages.getString("Financial88"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * Single-list NPV shared with MIRR and IRR. The k-th numeric entry (k from 1) is divided by
	 * (1+rate)^k, non-numeric entries are skipped without using up a period, and a list with no
	 * numbers gives #NUM!.
	 */
	public static QValue netPresentValue(QValue rate, QValueList values)
	{
		int count = 0;
		double sum = 0;
		Cell scratch = new Cell();
		QValue value;
		
		for (int ct2 = 0, end = values.size(); ct2 < end; ct2++)
		{
			value = values.getValue(ct2, scratch);
			if (value.isNumber())
			{
				count++;
				sum += value.getNumberValue()
					/ Math.pow(1 + rate.getNumberValue(), count);
			}
		}
		
		if (count > 0)
		{ return ValueFactory.instance().createValue(sum); }
	
		return ValueFactory.instance().createErrorValue("#NUM!");
	}
	
	/**
	 * PMT function: level payment per period for a loan or savings plan, computed by
	 * calculatePayment.
	 */
	public static class Payment extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. rate
			FunctionParameterType.cValue,
			//2. nper
			FunctionParameterType.cValue,
			//3. pv (present value)
			FunctionParameterType.cValue,
			//4. fv
			FunctionParameterType.cOptionalValue,
            //5. type
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue rate = argumentValues[0].getFirstValue();
			QValue nper = argumentValues[1].getFirstValue();
			QValue pv = argumentValues[2].getFirstValue();
			// Defaults are created up front and replaced only by a supplied, non-empty value.
			QValue fv = ValueFactory.instance().createValue(0);
			QValue type = ValueFactory.instance().createValue(0);
			
			if (argumentValues[3].size() > 0
				&& !argumentValues[3].getFirstValue().isEmpty())
			{ fv = argumentValues[3].getFirstValue(); }
			if (argumentValues[4].size() > 0
				&& !argumentValues[4].getFirstValue().isEmpty())
			{ type = argumentValues[4].getFirstValue(); }
			
			
			if (rate.isString() || nper.isString()
				|| fv.isString() || pv.isString()
				|| type.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
			
			result.addValue(calculatePayment(rate, nper, pv, fv, type));
			return result;
		}
		
		//abstract
		public static final String cName = "pmt";
		
		public String getName() { return cName; }
		
		public static String cDescription =
			Messages.getString("Financial91"); //$NON-NLS-1$
		
		public String getDescription() { return cDescription; }
		
		public static String[] argNameArr = {
				Messages.getString("Financial92"), //$NON-NLS-1$
				Messages.getString("Financial93"), //$NON-NLS-1$
				Messages.getString("Financial94"), //$NON-NLS-1$
				Messages.getString("Financial95"), //$NON-NLS-1$
				Messages.getString("Financial96"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial97"), //$NON-NLS-1$
				Messages.getString("Financial98"), //$NON-NLS-1$
				Messages.getString("Financial99"), //$NON-NLS-1$
				Messages.getString("Financial100"), //$NON-NLS-1$
				Messages.getString("Financial101"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * Closed-form payment, shared with IPMT and PPMT. It solves the future-value relation for pmt
	 * with the usual sign convention, so a positive pv gives a negative payment.
	 */
	public static QValue calculatePayment(QValue rateValue, QValue nperValue,
		QValue pvValue, QValue fvValue, QValue typeValue)
	{
		double rate = rateValue.getNumberValue();
		double nper = nperValue.getNumberValue();
		double pv = pvValue.getNumberValue();
		double fv = fvValue.getNumberValue();
		int type = (typeValue.getNumberValue() == 0) ? 0 : 1;
		
		// Zero rate spreads the total evenly: pv 1200 over 12 periods gives -100. A zero nper has
		// no answer in this branch and gives #NUM!.
		if (rate == 0)
		{
			if (nper == 0)
			{ return ValueFactory.instance().createErrorValue("#NUM!"); }
			else
			{ return ValueFactory.instance().createValue((-fv - pv) / nper); }
		}
		
		double growthFactor = Math.pow(1 + rate, nper);
		// For rate 0.01, nper 12, pv 1000 and fv 0, growth is about 1.1268, so pmt = -1126.8 /
		// 12.68, about -88.85. With type 1 the divisor gains the factor 1.01.
		double pmt = (-fv - pv * growthFactor) /
			((1 + rate * type) * (growthFactor - 1) / rate);

		return ValueFactory.instance().createValue(pmt);
	}

	
	/**
	 * PPMT function: principal part of one payment, the level payment minus that period's
	 * interest.
	 */
	public static class PrincipalPayment extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. rate
			FunctionParameterType.cValue,
			//2. period
			FunctionParameterType.cValue,
			//3. nper
			FunctionParameterType.cValue,
			//4. pv (present value)
			FunctionParameterType.cValue,
			//5. fv
			FunctionParameterType.cOptionalValue,
            //6. type
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue rateValue = argumentValues[0].getFirstValue();
			QValue periodValue = argumentValues[1].getFirstValue();
			QValue nperValue = argumentValues[2].getFirstValue();
			QValue presentValue = argumentValues[3].getFirstValue();
			QValue futureValue = null;
			QValue typeValue = null;
			
			if (argumentValues[4].size() > 0
				&& !argumentValues[4].getFirstValue().isEmpty())
			{ futureValue = argumentValues[4].getFirstValue(); }
			else
			{ futureValue = ValueFactory.instance().createValue(0); }
	
			if (argumentValues[5].size() > 0
				&& !argumentValues[5].getFirstValue().isEmpty())
			{ typeValue = argumentValues[5].getFirstValue(); }
			else
			{ typeValue = ValueFactory.instance().createValue(0); }
			
			// Unlike IPMT, a string period is caught here as #VALUE!.
			if (rateValue.isString() || nperValue.isString()
				|| presentValue.isString() || futureValue.isString()
				|| typeValue.isString() || periodValue.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
			
			// The payment is checked for errors first, so a bad rate and nper combination is
			// reported before the period range is tested.
			QValue pmtValue =
				calculatePayment(rateValue, nperValue, presentValue, futureValue, typeValue);
			if (pmtValue.isError())
			{
				result.addValue(pmtValue);
				return result;
			}
			
			// calculateInterestPayment computes the same payment again internally, then checks the
			// period range and returns #NUM! outside 1..nper.
			QValue ipmtValue =
				calculateInterestPayment(rateValue, periodValue, nperValue,
					presentValue, futureValue, typeValue);
			if (ipmtValue.isError())
			{
				result.addValue(ipmtValue);
				return result;
			}
			
			// Continuing the PMT example, period 1 gives -88.85 - (-10) = -78.85 of principal.
			QValue principalValue = ValueFactory.instance().createValue(
				pmtValue.getNumberValue() - ipmtValue.getNumberValue());
			
			result.addValue(principalValue);
			return result;
		}
		
		//abstract
		public static final String cName = "ppmt";
		
		public String getName() { return cName; }
		
		public static String cDescription =
			Messages.getString("Financial104"); //$NON-NLS-1$
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial105"), //$NON-NLS-1$
				Messages.getString("Financial106"), //$NON-NLS-1$
				Messages.getString("Financial107"), //$NON-NLS-1$
				Messages.getString("Financial108"), //$NON-NLS-1$
				Messages.getString("Financial109"), //$NON-NLS-1$
				Messages.getString("Financial110"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial111"), //$NON-NLS-1$
				Messages.getString("Financial112"), //$NON-NLS-1$
				Messages.getString("Financial113"), //$NON-NLS-1$
				Messages.getString("Financial114"), //$NON-NLS-1$
				Messages.getString("Financial115"), //$NON-NLS-1$
				Messages.getString("Financial116"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * PV function: present value of a payment stream and a final amount, delegated to the static
	 * presentValue helper after defaulting fv and type to 0.
	 */
	public static class PresentValue extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. rate
			FunctionParameterType.cValue,
			//2. nper
			FunctionParameterType.cValue,
			//3. pmt
			FunctionParameterType.cValue,
			//4. fv
			FunctionParameterType.cOptionalValue,
			//5. type
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue arg1 = argumentValues[0].getFirstValue();
			QValue arg2 = argumentValues[1].getFirstValue();
			QValue arg3 = argumentValues[2].getFirstValue();
			QValue arg4 = null;
			QValue arg5 = null;
			
			if (argumentValues[3].size() > 0
				&& !argumentValues[3].getFirstValue().isEmpty())
			{ arg4 = argumentValues[3].getFirstValue(); }
			else
			{ arg4 = ValueFactory.instance().createValue(0); }
			
			if (argumentValues[4].size() > 0
				&& !argumentValues[4].getFirstValue().isEmpty())
			{ arg5 = argumentValues[4].getFirstValue(); }
			else
			{ arg5 = ValueFactory.instance().createValue(0); }
			
			if (arg1.isString() || arg2.isString() || arg3.isString()
				|| arg4.isString() || arg5.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
			
			result.addValue(presentValue(arg1, arg2, arg3, arg4, arg5));
			return result;
		}
		
		//abstract
		public static final String cName = "pv";
		
		public String getName() { return cName; }
		
		public static String cDescription =
			Messages.getString("Financial119"); //$NON-NLS-1$
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial120"), //$NON-NLS-1$
				Messages.getString("Financial121"), //$NON-NLS-1$
				Messages.getString("Financial122"), //$NON-NLS-1$
				Messages.getString("Financial123"), //$NON-NLS-1$
				Messages.getString("Financial124"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial125"), //$NON-NLS-1$
				Messages.getString("Financial126"), //$NON-NLS-1$
				Messages.getString("Financial127"), //$NON-NLS-1$
				Messages.getString("Financial128"), //$NON-NLS-1$
				Messages.getString("Financial129"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * Inverse of the future-value relation, solved for pv; zero rate again uses the linear form.
	 * For rate 0.1, nper 2, pmt -100, fv 0 and type 0, growth is 1.21 and pv = 210 / 1.21, about
	 * 173.55.
	 */
	public static QValue presentValue(QValue rateValue, QValue nperValue,
		QValue pmtValue, QValue fvValue, QValue typeValue)
	{
		double rate, nper, pmt, fv;
		int type = 0;
		
		rate = rateValue.getNumberValue();
		nper = nperValue.getNumberValue();
		pmt = pmtValue.getNumberValue();
		fv = fvValue.getNumberValue();
		type = (typeValue.getNumberValue() == 0) ? 0 : 1;
		
		if (rate == 0)
		{ return ValueFactory.instance().createValue(0 - (pmt * nper + fv)); }
		
		double growthFactor = Math.pow(1 + rate, nper);
		double pv = (-fv - pmt * (1 + rate * type)
			* (growthFactor - 1) / rate) / growthFactor;
		
		return ValueFactory.instance().createValue(pv);
	}
	
	public static class Rate extends Financial
	{
		static final double cConvergenceAccuracy = 1e-07;
		static final int cMaxIterations = 30;
		
		/**
		 * The sixth argument is an optional starting guess for the iteration.
		 */
		static final FunctionParameterType[] cTypes = {
			//1. nper
			FunctionParameterType.cValue,
			//2. payment
			FunctionParameterType.cValue,
			//3. pv
			FunctionParameterType.cValue,
			//4. future value
			FunctionParameterType.cOptionalValue,
			//5. type
			FunctionParameterType.cOptionalValue,
			//6. guess - optional (Excel)
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue nper = argumentValues[0].getFirstValue();
			QValue pmt = argumentValues[1].getFirstValue();
			QValue pv = argumentValues[2].getFirstValue();
			QValue fv = ValueFactory.instance().createValue(0);
			QValue type = ValueFactory.instance().createValue(0);
			QValue arg6 = null;
			
			if (argumentValues[3].size() > 0
				&& !argumentValues[3].getFirstValue().isEmpty())
			{ fv = argumentValues[3].getFirstValue(); }
			if (argumentValues[4].size() > 0
				&& !argumentValues[4].getFirstValue().isEmpty())
			{ type = argumentValues[4].getFirstValue(); }
			if (argumentValues[5].size() > 0
				&& !argumentValues[5].getFirstValue().isEmpty())
			{ arg6 = argumentValues[5].getFirstValue(); }
			
			
			// The guess is not part of the string check; a non-numeric guess just leaves the 0.1
			// default.
			if (fv.isString() || nper.isString()
				|| pmt.isString() || pv.isString()
				|| type.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
			
			double guess = 0.1;
			if (arg6 != null && arg6.isNumber())
			{ guess = arg6.getNumberValue(); }
			// Type is passed on as 0 or 1, so any non-zero input means payments at the start of
			// each period.
			int t = (type.getNumberValue() == 0) ? 0 : 1;
			
			double resultNumber;
			// Any exception from the iteration, including NonConvergenceException when the step
			// cap is reached, becomes #NUM!.
			try
			{
				resultNumber = getRateIteration(nper.getNumberValue(),
					pmt.getNumberValue(), pv.getNumberValue(),
					fv.getNumberValue(), t, guess);

				result.addValue(ValueFactory.instance().createValue(resultNumber));
				return result;
			}
			catch (Exception e)
			{
				//TODO - convergence failure?
				result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;
			}
		}
		
		//abstract
		public static final String cName = "rate";
		
		public String getName() { return cName; }
		
		public static String cDescription =
			Messages.getString("Financial132"); //$NON-NLS-1$
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial133"), //$NON-NLS-1$
				Messages.getString("Financial134"), //$NON-NLS-1$
				Messages.getString("Financial135"), //$NON-NLS-1$
				Messages.getString("Financial136"), //$NON-NLS-1$
				Messages.getString("Financial137"), //$NON-NLS-1$
				Messages.getString("Financial138"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial139"), //$NON-NLS-1$
				Messages.getString("Financial140"), //$NON-NLS-1$
				Messages.getString("Financial141"), //$NON-NLS-1$
				Messages.getString("Financial142"), //$NON-NLS-1$
				Messages.getString("Financial143"), //$NON-NLS-1$
				Messages.getString("Financial144"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
		
		// Newton iteration for the rate, at most 700 steps
		public double getRateIteration(double nper, double pmt, double pv,
			double fv, double type, double guess)
		{
			// Newton's method on f(x) = pv(1+x)^n + pmt(1+x*type)((1+x)^n - 1)/x + fv, stopping
			// once a step is at most 1e-9.
			double fIterRate;
			double fEps = 1.0;
			
			int nCount = 0;
			double x;
			// A zero guess is replaced by 0.1 as the start point.
			if (guess == 0)
			{ x = 0.1; }
			else
			{ x = guess; }
			
			while (fEps > 1E-9 && nCount < 700)
			{
				// At x = 0 the general update would divide by zero. This branch uses the limits
				// f(0) = pv + pmt*nper + fv and f'(0) = pv*nper + pmt(nper(nper-1) +
				// 2*type*nper)/2.
				if (x == 0)
				{
					fIterRate = x - (pv + pmt * nper + fv) /
						(pv * nper +
							pmt * (nper * (nper - 1) + 2 * type * nper) / 2);
				}
				else
				{
					// fTerm1 is (1+x)^(n-1) and fTerm2 is (1+x)^n. The update equals x - f/f' with
					// numerator and denominator multiplied through by x, which avoids dividing by
					// x inside f.
					double fTerm1 = Math.pow(1 + x, nper - 1);
					double fTerm2 = fTerm1 * (1 + x);
					fIterRate = x * (1 - (x * pv * fTerm2 +
						pmt * (1 + x * type) * (fTerm2 - 1) + x * fv) /
							(x * x * nper * pv * fTerm1 -
								pmt * (fTerm2 - 1) +
								x * pmt * (1 + x * type) * nper * fTerm1));
				}
				nCount++;
				// The step size is the convergence measure, and x moves to the new estimate.
				fEps = Math.abs(fIterRate - x);
				x = fIterRate;
			}
			// With the default start and a result within 1e-9 of zero, the rate is reported as
			// exactly 0.
			if (guess == 0 && Math.abs(x) < 1.0E-9)
			{
				x = 0;
			}
			guess = x;
			
			// Reaching the step cap throws NonConvergenceException instead of returning the last
			// estimate.
			if (nCount >= 700)
			{
				//TODO - consider normal ending with x
				throw new NonConvergenceException(
					"Failed to converge after " + nCount + " iterations");
			}
			
			return guess;
		}
	}
	
	/**
	 * SLN function: equal depreciation per period, (cost - salvage) / life. For 1000, 100 and 5
	 * this is 180. There is no range check on sign, and only a zero life is rejected, with
	 * #DIV/0!.
	 */
	public static class StraightLineDepreciation extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. total cost
			FunctionParameterType.cValue,
			//2. salvage value
			FunctionParameterType.cValue,
			//3. useful life
			FunctionParameterType.cValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue arg1 = argumentValues[0].getFirstValue();
			QValue arg2 = argumentValues[1].getFirstValue();
			QValue arg3 = argumentValues[2].getFirstValue();
			
			if (arg1.isString()
				|| arg2.isString() || arg3.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
					
			double cost = arg1.getNumberValue();
			double salvage = arg2.getNumberValue();
			double life = arg3.getNumberValue();
			
			if (life == 0)
			{
				result.addValue(ValueFactory.instance().createErrorValue("#DIV/0!"));
				return result;
			}
			result.addValue(ValueFactory.instance().createValue((cost - salvage) / life));
			return result;
		}
		
		//abstract
		public static final String cName = "sln"; //$NON-NLS-1$
		
		public String getName() { return cName; }
		
		public static String cDescription =
			Messages.getString("Financial149"); //$NON-NLS-1$
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial150"), //$NON-NLS-1$
				Messages.getString("Financial151"), //$NON-NLS-1$
				Messages.getString("Financial152"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial153"), //$NON-NLS-1$
				Messages.getString("Financial154"), //$NON-NLS-1$
				Messages.getString("Financial155"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * SYD function: sum-of-years'-digits depreciation, where period p gets (life - p + 1) shares
	 * out of life(life+1)/2.
	 */
	public static class SumYearsDigitsDepreciation extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. total cost
			FunctionParameterType.cValue,
			//2. salvage value
			FunctionParameterType.cValue,
			//3. useful life
			FunctionParameterType.cValue,
			//4. period
			FunctionParameterType.cValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue arg1 = argumentValues[0].getFirstValue();
			QValue arg2 = argumentValues[1].getFirstValue();
			QValue arg3 = argumentValues[2].getFirstValue();
			QValue arg4 = argumentValues[3].getFirstValue();
			
			if (arg1.isString()
				|| arg2.isString() || arg3.isString() || arg4.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
					
			double cost = arg1.getNumberValue();
			double salvage = arg2.getNumberValue();
			double life = arg3.getNumberValue();
			double period = arg4.getNumberValue();
			
			// Life must be at least 1 and period must lie in 1..life; period is not truncated, so
			// fractional periods pass through the formula.
			if (life < 1 || life < period
				|| period < 1)
			{
				result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;
			}
			
			// For cost 1000, salvage 100 and life 5, period 1 gives 900 * 5 * 2 / 30 = 300 and
			// period 5 gives 60.
			double depreciation = (cost - salvage) / (life * (life + 1)) * (life - period + 1) * 2;
			
			result.addValue(ValueFactory.instance().createValue(depreciation));
			return result;
		}
		
		//abstract
		public static final String cName = "syd"; //$NON-NLS-1$
		
		public String getName() { return cName; }
		
		public static String cDescription =
			Messages.getString("Financial158"); //$NON-NLS-1$
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial159"), //$NON-NLS-1$
				Messages.getString("Financial160"), //$NON-NLS-1$
				Messages.getString("Financial161"), //$NON-NLS-1$
				Messages.getString("Financial162"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial163"), //$NON-NLS-1$
				Messages.getString("Financial164"), //$NON-NLS-1$
				Messages.getString("Financial165"), //$NON-NLS-1$
				Messages.getString("Financial166"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
	
	/**
	 * VDB function: declining-balance depreciation at factor/life between a start and end point
	 * that may be fractional. Unless no-switch is set, it changes to straight line for the rest of
	 * the range once the straight-line amount on the remaining value exceeds the declining amount.
	 */
	public static class VaryingDepreciation extends Financial
	{
		static final FunctionParameterType[] cTypes = {
			//1. total cost
			FunctionParameterType.cValue,
			//2. salvage value
			FunctionParameterType.cValue,
			//3. useful life
			FunctionParameterType.cValue,
			//4. start period
			FunctionParameterType.cValue,
			//5. end period
			FunctionParameterType.cValue,
			//6. factor - optional
			FunctionParameterType.cOptionalValue,
			//7. no switch - optional
			FunctionParameterType.cOptionalValue,
		};
		
		public FunctionParameterType[] getArgumentTypes()
		{ return cTypes; }
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if (value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue costValue = argumentValues[0].getFirstValue();
			QValue salvageValue = argumentValues[1].getFirstValue();
			QValue lifeValue = argumentValues[2].getFirstValue();
			QValue startValue = argumentValues[3].getFirstValue();
			QValue endValue = argumentValues[4].getFirstValue();
			// The factor defaults to 2 and is replaced by any supplied non-empty value, which the
			// string check below then covers.
			QValue factorValue = ValueFactory.instance().createValue(2);
			QValue switchValue = null;
			
			if (argumentValues[5].size() > 0
				&& !argumentValues[5].getFirstValue().isEmpty())
			{ factorValue = argumentValues[5].getFirstValue(); }
			if (argumentValues[6].size() > 0
				&& !argumentValues[6].getFirstValue().isEmpty())
			{ switchValue = argumentValues[6].getFirstValue(); }
			
			
			if (costValue.isString()
				|| salvageValue.isString() || lifeValue.isString()
				|| startValue.isString() || endValue.isString()
				|| factorValue.isString())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
					
			double cost = costValue.getNumberValue();
			double salvage = salvageValue.getNumberValue();
			double life = lifeValue.getNumberValue();
			double start = startValue.getNumberValue();
			double end = endValue.getNumberValue();
			double factor = factorValue.getNumberValue();
			boolean noSwitch = false;
			// The optional no-switch flag is read through getBooleanValue and is not part of the
			// string check.
			if (switchValue != null)
			{ noSwitch = switchValue.getBooleanValue(); }
			
			// Negative values, a start or end outside 0..life, start after end, or a non-positive
			// factor all give #NUM!.
			if (cost < 0 || salvage < 0
				|| life <= 0 || start < 0
				|| start > life || end < 0
				|| end > life || start > end
				|| factor <= 0)
			{
				result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;
			}
					
			// totalDepreciation tracks everything taken since period 0 and drives the remaining
			// value; cumulativeDepreciation holds only what falls between start and end, which is
			// the result.
			double depreciation = 0;
			double totalDepreciation = 0;
			double year = 0;
			double sln = (cost - salvage) / life;
			double cumulativeDepreciation = 0;
			
			// Whole periods before start reduce the remaining value but add nothing to the result.
			// The int cast means start 1.5 runs one whole period here and leaves 0.5 for the next
			// block.
			while (year < (int)start)
			{
				depreciation = (cost - totalDepreciation) * (factor / life);
				sln = (cost - salvage - totalDepreciation) / (life - year);
				// In every block, sln is the remaining value above salvage spread over the
				// remaining life; once it beats the declining amount and switching is allowed,
				// straightLine finishes the whole result.
				if (!noSwitch && sln > depreciation)
				{ return straightLine(sln, year, start, end,
					cumulativeDepreciation, result); }
				// The declining charge is limited so that the total never takes the book value
				// below salvage.
				if (depreciation > cost - salvage - totalDepreciation)
				{ depreciation =  cost - salvage - totalDepreciation; }
				totalDepreciation += depreciation;
				year++;
			}
			
			// The fractional part of start is charged in proportion to its length and counts only
			// toward the total, after which year sits exactly on start.
			if (start - year > 0)
			{
				depreciation = (cost - totalDepreciation) * (factor / life);
				sln = (cost - salvage - totalDepreciation) / (life - year);
				if (!noSwitch && sln > depreciation)
				{ return straightLine(sln, year, start, end,
					cumulativeDepreciation, result); }
				if (depreciation > cost - salvage - totalDepreciation)
				{ depreciation =  cost - salvage - totalDepreciation; }
				depreciation *= start - year;
				totalDepreciation += depreciation;
				year = start;
			}
			
			// Whole periods inside the range add to both totals; the last period, whole or
			// partial, is handled after the loop.
			while (year + 1 < end)
			{
				depreciation = (cost - totalDepreciation) * (factor / life);
				sln = (cost - salvage - totalDepreciation) / (life - year);
				if (!noSwitch && sln > depreciation)
				{ return straightLine(sln, year, start, end,
					cumulativeDepreciation, result); }
				if (depreciation > cost - salvage - totalDepreciation)
				{ depreciation =  cost - salvage - totalDepreciation; }
				totalDepreciation += depreciation;
				cumulativeDepreciation += depreciation;
				year++;
			}
			
			// The final stretch is prorated by end - year. Example: cost 1000, salvage 100, life
			// 5, start 0, end 1: this block alone runs, with 1000 * 0.4 = 400 against sln 180, so
			// the result is 400.
			if (end - year > 0)
			{
				depreciation = (cost - totalDepreciation) * (factor / life);
				sln = (cost - salvage - totalDepreciation) / (life - year);
				if (!noSwitch && sln > depreciation)
				{ return straightLine(sln, year, start, end,
					cumulativeDepreciation, result); }
				if (depreciation > cost - salvage - totalDepreciation)
				{ depreciation =  cost - salvage - totalDepreciation; }
				depreciation *= end - year;
				cumulativeDepreciation += depreciation;
			}
			
			result.addValue(ValueFactory.instance().createValue(cumulativeDepreciation));
			return result;
		}
		
		/**
		 * Adds straight-line depreciation for the rest of the range to what has been collected so
		 * far. If the switch came inside the range, the charge runs from year to end; if it came
		 * before start, it covers the whole range from start to end. For sln 50, year 3, end 5 and
		 * 520 collected, the result is 620.
		 */
		private QValueList straightLine(double sln, double year, double start, double end,
			double cumulativeDepreciation, QValueList result)
		{
			double slnForYearsLeft;
			if (year > start)
			{ slnForYearsLeft = sln * (end - year); }
			else
			{ slnForYearsLeft = sln * (end - start); }
			cumulativeDepreciation += slnForYearsLeft;
			result.addValue(ValueFactory.instance().createValue(cumulativeDepreciation));
			return result;
		}
			
		//abstract
		public static final String cName = "vdb"; //$NON-NLS-1$
		
		public String getName() { return cName; }
		
		public static String cDescription =
			Messages.getString("Financial169"); //$NON-NLS-1$
		
		public String getDescription() { return cDescription; }
	
		public static String[] argNameArr = {
				Messages.getString("Financial170"), //$NON-NLS-1$
				Messages.getString("Financial171"), //$NON-NLS-1$
				Messages.getString("Financial172"), //$NON-NLS-1$
				Messages.getString("Financial173"), //$NON-NLS-1$
				Messages.getString("Financial174"), //$NON-NLS-1$
				Messages.getString("Financial175"), //$NON-NLS-1$
				Messages.getString("Financial176"), //$NON-NLS-1$
		};
		
		public String[] getArgumentNames() { return argNameArr; }
		
		public static String[] argDocArr = {
				Messages.getString("Financial177"), //$NON-NLS-1$
				Messages.getString("Financial178"), //$NON-NLS-1$
				Messages.getString("Financial179"), //$NON-NLS-1$
				Messages.getString("Financial180"), //$NON-NLS-1$
				Messages.getString("Financial181"), //$NON-NLS-1$
				Messages.getString("Financial182"), //$NON-NLS-1$
				Messages.getString("Financial183"), //$NON-NLS-1$
		};
		
		public String[] getArgumentDocs() { return argDocArr; }
		
		public String getSampleMatrix() { return "Basic"; } //$NON-NLS-1$
	}
}
