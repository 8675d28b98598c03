/*
 * Picks a default number format for a formula's result by looking at the formula term. findFormat
 * sends a function term to a FormatFinder looked up by function name in a static registry. Names
 * that aren't registered get a boolean format if they start with "is", and otherwise the merged
 * formats of all their arguments. A range term, or the first argument of a select term, takes the
 * format of the range's first cell in the projection that owns its matrix. Finders call findFormat
 * again on chosen arguments and merge the results with combineNumberFormats, and some evaluate
 * arguments at the calculating coordinate to pick a branch or a digit count.
 */
package com.sytalin.ui.internal.dependency;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.QInternalFormulaRange;
import com.sytalin.engine.iapi.formula.QInternalTerm;
import com.sytalin.engine.internal.formula.UsingPath;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.numberformat.IHasNumericFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.ArrayUtilities;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Holds only static members; all state is the registry filled once when the class initializes.
 */
public class DefaultFormatFinder {
	
	/**
	 * Strategy for one function; an empty result means no format is suggested for it.
	 */
	@FunctionalInterface
	private static interface FormatFinder {
		public Optional<INumberFormat> findFormat(QFunctionTerm term, QFullProjection preferredProjection, XCoordinate calculating, Locale locale);
	}
	
	/**
	 * Merges the formats of those arguments whose zero-based index passes the filter.
	 */
	private static class FilteredArgFormatter implements FormatFinder {
		IntPredicate filter;
		
		public FilteredArgFormatter(IntPredicate filter) {
			this.filter = filter;
		}
		
		/**
		 * Seeded with empty, so no selected arguments, or selected arguments that all have no
		 * format, give an empty result.
		 */
		protected Optional<INumberFormat> reduce(Stream<Optional<INumberFormat>> formats, Locale locale) {
			return formats.reduce(Optional.empty(), DefaultFormatFinder::combineNumberFormats);
		}
		
		public Optional<INumberFormat> findFormat(
				QFunctionTerm term,
				QFullProjection preferredProjection, 
				XCoordinate calculating, 
				Locale locale) {
			// Indexes come from the argument list's own range, so arg is always present here; the
			// filter on isPresent only unwraps it.
			return reduce(
					IntStream.range(0, term.getArgumentTerms().size()).filter(filter).mapToObj(x -> arg(term, x)).filter(Optional::isPresent).map(Optional::get)
					.map(kid -> DefaultFormatFinder.findFormat(kid, preferredProjection, calculating, locale)), 
					locale
				);
		}
	}
	
	/**
	 * Adds a locale-dependent suggested format to the merged argument formats.
	 */
	private static class StandardFormatter extends FilteredArgFormatter {
		/**
		 * Never returns null; the public constructors wrap the supplied function with
		 * Optional.ofNullable.
		 */
		Function<Locale, Optional<INumberFormat>> suggestion;
		/**
		 * True to merge the suggestion into the argument result; false to use it only when no
		 * argument was selected at all.
		 */
		boolean suggestionOverridesPlaces;
		
		/**
		 * With no indexes given, every argument is considered and nothing is suggested.
		 */
		public StandardFormatter() {
			this(__ -> Optional.empty(), false, Optional.empty());
		}
		
		/**
		 * Only the listed argument indexes are considered.
		 */
		public StandardFormatter(int... args) {
			this(__ -> Optional.empty(), false, Optional.of(args));
		}
		
		public StandardFormatter(Function<Locale, INumberFormat> suggestion, boolean suggestionOverridesPlaces) {
			this(suggestion.andThen(Optional::ofNullable), suggestionOverridesPlaces, Optional.empty());
		}
		
		public StandardFormatter(Function<Locale, INumberFormat> suggestion, boolean suggestionOverridesPlaces, int... args) {
			this(suggestion.andThen(Optional::ofNullable), suggestionOverridesPlaces, Optional.of(args));
		}
		
		protected StandardFormatter (Function<Locale, Optional<INumberFormat>> format, boolean suggestionOverridesPlaces, Optional<int[]> args) {
			// An absent index array means every index passes; a present one passes only its
			// members, so an empty array selects none.
			super((int x) -> !args.isPresent() || ArrayUtilities.contains(args.get(), x));
			this.suggestion = format;
			this.suggestionOverridesPlaces = suggestionOverridesPlaces;
		}
		
