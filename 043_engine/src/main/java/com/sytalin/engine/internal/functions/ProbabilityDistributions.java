/*
 * Spreadsheet-style statistical functions, covering probability distributions, their inverses and
 * hypothesis tests, each implemented as a nested class with a lowercase formula name, a localized
 * description, declared argument types and a sample-matrix category. Most classes extend this
 * abstract base, which fixes the return type to a single value; fisher and fisherinv instead
 * extend UnaryFunction and compute one value in op. A typical evaluate first passes through any
 * error found by errorInArguments, then reads the first value of each argument list, answers
 * #VALUE! for string inputs and #NUM! for out-of-range parameters, and otherwise computes the
 * result inline or through DistributionFunctions, SubxMath or Statistical. The result or an error
 * value is appended to the caller's resultValueList, which is also returned. Inverse functions
 * turn a NonConvergenceException from the library into #N/A or #NUM!, depending on the class.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.dornelix.general.core.iapi.math.DistributionFunctions;
import com.dornelix.general.core.iapi.math.NonConvergenceException;
import com.dornelix.general.core.iapi.math.SubxMath;

import java.util.ArrayList;

/**
 * This class contains Probability Distribution functions.
 */
public abstract class ProbabilityDistributions extends Function {

	static final int cMaxIterations = 100;
	static final double cConvergenceAccuracy = 3e-10;

	/**
	 * Returns the single return type of all functions of this category.
	 * 
	 * @return the return type of this function.
	 */
	@Override
	public FunctionParameterType getReturnType() {
		// Inherited by every nested class that extends this base; fisher and fisherinv extend
		// UnaryFunction and do not pass through here.
		return FunctionParameterType.cValue;
	}

	/**
	 * Beta distribution over [A, B]: x is rescaled onto [0, 1] and handed with the two shape
	 * parameters to DistributionFunctions.evaluateBetaDistribution.
	 */
	public static class BetaDistribution extends ProbabilityDistributions {

		/**
		 * Description text is resolved once through Messages when the class is initialized; the
		 * field is static but not final, so any code can reassign it.
		 */
		public static String cDescription = Messages.getString("ProbabilityDistributions0"); //$NON-NLS-1$

		/**
		 * Three required numbers (x, alpha, beta) followed by two optional bounds; evaluate
		 * indexes argumentValues[3] and [4] directly, so the argument array must reach index 4,
		 * with a possibly empty list in each optional slot.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cOptionalValue,
				FunctionParameterType.cOptionalValue };

		public final static String cName = "betadist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			// errorInArguments returns a non-null value when an argument carries an error; that
			// value is copied into the result, so an incoming error outranks every later check.
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			// Only the first value of each argument list is used; further values in a range are
			// ignored.
			QValue arg1 = argumentValues[0].getFirstValue(); // Argument 1
			QValue arg2 = argumentValues[1].getFirstValue(); // Argument 2
			QValue arg3 = argumentValues[2].getFirstValue(); // Argument 3

			// A and B default to 0 and 1 when their argument list is empty or holds a string, so a
			// text bound is replaced by the default rather than reported as #VALUE!.
			double A;
			double B;

			// if argument 4 is missing, set A to default of 0.
			if (argumentValues[3].size() > 0 && !argumentValues[3].getFirstValue().isString())
				A = argumentValues[3].getFirstValue().getNumberValue(); // Argument 4
			else
				A = 0.0;

			// if argument 5 is missing set B to default of 1.0
			if (argumentValues[4].size() > 0 && !argumentValues[4].getFirstValue().isString())
				B = argumentValues[4].getFirstValue().getNumberValue(); // Argument 5
			else
				B = 1.0;

			// The string check runs after the bounds are read, and only the three required
			// arguments are tested here.
			if (arg1.isString() || arg2.isString() || arg3.isString()) { // can't handle string arguments
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double x = arg1.getNumberValue();
			double alpha = arg2.getNumberValue();
			double beta = arg3.getNumberValue();

			// Rejects non-positive shapes, x outside [A, B] and a zero-width interval. When A > B
			// no x can pass both bound tests, so a reversed interval also ends here with #NUM!.
			if (alpha <= 0.0 || beta <= 0.0 || x < A || x > B || A == B) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// Maps x linearly onto [0, 1]; for example x = 3, A = 2, B = 6 gives (3 - 2) / 4 =
			// 0.25. B - A cannot be zero because A == B was rejected above.
			x = (x - A) / (B - A);
			double result = DistributionFunctions.evaluateBetaDistribution(alpha, beta, x);
			// A NaN from the library is reported as #NUM! rather than stored as a number.
			if (Double.isNaN(result))
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			else
				resultValueList.addValue(ValueFactory.instance().createValue(result));

			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			// Argument names come from a shared FunctionConstants array, one array per function.
			return FunctionConstants.betadistArgDescription;
		}

		/**
		 * Category label grouping this function with the other "Basic" ones; the classes here use
		 * Basic, Inverse, Tests and Other.
		 */
		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Inverse of the Beta Distribution Function
	public static class BetaInv extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions3"); //$NON-NLS-1$

