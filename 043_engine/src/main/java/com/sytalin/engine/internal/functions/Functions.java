/*
 * Registers the engine's built-in formula functions with the global function registry, in one pass
 * driven by registerFunctions. Each entry goes through one of two private register overloads, both
 * of which forward the class to GlobalFunctionRegistry.instance(). Operator classes come first
 * with no category, then named groups tagged with category constants from FunctionConstants, then
 * debug and internal classes with a null category. Last, five meta placeholders are registered by
 * value rather than by class. This class holds no state of its own, so everything registered lives
 * in whatever registry instance() returns.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.internal.formula.GlobalFunctionRegistry;
import com.sytalin.engine.internal.functions.internal.ForceListContext;
import com.sytalin.engine.internal.functions.internal.InternalConcatenate;
import com.sytalin.engine.internal.functions.internal.InternalPermute;
import com.sytalin.engine.internal.functions.internal.Slice;

/**
 * Compile time list of functions
 */

public class Functions {

	/**
	 * Register function with the global function registry
	 * @param inClass
	 */
	private static final void register(Class<?> inClass) {
		// Hands over the Class object itself, not an instance, so the registry has to build or
		// inspect the function from the class. This overload carries no category and is used only
		// for the operator block at the start of registerFunctions.
		GlobalFunctionRegistry.instance().registerFunctionClass(inClass);
	}

	/**
	 * Register function with the global function registry
	 * @param inCategory String constant describes what the category is
	 * @param inClass
	 */
	private static final void register(String inCategory, Class<?> inClass) {
		// inCategory is forwarded unchanged and may be null, as the debug and internal
		// registrations below pass it. This method does no check for a duplicate class or
		// category, so any such handling is left to the registry.
		GlobalFunctionRegistry.instance().registerFunctionClass(inCategory, inClass);
	}

