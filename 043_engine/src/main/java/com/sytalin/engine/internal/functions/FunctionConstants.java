/*
 * Holds the fixed text a function library uses to describe itself: localized category names
 * fetched through Messages, and, for each function, an array of parameter labels. The label arrays
 * share a small notation: square brackets mark an optional argument, a trailing "..." means more
 * arguments of the same kind may follow, and braces add a note such as {boolean} or {>0}. Many
 * functions with the same signature reuse one shared array rather than getting their own. All
 * values are built by the interface's field initializers, which run once in textual order when the
 * interface is first initialized.
 */
package com.sytalin.engine.internal.functions;

/**
 * Every field in an interface is implicitly public, static and final, so the explicit modifiers
 * below change nothing. Implementing this interface only brings the names into scope unqualified.
 */
public interface FunctionConstants {
	/**
	 * The category names call Messages.getString, so they are not compile-time constants. They are
	 * evaluated when the interface is initialized, not inlined into callers. The //$NON-NLS-1$
	 * marker tells Eclipse externalization tooling that the key literal on that line is itself not
	 * to be translated.
	 */
	public static final String cFinancialCategory = Messages.getString("FunctionConstants_FinancialCategory"); //$NON-NLS-1$
	public static final String cDateTimeCategory = Messages.getString("FunctionConstants_DateTimeCategory"); //$NON-NLS-1$
	public static final String cMathCategory = Messages.getString("FunctionConstants_MathCategory"); //$NON-NLS-1$
	public static final String cTrigonometricCategory = Messages.getString("FunctionConstants_TrigonometricCategory"); //$NON-NLS-1$
	public static final String cLookupCategory = Messages.getString("FunctionConstants_LookupCategory"); //$NON-NLS-1$
	public static final String cLogicalCategory = Messages.getString("FunctionConstants_LogicalCategory"); //$NON-NLS-1$
	public static final String cStatisticalCategory = Messages.getString("FunctionConstants_StatisticalCategory"); //$NON-NLS-1$
	/**
	 * The field name and its resource key differ: this field is read from the
	 * "FunctionConstants_ProbabilityCategory" key. Renaming either one does not rename the other.
	 */
	public static final String cStatisticalDistributionCategory = Messages.getString("FunctionConstants_ProbabilityCategory"); //$NON-NLS-1$
	public static final String cTextCategory = Messages.getString("FunctionConstants_TextCategory"); //$NON-NLS-1$
	public static final String cInformationCategory = Messages.getString("FunctionConstants_InformationCategory"); //$NON-NLS-1$
	/**
	 * Another field whose name does not match its key. The text for cMetaFunctions comes from
	 * "FunctionConstants_StructuralCategory".
	 */
	public static final String cMetaFunctions = Messages.getString("FunctionConstants_StructuralCategory"); //$NON-NLS-1$
	
	/**
	 * A zero-length array, shared below by now, today, rand and pi. Because it has no elements
	 * there is nothing in it to overwrite, so one instance can stand for every no-argument
	 * function.
	 */
	public static final String[] cNoArgDescription = new String[0];
	/**
	 * A second zero-length array, separate from cNoArgDescription, so a check by reference can
	 * tell them apart even though both hold nothing.
	 */
	public static final String[] cNoArgDoc = new String[0];
	
	/**
	 * The same three-character text as the "..." literals written inline in the arrays below. Only
	 * chooseArgDescription uses this constant; the other arrays spell the literal out.
	 */
	public static final String cElipses = "...";
	
	/**
	 * Here "..." is a display entry, not a parameter name. The array has three elements, but it
	 * describes a function that takes any number of boolean arguments.
	 */
	public static final String[] cLogicalArgDescription = new String[] {"boolean1","boolean2","..."};
	public static final String[] cOneNumberArgDescription = new String[] {"number"};
	public static final String[] cTwoNumberArgDescription = new String[] {"number1", "number2"};
	public static final String[] cOneValueArgDescription = new String[] {"value"};
	public static final String[] cTwoValueArgDescription = new String[] {"value1","value2"};
	/**
	 * The "value" form is for functions labeled as taking any value. The "number" form on the next
	 * line is for those labeled as taking numbers. Of the pairs sharing a stem, the names ending
	 * in "a" (averagea, counta, maxa, stdeva...) use this form, and the plain ones use the numeric
	 * form.
	 */
	public static final String[] statisticalArgDescription = new String[]{"value1", "[value2]", "..."};
	public static final String[] statisticalNumArgDescription = new String[]{"number1", "[number2]", "..."};
	