		/**
		 * Reducing without a seed tells "no argument selected" (outer Optional empty) apart from
		 * "selected arguments had no format" (inner Optional empty).
		 */
		protected Optional<INumberFormat> reduce(Stream<Optional<INumberFormat>> formats, Locale locale) {
			Optional<Optional<INumberFormat>> baseFormat = formats.reduce(DefaultFormatFinder::combineNumberFormats);
			if (suggestionOverridesPlaces) {
				// Example: an argument formatted "0" with the "0.000" suggestion gives the "0"
				// pattern with 3 decimal places, because combineNumberFormats keeps the larger
				// place count.
				return DefaultFormatFinder.combineNumberFormats(baseFormat.orElse(Optional.empty()), suggestion.apply(locale));
			} else {
				// The suggestion applies only when the filter selected no argument. If arguments
				// were selected but none had a format, the result stays empty.
				return baseFormat.orElseGet(() -> suggestion.apply(locale));
			}
		}
	}
	
	/**
	 * Uses the standard argument merge as a base pattern, then sets its decimal places from a
	 * digit count.
	 */
	private static class SignificanceInformedFormatter extends StandardFormatter {
		/**
		 * Index of the argument that gives the digit count.
		 */
		private int sigArg;
		/**
		 * Digit count used when, in the roundTo mode, the argument doesn't evaluate to a usable
		 * number.
		 */
		private int defaultSigFigs;
		/**
		 * True to read the digit count from the argument's value; false to copy the decimal places
		 * of that argument's format.
		 */
		private boolean roundTo;
		
		public SignificanceInformedFormatter (int sigArg, int defaultSigFigs, boolean roundTo, int... standardArgs) {
			super(standardArgs);
			this.sigArg = sigArg;
			this.defaultSigFigs = defaultSigFigs;
			this.roundTo = roundTo;
		}
		
		public Optional<INumberFormat> findFormat(
				QFunctionTerm term, 
				QFullProjection preferredProjection, 
				XCoordinate calculating, 
				Locale locale
		) {
			// Always returns a present format, unlike the parent class.
			return Optional.of(
					XStandardNumberFormat.cFactory.getNumberFormat(
							getBaseFormat(term, preferredProjection, calculating, locale), 
							IHasNumericFormat.decimalPlaces, 
							getSigFigs(term, preferredProjection, calculating, locale)
					)
			);
		}
		
		protected INumberFormat getBaseFormat(
				QFunctionTerm term, 
				QFullProjection preferredProjection, 
				XCoordinate calculating, 
				Locale locale
		) {
			// Falls back to the locale default when the selected arguments give no format.
			return super.findFormat(term, preferredProjection, calculating, locale).orElse(getDefaultFormat(locale));
		}
		
		protected int getSigFigs(QFunctionTerm term, QFullProjection preferredProjection, XCoordinate calculating, Locale locale) {
			if (roundTo) {
				// Example: round(x, 2) evaluates argument 1 to 2 places; round(x) has no argument
				// 1, so -1 becomes the default 0.
				int result = evalAsInt(term, sigArg, calculating);
				return result == -1 ? defaultSigFigs : result; 
			} else {
				// findFormat treats the null from a missing argument as a non-range term and
				// returns empty. Any format that isn't an XStandardNumberFormat counts as 0
				// places, so ceiling(x, s) with s formatted "0.00" gives 2 places.
				return CollectionUtilities.restrict(
					DefaultFormatFinder.findFormat(
						arg(term, sigArg).orElse(null),
						preferredProjection,
						calculating,
						locale
							), XStandardNumberFormat.class)
					.map(XStandardNumberFormat::getDecimalPlaces)
					.orElse(0);
			}
		}
		
	}
	
	
	/**
	 * Reads the digit count from argument 2, defaulting to 3, and shows the result as a
	 * percentage.
	 */
	private static class PercentRankFormatter extends SignificanceInformedFormatter {
		public PercentRankFormatter () {
			super(2, 3, true);
		}
		
		public INumberFormat getBaseFormat(
				QFunctionTerm term, 
				QFullProjection preferredProjection, 
				XCoordinate calculating, 
				Locale locale
		) {
			// The base never comes from the arguments; it is always a whole-number percent
			// pattern.
			return XStandardNumberFormat.cFactory.getNumberFormat("0%", locale);
		}
		