	/**
	 * Has no guard against being called more than once, and a second call resubmits every class
	 * and placeholder below to the same registry. Because register always looks up
	 * GlobalFunctionRegistry.instance() at call time, the registrations go to whatever that call
	 * returns at the moment this runs.
	 */
	public static void registerFunctions() {
		// The entries up to PowerCaret use the one-argument overload, so they reach the registry
		// through registerFunctionClass without any category string.
		register(Add.class);
		register(Divide.class);
		register(Multiply.class);
		register(Subtract.class);
		// The nested UnaryNot is registered here without a category, while the enclosing Not is
		// registered separately under the logical category further down. Each class is handed over
		// as its own entry.
		register(Not.UnaryNot.class);
		register(MathFunctions.Negation.class);
		// Each comparison is its own nested class of ComparatorFunction, so all seven comparators
		// below become separate registry entries.
		register(ComparatorFunction.EqualTo.class);
		register(ComparatorFunction.NotEqualTo.class);
		// NotEqualTo and NotEqualTo2 are distinct classes, and each is registered on its own line.
		register(ComparatorFunction.NotEqualTo2.class);
		register(ComparatorFunction.LessThan.class);
		register(ComparatorFunction.LessThanOrEqualTo.class);
		register(ComparatorFunction.GreaterThanOrEqualTo.class);
		register(ComparatorFunction.GreaterThan.class);
		// PowerCaret is uncategorized here, while MathFunctions.Power is registered under the math
		// category later. The two are separate registrations of different nested classes.
		register(MathFunctions.PowerCaret.class);

		// From here on, the first argument sets the category, so one enclosing class can feed
		// several categories and one category can draw on several enclosing classes.
		register(FunctionConstants.cFinancialCategory, Financial.DecliningBalanceDepreciation.class);
		register(FunctionConstants.cFinancialCategory, Financial.DoubleDecliningBalanceDepreciation.class);
		register(FunctionConstants.cFinancialCategory, Financial.FutureValue.class);
		register(FunctionConstants.cFinancialCategory, Financial.InterestPayment.class);
		register(FunctionConstants.cFinancialCategory, Financial.InternalRateReturn.class);
		register(FunctionConstants.cFinancialCategory, Financial.ModifiedInternalRateReturn.class);
		register(FunctionConstants.cFinancialCategory, Financial.NetPresentValue.class);
		register(FunctionConstants.cFinancialCategory, Financial.NumberPeriods.class);
		register(FunctionConstants.cFinancialCategory, Financial.Payment.class);
		register(FunctionConstants.cFinancialCategory, Financial.PresentValue.class);
		register(FunctionConstants.cFinancialCategory, Financial.PrincipalPayment.class);
		register(FunctionConstants.cFinancialCategory, Financial.Rate.class);
		register(FunctionConstants.cFinancialCategory, Financial.StraightLineDepreciation.class);
		register(FunctionConstants.cFinancialCategory, Financial.SumYearsDigitsDepreciation.class);
		register(FunctionConstants.cFinancialCategory, Financial.VaryingDepreciation.class);
		// ExtendedFinancial members join the same financial category constant as Financial's,
		// showing that grouping follows the string argument, not the class each function is nested
		// in.
		register(FunctionConstants.cFinancialCategory, ExtendedFinancial.ExtendedInternalRateReturn.class);
		register(FunctionConstants.cFinancialCategory, ExtendedFinancial.ExtendedNetPresentValue.class);

		// All eighteen DateTime nested classes from here through DateDif share the date and time
		// category.
		register(FunctionConstants.cDateTimeCategory, DateTime.SubxDate.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.DateValue.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.Day.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.DayOfYear.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.Days360.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.Hour.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.Minute.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.Month.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.Now.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.Second.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.SubxTime.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.TimeValue.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.Today.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.Year.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.WeekDay.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.EDate.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.EOMonth.class);
		register(FunctionConstants.cDateTimeCategory, DateTime.DateDif.class);

		// Math category entries mix members of MathFunctions, Statistical and Probability, since
		// the category is taken from the constant passed on each line.
		register(FunctionConstants.cMathCategory, MathFunctions.AbsoluteValue.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Ceiling.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Even.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Exponential.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Factorial.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Floor.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Int.class);
		register(FunctionConstants.cMathCategory, MathFunctions.NaturalLog.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Log.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Log10.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Mod.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Odd.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Power.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Product.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Round.class);
		register(FunctionConstants.cMathCategory, MathFunctions.RoundUp.class);
		register(FunctionConstants.cMathCategory, MathFunctions.RoundDown.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Sign.class);
		register(FunctionConstants.cMathCategory, MathFunctions.SquareRoot.class);
		// Statistical.Sum is filed under the math category, not the statistical one, even though
		// it is nested in Statistical. This is because the category comes from the first argument
		// alone.
		register(FunctionConstants.cMathCategory, Statistical.Sum.class);
		register(FunctionConstants.cMathCategory, MathFunctions.SumSquares.class);
		register(FunctionConstants.cMathCategory, MathFunctions.SumX2MY2.class);
		register(FunctionConstants.cMathCategory, MathFunctions.SumX2PY2.class);
		register(FunctionConstants.cMathCategory, MathFunctions.SumXMY2.class);
		register(FunctionConstants.cMathCategory, MathFunctions.Truncate.class);
		// These three Probability members go to math, while Probability's Combination, Permutation
		// and Prob are registered under the statistical category further down.
		register(FunctionConstants.cMathCategory, Probability.Random.class);
		register(FunctionConstants.cMathCategory, Probability.RandBetween.class);
		register(FunctionConstants.cMathCategory, Probability.MersenneTwisterRandom.class);
		register(FunctionConstants.cMathCategory, MathFunctions.GCD.class);
		register(FunctionConstants.cMathCategory, MathFunctions.LCM.class);
		register(FunctionConstants.cMathCategory, MathFunctions.SeriesSum.class);

		// All sixteen Trigonometric nested classes are passed with the same trigonometric category
		// constant.
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.ACosine.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.AHyperbolicCosine.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.AHyperbolicSine.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.ASine.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.ATangent.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.AHyperbolicTangent.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.ATan2.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.Cosine.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.HyperbolicCosine.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.Degrees.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.PI.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.Radians.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.Sine.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.HyperbolicSine.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.Tangent.class);
		register(FunctionConstants.cTrigonometricCategory, Trigonometric.HyperbolicTangent.class);

		// Lookup mixes top-level classes such as Choose, Match and Indirect with nested members of
		// Select, Conditional and FirstLast.
		register(FunctionConstants.cLookupCategory, Choose.class);
		register(FunctionConstants.cLookupCategory, Lookup.class);
		register(FunctionConstants.cLookupCategory, Match.class);
		register(FunctionConstants.cLookupCategory, Select.class);
		// Select itself and its nested List, Between, GreaterThan and LessThan are five separate
		// registrations. Registering the outer class does not register its nested classes here.
		register(FunctionConstants.cLookupCategory, Select.List.class);
		register(FunctionConstants.cLookupCategory, Select.Between.class);
		register(FunctionConstants.cLookupCategory, Select.GreaterThan.class);
		register(FunctionConstants.cLookupCategory, Select.LessThan.class);
		// Conditional is split across categories: SelectValues goes to lookup, while CountIf and
		// SumIf are registered under the statistical category.
		register(FunctionConstants.cLookupCategory, Conditional.SelectValues.class);
		register(FunctionConstants.cLookupCategory, Indirect.class);
		register(FunctionConstants.cLookupCategory, FirstLast.First.class);
		register(FunctionConstants.cLookupCategory, FirstLast.Last.class);