	/**
	 * These are aliases, not copies: andArgDescription, orArgDescription and
	 * cLogicalArgDescription all refer to one array object. Setting an element through any of them
	 * shows through all three. An alias must also stay below the field it names, because Java
	 * rejects a simple-name forward reference in a field initializer.
	 */
	public static final String[] andArgDescription = cLogicalArgDescription;
	public static final String[] orArgDescription = cLogicalArgDescription;
	public static final String[] notArgDescription = new String[]{"boolean"};
	public static final String[] ifArgDescription = new String[]{"condition", "value1", "value2"};
	/**
	 * The fourth label is bracketed, so the inclusive flag is optional and the function is
	 * described with three or four arguments.
	 */
	public static final String[] betweenArgDescription = new String[]{"value", "low", "high" ,"[inclusive]"};
	/**
	 * The optional bracket opens in one entry and closes in the next, so it wraps a whole pair.
	 * Read in order, the five entries spell "condition1, value1, [condition2, value2], ...
	 * [defaultvalue]". Splitting or reordering them would break that pairing.
	 */
	public static final String[] switchArgDescription = new String[] {"condition1", "value1", "[condition2", "value2]", "... [defaultvalue]"};
	/**
	 * Same split-bracket pattern as switch, with one leading test value. The entries read
	 * "testvalue, case1, value1, [case2, value2], ... [defaultvalue]".
	 */
	public static final String[] caseArgDescription = new String[] {"testvalue", "case1", "value1", "[case2", "value2]", "... [defaultvalue]"};
	
	public static final String[] dateArgDescription = new String[]{"year", "month", "day"};
	/**
	 * Both no-argument date functions point at the shared empty array, so their descriptions have
	 * length zero.
	 */
	public static final String[] nowArgDescription = cNoArgDescription;
	public static final String[] todayArgDescription = cNoArgDescription;
	/**
	 * The field names datevaleu and timevaleu are spelled as they stand. Code elsewhere must use
	 * these exact names. Both arrays hold the same single label "date_text" but are separate array
	 * objects.
	 */
	public static final String[] datevaleuArgDescription = new String[]{"date_text"};
	public static final String[] timevaleuArgDescription = new String[]{"date_text"};
	public static final String[] timeArgDescription = new String[]{"hour", "minute", "second"};
	/**
	 * The date-part extractors from here through dayofyear all alias the single-label "number"
	 * array. Changing that array changes all seven descriptions.
	 */
	public static final String[] dayArgDescription = cOneNumberArgDescription;
	public static final String[] hourArgDescription = cOneNumberArgDescription;
	public static final String[] minuteArgDescription = cOneNumberArgDescription;
	public static final String[] secondArgDescription = cOneNumberArgDescription;
	public static final String[] monthArgDescription = cOneNumberArgDescription;
	public static final String[] yearArgDescription = cOneNumberArgDescription;
	public static final String[] dayofyearArgDescription = cOneNumberArgDescription;
	
	public static final String[] absArgDescription = cOneNumberArgDescription;
	public static final String[] evenArgDescription = cOneNumberArgDescription;
	public static final String[] oddArgDescription = cOneNumberArgDescription;
	/**
	 * Factorial gets its own one-element array with the label "N" instead of sharing the generic
	 * "number" array.
	 */
	public static final String[] factArgDescription = new String[]{"N"};
	public static final String[] lnArgDescription = cOneNumberArgDescription;
	public static final String[] log10ArgDescription = cOneNumberArgDescription;
	public static final String[] intArgDescription = cOneNumberArgDescription;
	public static final String[] sqrtArgDescription = cOneNumberArgDescription;
	public static final String[] signArgDescription = cOneNumberArgDescription;
	public static final String[] expArgDescription = new String[]{"power"};
	public static final String[] modArgDescription = new String[]{"number", "divisor"};
	public static final String[] powerArgDescription = new String[]{"base", "exponent"};
	public static final String[] roundArgDescription = new String[]{"number", "digits"};
	/**
	 * rounddown and roundup alias round's two-element array, so all three functions show the
	 * labels "number, digits".
	 */
	public static final String[] rounddownArgDescription = roundArgDescription;
	public static final String[] roundupArgDescription = roundArgDescription;
	public static final String[] ceilingArgDescription = new String[]{"number", "significance"};
	/**
	 * floor aliases ceiling's array and so displays the same "number, significance" labels.
	 */
	public static final String[] floorArgDescription = ceilingArgDescription;
	/**
	 * Here the second argument is optional, so log and trunc are described with one or two
	 * arguments.
	 */
	public static final String[] logArgDescription = new String[]{"number", "[base]"};
	public static final String[] truncArgDescription = new String[]{"number", "[digits]"};
	