		protected int getSigFigs(QFunctionTerm term, QFullProjection preferredProjection, XCoordinate calculating, Locale locale) {
			// A percent shows the value times 100, so two digits move left of the point; with no
			// third argument 3 - 2 gives one decimal place, "0.0%".
			return super.getSigFigs(term, preferredProjection, calculating, locale) - 2;
		}
	}
	
	
	/**
	 * Written only in the static block below and read in findFormat. Keys must match the function
	 * name exactly, including case, as with "N" and "PI".
	 */
	static final private Map<String, FormatFinder> registry = new HashMap<>();
	
	private static XStandardNumberFormat getDefaultFormat(Locale locale) {
		return XStandardNumberFormat.cFactory.getDefaultFormat(locale);
	}
	private static XStandardNumberFormat getDefaultBooleanFormat(Locale locale) {
		// The sections apply to positive, negative and zero values, so zero shows FALSE and any
		// other number shows TRUE.
		return XStandardNumberFormat.cFactory.getNumberFormat("\"TRUE\";\"TRUE\";\"FALSE\"", locale);
	}
	private static XStandardNumberFormat getDefaultDateFormat(Locale locale) {
		return NumberFormatManager.getInstance().getDefaultDateFormat(locale);
	}
	private static XStandardNumberFormat getDefaultTimeFormat(Locale locale) {
		return XStandardNumberFormat.cFactory.getNumberFormat("h:mm:ss a/p", locale);
	}
	private static XStandardNumberFormat getDefaultIntFormat(Locale locale) {
		return XStandardNumberFormat.cFactory.getNumberFormat("0", locale);
	}
	private static XStandardNumberFormat getDefaultDecimalFormat(Locale locale) {
		return XStandardNumberFormat.cFactory.getNumberFormat("0.000", locale);
	}
	
	/**
	 * These constants are initialized before the static block below because static initializers
	 * run in textual order; moving the block above them would store nulls, which findFormat treats
	 * like unregistered names.
	 */
	private static final FormatFinder ALLARGS = new StandardFormatter();
	/**
	 * Merges all argument formats and raises the result to at least the three places of the
	 * decimal default.
	 */
	private static final FormatFinder DEFAULTDECIMAL = new StandardFormatter(DefaultFormatFinder::getDefaultDecimalFormat, true);
	/**
	 * Text results get no number format; ERR shares this finder.
	 */
	private static final FormatFinder STRING = (t, p, c, l) -> Optional.empty();
	private static final FormatFinder ERR = STRING;
	private static final FormatFinder FIRSTARG = new StandardFormatter(0);
	private static final FormatFinder FIRSTARGDECIMAL = new StandardFormatter(DefaultFormatFinder::getDefaultDecimalFormat, true, 0);
	private static final FormatFinder THIRDARGDECIMAL = new StandardFormatter(DefaultFormatFinder::getDefaultDecimalFormat, true, 2);
	private static final FormatFinder FIRSTTWO = new StandardFormatter(0, 1);
	private static final FormatFinder SECONDARG = new StandardFormatter(1);
	private static final FormatFinder THIRDARG = new StandardFormatter(2);
	private static final FormatFinder BOOL = (t, p, c, l) -> Optional.of(getDefaultBooleanFormat(l));
	private static final FormatFinder INT = (t, p, c, l) -> Optional.of(getDefaultIntFormat(l));
	private static final FormatFinder DATE = (t, p, c, l) -> Optional.of(getDefaultDateFormat(l));
	private static final FormatFinder TIME = (t, p, c, l) -> Optional.of(getDefaultTimeFormat(l));
	/**
	 * Has index 0 selected, so the date default is used only when the call has no first argument.
	 */
	private static final FormatFinder DEFAULTDATE = new StandardFormatter(DefaultFormatFinder::getDefaultDateFormat, false, 0);
	/**
	 * ROUNDTO reads a place count from the value of argument 1; ROUND copies the decimal places of
	 * argument 1's format. Both build on argument 0's format.
	 */
	private static final FormatFinder ROUNDTO = new SignificanceInformedFormatter(1, 0, true, 0);
	private static final FormatFinder ROUND = new SignificanceInformedFormatter(1, 0, false, 0);
	private static final FormatFinder GENERIC = (t, p, c, l) -> Optional.of(getDefaultFormat(l));
	private static final FormatFinder DECIMAL = (t, p, c, l) -> Optional.of(getDefaultDecimalFormat(l));
	
