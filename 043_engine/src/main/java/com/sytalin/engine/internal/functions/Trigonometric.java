/*
 * Evaluates single-number trigonometric, hyperbolic and angle-conversion formula functions, plus
 * the constant PI and two-argument atan2. The abstract outer class holds the shared evaluate path.
 * It declares one value argument and returns any argument error, turns a string into #VALUE!, and
 * otherwise hands the first value to the subclass's op. Each nested subclass supplies op, which
 * checks its input against the bounds its math can handle, answers #NUM! outside them, and
 * otherwise wraps a double from java.lang.Math. The static bounds sMaxExp and sMaxAngle are shared
 * by the exp-based functions and by sin, cos and tan.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;

/**
 * Subclasses only implement op, while argument checking and result packaging stay in evaluate, so
 * every unary function nested here reports errors the same way.
 */
public abstract class Trigonometric extends Function {
	// arg list
	//
	static final FunctionParameterType[] cTypes = new FunctionParameterType[] { FunctionParameterType.cValue };

	//
	// /////////////////////////////////////////////////////

	@Override
	public FunctionParameterType[] getArgumentTypes() {
		// A single cValue parameter; this static array is returned by every subclass that does not
		// override the method.
		return cTypes;
	}

	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cValue;
	}

	/**
	 * Only the first value of the first argument is used, and any further values in that list are
	 * ignored. Each path appends exactly one value to resultValueList, which is also the object
	 * returned.
	 */
	@Override
	public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
		// check error
		QValue error = errorInArguments(argumentValues);
		if (error != null) {
			// The error found in the arguments is wrapped in a new value and becomes the whole
			// result; op is not called in this case.
			resultValueList.addValue(ValueFactory.instance().createValue(error));
			return resultValueList;
		}

		// Get number
		final QValue number0 = argumentValues[0].getFirstValue();

		// Strings are rejected here, so op implementations can call getNumberValue without
		// checking the type themselves.
		if (number0.isString()) {
			resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
		} else {
			// The subclass result may itself be an error value such as #NUM!; it is appended
			// unchanged.
			resultValueList.addValue(op(number0));
		}
		return resultValueList;
	}

	// High-level op
	protected abstract QValue op(QValue number0);

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Trigonometric functions
	// Formula values == no arguments
	//

	/**
	 * PI
	 */
	public static class PI extends Function {
		/**
		 * Looked up through Messages once, when the class is first loaded; each nested class keeps
		 * its own description in the same way.
		 */
		public static String cDescription = Messages.getString("Trigonometric0"); //$NON-NLS-1$

		// arg list
		//
		static final FunctionParameterType[] cTypes = {};

		// constant values
		//
		public static final QValue cPI = ValueFactory.instance().createValue(Math.PI);

		/**
		 * An empty array: PI takes no arguments, so its evaluate never reads argumentValues.
		 */
		@Override
		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		@Override
		public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
			// Appends the same precomputed cPI object on every call, so no arithmetic happens per
			// evaluation.
			resultValueList.addValue(cPI);
			return resultValueList;
		}

		//
		// metadata
		//
		public static final String cName = "PI"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		/**
		 * PI and atan2 are the only functions here that report Miscellaneous instead of Basic,
		 * Hyperbolic or Conversion.
		 */
		@Override
		public String getSampleMatrix() {
			return "Miscellaneous"; //$NON-NLS-1$
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		/**
		 * PI extends Function directly rather than Trigonometric, so it has to declare its own
		 * return type.
		 */
		@Override
		public FunctionParameterType getReturnType() {
			return FunctionParameterType.cValue;
		}
	}

	/**
	 * ArcTan2
	 */
	public static class ATan2 extends BinaryFunction {
		public static String cDescription = Messages.getString("Trigonometric3"); //$NON-NLS-1$

		/**
		 * atan2 extends BinaryFunction, not Trigonometric, so its values never pass the string
		 * filter in Trigonometric.evaluate.
		 */
		@Override
		protected QValue op(QValue number0, QValue number1) {

			// Either operand being a string is enough for #VALUE!; both checks are needed here
			// because no earlier step in this class removes strings.
			if (number0.isString() || number1.isString()) {
				return ValueFactory.instance().createErrorValue("#VALUE!"); //$NON-NLS-1$
			} else {
				// number0 holds the first formula argument and number1 the second.
				double n0 = number0.getNumberValue();
				double n1 = number1.getNumberValue();

				// check special cases
				if ((n0 == 0) && (n1 == 0)) {
					// division by zero
					return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
				}

				// Get Answer
				double ans = Math.atan2(n1, n0);

				// Math.atan2 takes (y, x) and is called with (n1, n0), so the first formula
				// argument acts as x and the second as y. Example: number0 = 0, number1 = 1 gives
				// atan2(1, 0) = π/2 ≈ 1.5708, and number0 = -1, number1 = 0 gives π. Both zero was
				// already turned into #DIV/0! above, so Math.atan2 never receives (0, 0).
				return ValueFactory.instance().createValue(ans);
			}
		}

		//
		// metadata
		//
		public static final String cName = "atan2"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		/**
		 * Two entries, one per formula argument in order, matching number0 and then number1.
		 */
		public static String[] argNameArr = { Messages.getString("Trigonometric5"), Messages.getString("Trigonometric6"), }; //$NON-NLS-1$ //$NON-NLS-2$

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric7"), Messages.getString("Trigonometric8"), }; //$NON-NLS-1$ //$NON-NLS-2$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Miscellaneous"; //$NON-NLS-1$
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * ArcCos
	 */
	public static class ACosine extends Trigonometric {
		public static String cDescription = Messages.getString("Trigonometric10"); //$NON-NLS-1$

		/**
		 * Math.acos would return NaN outside [-1, 1]; the range test below reports #NUM! for those
		 * inputs instead.
		 */
		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// check special cases (NaN also fails the range test)
			if (!((n0 >= -1) && (n0 <= 1))) {
				// Illegal Value
				return ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
			}

			// Get Answer
			double ans = Math.acos(n0);

			// Accepted inputs give a result in [0, π]; for example 0.5 gives π/3 ≈ 1.0472 and -1
			// gives π.
			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "acos"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = { Messages.getString("Trigonometric12"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric13"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		/**
		 * sin, cos, tan, asin, acos and atan all report Basic here, while the six hyperbolic
		 * functions report Hyperbolic.
		 */
		@Override
		public String getSampleMatrix() {
			return "Basic"; //$NON-NLS-1$
		}
	}

	/**
	 * ACosh
	 */
	public static class AHyperbolicCosine extends Trigonometric {

		public static String cDescription = Messages.getString("Trigonometric15"); //$NON-NLS-1$

		/**
		 * acosh is defined only for x ≥ 1, so everything below that is rejected before the
		 * logarithm.
		 */
		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// check special cases
			if (!(n0 >= 1)) {
				// The test is written negated, so NaN, which fails n0 >= 1, lands here together
				// with every value below 1.
				return ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
			}

			// Get ACosh
			double ans = Math.log(n0 + Math.sqrt(n0 - 1) * Math.sqrt(n0 + 1));

			// ln(x + sqrt(x - 1)·sqrt(x + 1)) equals ln(x + sqrt(x² - 1)) but never forms x²,
			// which would overflow for x above about 1.34e154. Example: x = 1 gives ln(1 + 0) = 0;
			// x = 2 gives ln(2 + 1·1.732) ≈ 1.317.
			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "acosh"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = { Messages.getString("Trigonometric17"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric18"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Hyperbolic"; //$NON-NLS-1$
		}
	}

	/**
	 * ArcSine
	 */
	public static class ASine extends Trigonometric {
		public static String cDescription = Messages.getString("Trigonometric20"); //$NON-NLS-1$

		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// check special cases (NaN also fails the range test)
			if (!((n0 >= -1) && (n0 <= 1))) {
				// Illegal Value
				return ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
			}

			// Get Answer
			double ans = Math.asin(n0);

			// Accepted inputs give a result in [-π/2, π/2]; for example 0.5 gives π/6 ≈ 0.5236 and
			// 1 gives π/2.
			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "asin"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = { Messages.getString("Trigonometric22"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric23"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic"; //$NON-NLS-1$
		}
	}

	/**
	 * AHyperbolicSine - ASinh
	 */
	public static class AHyperbolicSine extends Trigonometric {

		public static String cDescription = Messages.getString("Trigonometric25"); //$NON-NLS-1$

		/**
		 * No range check: asinh is defined for every real number, so no input is turned into
		 * #NUM!.
		 */
		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// Get ASinh; it is odd, so work on the magnitude and restore the sign
			double a = Math.abs(n0);
			// Using the magnitude keeps x + sqrt(x² + 1) from cancelling towards zero for large
			// negative x, and Math.hypot(a, 1) gives sqrt(a² + 1) without squaring a. Example: n0
			// = -1 gives a = 1, hypot ≈ 1.4142, ln(2.4142) ≈ 0.8814, and copySign makes it
			// -0.8814.
			double ans = Math.copySign(Math.log(a + Math.hypot(a, 1)), n0);

			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "asinh"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		/**
		 * Holds the shared FunctionConstants.cOneNumberArgDescription array, as atan, atanh, cosh,
		 * sinh and tanh also do, instead of its own names.
		 */
		public static String[] argNameArr = FunctionConstants.cOneNumberArgDescription;

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric27"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Hyperbolic"; //$NON-NLS-1$
		}
	}

	/**
	 * ArcTangent
	 */
	public static class ATangent extends Trigonometric {
		public static String cDescription = Messages.getString("Trigonometric29"); //$NON-NLS-1$

		/**
		 * No range check: Math.atan accepts every double, mapping ±infinity to ±π/2 and NaN to
		 * NaN.
		 */
		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// Get Answer
			double ans = Math.atan(n0);

			// Example: 1 gives π/4 ≈ 0.7854 and -1 gives -π/4.
			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "atan"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = FunctionConstants.cOneNumberArgDescription;

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric31"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic"; //$NON-NLS-1$
		}
	}

	/**
	 * ATanh
	 */
	public static class AHyperbolicTangent extends Trigonometric {

		public static String cDescription = Messages.getString("Trigonometric33"); //$NON-NLS-1$

		/**
		 * The bounds are open: at ±1 the log argument becomes zero or infinite, so those values
		 * are rejected with #NUM! along with everything outside.
		 */
		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// check special cases (NaN also fails the range test)
			if (!((n0 > -1) && (n0 < 1))) {
				// Illegal Value
				return ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
			}

			// Get AtanHyperbolic
			double ans;

			// Zero is answered directly; because -0.0 == 0 is true, a negative zero also yields
			// +0.0 here.
			if (n0 == 0) {
				ans = 0.0;
			} else {
				// atanh(x) = ½·ln((1 + x) / (1 - x)); for example x = 0.5 gives ln(1.5 / 0.5) / 2
				// = ln 3 / 2 ≈ 0.5493.
				ans = Math.log((1 + n0) / (1 - n0)) / 2;
			}

			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "atanh"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = FunctionConstants.cOneNumberArgDescription;

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric35"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Hyperbolic"; //$NON-NLS-1$
		}
	}

	/**
	 * ln(Double.MAX_VALUE), about 709.78; Math.exp of anything larger overflows to infinity. cosh
	 * and sinh reject inputs beyond it, and tanh saturates there.
	 */
	static final double sMaxExp = Math.log(Double.MAX_VALUE);

	/**
	 * Magnitude limit shared by sin, cos and tan: inputs whose absolute value exceeds it,
	 * including ±infinity, return #NUM! instead of a value.
	 */
	static final double sMaxAngle = 5.36E08;

	/**
	 * Cosine
	 */
	public static class Cosine extends Trigonometric {
		public static String cDescription = Messages.getString("Trigonometric37"); //$NON-NLS-1$

		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// check special cases
			if ((n0 > sMaxAngle) || (n0 < -sMaxAngle)) {
				// Illegal Value
				return ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
			}

			// Get Answer
			double ans = Math.cos(n0);

			// The bound test uses plain comparisons, so NaN passes it and Math.cos returns NaN.
			// Example: π gives -1, while 5.37E08 exceeds sMaxAngle and becomes #NUM!.
			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "cos"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = { Messages.getString("Trigonometric39"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric40"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic"; //$NON-NLS-1$
		}
	}

	/**
	 * Hyperbolic cos (cosh)
	 */
	public static class HyperbolicCosine extends Trigonometric {
		public static String cDescription = Messages.getString("Trigonometric42"); //$NON-NLS-1$

		@Override
		protected QValue op(QValue number0) {
			// Math.abs makes the bound symmetric, since exp(-n0) overflows for large negative n0
			// just as exp(n0) does for large positive n0.
			double n0 = number0.getNumberValue();

			// check special cases
			if (Math.abs(n0) > sMaxExp) {
				// Illegal Value
				return ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
			}

			// Get Answer
			double ans = (Math.exp(n0) + Math.exp(-n0)) / 2;

			// Example: n0 = 0 gives (1 + 1) / 2 = 1, and n0 = 1 gives (2.7183 + 0.3679) / 2 ≈
			// 1.5431; the result is the same for n0 and -n0.
			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "cosh"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = FunctionConstants.cOneNumberArgDescription;

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric44"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Hyperbolic"; //$NON-NLS-1$
		}
	}

	/**
	 * Sine
	 */
	public static class Sine extends Trigonometric {
		public static String cDescription = Messages.getString("Trigonometric46"); //$NON-NLS-1$

		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// check special cases
			if ((n0 > sMaxAngle) || (n0 < -sMaxAngle)) {
				// Illegal Value
				return ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
			}

			// Get Answer
			double ans = Math.sin(n0);

			// Example: π/2 gives 1. The bound is the same as for cos and tan, and NaN slips past
			// the comparisons and comes back as NaN.
			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "sin"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = { Messages.getString("Trigonometric48"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric49"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic"; //$NON-NLS-1$
		}
	}

	/**
	 * Hyperbolic Sine - Sinh
	 */
	public static class HyperbolicSine extends Trigonometric {

		public static String cDescription = Messages.getString("Trigonometric51"); //$NON-NLS-1$

		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// check special cases
			if (Math.abs(n0) > sMaxExp) {
				// Illegal Value
				return ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
			}

			// Get sinh
			double ans = (Math.exp(n0) - Math.exp(-n0)) / 2;

			// Example: n0 = 1 gives (2.7183 - 0.3679) / 2 ≈ 1.1752; the result keeps the sign of
			// n0.
			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "sinh"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = FunctionConstants.cOneNumberArgDescription;

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric53"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Hyperbolic"; //$NON-NLS-1$
		}
	}

	/**
	 * Tangent
	 */
	public static class Tangent extends Trigonometric {
		public static String cDescription = Messages.getString("Trigonometric55"); //$NON-NLS-1$

		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// check special cases
			if ((n0 > sMaxAngle) || (n0 < -sMaxAngle)) {
				// Illegal Value
				return ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
			}

			// Get Answer
			double ans = Math.tan(n0);

			// Near odd multiples of π/2 there is no error: Math.tan returns a very large finite
			// value instead. Example: π/4 gives about 1.0.
			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "tan"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = { Messages.getString("Trigonometric57"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric58"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Basic"; //$NON-NLS-1$
		}
	}

	/**
	 * Hyperbolic TanH
	 */
	public static class HyperbolicTangent extends Trigonometric {

		public static String cDescription = Messages.getString("Trigonometric60"); //$NON-NLS-1$

		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// Get Answer
			double ans;

			// Get tanh; saturates to +/-1 where exp would overflow
			if (n0 >= sMaxExp) {
				// tanh of values this large already equals 1 in double precision, so the exact
				// limit is returned without calling exp.
				ans = 1;
			} else
				// Get Answer
				if (n0 <= -sMaxExp) {
					ans = -1;
				} else {
					// NaN fails both tests above and reaches this formula, which returns NaN.
					// Example: n0 = 0 gives 0 / 2 = 0, and n0 = 1 gives 2.3504 / 3.0862 ≈ 0.7616.
					ans = (Math.exp(n0) - Math.exp(-n0)) / (Math.exp(n0) + Math.exp(-n0));
				}

			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "tanh"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = FunctionConstants.cOneNumberArgDescription;

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric62"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Hyperbolic"; //$NON-NLS-1$
		}
	}

	/**
	 * Degrees (from radians)
	 */
	public static class Degrees extends Trigonometric {
		public static String cDescription = Messages.getString("Trigonometric64"); //$NON-NLS-1$

		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// Math.toDegrees scales by 180/π; for example π gives 180. No bound is applied, so
			// inputs near Double.MAX_VALUE overflow to infinity.
			double ans = Math.toDegrees(n0);

			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "degrees"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = { Messages.getString("Trigonometric66"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric67"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		/**
		 * degrees and radians are the two functions reporting Conversion.
		 */
		@Override
		public String getSampleMatrix() {
			return "Conversion"; //$NON-NLS-1$
		}
	}

	/**
	 * Radians (from degrees)
	 */
	public static class Radians extends Trigonometric {
		public static String cDescription = Messages.getString("Trigonometric69"); //$NON-NLS-1$

		@Override
		protected QValue op(QValue number0) {
			double n0 = number0.getNumberValue();

			// Example: 180 gives π ≈ 3.1416, and 90 gives about 1.5708; every double is accepted.
			double ans = Math.toRadians(n0);

			return ValueFactory.instance().createValue(ans);
		}

		//
		// metadata
		//
		public static final String cName = "radians"; //$NON-NLS-1$

		@Override
		public String getName() {
			return cName;
		}

		@Override
		public String getDescription() {
			return cDescription;
		}

		public static String[] argNameArr = { Messages.getString("Trigonometric71"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentNames() {
			return argNameArr;
		}

		public static String[] argDocArr = { Messages.getString("Trigonometric72"), }; //$NON-NLS-1$

		@Override
		public String[] getArgumentDocs() {
			return argDocArr;
		}

		@Override
		public String getSampleMatrix() {
			return "Conversion"; //$NON-NLS-1$
		}
	}
}