	public static final String[] productArgDescription = statisticalNumArgDescription;
	public static final String[] sumsqArgDescription = statisticalNumArgDescription;
	/**
	 * One "x_range, y_range" array is shared by all three sum-of-squares variants defined on this
	 * and the next two lines.
	 */
	public static final String[] sumx2my2ArgDescription = new String[]{"x_range", "y_range"};
	public static final String[] sumxmy2ArgDescription = sumx2my2ArgDescription;
	public static final String[] sumx2py2ArgDescription = sumx2my2ArgDescription;
	public static final String[] sumArgDescription = statisticalArgDescription;
	
	public static final String[] averageArgDescription = statisticalNumArgDescription;
	public static final String[] averageaArgDescription = statisticalArgDescription;
	public static final String[] avedevArgDescription = statisticalNumArgDescription;
	public static final String[] countArgDescription = statisticalNumArgDescription;
	public static final String[] countaArgDescription = statisticalArgDescription;
	public static final String[] countblankArgDescription = new String[] {"range"};
	public static final String[] maxArgDescripton = statisticalNumArgDescription;
	public static final String[] maxaArgDescription = statisticalArgDescription;
	public static final String[] minArgDescripton = statisticalNumArgDescription;
	public static final String[] minaArgDescription = statisticalArgDescription;
	/**
	 * The braces attach a rule to each label, marking that each number is to be greater than zero.
	 * The braces sit inside both the required and the optional entries.
	 */
	public static final String[] geomeanArgDescription = new String[] {"number1 {>0}", "[number2 {>0}]", "..."};
	public static final String[] medianArgDescription = statisticalNumArgDescription;
	public static final String[] modeArgDescription = statisticalNumArgDescription;
	public static final String[] percentileArgDescription = new String[]{"range", "percentile"};
	public static final String[] smallArgDescription = new String[]{"array", "k"};
	public static final String[] largeArgDescription = new String[]{"array", "k"};
	public static final String[] standardizeArgDescription = new String[]{"x", "mean", "standard_dev"};
	public static final String[] stdevArgDescription = statisticalNumArgDescription;
	public static final String[] stdevaArgDescription = statisticalArgDescription;
	public static final String[] stdevpArgDescription = statisticalNumArgDescription;
	public static final String[] stdevpaArgDescription = statisticalArgDescription;
	public static final String[] trimeanArgDescription = new String[]{"array", "percent"};
	public static final String[] varArgDescription = statisticalNumArgDescription;
	public static final String[] varaArgDescription = statisticalArgDescription;
	public static final String[] varpArgDescription = statisticalNumArgDescription;
	public static final String[] varpaArgDescription = statisticalArgDescription;
	public static final String[] confidenceArgDescription = new String[]{"alpha", "standard_deviation", "size"};
	public static final String[] correlArgDescription = new String[]{"array1", "array2"};
	public static final String[] covarArgDescription = new String[]{"array1", "array2"};
	public static final String[] devsqArgDescription = statisticalNumArgDescription;
	public static final String[] harmeanArgDescription = statisticalNumArgDescription;
	public static final String[] kurtArgDescription = statisticalNumArgDescription;
	public static final String[] skewArgDescription = statisticalNumArgDescription;
	/**
	 * The first argument is a function number, followed by one required reference and then
	 * optional, repeating ones.
	 */
	public static final String[] subtotalArgDescription = new String[]{"function_number", "ref1", "[ref2]", "..."};
	public static final String[] sumproductArgDescription = new String[]{"range1", "[range2]", "..."};
	