	static {
		registry.put("betadist", FIRSTARGDECIMAL);
		registry.put("between", BOOL);
		registry.put("binomdist", THIRDARGDECIMAL);
		registry.put("betainv", FIRSTARG);
		// The cast picks the FormatFinder overload for the method reference.
		registry.put("case", (FormatFinder) DefaultFormatFinder::caseFormat);
		registry.put("ceiling", ROUND);
		registry.put("char", STRING);
		registry.put("chidist", FIRSTARGDECIMAL);
		registry.put("chiinv", FIRSTARG);
		registry.put("chitest", DEFAULTDECIMAL);
		// The evaluated first argument is used directly as an argument index: choose(2, a, b)
		// gives b's format. A missing or non-numeric index gives -1, which arg turns into empty.
		registry.put("choose", (FormatFinder) (
			(QFunctionTerm term, QFullProjection proj, XCoordinate calc, Locale l)
			-> arg(term, evalAsInt(term, 0, calc)).flatMap(cTerm -> findFormat(cTerm, proj, calc, l))
		));
		registry.put("clean", STRING);
		// Evaluates argument 0 with error values kept, so an error picks argument 1's format and
		// any other value picks argument 0's. No value at all gives empty.
		registry.put(
				"clearerror",
				(FormatFinder) (t, p, c, l) -> eval(t, 0, c, false).flatMap(v -> arg(t, v.isError() ? 1 : 0).flatMap(arg -> {
					return findFormat(arg, p, c, l);
				}))
		);
		// evalAsInt truncates, so 0.4 counts as zero and picks argument 1. A non-numeric value
		// gives -1 and picks argument 0.
		registry.put(
				"clearzero",
				(FormatFinder) (t, p, c, l) -> arg(t, evalAsInt(t, 0, c) == 0 ? 1 : 0).flatMap(arg -> findFormat(arg, p, c, l))
		);
		registry.put("code", INT);
		registry.put("concatenate", STRING);
		registry.put("confidence", DEFAULTDECIMAL);
		registry.put("count", INT);
		registry.put("counta", INT);
		registry.put("countblank", INT);
		registry.put("countif", INT);
		registry.put("critbinom", INT);
		registry.put("date", DATE);
		registry.put("datedif", INT);
		registry.put("datevalue", DATE);
		registry.put("day", INT);
		registry.put("dayofyear", INT);
		registry.put("days360", INT);
		registry.put("db", FIRSTTWO);
		registry.put("ddb", FIRSTTWO);
		registry.put("dollar", STRING);
		registry.put("edate", DEFAULTDATE);
		registry.put("eomonth", DEFAULTDATE);
		registry.put("err", ERR);
		registry.put("errortype", INT);
		registry.put("even", INT);
		registry.put("exact", BOOL);
		registry.put("expa", FIRSTTWO);
		registry.put("expb", FIRSTTWO);
		registry.put("expforecast", THIRDARG);
		registry.put("expondist", FIRSTARGDECIMAL);
		registry.put("fdist", FIRSTARGDECIMAL);
		registry.put("find", STRING);
		registry.put("finv", FIRSTARG);
		registry.put("first", FIRSTARG);
		registry.put("fixed", STRING);
		registry.put("floor", ROUND);
		registry.put("forecast", THIRDARG);
		registry.put("ftest", DEFAULTDECIMAL);
		registry.put("fv", new StandardFormatter(2, 3));
		registry.put("gammadist", FIRSTARGDECIMAL);
		registry.put("gammainv", FIRSTARG);
		registry.put("hour", INT);
		registry.put("hypgeomdist", DECIMAL);
		// Always uses the second argument's format whatever the condition is; the third argument
		// isn't consulted.
		registry.put("if", SECONDARG);
		registry.put("indirect", STRING);
		// Index -1 never exists and no standard arguments are selected, so the result is always
		// the locale default with 0 decimal places.
		registry.put("int", new SignificanceInformedFormatter(-1, 0, true));
		registry.put("intercept", SECONDARG);
		registry.put("ipmt", new StandardFormatter(3, 4));
		registry.put("irr", new StandardFormatter(DefaultFormatFinder::getDefaultDecimalFormat, false, 1));
		registry.put("join", STRING);
		registry.put("kurtosis", DECIMAL);
		registry.put("large", FIRSTARG);
		registry.put("last", FIRSTARG);
		registry.put("left", STRING);
		registry.put("len", INT);
		registry.put("log", FIRSTARG);
		registry.put("loginv", FIRSTARG);
		registry.put("lognormdist", DEFAULTDECIMAL);
		registry.put("lookup", THIRDARG);
		registry.put("lower", STRING);
		registry.put("match", INT);
		registry.put("mid", STRING);
		registry.put("minute", INT);
		registry.put("mirr", new StandardFormatter(1, 2));
		registry.put("month", INT);
		registry.put("N", INT);
		registry.put("na", ERR);
		registry.put("negbinomdist", THIRDARGDECIMAL);
		registry.put("normdist", FIRSTARGDECIMAL);
		registry.put("norminv", FIRSTARG);
		registry.put("normsdist", DEFAULTDECIMAL);
		registry.put("not", BOOL);
		registry.put("now", DATE);
		registry.put("nper", INT);
		// Skips index 0 and merges the formats of the remaining arguments.
		registry.put("npv", new FilteredArgFormatter((int x) -> x != 0));
		registry.put("odd", INT);
		registry.put("or", BOOL);
		registry.put("pearson", DECIMAL);
		registry.put("percentile", FIRSTARG);
		registry.put("percentrank", new PercentRankFormatter());
		registry.put("PI", (FormatFinder) (t, p, c, l) -> Optional.of(XStandardNumberFormat.cFactory.getNumberFormat("0.###...", l)));
		registry.put("poisson", DEFAULTDECIMAL);
		registry.put("pmt", new StandardFormatter(2, 3));
		registry.put("power", FIRSTARG);
		registry.put("ppmt", new StandardFormatter(3, 4));
		registry.put("prob", DECIMAL);
		registry.put("proper", STRING);
		registry.put("pv", new StandardFormatter(2, 3));
		registry.put("quartile", FIRSTARG);
		registry.put("rand", DECIMAL);
		registry.put("randmt", DECIMAL);
		registry.put("rank", INT);
		// Looks only at index 5; the decimal default applies only when that argument is absent.
		registry.put("rate", new StandardFormatter(DefaultFormatFinder::getDefaultDecimalFormat, false, 5));
		registry.put("replace", STRING);
		registry.put("rept", STRING);
		registry.put("right", STRING);
		registry.put("roman", STRING);
		registry.put("round", ROUNDTO);
		registry.put("rounddown", ROUNDTO);
		registry.put("roundup", ROUNDTO);
		registry.put("rsq", DECIMAL);
		registry.put("s", STRING);
		registry.put("search", INT);
		registry.put("second", INT);
		registry.put("select", FIRSTARG);
		registry.put("selectbetween", FIRSTARG);
		registry.put("selectgreaterthan", FIRSTARG);
		registry.put("selectlessthan", FIRSTARG);
		registry.put("selectlist", FIRSTARG);
		registry.put("selects", FIRSTARG);
		registry.put("seriessum", FIRSTARG);
		registry.put("sign", INT);
		registry.put("skew", DECIMAL);
		registry.put("sln", FIRSTTWO);
		registry.put("small", FIRSTARG);
		registry.put("sublist", FIRSTARG);
		registry.put("substitute", STRING);
		registry.put("sumif", new StandardFormatter(0, 2));
		registry.put("switch", (FormatFinder) DefaultFormatFinder::switchFormat);
		registry.put("syd", FIRSTTWO);
		registry.put("tdist", FIRSTARGDECIMAL);
		registry.put("text", STRING);
		registry.put("time", TIME);
		registry.put("timelinedate", DATE);
		registry.put("timevalue", TIME);
		registry.put("tinv", FIRSTARG);
		registry.put("today", DATE);
		registry.put("trim", STRING);
		registry.put("trimmean", FIRSTARG);
		registry.put("trunc", ROUNDTO);
		registry.put("ttest", DEFAULTDECIMAL);
		registry.put("type", INT);
		registry.put("upper", STRING);
		registry.put("value", GENERIC);
		registry.put("valueat", FIRSTARG);
		registry.put("vdb", FIRSTTWO);
		registry.put("weekday", INT);
		registry.put("weibull", FIRSTARGDECIMAL);
		registry.put("xirr", new StandardFormatter(0, 2));
		registry.put("xnpv", SECONDARG);
		registry.put("year", INT);
		registry.put("ztest", DEFAULTDECIMAL);
		
		//internal
		registry.put("Unary#not#", BOOL);

	}