		// The logical category holds only top-level classes from this package, seven in all
		// through Case.
		register(FunctionConstants.cLogicalCategory, And.class);
		register(FunctionConstants.cLogicalCategory, If.class);
		// This is the top-level Not, which is separate from the uncategorized Not.UnaryNot
		// registered near the start.
		register(FunctionConstants.cLogicalCategory, Not.class);
		register(FunctionConstants.cLogicalCategory, Or.class);
		// The top-level Between is logical, while Select.Between above is a different class
		// registered under lookup.
		register(FunctionConstants.cLogicalCategory, Between.class);
		register(FunctionConstants.cLogicalCategory, Switch.class);
		register(FunctionConstants.cLogicalCategory, Case.class);

		register(FunctionConstants.cStatisticalCategory, Statistical.Average.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.AverageDeviation.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.AverageA.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.Max.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.MaxA.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.Min.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.MinA.class);
		// Conditional.CountIf sits among Statistical members, and its place in this sequence is
		// the only thing that orders it here.
		register(FunctionConstants.cStatisticalCategory, Conditional.CountIf.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.Count.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.CountA.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.CountBlank.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.GeometricMean.class);
		// OrderedStatistical members are interleaved with Statistical ones, all under the same
		// statistical category constant.
		register(FunctionConstants.cStatisticalCategory, OrderedStatistical.Median.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.Mode.class);
		register(FunctionConstants.cStatisticalCategory, OrderedStatistical.Percentile.class);
		register(FunctionConstants.cStatisticalCategory, OrderedStatistical.PercentileRank.class);
		register(FunctionConstants.cStatisticalCategory, OrderedStatistical.Quartile.class);
		register(FunctionConstants.cStatisticalCategory, OrderedStatistical.Rank.class);
		register(FunctionConstants.cStatisticalCategory, OrderedStatistical.Small.class);
		register(FunctionConstants.cStatisticalCategory, OrderedStatistical.Large.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.StandardDeviation.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.StandardDeviationA.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.StandardDeviationPopulation.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.StandardDeviationPopulationA.class);
		register(FunctionConstants.cStatisticalCategory, Conditional.SumIf.class);
		register(FunctionConstants.cStatisticalCategory, OrderedStatistical.TrimMean.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.Variance.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.VarianceA.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.VariancePopulation.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.VariancePopulationA.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.Covariance.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.Correlation.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.DeviationSquares.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.HarmonicMean.class);
		register(FunctionConstants.cStatisticalCategory, Statistical.SumProduct.class);
		// Regression's nine nested classes through ExpForecast are also filed under the general
		// statistical category, not a category of their own.
		register(FunctionConstants.cStatisticalCategory, Regression.Slope.class);
		register(FunctionConstants.cStatisticalCategory, Regression.Intercept.class);
		register(FunctionConstants.cStatisticalCategory, Regression.Forecast.class);
		register(FunctionConstants.cStatisticalCategory, Regression.Pearson.class);
		register(FunctionConstants.cStatisticalCategory, Regression.PearsonSquared.class);
		register(FunctionConstants.cStatisticalCategory, Regression.StandardError.class);
		register(FunctionConstants.cStatisticalCategory, Regression.ExpB.class);
		register(FunctionConstants.cStatisticalCategory, Regression.ExpA.class);
		register(FunctionConstants.cStatisticalCategory, Regression.ExpForecast.class);
		// These Probability members join the statistical category, unlike Random, RandBetween and
		// MersenneTwisterRandom, which were filed under math.
		register(FunctionConstants.cStatisticalCategory, Probability.Combination.class);
		register(FunctionConstants.cStatisticalCategory, Probability.Permutation.class);
		register(FunctionConstants.cStatisticalCategory, Probability.Prob.class);