		/**
		 * Same argument layout as betadist: probability, alpha, beta, then optional lower and
		 * upper bounds.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cOptionalValue,
				FunctionParameterType.cOptionalValue };

		public final static String cName = "betainv";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue arg1 = argumentValues[0].getFirstValue(); // Argument 1
			QValue arg2 = argumentValues[1].getFirstValue(); // Argument 2
			QValue arg3 = argumentValues[2].getFirstValue(); // Argument 3

			// Bounds default to 0 and 1 exactly as in betadist, including the fallback when a
			// bound is a string.
			double A;
			double B;

			// if argument 4 is missing, set A to default of 0.
			if (argumentValues[3].size() > 0 && !argumentValues[3].getFirstValue().isString())
				A = argumentValues[3].getFirstValue().getNumberValue(); // Argument 4
			else
				A = 0.0;

			// if argument 5 is missing set B to default of 1.0
			if (argumentValues[4].size() > 0 && !argumentValues[4].getFirstValue().isString())
				B = argumentValues[4].getFirstValue().getNumberValue(); // Argument 5
			else
				B = 1.0;

			if (arg1.isString() || arg2.isString() || arg3.isString()) { // can't handle string arguments
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}
			double probability = arg1.getNumberValue();
			double alpha = arg2.getNumberValue();
			double beta = arg3.getNumberValue();

			// The probability must lie strictly inside (0, 1). Unlike betadist, no ordering of A
			// and B is tested, only that they differ, and the bounds go to the library unchanged
			// instead of being used to rescale here.
			if (alpha <= 0.0 || beta <= 0.0 || probability <= 0.0 || probability >= 1.0 || A == B) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}
			try {
				// The library receives both bounds and the probability; a NonConvergenceException
				// becomes #N/A, while any other exception propagates to the caller.
				double result = DistributionFunctions.evaluateInverseBetaDistribution(alpha, beta, A, B, probability);
				resultValueList.addValue(ValueFactory.instance().createValue(result));
			} catch (NonConvergenceException ex) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A"));
			}

			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.betainvArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Inverse";
		}

	}

	// Binomial Distribution Function
	public static class BinomialDistribution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions6"); //$NON-NLS-1$

		/**
		 * Four required arguments: successes, trials, success probability and the cumulative flag.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "binomdist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			// The cumulative flag is not string-checked; it is read with getBooleanValue below, so
			// that method decides how text is treated.
			QValue number = argumentValues[0].getFirstValue(); // # of successes
			QValue trials = argumentValues[1].getFirstValue(); // # of trials
			QValue probability = argumentValues[2].getFirstValue(); // probability
																	// of success
			QValue cumulative = argumentValues[3].getFirstValue(); // TRUE or
																	// FALSE

			if (number.isString() || trials.isString() || probability.isString()) { // can't
																					// handle
																					// string
																					// arguments
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			// Both counts are truncated toward zero by the int cast, so 2.9 successes count as 2
			// and -0.5 becomes 0.
			int x = (int) number.getNumberValue();
			int n = (int) trials.getNumberValue();
			double p = probability.getNumberValue();
			boolean cum = cumulative.getBooleanValue();

			// Because x >= 0 and x <= n must both hold, a negative trial count is also rejected
			// here. p may equal 0 or 1.
			if (x < 0 || x > n || p < 0.0 || p > 1.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			QValue result;
			// Adds the mass function for 0 through x. Example: n = 2, p = 0.5, x = 1 gives 0.25 +
			// 0.5 = 0.75. Each term recomputes its combination from scratch.
			if (cum) { // build up summing from zero to x
				double sum = 0.0;
				for (int i = 0; i <= x; i++)
					sum += probMassFunction(i, n, p);
				result = ValueFactory.instance().createValue(sum);
			} else
				result = ValueFactory.instance().createValue(probMassFunction(x, n, p));

			resultValueList.addValue(result);
			return resultValueList;

		}

		/**
		 * Binomial mass C(n, x) * p^x * (1 - p)^(n - x), with the combination from SubxMath.
		 * Example: n = 3, x = 1, p = 0.5 gives 3 * 0.5 * 0.25 = 0.375. Since Math.pow(0, 0) is 1,
		 * p = 0 with x = 0 yields 1.
		 */
		public static double probMassFunction(int x, int n, double p) {
			double c = com.dornelix.general.core.iapi.math.SubxMath.combin(n, x);
			return c * Math.pow(p, x) * Math.pow((1.0 - p), (n - x));
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.binomdistArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	/**
	 * Cumulative binomial probability: the sum of the binomial probability
	 * mass function from zero up to numberSuccess.
	 * 
	 * @param numberSuccess
	 * @param trials
	 * @param probSuccess
	 * @return the value as a double
	 */
	public static double cumulativeBinomialDistribution(int numberSuccess, int trials, double probSuccess) {
		// Same summation as the cumulative branch of binomdist, but with no argument checks, so
		// callers validate first, as critbinom does by searching only 0..trials. A negative
		// numberSuccess runs the loop zero times and returns 0.
		double sum = 0.0;
		for (int i = 0; i <= numberSuccess; i++)
			sum += BinomialDistribution.probMassFunction(i, trials, probSuccess);
		return sum;
	}

	// Chi Distribution Function
	public static class ChiDistribution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions9"); //$NON-NLS-1$

		/**
		 * Two required arguments: the value x and the degrees of freedom.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "chidist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue xValue = argumentValues[0].getFirstValue(); // Argument 1
			QValue degreeValue = argumentValues[1].getFirstValue(); // Argument
																	// 2

			if (xValue.isString() || degreeValue.isString()) { // can't handle
																// string
																// arguments
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}
			double x = xValue.getNumberValue();
			double d = degreeValue.getNumberValue();

			// Degrees must be at least 1 and no larger than Long.MAX_VALUE so the long cast below
			// stays in range; x itself is not range-checked here and goes straight to the library.
			if (d < 1.0 || d > Long.MAX_VALUE) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// Truncates fractional degrees, so 2.7 becomes 2.
			long degrees = (long) d;

			// Unlike most functions here, the result is stored without a NaN check.
			double result = DistributionFunctions.chiSquaredFunction(x, degrees);
			resultValueList.addValue(ValueFactory.instance().createValue(result));

			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.chidistArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Inverse of the Chi Distribution Function
	public static class ChiInv extends ProbabilityDistributions {
		public static String cDescription = Messages.getString("ProbabilityDistributions12"); //$NON-NLS-1$

		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "chiinv";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue pValue = argumentValues[0].getFirstValue(); // Argument 1
			QValue degreeValue = argumentValues[1].getFirstValue(); // Argument
																	// 2

			if (pValue.isString() || degreeValue.isString()) { // can't handle
																// string
																// arguments
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}
			double probability = pValue.getNumberValue();
			// The degrees are truncated to long before the range test, so 0.9 becomes 0 and is
			// rejected as below 1.
			long degrees = (long) degreeValue.getNumberValue();

			// Probability must be in (0, 1], so exactly 1 is accepted while 0 is not; degrees must
			// be at least 1 and below 10,000,000,000.
			if (degrees < 1 || probability <= 0.0 || probability > 1.0 || degrees >= 10000000000L) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			} else {
				try {
					double result = DistributionFunctions.evaluateInverseChi(degrees, probability);
					resultValueList.addValue(ValueFactory.instance().createValue(result));
				} catch (NonConvergenceException ex) {
					resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				}
			}
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.chiinvArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Inverse";
		}

	}

	// Chi Distribution Test Function
	public static class ChiTest extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions15"); //$NON-NLS-1$

		/**
		 * Declared as two value lists followed by cRepeat; evaluate treats the arguments as a
		 * sequence of actual/expected range pairs.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValueList, FunctionParameterType.cValueList, FunctionParameterType.cRepeat };

		public final static String cName = "chitest";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			// Each list in actualRange is paired by index with the list in expectedRange that
			// followed it in the argument array.
			ArrayList<QValueList> actualRange = new ArrayList<QValueList>();
			ArrayList<QValueList> expectedRange = new ArrayList<QValueList>();

			// An odd argument count cannot be split into pairs and gives #N/A.
			if (argumentValues.length % 2 == 1) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A"));
				return resultValueList;
			}

			// The row count comes from the first argument alone; every other list is read with the
			// same indices 0 to rows - 1.
			int rows = argumentValues[0].size();
			int cols = 0;
			// Each pair becomes one column; four arguments yield cols = 2 with columns (arg0,
			// arg1) and (arg2, arg3).
			for (int ct = 0; ct < argumentValues.length; ct += 2) {
				cols++;
				actualRange.add(argumentValues[ct]);
				expectedRange.add(argumentValues[ct + 1]);
			}

			double chi = 0.0;
			// One Cell object per side is reused for every getValue call in the loops below.
			Cell act = new Cell();
			Cell exp = new Cell();
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					QValue actual = actualRange.get(j).getValue(i, act);
					QValue expected = expectedRange.get(j).getValue(i, exp);
					// Adds (actual - expected)^2 / expected when both are numbers and expected is
					// nonzero; actual 12 with expected 10 adds 4 / 10 = 0.4. A cell failing that
					// test is skipped unless the expected number value is 0, which stops the whole
					// function with #DIV/0!.
					if (actual.isNumber() && expected.isNumber() && expected.getNumberValue() != 0.0)
						chi += Math.pow((actual.getNumberValue() - expected.getNumberValue()), 2) / (expected.getNumberValue());
					else if (expected.getNumberValue() == 0.0) {
						resultValueList.addValue(ValueFactory.instance().createErrorValue("#DIV/0!"));
						return resultValueList;
					}
				}
			}

			// The size check comes after the summation, so a #DIV/0! found in the loop takes
			// precedence over #N/A for a single-row range.
			if (rows < 2 || cols < 1) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A"));
				return resultValueList;
			}

			// Degrees of freedom are (rows - 1) * (cols - 1), or rows - 1 for a single column: 3
			// rows by 2 columns give 2, 4 rows by 1 column give 3. The statistic and this count go
			// to chiSquaredFunction.
			double chitest = DistributionFunctions.chiSquaredFunction(chi, (rows - 1) * (cols > 1 ? cols - 1 : 1));
			resultValueList.addValue(ValueFactory.instance().createValue(chitest));

			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.chitestArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Tests";
		}

	}

	// Inverse of the Cumulative Binomial Distribution Function
	public static class CritBinom extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions18"); //$NON-NLS-1$

		/**
		 * Three required arguments: number of trials, success probability and the criterion.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "critbinom";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue trialsValue = argumentValues[0].getFirstValue(); // No. of
																	// Bernoulli
																	// trials
			QValue probValue = argumentValues[1].getFirstValue(); // binomial
																	// trial
																	// probability
																	// of
																	// success
			QValue alphaValue = argumentValues[2].getFirstValue(); // criterion
																	// value
			if (trialsValue.isString() || probValue.isString() || alphaValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			// Trials are truncated toward zero by the int cast.
			int trials = (int) trialsValue.getNumberValue();
			double probability = probValue.getNumberValue();
			double criteria = alphaValue.getNumberValue();

			// Probability and criterion must each lie in [0, 1] inclusive, and trials must not be
			// negative.
			if (probability < 0.0 || trials < 0 || probability > 1.0 || criteria < 0.0 || criteria > 1.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// Binary search over successes 0..trials for the smallest count whose cumulative
			// binomial probability is at least criteria. The cumulative sum only adds non-negative
			// terms, so it never decreases with the count, which is what makes halving the range
			// valid.
			int low = 0;
			int high = trials;
			// lastGoodCandidate starts at 0 and holds the smallest candidate found so far whose
			// cumulative sum meets the criterion; if no candidate reaches it, 0 is returned.
			int candidate = (high + low) / 2; // first candidate for a critical
												// value
			int lastGoodCandidate = 0; // last known good candidate for the
										// binomial equivalent to criteria
			while (low <= high) {
				// Worked example: trials 4, p 0.5, criterion 0.5. Candidate 2 sums to 0.6875, so
				// it is kept and high becomes 1; candidate 0 sums to 0.0625 and low becomes 1;
				// candidate 1 sums to 0.3125 and low becomes 2, ending the loop with result 2.
				candidate = (high + low) / 2;

				// Each step recomputes the cumulative sum from zero, so a search costs about
				// log2(trials) passes of up to trials + 1 terms.
				double cumBinomialDist = cumulativeBinomialDistribution(candidate, trials, probability);
				// An exact match ends the search at once; otherwise the range moves up when the
				// sum is too small, and moves down, remembering the candidate, when the sum is
				// large enough.
				if (cumBinomialDist == criteria) {
					lastGoodCandidate = candidate;
					break;
				}// search is over. Got it.
				else if (cumBinomialDist < criteria)
					low = candidate + 1;
				else {
					lastGoodCandidate = candidate;
					high = candidate - 1;
				}// not over yet so continue searching
			}

			resultValueList.addValue(ValueFactory.instance().createValue(lastGoodCandidate));

			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.critbinomArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Inverse";
		}

	}

	// Exponential Distribution Function
	public static class ExponentialDistribution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions21"); //$NON-NLS-1$

		/**
		 * Three required arguments: x, the rate lambda and the cumulative flag.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "expondist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue value = argumentValues[0].getFirstValue(); // input value
			QValue lambdaValue = argumentValues[1].getFirstValue(); // rate
																	// parameter
			QValue cumulativeValue = argumentValues[2].getFirstValue(); // cumulative
																		// value:
																		// TRUE
																		// or
																		// FALSE
			if (value.isString() || lambdaValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double x = value.getNumberValue();
			double lambda = lambdaValue.getNumberValue();
			boolean cumulative = cumulativeValue.getBooleanValue();

			// x must be non-negative and lambda strictly positive; the flag is not string-checked
			// and is read through getBooleanValue.
			if (x < 0.0 || lambda <= 0.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			QValue result;
			// TRUE selects the distribution function and FALSE the density, both defined as static
			// helpers below.
			if (cumulative) // cumulate if TRUE
				result = ValueFactory.instance().createValue(cumulativeDistributionFunction(x, lambda));
			else
				result = ValueFactory.instance().createValue(probabilityDensityFunction(x, lambda));

			resultValueList.addValue(result);
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.expondistArgDescription;
		}

		/**
		 * Density lambda * e^(-lambda * x); with lambda = 2 and x = 0 it is 2, and it falls toward
		 * 0 as x grows. No argument checks are made here.
		 */
		public static double probabilityDensityFunction(double x, double lambda) {
			return lambda * Math.exp(-lambda * x);
		}

		/**
		 * Distribution 1 - e^(-lambda * x); x = 0 gives 0, and lambda = 1 with x = ln 2 gives 0.5.
		 */
		public static double cumulativeDistributionFunction(double x, double lambda) {
			return 1.0 - Math.exp(-lambda * x);
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// F probability distribution.
	public static class FDistribution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions24"); //$NON-NLS-1$

		/**
		 * Three required arguments: x and the two degrees of freedom.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "fdist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue xValue = argumentValues[0].getFirstValue();
			QValue degree1 = argumentValues[1].getFirstValue();
			QValue degree2 = argumentValues[2].getFirstValue();

			if (xValue.isString() || degree1.isString() || degree2.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double x = xValue.getNumberValue();
			// The degrees keep any fractional part here and go to fDistribution as doubles, unlike
			// finv, which truncates them.
			double v1 = degree1.getNumberValue();
			double v2 = degree2.getNumberValue();

			// check valid values
			if (x < 0.0 || v1 < 1.0 || v2 < 1.0 || v1 > Long.MAX_VALUE || v2 > Long.MAX_VALUE)
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			else
				resultValueList.addValue(ValueFactory.instance().createValue(DistributionFunctions.fDistribution(x, v1, v2)));

			return resultValueList;

		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.fdistArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Inverse of the F probability distribution.
	public static class FInv extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions27"); //$NON-NLS-1$

		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "finv";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue pValue = argumentValues[0].getFirstValue(); // probability
			QValue degree1 = argumentValues[1].getFirstValue(); // degrees of
																// freedom
			QValue degree2 = argumentValues[2].getFirstValue(); // degrees of
																// freedom

			if (pValue.isString() || degree1.isString() || degree2.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double probability = pValue.getNumberValue();
			// Both degrees are truncated through an int cast and held as doubles, so 3.9 becomes
			// 3.0; Java narrowing saturates values beyond the int range at Integer.MAX_VALUE.
			double v1 = (int) degree1.getNumberValue();
			double v2 = (int) degree2.getNumberValue();

			// Unlike norminv, the probability may be exactly 0 or 1 and is passed on to the
			// library; degrees must be at least 1.
			if (probability < 0.0 || probability > 1.0 || v1 < 1.0 || v2 < 1.0 || v1 > 10000000000L || v2 > 10000000000L) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			} else {
				try {
					// A NonConvergenceException from the inverse computation becomes #N/A.
					double result = DistributionFunctions.evaluateInverseFDistribution(v1, v2, probability);
					resultValueList.addValue(ValueFactory.instance().createValue(result));
				} catch (NonConvergenceException ex) {
					resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A"));
				}
			}
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.finvArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Inverse";
		}

	}

	// Fisher Transformation at x.
	public static class Fisher extends UnaryFunction {
		public static String cDescription = Messages.getString("ProbabilityDistributions30"); //$NON-NLS-1$

		public final static String cName = "fisher";

		/**
		 * op handles one value; as a UnaryFunction subclass, fisher gets its argument handling and
		 * return type from UnaryFunction, not from this file's base.
		 */
		@Override
		protected QValue op(QValue arg) {
			// A string gives #VALUE! before the number is read.
			if (arg.isString())
				return ValueFactory.instance().createErrorValue("#VALUE!");

			double x = arg.getNumberValue();
			// The transform is finite only on the open interval (-1, 1); at x = 1 the denominator
			// 1 - x is zero, and at x = -1 the logarithm's argument is zero.
			if (x <= -1.0 || x >= 1.0)
				return ValueFactory.instance().createErrorValue("#NUM!");

			// Half the natural log of (1 + x) / (1 - x); x = 0.5 gives 0.5 * ln 3, about 0.5493,
			// and x = 0 gives 0.
			double result = 0.5 * Math.log((1.0 + x) / (1.0 - x));
			return ValueFactory.instance().createValue(result);
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.fisherArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Other";
		}

	}

	// Inverse of the Fisher Transformation at x.
	public static class FisherInv extends UnaryFunction {

		public static String cDescription = Messages.getString("ProbabilityDistributions33"); //$NON-NLS-1$

		public final static String cName = "fisherinv";

		@Override
		protected QValue op(QValue arg) {
			if (arg.isString())
				return ValueFactory.instance().createErrorValue("#VALUE!");

			double y = arg.getNumberValue();
			// e^(2y) overflows to positive infinity once 2y exceeds about 709.78, the natural log
			// of Double.MAX_VALUE.
			double exp = Math.exp(2.0 * y);

			// avoid errors with infinite values
			double result;
			// An infinite exp would make (exp - 1) / (exp + 1) infinity over infinity, which is
			// NaN, so the limit 1 is used instead. Very negative y needs no guard because exp
			// tends to 0 and the formula tends to -1.
			if (exp >= Double.MAX_VALUE)
				result = 1.0;
			// lim as x --> +Infinity is +1.0
			else
				result = (exp - 1.0) / (exp + 1.0);

			// Example: y = 0.5493 gives exp about 3.0 and a result of 2 / 4 = 0.5, undoing
			// fisher(0.5). Any number is accepted, so only strings produce an error.
			return ValueFactory.instance().createValue(result);
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.fisherinvArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Other";
		}

	}

	// F-Test. Use variance comparison.
	public static class FTest extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions36"); //$NON-NLS-1$

		/**
		 * Two value lists, one per sample.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValueList, FunctionParameterType.cValueList };

		public final static String cName = "ftest";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			// Compute the variance for each array
			QValueList[] args = new QValueList[1];
			// A one-slot array is reused to hand each sample to the Statistical helpers; variance
			// and count for the first sample are taken before the slot is overwritten with the
			// second, so those steps must keep this order.
			args[0] = argumentValues[0];

			// Both samples are measured with identical calls and flags, so their variances and
			// counts are comparable.
			QValue variance1 = Statistical.variance(args, true, true);
			QValue count1 = Statistical.count(args, true);

			args[0] = argumentValues[1];

			QValue variance2 = Statistical.variance(args, true, true);
			QValue count2 = Statistical.count(args, true);

			// A zero variance in either sample would make the ratio zero or infinite, so #DIV/0!
			// is returned before dividing.
			if (variance1.getNumberValue() == 0.0 || variance2.getNumberValue() == 0.0) {// must not
																							// be
																							// zero
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#DIV/0!"));
				return resultValueList;
			}

			// significance - put larger variance on top, compute ratio
			double significance;
			int n1, n2;
			// The larger variance goes in the numerator so the ratio is at least 1, and the counts
			// are swapped with it so n1 belongs to the numerator. Example: variances 4 and 2 with
			// counts 10 and 8 give ratio 2 and degrees 9 and 7; equal variances take the else
			// branch with ratio 1.
			if (variance1.getNumberValue() > variance2.getNumberValue()) {
				significance = variance1.getNumberValue() / variance2.getNumberValue();
				n1 = (int) count1.getNumberValue();
				n2 = (int) count2.getNumberValue();
			} else {
				significance = variance2.getNumberValue() / variance1.getNumberValue();
				n1 = (int) count2.getNumberValue();
				n2 = (int) count1.getNumberValue();
			}

			// evaluate F Distribution function and return 2 * result
			double ftest = DistributionFunctions.fDistribution(significance, n1 - 1, n2 - 1);
			// The degrees passed are each sample's count minus 1, computed in int arithmetic, with
			// the numerator sample first.
			resultValueList.addValue(ValueFactory.instance().createValue(2.0 * ftest));
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.ftestArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Tests";
		}

	}

	// Gamma Distribution Function
	public static class GammaDistribution extends ProbabilityDistributions {
		public static String cDescription = Messages.getString("ProbabilityDistributions39"); //$NON-NLS-1$

		/**
		 * Four required arguments: x, shape alpha, scale beta and the cumulative flag.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "gammadist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue value = argumentValues[0].getFirstValue(); // value
			QValue alphaValue = argumentValues[1].getFirstValue(); // alpha
			QValue betaValue = argumentValues[2].getFirstValue(); // beta
			QValue cumulativeValue = argumentValues[3].getFirstValue(); // cumulative
																		// value:
																		// TRUE
																		// or
																		// FALSE
			if (value.isString() || alphaValue.isString() || betaValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double x = value.getNumberValue();
			double alpha = alphaValue.getNumberValue();
			double beta = betaValue.getNumberValue();
			boolean cumulative = cumulativeValue.getBooleanValue();

			// x may be 0, but alpha and beta must be strictly positive.
			if (x < 0.0 || alpha <= 0.0 || beta <= 0.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// The cumulative flag is forwarded to the library unchanged; a NaN result becomes
			// #NUM!.
			double result = DistributionFunctions.evaluateGammaDistribution(alpha, beta, x, cumulative);
			if (Double.isNaN(result))
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			else
				resultValueList.addValue(ValueFactory.instance().createValue(result));
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.gammadistArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Inverse of the Gamma Distribution Function
	public static class GammaInv extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions42"); //$NON-NLS-1$

		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "gammainv";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue value = argumentValues[0].getFirstValue(); // probability
			QValue alphaValue = argumentValues[1].getFirstValue(); // alpha
			QValue betaValue = argumentValues[2].getFirstValue(); // beta
			if (value.isString() || alphaValue.isString() || betaValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double p = value.getNumberValue();
			double alpha = alphaValue.getNumberValue();
			double beta = betaValue.getNumberValue();

			// p may be exactly 0 or 1 here, unlike norminv and loginv; both parameters must be
			// strictly positive.
			if (p < 0.0 || p > 1.0 || alpha <= 0.0 || beta <= 0.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			try {
				// Non-convergence becomes #N/A.
				double result = DistributionFunctions.evaluateInverseGammaDistribution(alpha, beta, p);
				resultValueList.addValue(ValueFactory.instance().createValue(result));
			} catch (NonConvergenceException ex) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A"));
			}
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.gammainvArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Inverse";
		}

	}

	// Natural logarithm of the Gamma Function
	public static class GammaLN extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions45"); //$NON-NLS-1$

		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue };

		public final static String cName = "gammaln";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue arg1 = argumentValues[0].getFirstValue(); // Argument 1

			if (arg1.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double x = arg1.getNumberValue();
			// Only positive x is attempted. Any exception thrown by getLogGamma is swallowed and
			// falls through to the #NUM! below, the same result as a non-positive x.
			if (x > 0.0) {
				try {
					double g = DistributionFunctions.getLogGamma(x);
					resultValueList.addValue(ValueFactory.instance().createValue(g));
					return resultValueList;
				} catch (Exception ex) {
				}
			}
			// A NaN x also reaches here because x > 0 is false for NaN; a successful library call
			// has already returned.
			resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.gammalnArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Other";
		}

	}

	// Hyper Geometric Distribution Function
	public static class HyperGeometricDistribution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions48"); //$NON-NLS-1$

		/**
		 * Four required arguments: sample successes, sample size, population successes and
		 * population size.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "hypgeomdist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue numSuccessSample = argumentValues[0].getFirstValue(); // x
																			// successes
																			// in
																			// the
																			// sample
			QValue numSample = argumentValues[1].getFirstValue(); // n -- size
																	// of
																	// the
																	// sample
			QValue numSuccessPopulation = argumentValues[2].getFirstValue(); // M
																				// successes
																				// in
																				// the
																				// population
			QValue numPopulation = argumentValues[3].getFirstValue(); // N --
																		// size
																		// of
																		// the
																		// population

			if (numSuccessSample.isString() || numSample.isString() || numSuccessPopulation.isString() || numPopulation.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			// Values are kept as doubles without truncation and are passed as doubles to
			// SubxMath.combin.
			double x = numSuccessSample.getNumberValue();
			double n = numSample.getNumberValue();
			double M = numSuccessPopulation.getNumberValue();
			double N = numPopulation.getNumberValue();

			// x must lie between max(0, n - N + M) and min(n, M), and n and M must lie within [0,
			// N]. Example: N = 10, M = 4, n = 8 allows only x from 2 to 4, since drawing 8 of 10
			// leaves room for at most 6 non-successes.
			if (x < 0.0 || x > Math.min(n, M) || x < Math.max(0.0, n - N + M) || n < 0.0 || n > N || M < 0.0 || M > N) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// P = C(M, x) * C(N - M, n - x) / C(N, n). Example: N = 10, M = 4, n = 3, x = 1 gives
			// 4 * 15 / 120 = 0.5. The result is stored without a NaN check.
			double p = SubxMath.combin(M, x) * SubxMath.combin(N - M, n - x) / SubxMath.combin(N, n);
			resultValueList.addValue(ValueFactory.instance().createValue(p));

			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.hypgeomdistArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	/**
	 * Log-normal distribution function: the standard normal distribution evaluated at (ln x -
	 * mean) / stdDev.
	 */
	static public class LogNormalDistribution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions51"); //$NON-NLS-1$

		/**
		 * Three required arguments: x, and the mean and standard deviation of ln x.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "lognormdist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue xValue = argumentValues[0].getFirstValue(); // input value
			QValue meanValue = argumentValues[1].getFirstValue(); // mean value
			QValue sdValue = argumentValues[2].getFirstValue(); // std deviation

			if (xValue.isString() || meanValue.isString() || sdValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double x = xValue.getNumberValue();
			double mean = meanValue.getNumberValue();
			double stdDev = sdValue.getNumberValue();

			// Only x == 0 is rejected for x; Math.log of a negative x is NaN, which is then passed
			// to the library as the z score.
			if (stdDev <= 0.0 || x == 0.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// Example: x = e, mean = 1, stdDev = 2 gives z = (1 - 1) / 2 = 0.
			double result = DistributionFunctions.evaluateStandardNormalDistribution((Math.log(x) - mean) / stdDev); // Z
																													// score
			if (Double.isNaN(result))
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			else
				resultValueList.addValue(ValueFactory.instance().createValue(result));
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.lognormdistArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Inverse function of the Log Distribution Function
	public static class LogInv extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions54"); //$NON-NLS-1$

		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "loginv";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue pValue = argumentValues[0].getFirstValue(); // probability
			QValue meanValue = argumentValues[1].getFirstValue(); // mean value
			QValue sdValue = argumentValues[2].getFirstValue(); // std deviation

			if (pValue.isString() || meanValue.isString() || sdValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double prob = pValue.getNumberValue();
			double mean = meanValue.getNumberValue();
			double stdDev = sdValue.getNumberValue();

			// Probability must be strictly between 0 and 1, matching norminv.
			if (prob <= 0.0 || prob >= 1.0 || stdDev <= 0.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			try {
				// Takes the standard normal quantile and maps it back with exp(mean + stdDev * z);
				// for prob 0.5 the quantile is 0, so the result is exp(mean). Non-convergence
				// gives #NUM!.
				double x = DistributionFunctions.evaluateInverseNormalDistribution(0.0, 1.0, prob); // Z
																									// score
				resultValueList.addValue(ValueFactory.instance().createValue(Math.exp(mean + stdDev * x)));
			} catch (NonConvergenceException ex) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			}
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.loginvArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Inverse";
		}

	}

	// Negative Binomial Distribution Function
	public static class NegativeBinomialDistribution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions57"); //$NON-NLS-1$

		/**
		 * Three required arguments: failures, successes and the probability of success.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "negbinomdist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue numFailures = argumentValues[0].getFirstValue(); // number
																	// of
																	// failures
			QValue numSuccesses = argumentValues[1].getFirstValue(); // threshold
																		// number
																		// of
																		// successes
			QValue probabilitySuccess = argumentValues[2].getFirstValue(); // probability
																			// of
																			// a
																			// successful
																			// Bernoulli
																			// trial
																			// (e.g.
																			// a
																			// coin
																			// toss
																			// with
																			// success:
																			// Heads
																			// =
																			// 0.50)
			if (numFailures.isString() || numSuccesses.isString() || probabilitySuccess.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			// Both counts are truncated toward zero by the int cast.
			int x = (int) numFailures.getNumberValue();
			int r = (int) numSuccesses.getNumberValue();
			double p = probabilitySuccess.getNumberValue();

			// Requires r >= 1 and x + r > 1, so x = 0 with r = 1 is rejected; p may be 0 or 1.
			if (p < 0.0 || p > 1.0 || x + r <= 1 || r < 1) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// C(x + r - 1, r - 1) * p^r * (1 - p)^x. Example: x = 2, r = 1, p = 0.5 gives 1 * 0.5
			// * 0.25 = 0.125.
			double nb = SubxMath.combin(x + r - 1, r - 1) * Math.pow(p, r) * Math.pow((1.0 - p), x);

			resultValueList.addValue(ValueFactory.instance().createValue(nb));
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.negbinomdistArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Normal Distribution Function
	public static class NormalDistribution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions60"); //$NON-NLS-1$

		/**
		 * Four required arguments: x, mean, standard deviation and the cumulative flag.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "normdist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue xValue = argumentValues[0].getFirstValue(); // input value
			QValue meanValue = argumentValues[1].getFirstValue(); // mean
			QValue sdValue = argumentValues[2].getFirstValue(); // std deviation
			QValue cumulativeValue = argumentValues[3].getFirstValue(); // cumulative
																		// value:
																		// TRUE
																		// or
																		// FALSE
																		// (if
																		// FALSE,
																		// return
																		// normal
																		// probability
																		// density
																		// function)
			if (xValue.isString() || meanValue.isString() || sdValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double x = xValue.getNumberValue();
			double mean = meanValue.getNumberValue();
			double stdDev = sdValue.getNumberValue();
			boolean cumulative = cumulativeValue.getBooleanValue();

			// Only the standard deviation is range-checked; x and the mean may be any number.
			if (stdDev <= 0.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// The flag is forwarded to the library; a NaN result becomes #NUM!.
			double p = DistributionFunctions.evaluateNormalDistribution(mean, stdDev, x, cumulative);
			if (Double.isNaN(p))
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			else
				resultValueList.addValue(ValueFactory.instance().createValue(p));
			return resultValueList;

		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.normdistArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Inverse of the Cumulative Normal Distribution Function
	public static class NormalInv extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions63"); //$NON-NLS-1$

		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "norminv";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue pValue = argumentValues[0].getFirstValue(); // Argument 1
			QValue meanValue = argumentValues[1].getFirstValue(); // Argument 2
			QValue sdValue = argumentValues[2].getFirstValue(); // Argument 3

			if (pValue.isString() || meanValue.isString() || sdValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double prob = pValue.getNumberValue();
			double mean = meanValue.getNumberValue();
			double stdDev = sdValue.getNumberValue();

			// prob must lie strictly inside (0, 1) and stdDev must be positive.
			if (prob <= 0.0 || prob >= 1.0 || stdDev <= 0.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			try {
				// Non-convergence becomes #NUM!, as in loginv, normsinv and chiinv.
				double result = DistributionFunctions.evaluateInverseNormalDistribution(mean, stdDev, prob);
				resultValueList.addValue(ValueFactory.instance().createValue(result));
			} catch (NonConvergenceException ex) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			}
			return resultValueList;

		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.norminvArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Inverse";
		}

	}

	// Standard Normal Distribution Function
	public static class StandardNormalDistribution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions66"); //$NON-NLS-1$

		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue };

		public final static String cName = "normsdist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			// errorInArguments is not called here. Errors and strings are detected only on the
			// first value of the single argument, and an error is passed through unchanged.
			QValue zValue = argumentValues[0].getFirstValue(); // Z score
			if (zValue.isError()) {
				resultValueList.addValue(ValueFactory.instance().createValue(zValue));
			} else if (zValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
			} else {
				double z = zValue.getNumberValue();
				// Standard normal distribution function at z; a NaN result becomes #NUM!.
				double cumulativeNormal = DistributionFunctions.evaluateStandardNormalDistribution(z);
				if (Double.isNaN(cumulativeNormal))
					resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				else
					resultValueList.addValue(ValueFactory.instance().createValue(cumulativeNormal));
			}
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.normsdistArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Inverse of the Cumulative Normal Distribution Function
	public static class StandardNormalInv extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions69"); //$NON-NLS-1$

		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue };

		public final static String cName = "normsinv";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			// Same inline handling as normsdist: an error is passed through, a string gives
			// #VALUE!, and then the number must lie in the open interval (0, 1).
			QValue probability = argumentValues[0].getFirstValue(); // probability
																	// score
			if (probability.isError()) {
				resultValueList.addValue(ValueFactory.instance().createValue(probability));
			} else if (probability.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
			} else if (probability.getNumberValue() <= 0.0 || probability.getNumberValue() >= 1.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			} else {
				try {
					// Mean 0 and standard deviation 1 select the standard normal quantile;
					// non-convergence gives #NUM!.
					double result = DistributionFunctions.evaluateInverseNormalDistribution(0.0, 1.0, probability.getNumberValue());
					resultValueList.addValue(ValueFactory.instance().createValue(result));
				} catch (NonConvergenceException ex) {
					resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				}
			}
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.normsinvArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Inverse";
		}

	}

	// Poisson Distribution Function
	public static class Poisson extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions72"); //$NON-NLS-1$

		/**
		 * Three required arguments: event count, mean and the cumulative flag.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "poisson";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		/***
		 * Evaluate the PoissonDistribution function.
		 * 
		 * @param argumentValues
		 *            an array of QValueLists from the arguments
		 * @param resultValueList
		 *            the result array is in this object.
		 * @returns a result (also in resultValueList)
		 * @see com.sytalin.engine.internal.formula.Function#evaluate(com.sytalin.engine.api.QValueList[],
		 *      com.sytalin.engine.api.QValueList)
		 */
		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue xValue = argumentValues[0].getFirstValue(); // No. of events
			QValue meanValue = argumentValues[1].getFirstValue(); // mean number
																	// of
																	// events
			QValue cumulativeValue = argumentValues[2].getFirstValue(); // cumulative
																			// value:
																			// TRUE
																			// or
																			// FALSE
			if (xValue.isString() || meanValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			// The event count is truncated toward zero.
			int x = (int) xValue.getNumberValue();
			double mean = meanValue.getNumberValue();
			boolean cumulative = cumulativeValue.getBooleanValue();

			// Capping x at maxFactorialArgument keeps every k in the sums at or below that limit,
			// so the early return of 0.0 inside probabilityDensityFunction is never taken from
			// this path.
			if (mean < 0.0 || x < 0 || x > SubxMath.maxFactorialArgument()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// result starts as null and is set on every branch before being added.
			QValue result = null;
			// Sums the probabilities for k = 0..x; example mean 1, x = 1 gives e^-1 + e^-1, about
			// 0.7358.
			if (cumulative) { // accumulate if cumulative == TRUE
				boolean error = false;
				double cumP = 0.0;
				for (int k = 0; k <= x; k++) {
					cumP += probabilityDensityFunction(k, mean);

					// Checked after each addition, so #NUM! is reported as soon as the running sum
					// reaches Double.MAX_VALUE or infinity.
					if (cumP >= Double.MAX_VALUE) {
						result = ValueFactory.instance().createErrorValue("#NUM!");
						error = true;
						break;
					}
				}
				if (!error)
					result = ValueFactory.instance().createValue(cumP);
			} else
				result = ValueFactory.instance().createValue(probabilityDensityFunction(x, mean));

			resultValueList.addValue(result);
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.poissonArgDescription;
		}

		/**
		 * e^(-lambda) * lambda^x / x!, or 0.0 for x above maxFactorialArgument. Example: lambda =
		 * 2, x = 2 gives e^-2 * 4 / 2, about 0.2707. With lambda = 0, Math.pow(0, 0) is 1, so x =
		 * 0 gets probability 1. Unlike the exponential helpers, this is an instance method.
		 */
		public double probabilityDensityFunction(int x, double lambda) {
			if (x > SubxMath.maxFactorialArgument())
				return 0.0;

			return Math.exp(-lambda) * Math.pow(lambda, x) / SubxMath.factorial(x);
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Student's t-Distribution Function
	public static class TDistribution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions75"); //$NON-NLS-1$

		/**
		 * Three required arguments: x, degrees of freedom and number of tails.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "tdist";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue xValue = argumentValues[0].getFirstValue(); // input value
			QValue degreesValue = argumentValues[1].getFirstValue(); // degrees
																		// of
																		// freedom
			QValue tailsValue = argumentValues[2].getFirstValue(); // number of
																	// tails: 1
																	// or 2

			if (xValue.isString() || degreesValue.isString() || tailsValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			// x is not range-checked; its sign and size go to the library as given.
			double x = xValue.getNumberValue();
			// Degrees of freedom are floored, and must then be at least 1. Tails are truncated before
			// the comparison, so 1.5 is treated as 1 tail.
			double degrees = Math.floor(degreesValue.getNumberValue());
			int tails = (int) tailsValue.getNumberValue();

			// Only 1 or 2 tails are accepted, and the floored degrees must lie in [1,
			// Long.MAX_VALUE].
			if (degrees < 1.0 || degrees > Long.MAX_VALUE || (tails != 1 && tails != 2)) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// The library result is stored without a NaN check.
			double T = DistributionFunctions.tDistributionFunction(x, degrees, tails);
			resultValueList.addValue(ValueFactory.instance().createValue(T));
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.tdistArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Inverse function of the Student's t-Distribution Function
	public static class TInv extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions78"); //$NON-NLS-1$

		/**
		 * Two required arguments: probability and degrees of freedom.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "tinv";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue pValue = argumentValues[0].getFirstValue(); // probability
			QValue degreeValue = argumentValues[1].getFirstValue(); // degrees
																	// of
																	// freedom
			if (pValue.isString() || degreeValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double probability = pValue.getNumberValue();
			// Degrees are truncated through an int cast, so 4.8 becomes 4.
			int degrees = (int) degreeValue.getNumberValue();

			// Probability may be exactly 0 or 1 and is passed to the library; degrees must be at
			// least 1.
			if (probability < 0.0 || probability > 1.0 || degrees < 1) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
			} else {
				try {
					// Non-convergence becomes #N/A.
					double result = DistributionFunctions.evaluateInverseTDistribution(degrees, probability);
					resultValueList.addValue(ValueFactory.instance().createValue(result));
				} catch (NonConvergenceException ex) {
					resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A"));
				}
			}
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.tinvArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Inverse";
		}

	}

	// Student's T-Test. Use mean comparison. Result is p-value.
	public static class TTest extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions81"); //$NON-NLS-1$

		/**
		 * Two data lists, then the tails and the test type as single values.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValueList, FunctionParameterType.cValueList, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "ttest";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValueList array1 = argumentValues[0];
			QValueList array2 = argumentValues[1];

			QValue tailsValue = argumentValues[2].getFirstValue(); // number of
																	// tails: 1
																	// or 2
			QValue typeValue = argumentValues[3].getFirstValue(); // type: 1 =
																	// paired, 2
																	// = two-samp
																	// equal
																	// variance,
																	// 3 =
																	// two-samp
																	// unequal
																	// variance

			if (tailsValue.isString() || typeValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			// Both selectors are truncated, so 2.7 tails means 2.
			int tails = (int) tailsValue.getNumberValue();
			int type = (int) typeValue.getNumberValue();

			// Tails must be 1 or 2 and type 1, 2 or 3; anything else gives #NUM! before any data
			// is read.
			if (tails < 1 || tails > 2 || type < 1 || type > 3) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			QValue tValue;
			switch (type) {
			case 1: // paired
				// Paired data needs lists of equal size; the comparison uses the raw list sizes,
				// including non-numeric entries.
				if (array1.size() != array2.size()) {
					resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A")); // #
																								// of
																								// points
																								// in
																								// the
																								// two
																								// arrays
																								// does
																								// not
																								// agree
					return resultValueList;
				}
				// tValue already holds either a p-value or an error value from the helper, and it
				// is appended without further checks.
				tValue = pairedTTest(array1, array2, tails);
				break;
			case 2: // non-paired, equal variances - homoscedastic
				tValue = scedasticTTest(array1, array2, tails, false);
				break;
			case 3: // non-paired, unequal variance
				tValue = scedasticTTest(array1, array2, tails, true);
				break;
			default:
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}
			resultValueList.addValue(tValue);
			return resultValueList;
		}

		/*
		 * Non-paired test. Return p-value
		 * 
		 * Defn: t = (Xbar1 - Xbar2)/(Sx1x2 * sqrt(1/n1 + 1/n2)))
		 * 
		 * where Xbar1 and Xbar2 are the averages of the two samples, n1 and n2
		 * are counts of each sample, and Sx1x2 is the common pooled error
		 * variance given by the formula,
		 * 
		 * Sx1x2 = sqrt(((n1-1) * S1_sqr + (n2-1) * S2_sqr)/(n1 + n2 - 2).
		 * 
		 * S1_sqr and S2_sqr is the variance of each class (i.e., S1, S2 is std
		 * deviation). degreesOfFreedom (df) = n1 + n2 - 2
		 * 
		 * hetero: TRUE = Use (S1_sqr/n1 + S2_sqr/n2) for std error, FALSE =
		 * Use Sx1x2
		 */
		private QValue scedasticTTest(QValueList array1, QValueList array2, int tails, boolean hetero) {
			// n1 and n2 are doubles, so the later divisions and the degrees-of-freedom formula run
			// in floating point.
			double n1 = 0, n2 = 0;
			double sumSq1 = 0, sumSq2 = 0;
			double sum1 = 0, sum2 = 0;

			// Only numeric entries contribute to the sums, sums of squares and counts; each array
			// is scanned independently, so the samples may differ in size.
			for (int i = 0; i < array1.size(); i++)
				if (array1.getValue(i).isNumber()) {
					double num = array1.getValue(i).getNumberValue();
					sum1 += num;
					sumSq1 += num * num;
					n1++;
				}

			for (int i = 0; i < array2.size(); i++)
				if (array2.getValue(i).isNumber()) {
					double num = array2.getValue(i).getNumberValue();
					sum2 += num;
					sumSq2 += num * num;
					n2++;
				}

			double X1 = sum1 / n1; // average of sample 1
			double X2 = sum2 / n2; // average of sample 2
			// Sample variance from running sums: (sum of squares - sum^2 / n) / (n - 1). Example
			// values 1, 2, 3: (14 - 36 / 3) / 2 = 1.
			double var1 = (sumSq1 - (sum1 * sum1) / n1) / (n1 - 1); // variance
																	// (1)
			double var2 = (sumSq2 - (sum2 * sum2) / n2) / (n2 - 1); // variance
																	// (2)

			double t, v; // compute t score and degrees of freedom (df is 'v')
			// When both variances are zero the standard error is zero in either formula, so #N/A
			// is returned before dividing.
			if (var1 + var2 == 0.0) // guard against divide by zero
				return ValueFactory.instance().createErrorValue("#N/A");

			// Each variance is divided by its count, t uses the square root of their sum, and the
			// degrees are 1 / (c^2 / (n1 - 1) + (1 - c)^2 / (n2 - 1)), where c is the first
			// sample's share. Example: n1 = n2 = 5 with var / n = 1 on each side gives c = 0.5 and
			// v = 1 / (0.0625 + 0.0625) = 8.
			if (hetero) { // unequal variances: use (S1_sqr/n1 + S2_sqr/n2)
							// for std error
				var1 = var1 / n1;
				var2 = var2 / n2;
				double c = var1 / (var1 + var2);
				t = (X1 - X2) / Math.sqrt((var1 + var2));
				v = 1 / (c * c / (n1 - 1) + (1 - c) * (1 - c) / (n2 - 1));
			} else {
				// The pooled variance weights each sample variance by its degrees of freedom.
				// Example: n1 = n2 = 5, var1 = 2, var2 = 4 give sp = (8 + 16) / 8 = 3, and t
				// divides the mean difference by sqrt(3 * 0.4).
				double sp = ((n1 - 1) * var1 + (n2 - 1) * var2) / (n1 + n2 - 2); // Sx1x2
																					// -
																					// common
																					// pooled
																					// error
																					// variance
				t = (X1 - X2) / Math.sqrt(sp * (1 / n1 + 1 / n2));
				v = n1 + n2 - 2; // degreesOfFreedom
			}
			// Math.abs makes the p-value independent of which sample has the larger mean.
			return ValueFactory.instance().createValue(DistributionFunctions.tDistributionFunction(Math.abs(t), v, tails));
		}

		/*
		 * Paired test. Return p-value
		 * 
		 * Defn: t = (Xbar1 - Xbar2) * sqrt(n*(n-1)/Sum[(Xi - Xj)^2])
		 * 
		 * where Xbar1 and Xbar2 are the averages of the two samples, n is the
		 * count of each sample element pair, and where Xi and Xj are the ith
		 * and jth elements of the n deviation pairs (i.e., Xi = X1i - Xbar1;
		 * Xj = X2i - Xbar2), and Sum[(Xi - Xj)^2] is the sum of the squared
		 * differences of the deviation pairs.
		 */
		private QValue pairedTTest(QValueList array1, QValueList array2, int tails) {
			// The deviation buffers are sized for every position, but only the first ct entries,
			// one per fully numeric pair, are filled and read.
			int n = array1.size();
			double[] dev1 = new double[n];
			double[] dev2 = new double[n];
			double sum1 = 0;
			double sum2 = 0;
			int ct = 0;
			// A pair is used only when both entries are numbers; the same test in the second pass
			// keeps dev1 and dev2 aligned with the means.
			for (int i = 0; i < n; i++) {
				if (array1.getValue(i).isNumber() && array2.getValue(i).isNumber()) {
					sum1 += array1.getValue(i).getNumberValue();
					sum2 += array2.getValue(i).getNumberValue();
					ct++;
				}
			}
			// With no usable pair the means are undefined, so #N/A is returned.
			if (ct == 0)
				return ValueFactory.instance().createErrorValue("#N/A");

			double X1 = sum1 / ct; // average of sample 1
			double X2 = sum2 / ct; // average of sample 2
			// ct is reset so the second pass refills the buffers from index 0.
			ct = 0;
			for (int i = 0; i < n; i++) {
				if (array1.getValue(i).isNumber() && array2.getValue(i).isNumber()) {
					dev1[ct] = array1.getValue(i).getNumberValue() - X1;
					dev2[ct] = array2.getValue(i).getNumberValue() - X2;
					ct++;
				}
			}
			double sum = 0;
			n = ct;
			// dev1[i] - dev2[i] equals each pair's difference minus the mean difference, so this
			// sums the squared deviations of the paired differences.
			for (int i = 0; i < n; i++)
				sum += Math.pow((dev1[i] - dev2[i]), 2);
			// Example: pairs (3, 1), (5, 2), (7, 3) give means 5 and 2, deviation differences -1,
			// 0, 1, a sum of 2, and t = 3 * sqrt(3 * 2 / 2), about 5.196, with 2 degrees of
			// freedom.
			double t = (X1 - X2) * Math.sqrt((double) n * (n - 1) / sum);

			return ValueFactory.instance().createValue(DistributionFunctions.tDistributionFunction(Math.abs(t), n - 1, tails));
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.ttestArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Tests";
		}

	}

	// Weibull Distribution Function
	public static class WeibullDistibution extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions84"); //$NON-NLS-1$

		/**
		 * Four required arguments: x, shape alpha, scale beta and the cumulative flag.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };

		public final static String cName = "weibull";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValue value = argumentValues[0].getFirstValue(); // input value
			QValue alphaValue = argumentValues[1].getFirstValue(); // shape
																	// parameter
			QValue betaValue = argumentValues[2].getFirstValue(); // scale
																	// parameter
			QValue cumulativeValue = argumentValues[3].getFirstValue(); // cumulative
																		// value:
																		// TRUE
																		// or
																		// FALSE
			if (value.isString() || alphaValue.isString() || betaValue.isString()) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
				return resultValueList;
			}

			double x = value.getNumberValue();
			double alpha = alphaValue.getNumberValue();
			double beta = betaValue.getNumberValue();
			boolean cumulative = cumulativeValue.getBooleanValue();

			// x may be 0; alpha and beta must be strictly positive.
			if (x < 0.0 || alpha <= 0.0 || beta <= 0.0) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			QValue result; // cumulative - otherwise, pdf
			if (cumulative) {
				// Distribution 1 - e^(-(x / beta)^alpha); an overflowing power gives #NUM!.
				// Example: x = beta gives 1 - e^-1, about 0.632.
				double xp = Math.pow((x / beta), alpha); // check for overflow
				if (xp >= Double.MAX_VALUE) // overflow
					result = ValueFactory.instance().createErrorValue("#NUM!");
				else {
					double cdf = 1.0 - Math.exp(-xp);
					result = ValueFactory.instance().createValue(cdf);
				}
			} else {

				// compute for non-cumulative - pdf
				double xpab = Math.pow(beta, alpha); // check for overflow
				// beta^alpha and x^(alpha - 1) are computed separately so each can be tested for
				// overflow or underflow before the density is formed.
				double xpxa = Math.pow(x, alpha - 1.0); // check for overflow
				double xpxba = Math.pow(x / beta, alpha);
				// x^(alpha - 1) is infinite at x = 0 when alpha < 1, so that overflow test is
				// skipped for x = 0, which the next branch then answers with 0 for any shape.
				if (((xpxa >= Double.MAX_VALUE) && x != 0.0) || xpab == 0.0 || xpab >= Double.MAX_VALUE) // overflow
																											// or
																											// underflow
					result = ValueFactory.instance().createErrorValue("#NUM!");
				else if (x == 0.0) // Returns 0 for x = 0
					result = ValueFactory.instance().createValue(0.0);
				else {
					// Density (alpha / beta^alpha) * x^(alpha - 1) * e^(-(x / beta)^alpha).
					// Example: alpha = 1, beta = 2, x = 2 gives 0.5 * 1 * e^-1, about 0.184.
					double pdf = (alpha / xpab) * xpxa * Math.exp(-xpxba);
					result = ValueFactory.instance().createValue(pdf);
				}
			}

			resultValueList.addValue(result);
			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.weibullArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic";
		}

	}

	// Z Test. Use mean comparison. Result is one tail p-value.
	static public class ZTest extends ProbabilityDistributions {

		public static String cDescription = Messages.getString("ProbabilityDistributions87"); //$NON-NLS-1$

		/**
		 * A data list, the value to test and an optional population standard deviation.
		 */
		static final FunctionParameterType cTypes[] = { FunctionParameterType.cValueList, FunctionParameterType.cValue, FunctionParameterType.cOptionalValue };

		public final static String cName = "ztest";

		/**
		 * Function return argument types.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList argumentValues[], QValueList resultValueList) {
			QValue err = errorInArguments(argumentValues);

			if (err != null) {
				resultValueList.addValue(ValueFactory.instance().createValue(err));
				return resultValueList;
			}

			QValueList list = argumentValues[0]; // data values
			QValue xValue = argumentValues[1].getFirstValue(); // value to
																// test
			QValue stdDevValue = null; // population std. dev. (optional)
			// The third argument counts as given only when its list is non-empty and its first
			// value is not empty; otherwise sigma is derived from the data below.
			if (argumentValues[2].size() > 0 && !argumentValues[2].getFirstValue().isEmpty())
				stdDevValue = argumentValues[2].getFirstValue();

			QValueList[] arg = new QValueList[1];
			arg[0] = list;
			// count is taken from the same one-slot array that is later passed to
			// standardDeviation and average.
			QValue count = Statistical.count(arg, true); // N
			// A string test value, a string sigma or no countable data all give #N/A here rather
			// than #VALUE!.
			if (xValue.isString() || count.getNumberValue() == 0 || (stdDevValue != null && stdDevValue.isString())) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#N/A"));
				return resultValueList;
			}

			// Without a supplied sigma, the data's standard deviation is used, and any error it
			// reports is returned as the result.
			if (stdDevValue == null) { // compute it if it is null
				stdDevValue = Statistical.standardDeviation(arg, true, true); // sample
																				// std.
																				// dev.
				if (stdDevValue.isError()) {
					resultValueList.addValue(stdDevValue);
					return resultValueList;
				}
			}

			// A zero sigma, whether supplied or computed, would divide by zero in the z score.
			if (stdDevValue.getNumberValue() == 0.0) { // can't divide by zero
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			QValue meanValue = Statistical.average(arg, true); // sample mean
			if (meanValue.isError()) {
				resultValueList.addValue(meanValue);
				return resultValueList;
			}

			// z = (mean - x) / (sigma / sqrt(n)). Example: mean 5, x 4, sigma 2, n 16 give 1 / 0.5
			// = 2.
			double z = (meanValue.getNumberValue() - xValue.getNumberValue())
						/ (stdDevValue.getNumberValue() / Math.sqrt(count.getNumberValue()));

			double stdnormal = DistributionFunctions.evaluateStandardNormalDistribution(z); // Unit
																							// normal
			if (Double.isNaN(stdnormal)) {
				resultValueList.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
				return resultValueList;
			}

			// The upper tail 1 - Phi(z): z = 0 gives 0.5, and a sample mean above x gives values
			// below 0.5.
			double ztest = 1.0 - stdnormal; // p_value

			resultValueList.addValue(ValueFactory.instance().createValue(ztest));

			return resultValueList;
		}

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		@Override
		public String[] getArgumentNames() {
			return FunctionConstants.ztestArgDescription;
		}

		@Override
		public String getSampleMatrix() {
			return "Tests";
		}

	}
}