	/**
	 * Entry point, called recursively by the finders; returns empty for terms that are neither
	 * function calls nor range-like.
	 */
	public static Optional<INumberFormat> findFormat (
			QTerm term, 
			QFullProjection preferredProjection, 
			XCoordinate calculating, 
			Locale locale
	) {
		try {
			if (term instanceof QFunctionTerm) {
				QFunctionTerm fTerm = (QFunctionTerm) term;
				FormatFinder ff = registry.get(fTerm.getFunction().getName());
				if (ff == null) {
					// Unregistered names starting with "is" are treated as predicates.
					ff = fTerm.getFunction().getName().startsWith("is") ? BOOL : ALLARGS;
				}
				return ff.findFormat(fTerm, preferredProjection, calculating, locale);
			} else {
				// Only a range term or a select term with a range first argument reaches
				// formatForRange; constants and other terms give empty.
				return getAsRangeTerm(term)
					.map(QRangeTerm::getRange)
					.map(QInternalFormulaRange.class::cast)
					.flatMap(fRange -> formatForRange(fRange, calculating));
			}
		} catch (Exception e) {
			// Any exception is reported through SoftException and turns into an empty result
			// rather than reaching the caller.
			SoftException.raise(DefaultFormatFinder.class, e);
			return Optional.empty();
		}
	}
	