		// The distribution category opens with four Statistical members, and every
		// ProbabilityDistributions entry registered below follows them.
		register(FunctionConstants.cStatisticalDistributionCategory, Statistical.Kurtosis.class);
		register(FunctionConstants.cStatisticalDistributionCategory, Statistical.Standardize.class);
		register(FunctionConstants.cStatisticalDistributionCategory, Statistical.Skew.class);
		register(FunctionConstants.cStatisticalDistributionCategory, Statistical.Confidence.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.BetaDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.BetaInv.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.BinomialDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.Fisher.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.FisherInv.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.StandardNormalDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.StandardNormalInv.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.CritBinom.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.ChiDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.ChiInv.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.ChiTest.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.ExponentialDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.FDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.FInv.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.FTest.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.GammaDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.GammaInv.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.GammaLN.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.HyperGeometricDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.LogNormalDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.LogInv.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.NegativeBinomialDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.NormalDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.NormalInv.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.Poisson.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.TDistribution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.TInv.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.TTest.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.WeibullDistibution.class);
		register(FunctionConstants.cStatisticalDistributionCategory, ProbabilityDistributions.ZTest.class);

		// Every text entry through Join is a nested class of TextFunctions sharing the text
		// category constant.
		register(FunctionConstants.cTextCategory, TextFunctions.CharacterFunction.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Clean.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Code.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Concatenate.class);
		// InfixConcatenate is registered as a visible text function, while InternalConcatenate is
		// registered later with a null category.
		register(FunctionConstants.cTextCategory, TextFunctions.InfixConcatenate.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Dollar.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Exact.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Find.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Fixed.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Length.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Left.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Lower.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Mid.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Proper.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Replace.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Upper.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Repeat.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Roman.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Right.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Search.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Substitute.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Text.class);
		register(FunctionConstants.cTextCategory, TextFunctions.TextValue.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Trim.class);
		register(FunctionConstants.cTextCategory, TextFunctions.FirstString.class);
		register(FunctionConstants.cTextCategory, TextFunctions.Join.class);

		// The information category is filled by Information's nested classes here and by the
		// top-level List registered just after them.
		register(FunctionConstants.cInformationCategory, Information.IsBlank.class);
		register(FunctionConstants.cInformationCategory, Information.IsEmpty.class);
		register(FunctionConstants.cInformationCategory, Information.IsErr.class);
		register(FunctionConstants.cInformationCategory, Information.IsError.class);
		register(FunctionConstants.cInformationCategory, Information.IsNA.class);
		register(FunctionConstants.cInformationCategory, Information.IsNonText.class);
		register(FunctionConstants.cInformationCategory, Information.IsNumber.class);
		register(FunctionConstants.cInformationCategory, Information.IsText.class);
		register(FunctionConstants.cInformationCategory, Information.NotApplicable.class);
		register(FunctionConstants.cInformationCategory, Information.Number.class);
		register(FunctionConstants.cInformationCategory, Information.TypeFn.class);
		register(FunctionConstants.cInformationCategory, Information.ErrorType.class);
		register(FunctionConstants.cInformationCategory, Information.Err.class);
		register(FunctionConstants.cInformationCategory, Information.ClearError.class);
		register(FunctionConstants.cInformationCategory, Information.ClearZero.class);

		// List has no import, so the simple name resolves to this package's own List class rather
		// than java.util.List. It is added to the information category.
		register(FunctionConstants.cInformationCategory, List.class);
		
		//Debug functions have no category
		register(null, Debug.Pause.class);
		// Ping, like Pause, goes through the two-argument overload with a null category, not the
		// one-argument overload used for the operators.
		register(null, Debug.Ping.class);
		
		//The following functions should only be used internally, and should
		//not be presented to the user in auto complete windows.
		//Internal: Unknown Category
		register(null, ForceListContext.class);
		// These four are the only registered classes from the functions.internal subpackage, which
		// is why they are imported. Each is passed through the same two-argument overload with a
		// null category.
		register(null, InternalConcatenate.class);
		register(null, InternalPermute.class);
		register(null, Slice.class);
		
		//Meta function place holders. These are meant to only be run in a function context.
		GlobalFunctionRegistry.instance().registerFunction(FunctionConstants.cMetaFunctions, MetaFunctionPlaceholder.cId);
		// These five calls skip both private overloads and call registerFunction directly. Each
		// passes the meta category constant and a MetaFunctionPlaceholder constant instead of a
		// Class.
		GlobalFunctionRegistry.instance().registerFunction(FunctionConstants.cMetaFunctions, MetaFunctionPlaceholder.cItem);
		GlobalFunctionRegistry.instance().registerFunction(FunctionConstants.cMetaFunctions, MetaFunctionPlaceholder.cLevel);
		GlobalFunctionRegistry.instance().registerFunction(FunctionConstants.cMetaFunctions, MetaFunctionPlaceholder.cDescriptor);
		// Silent is the last of the five meta placeholders, so nothing in this method registers
		// anything after it.
		GlobalFunctionRegistry.instance().registerFunction(FunctionConstants.cMetaFunctions, MetaFunctionPlaceholder.cSilent);
	}
}