	public static final String[] permutArgDescription = new String[]{"n", "r"};
	public static final String[] combinArgDescription = new String[]{"n", "r"};
	/**
	 * The upper bound is the only optional argument, so prob is described with three or four
	 * arguments.
	 */
	public static final String[] probArgDescription = new String[]{"num_range", "prob_range", "lower_bound", "[upper_bound]"};
	public static final String[] randArgDescription = cNoArgDescription;
	
	/**
	 * Both trailing bounds are bracketed, so the beta distribution functions on this and the next
	 * line list three to five arguments.
	 */
	public static final String[] betadistArgDescription = new String[]{"x", "alpha", "beta", "[A]", "[B]"};
	public static final String[] betainvArgDescription = new String[]{"probability", "alpha", "beta", "[A]", "[B]"};
	public static final String[] binomdistArgDescription = new String[]{"number_s", "trials", "probability_s", "cumulative"};
	public static final String[] chidistArgDescription = new String[]{"x", "degree_freedom"};
	public static final String[] chiinvArgDescription = new String[]{"probability", "degree_freedom"};
	public static final String[] chitestArgDescription = new String[]{"actual_range1", "expected_range1", "[actual_range2]", "[expected_range2]", "..."};
	public static final String[] critbinomArgDescription = new String[]{"trials", "probability_success", "alpha"};
	public static final String[] expondistArgDescription = new String[]{"x", "lambda", "cumulative {boolean}"};
	public static final String[] fdistArgDescription = new String[]{"x", "deg_freedom1", "deg_freedom2"};
	public static final String[] finvArgDescription = new String[]{"probability", "deg_freedom1", "deg_freedom2"};
	public static final String[] fisherArgDescription = new String[]{"x"};
	public static final String[] fisherinvArgDescription = new String[]{"y"};
	public static final String[] ftestArgDescription = new String[]{"array1", "array2"};
	public static final String[] gammadistArgDescription = new String[]{"x", "alpha", "beta", "cumulative {boolean}"};
	public static final String[] gammainvArgDescription = new String[]{"probability", "alpha", "beta"};
	public static final String[] gammalnArgDescription = new String[]{"x"};
	public static final String[] hypgeomdistArgDescription = new String[]{"num_success_sample", "num_sample", "num_success_population", "num_population"};
	public static final String[] lognormdistArgDescription = new String[]{"x", "mean", "standard_deviation"};
	public static final String[] loginvArgDescription = new String[]{"probability", "mean", "standard_deviation"};
	public static final String[] negbinomdistArgDescription = new String[]{"num_failures", "num_successes", "probability_success"};
	public static final String[] normdistArgDescription = new String[]{"x", "mean", "standard_deviation", "cumulative {boolean}"};
	public static final String[] norminvArgDescription = new String[]{"probability", "mean", "standard_deviation"};
	public static final String[] normsdistArgDescription = new String[]{"z"};
	public static final String[] normsinvArgDescription = new String[]{"probability"};
	public static final String[] poissonArgDescription = new String[]{"x", "mean", "cumulative {boolean}"};
	public static final String[] tdistArgDescription = new String[]{"x", "degrees_freedom", "tails"};
	public static final String[] tinvArgDescription = new String[]{"probability", "degrees_freedom"};
	public static final String[] ttestArgDescription = new String[]{"array1", "array2", "tails", "type"};
	public static final String[] weibullArgDescription = new String[]{"x", "alpha", "beta", "cumulative"};
	public static final String[] ztestArgDescription = new String[]{"array", "x", "[standard_deviation]"};
	
	public static final String[] forecastArgDescription = new String[]{"x", "dependent_values", "independent_values"};
	public static final String[] interceptArgDescription = new String[]{"dependent_values", "independent_values"};
	/**
	 * The optional flag here is both bracketed and typed. The forecast variant on the next line
	 * adds a leading x and keeps the same trailing flag.
	 */
	public static final String[] expRegressionArgDescription = new String[]{"dependent_values", "independent_values", "[simple {boolean}]"};
	public static final String[] expForecastArgDescription = new String[]{"x", "dependent_values", "independent_values", "[simple {boolean}]"};
	public static final String[] pearsonArgDescription = new String[]{"array1_independent", "array2_dependent"};
	public static final String[] rsqArgDescription = new String[]{"dependent_values", "independent_values"};
	public static final String[] slopeArgDescription = new String[]{"dependent_values", "independent_values"};
	public static final String[] steyxArgDescription = new String[]{"dependent_values", "independent_values"};
	