	private static Optional<QTerm> arg(QFunctionTerm term, int num) {
		// Negative or too-large indexes give empty, so callers can pass the -1 sentinel from
		// evalAsInt.
		if (num >= 0 && num < term.getArgumentTerms().size()) {
			return Optional.of(term.getArgumentTerms().get(num));
		} return Optional.empty();
	}
	
	/**
	 * Drops error values by default.
	 */
	private static Optional<QValue> eval(QFunctionTerm term, int argNum, XCoordinate at) {
		return eval(arg(term, argNum), at, true);
	}
	
	private static Optional<QValue> eval(QFunctionTerm term, int argNum, XCoordinate at, boolean clearError) {
		return eval(arg(term, argNum), at, clearError);
	}
	
	private static Optional<QValue> eval(Optional<QTerm> term, XCoordinate at, boolean clearError) {
		// Evaluates the argument at the calculating coordinate and keeps only the first value; an
		// empty value list gives empty.
		return term.map(arg -> ((QInternalTerm) arg).evaluateSlice(at))
			.filter(vList -> vList.size() > 0)
			.map(QValueList::getFirstValue)
			.filter(val -> !clearError || !val.isError());
	}

	private static int evalAsInt(QFunctionTerm term, int argNum, XCoordinate at) {
		// The int cast truncates toward zero, so 2.9 gives 2. Missing, error and non-numeric
		// values give -1, the same as a real -1.
		return eval(term, argNum, at).filter(val -> val.isNumber()).map(val -> (int) val.getNumberValue()).orElse(-1);
	}

	private static Optional<INumberFormat> formatForRange (
			QInternalFormulaRange formulaRange, 
			XCoordinate calculating
	) {
		// A matrix without an owning projection has no cell formats to report.
		QInternalFullProjection projection = DependencyNode.findProjection(formulaRange.getMatrix());
		if (projection == null) {
			return Optional.empty();
		} else {
			// Resolves the range relative to the calculating location, takes its minimum corner
			// and devirtualizes it into the matrix's cell coordinates. For a range B2:D5 that is
			// B2.
			XCoordinate firstCell = ((Matrix) formulaRange.getMatrix()).getVirtualizer().devirtualize(formulaRange.getRangeForCalculationLocation(calculating).getMinCoordinate());
			return Optional.of(projection.getCellFormatFor(firstCell).getNumberFormat());
		}
	}
	
	private static Optional<QRangeTerm> getAsRangeTerm(QTerm term) {
		QTerm rangeTerm = null;
		if (term instanceof QRangeTerm) {
			rangeTerm = term;
		} else if (term instanceof UsingPath.UsingSelectTerm) {
			// A select term's first argument is cast to QRangeTerm below. If it is some other
			// term, the ClassCastException is caught in findFormat and gives empty.
			rangeTerm = ((UsingPath.UsingSelectTerm) term).getArgumentTerms().get(0);
		}
		return Optional.ofNullable((QRangeTerm) rangeTerm);
	}
	
	
	/**
	 * Merges two suggestions, keeping the one with more decimal places. Example: "0.0" and "0.00"
	 * give the "0.0" pattern with 2 places. If only one format is present, that one wins.
	 */
	private static Optional<INumberFormat> combineNumberFormats(
		Optional<INumberFormat> nf1, 
		Optional<INumberFormat> nf2
	) {	
		if (nf1.isPresent() && nf2.isPresent()) {
			if (nf1.get() instanceof XStandardNumberFormat) {
				if (nf2.get() instanceof XStandardNumberFormat) {
					XStandardNumberFormat f1 = (XStandardNumberFormat) nf1.get(); 
					XStandardNumberFormat f2 = (XStandardNumberFormat) nf2.get();
					String fString1 = f1.getFormatString();
					String fString2 = f2.getFormatString();
					// Identical patterns need no new format object.
					if (fString1.equals(fString2)) {
						return nf1;
					} else if (f1.getDecimalPlaces() >= f2.getDecimalPlaces()) {
						return nf1;
					} else {
						return Optional.of(XStandardNumberFormat.cFactory.getNumberFormat(
								f1, 
								IHasNumericFormat.decimalPlaces, 
								f2.getDecimalPlaces()
						));
					}
				} else {
					// When only the second format is not an XStandardNumberFormat, the second
					// wins; when the first isn't, the first wins.
					return nf2;
				}
			} else {
				return nf1;
			}
		} else {
			return nf1.isPresent() ? nf1 : nf2;
		}
	}
	
	
	
	/**
	 * Uses the result argument of the first match/result pair whose match value compares equal to
	 * the evaluated first argument. If that value is missing or an error, the result is empty.
	 */
	public static Optional<INumberFormat> caseFormat (
		QFunctionTerm caseTerm, 
		QFullProjection preferredProjection,
		XCoordinate calculating,
		Locale locale
	) {
		return eval(caseTerm, 0, calculating).flatMap(caseValue -> {
			int size = caseTerm.getArgumentTerms().size();
			// after the tested value, arguments come as match/result pairs; an unpaired last argument is the default
			for (int i = 1; i < size; i++) {
				// The post-increment moves i to the result index, and the loop's own increment
				// then moves it to the next match. For case(x, 1, a, 2, b, c), i goes 1, 3, then
				// 5, where i becomes 6, equal to the size, so c is the default.
				Optional<QTerm> switchArg = arg(caseTerm, i++);
				if (i == size) {
					return switchArg.flatMap(arg -> findFormat(arg, preferredProjection, calculating, locale));
				} else if (eval(switchArg, calculating, true).filter(val -> val.compare(caseValue) == 0).isPresent()) {
					return arg(caseTerm, i).flatMap(arg -> findFormat(arg, preferredProjection, calculating, locale));
				}
			}
			// Reached when nothing matched and the arguments pair up evenly, leaving no default.
			return Optional.empty();
		});
	}
	
	/**
	 * Uses the result after the first condition that evaluates to true. For switch(c1, a, c2, b,
	 * d), if neither condition holds, d is used.
	 */
	public static Optional<INumberFormat> switchFormat (
		QFunctionTerm switchTerm, 
		QFullProjection preferredProjection, 
		XCoordinate calculating,
		Locale locale
	) {
		int size = switchTerm.getArgumentTerms().size();
		// arguments come as condition/result pairs; an unpaired last argument is the default
		for (int i = 0; i < size; i++) {
			Optional<QTerm> switchArg = arg(switchTerm, i++);
			if (i == size) {
				return switchArg.flatMap(arg -> findFormat(arg, preferredProjection, calculating, locale));
			} else if (eval(switchArg, calculating, true).map(QValue::getBooleanValue).orElse(false)) {
				return arg(switchTerm, i).flatMap(arg -> findFormat(arg, preferredProjection, calculating, locale));
			}
		}
		return Optional.empty();
	}
	
	
	
}