	/**
	 * The select family takes parallel value and key lists plus a lookup. The list form on the
	 * next line takes a list of lookups in place of a single one.
	 */
	public static final String[] selectArgDescription = new String[]{"value_list", "key_list", "lookup_value"};
	public static final String[] selectListArgDescription = new String[]{"value_list", "key_list", "lookup_value_list"};
	
	/**
	 * selectgreaterthan aliases this array, so both comparisons show an optional inclusive flag
	 * after the lookup value.
	 */
	public static final String[] selectlessthanArgDescription = new String[]{"value_list", "key_list", "lookup_value", "[inclusive]"};
	public static final String[] selectgreaterthanArgDescription = selectlessthanArgDescription;
	/**
	 * The between form takes two lookup values as the range ends, with the same optional inclusive
	 * flag at the end.
	 */
	public static final String[] selectbetweenArgDescription = new String[]{"value_list", "key_list", "lookup_value1", "lookup_value2", "[inclusive]"};
	
	/**
	 * This is the only array built from cElipses. Its three entries read "index, value1, ...",
	 * with no bracketed optional entry.
	 */
	public final static String[] chooseArgDescription = new String[] {"index", "value1", cElipses};
	
	public static final String[] piArgDescription = cNoArgDescription;
	
	public static final String[] charArgDescription = new String[]{"code_number"};
	public static final String[] cleanArgDescription = new String[]{"text"};
	public static final String[] codeArgDescription = new String[]{"text"};
	public static final String[] concatenateArgDescription = new String[]{"text1", "text2", "..."};
	/**
	 * Both dollar and fixed take a decimals argument, but only dollar marks it optional. Fixed
	 * instead makes "no_commas" its optional third argument.
	 */
	public static final String[] dollarArgDescription = new String[]{"number", "[decimal]"};
	public static final String[] exactArgDescription = new String[]{"text1", "text2"};
	public static final String[] findArgDescription = new String[]{"text", "target_text", "[start_num]"};
	public static final String[] fixedArgDescription = new String[]{"number", "decimal", "[no_commas]"};
	public static final String[] leftArgDescription = new String[]{"text", "[num_chars]"};
	public static final String[] lenArgDescription = new String[]{"text"};
	public static final String[] lowerArgDescription = new String[]{"text"};
	public static final String[] midArgDescription = new String[]{"text", "start_num", "num_chars"};
	public static final String[] properArgDescription = new String[]{"text"};
	public static final String[] replaceArgDescription = new String[]{"target_text", "start_num", "num_chars", "new_text"};
	public static final String[] reptArgDescription = new String[]{"text", "num_times"};
	public static final String[] rightArgDescription = new String[]{"text", "[num_chars]"};
	public static final String[] searchArgDescription = new String[]{"find_text", "target_text", "[start_num]"};
	public static final String[] substituteArgDescription = new String[]{"target_text", "old_text", "new_text", "[instance_num]"};
	public static final String[] tArgDescription = new String[]{"value"};
	public static final String[] textArgDescription = new String[]{"number", "format_text"};
	public static final String[] trimArgDescription = new String[]{"text"};
	public static final String[] upperArgDescription = new String[]{"text"};
	public static final String[] valueArgDescription = new String[]{"text"};
	
	public static final String[] romanArgDescription = new String[] {"number"};
	public static final String[] firstArgDescription = new String[] {"range"};
	public static final String[] sArgDescription = new String[] {"range"};
	
	/**
	 * The value range is optional, so sumif is described with two or three arguments. countif on
	 * the next line has no optional argument.
	 */
	public static final String[] sumifArgDescription = new String[] {"range", "conditions", "[value_range]"};
	public static final String[] countifArgDescription = new String[] {"range", "conditions"};
	
	/**
	 * These labels name a value range, a range to test and a condition, each exactly once.
	 */
	public static final String[] selectsArgDescription = new String[] {"value_range", "test_range", "condition"};
	
	/**
	 * The three labels are all required and appear in the order key, search list, value list.
	 */
	public static final String[] lookupArgDescription = new String[] {"key_value", "search_list", "value_list"};
	
}
