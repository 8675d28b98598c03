/*
 * Defines a two-input statistical aggregate over a dependent expression y and an independent
 * expression x, and turns it into Java source text for a generated aggregator. The nested factory
 * builds one instance per kind, and the constructor checks that both inputs are Integer or Double
 * columns. generate asks the QualifierGenerator for state variables, then emits three groups of
 * statements: per-row accumulation guarded by the emitted notNull check, merging of another
 * partial state o by adding its fields, and completion formulas that turn the sums into the final
 * value. The returned expression names a state variable that the completion statements overwrite,
 * so it holds the final value only once they have run. equals and hashCode both use the kind, x
 * and y.
 */
package com.dornelix.columnstore.internal.query.aggregation;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.aggregation.XAggregation;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.general.core.iapi.Printf;

/**
 * Every kind keeps only running sums and a count, so partial results can be combined by plain
 * addition before the completion step; the formulas are in generate.
 */
@SuppressWarnings("unused")
public class Statistical extends Aggregation {

	/**
	 * Holds no state; every method takes the dependent expression first and the independent one
	 * second, matching the constructor, and fails with the constructor's exceptions on non-numeric
	 * input.
	 */
	public static class Factory {

		/**
		 * Pearson correlation of y against x.
		 */
		public XAggregation getCorrelation(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.Correlation);
		}

		/**
		 * Sample covariance, dividing by n times (n - 1).
		 */
		public XAggregation getCovariance(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.Covariance);
		}

		/**
		 * Population covariance, dividing by n squared.
		 */
		public XAggregation getCovarianceP(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.CovarianceP);
		}

		/**
		 * Counts only rows where both inputs pass the emitted notNull check.
		 */
		public XAggregation getCount(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.Count);
		}

		public XAggregation getSumProducts(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.SumProducts);
		}

		public XAggregation getSumSquaresIndependent(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.SumSquaresIndependent);
		}

		public XAggregation getSumSquaresDependent(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.SumSquaresDependent);
		}

		public XAggregation getAverageDependent(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.AverageDependent);
		}

		public XAggregation getAverageIndependent(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.AverageIndependent);
		}

		/**
		 * Least-squares intercept of the line fitting y from x.
		 */
		public XAggregation getIntercept(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.Intercept);
		}

		/**
		 * Least-squares slope of the line fitting y from x.
		 */
		public XAggregation getSlope(XExpression y, XExpression x) {
			return new Statistical(y, x, Type.Slope);
		}
	}

	/**
	 * Selects the formula generate emits; generate has a case for each of the eleven constants,
	 * and toString prints the upper-cased name.
	 */
	public enum Type {
		Correlation, Covariance, CovarianceP, AverageIndependent, AverageDependent, Count, Intercept, Slope, SumSquaresIndependent, SumSquaresDependent, SumProducts,
	}

	/**
	 * Shared instance; the factory has no fields, so one copy can serve every caller.
	 */
	public final static Factory cFactory = new Factory();

	/**
	 * y is the dependent and x the independent input, both held as the internal Expression type so
	 * generate can ask them for Java source.
	 */
	Expression y, x;
	Type type;

	/**
	 * The casts run before the checks, so an XExpression that is not an Expression fails with
	 * ClassCastException; each input must report Integer or Double, and the message names the kind
	 * and the offending type.
	 */
	Statistical(XExpression y, XExpression x, Type type) {
		this.y = (Expression) y;
		this.x = (Expression) x;
		this.type = type;

		// The dependent input is checked first, so when both are invalid only y's type is
		// reported.
		if (y.getType() != ColumnType.Integer && y.getType() != ColumnType.Double) {
			throw new IllegalArgumentException(Printf.format(Messages.getString("ColumnStoreSummarization_InvalidSummarizer"), new Object[] { type, y.getType() }));
		}

		if (x.getType() != ColumnType.Integer && x.getType() != ColumnType.Double) {
			throw new IllegalArgumentException(Printf.format(Messages.getString("ColumnStoreSummarization_InvalidSummarizer"), new Object[] { type, x.getType() }));
		}
	}

	@Override
	public ColumnType getType() {
		// Declared Double for every kind regardless of Type.
		return ColumnType.Double;
	}

	public XExpression getDependentVariable() {
		return this.y;
	}

	public XExpression getIndependentVariable() {
		return this.x;
	}

	@Override
	public String toString() {
		// Produces, for a slope over inputs a and b, SLOPE(a, b), with the dependent input first
		// as in the factory.
		return new StringBuilder(this.type.name().toUpperCase()).append("(").append(this.y.toString()).append(", ").append(this.x.toString()).append(")").toString();
	}

	/**
	 * Emits Java code that accumulates per-row state, merges partial states from
	 * another instance ("o") and computes the final value on completion. Returns
	 * the expression yielding the result.
	 */
	@Override
	public String generate(QualifierGenerator generator) {
		// Set by exactly one switch case; it names the state variable in which the completion
		// statements leave the answer.
		String result;

		// Opens a scope so the locals named x and y exist only for this aggregate's update
		// statements.
		generator.appendUpdateStatement("{");
		// Declares x with the Java name of its column type's primitive class and evaluates the
		// input once per row.
		generator.appendUpdateStatement(new StringBuilder(this.x.getType().getPrimitiveClass().getName()).append(" x = ").append(this.x.getExpressionJava(generator, false))
				.append(";").toString());
		generator.appendUpdateStatement(new StringBuilder(this.y.getType().getPrimitiveClass().getName()).append(" y = ").append(this.y.getExpressionJava(generator, false))
				.append(";").toString());
		// Rows where either input fails notNull add nothing to any sum or to the count, so n in
		// every formula is the number of complete pairs.
		generator.appendUpdateStatement("if(notNull(x) && notNull(y))\n{");

		// Each case asks the generator for fresh variable names, then emits update, merge and
		// completion code for them; merging only adds o's fields, which is valid because every
		// state is a sum or a count.
		switch (this.type) {
		// Pearson r from five sums and n; with points (1,2), (2,4), (3,6) the sums are x 6, y 12,
		// xy 28, xx 14, yy 56 and n is 3.
		case Correlation: {
			String sumx = generator.defineCalculationVariable(double.class);
			String sumy = generator.defineCalculationVariable(double.class);
			String sumxy = generator.defineCalculationVariable(double.class);
			String sumsquaresx = generator.defineCalculationVariable(double.class);
			String sumsquaresy = generator.defineCalculationVariable(double.class);
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(sumx).append(" += x;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumy).append(" += y;").toString());
			// The cast to double makes the product floating point, so two int inputs cannot
			// overflow int before being added.
			generator.appendUpdateStatement(new StringBuilder(sumxy).append(" += (double)x * y;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumsquaresx).append(" += (double)x * x;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumsquaresy).append(" += (double)y * y;").toString());
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumx).append(" += o.").append(sumx).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumy).append(" += o.").append(sumy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumxy).append(" += o.").append(sumxy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumsquaresx).append(" += o.").append(sumsquaresx).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumsquaresy).append(" += o.").append(sumsquaresy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			// Completion reuses state variables as scratch, so order matters: sumxy first becomes
			// the population covariance, (3 * 28 - 6 * 12) / 9 = 1.333 for the sample points.
			generator.appendCompletionStatement(new StringBuilder(sumxy).append(" = (").append(count).append(" * ").append(sumxy).append(" - ").append(sumx)
					.append(" * ").append(sumy).append(") / ((double)").append(count).append(" * (double)").append(count).append(");").toString());
			// sumsquaresx becomes sqrt((42 - 36) / 9) = 0.8165 and sumsquaresy sqrt((168 - 144) /
			// 9) = 1.633; the double casts keep count * count out of int arithmetic.
			generator.appendCompletionStatement(new StringBuilder(sumsquaresx).append(" = Math.sqrt((").append(count).append(" * ").append(sumsquaresx).append(" - ")
					.append(sumx).append(" * ").append(sumx).append(") / ((double)").append(count).append(" * (double)").append(count).append("));").toString());
			generator.appendCompletionStatement(new StringBuilder(sumsquaresy).append(" = Math.sqrt((").append(count).append(" * ").append(sumsquaresy).append(" - ")
					.append(sumy).append(" * ").append(sumy).append(") / ((double)").append(count).append(" * (double)").append(count).append("));").toString());
			// Must run after the three rewrites it reads: 1.333 / (0.8165 * 1.633) = 1; a constant
			// input makes the divisor 0, and double division then yields NaN rather than an
			// exception.
			generator.appendCompletionStatement(new StringBuilder(sumx).append(" = ").append(sumxy).append(" / (").append(sumsquaresx).append(" * ").append(sumsquaresy)
					.append(");").toString());
			// The answer sits in sumx, so the returned expression passes that variable to the
			// emitted nanCheck call.
			result = new StringBuilder("nanCheck(").append(sumx).append(")").toString();
			break;
		}
		// Sample covariance (n * Sxy - Sx * Sy) / (n * (n - 1)); the sample points give (84 - 72)
		// / 6 = 2.
		case Covariance: {
			String sumx = generator.defineCalculationVariable(double.class);
			String sumy = generator.defineCalculationVariable(double.class);
			String sumxy = generator.defineCalculationVariable(double.class);
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(sumx).append(" += x;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumy).append(" += y;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumxy).append(" += (double)x * y;").toString());
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumx).append(" += o.").append(sumx).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumy).append(" += o.").append(sumy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumxy).append(" += o.").append(sumxy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			// With a single row n - 1 is 0 and the numerator is 0, so the double division gives
			// NaN instead of throwing.
			generator.appendCompletionStatement(new StringBuilder(sumx).append(" = (").append(count).append(" * ").append(sumxy).append(" - ").append(sumx).append(" * ")
					.append(sumy).append(") / ((double)").append(count).append(" * ((double)").append(count).append(" - 1));").toString());
			result = new StringBuilder("nanCheck(").append(sumx).append(")").toString();
			break;
		}
		// Same sums as Covariance but divides by n * n: 12 / 9 = 1.333 for the sample points, and
		// 0 for a single row.
		case CovarianceP: {
			String sumx = generator.defineCalculationVariable(double.class);
			String sumy = generator.defineCalculationVariable(double.class);
			String sumxy = generator.defineCalculationVariable(double.class);
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(sumx).append(" += x;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumy).append(" += y;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumxy).append(" += (double)x * y;").toString());
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumx).append(" += o.").append(sumx).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumy).append(" += o.").append(sumy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumxy).append(" += o.").append(sumxy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			generator.appendCompletionStatement(new StringBuilder(sumx).append(" = (").append(count).append(" * ").append(sumxy).append(" - ").append(sumx).append(" * ")
					.append(sumy).append(") / ((double)").append(count).append(" * (double)").append(count).append(");").toString());
			result = new StringBuilder("nanCheck(").append(sumx).append(")").toString();
			break;
		}
		// Mean of x; sum is double, so /= count divides in floating point, and with no complete
		// rows 0.0 / 0 gives NaN.
		case AverageIndependent: {
			String sum = generator.defineCalculationVariable(double.class);
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(sum).append(" += x;").toString());
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sum).append(" += o.").append(sum).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			generator.appendCompletionStatement(new StringBuilder(sum).append(" /= ").append(count).append(";").toString());
			result = new StringBuilder("nanCheck(").append(sum).append(")").toString();
			break;
		}
		// Same as AverageIndependent but summing y.
		case AverageDependent: {
			String sum = generator.defineCalculationVariable(double.class);
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(sum).append(" += y;").toString());
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sum).append(" += o.").append(sum).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			generator.appendCompletionStatement(new StringBuilder(sum).append(" /= ").append(count).append(";").toString());
			result = new StringBuilder("nanCheck(").append(sum).append(")").toString();
			break;
		}
		// Needs only a counter; the result is the raw int variable, with no completion step and no
		// nanCheck wrapper.
		case Count: {
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			result = count;
			break;
		}
		// Least-squares intercept (Sy * Sxx - Sx * Sxy) / (n * Sxx - Sx * Sx); the sample points
		// give (168 - 168) / (42 - 36) = 0.
		case Intercept: {
			String sumx = generator.defineCalculationVariable(double.class);
			String sumy = generator.defineCalculationVariable(double.class);
			String sumxy = generator.defineCalculationVariable(double.class);
			String sumsquaresx = generator.defineCalculationVariable(double.class);
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(sumx).append(" += x;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumy).append(" += y;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumxy).append(" += (double)x * y;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumsquaresx).append(" += (double)x * x;").toString());
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumx).append(" += o.").append(sumx).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumy).append(" += o.").append(sumy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumxy).append(" += o.").append(sumxy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumsquaresx).append(" += o.").append(sumsquaresx).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			// The result is written into sumx; the denominator is 0 when all x values are equal,
			// giving NaN or infinity from the double division.
			generator.appendCompletionStatement(new StringBuilder(sumx).append(" = (").append(sumy).append(" * ").append(sumsquaresx).append(" - ").append(sumx)
					.append(" * ").append(sumxy).append(") / (").append(count).append(" * ").append(sumsquaresx).append(" - ").append(sumx).append(" * ").append(sumx)
					.append(");").toString());
			result = new StringBuilder("nanCheck(").append(sumx).append(")").toString();
			break;
		}
		// Slope (n * Sxy - Sx * Sy) / (n * Sxx - Sx * Sx), sharing its denominator with Intercept;
		// the sample points give (84 - 72) / (42 - 36) = 2.
		case Slope: {
			String sumx = generator.defineCalculationVariable(double.class);
			String sumy = generator.defineCalculationVariable(double.class);
			String sumxy = generator.defineCalculationVariable(double.class);
			String sumsquaresx = generator.defineCalculationVariable(double.class);
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(sumx).append(" += x;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumy).append(" += y;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumxy).append(" += (double)x * y;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumsquaresx).append(" += (double)x * x;").toString());
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumx).append(" += o.").append(sumx).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumy).append(" += o.").append(sumy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumxy).append(" += o.").append(sumxy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumsquaresx).append(" += o.").append(sumsquaresx).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			generator.appendCompletionStatement(new StringBuilder(sumx).append(" = (").append(count).append(" * ").append(sumxy).append(" - ").append(sumx).append(" * ")
					.append(sumy).append(") / (").append(count).append(" * ").append(sumsquaresx).append(" - ").append(sumx).append(" * ").append(sumx).append(");")
					.toString());
			result = new StringBuilder("nanCheck(").append(sumx).append(")").toString();
			break;
		}
		// Sum of squared deviations of x, computed as Sxx - Sx * Sx / n: 14 - 36 / 3 = 2 for x
		// values 1, 2, 3.
		case SumSquaresIndependent: {
			String sum = generator.defineCalculationVariable(double.class);
			String sumsquares = generator.defineCalculationVariable(double.class);
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(sum).append(" += x;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumsquares).append(" += (double)x * x;").toString());
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sum).append(" += o.").append(sum).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumsquares).append(" += o.").append(sumsquares).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			generator.appendCompletionStatement(new StringBuilder(sumsquares).append(" -= ").append(sum).append(" * ").append(sum).append(" / ").append(count)
					.append(";").toString());
			result = new StringBuilder("nanCheck(").append(sumsquares).append(")").toString();
			break;
		}
		// The y version of the same formula: 56 - 144 / 3 = 8 for y values 2, 4, 6.
		case SumSquaresDependent: {
			String sum = generator.defineCalculationVariable(double.class);
			String sumsquares = generator.defineCalculationVariable(double.class);
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(sum).append(" += y;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumsquares).append(" += (double)y * y;").toString());
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sum).append(" += o.").append(sum).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumsquares).append(" += o.").append(sumsquares).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			generator.appendCompletionStatement(new StringBuilder(sumsquares).append(" -= ").append(sum).append(" * ").append(sum).append(" / ").append(count)
					.append(";").toString());
			result = new StringBuilder("nanCheck(").append(sumsquares).append(")").toString();
			break;
		}
		// Sum of cross-deviations Sxy - Sx * Sy / n: 28 - 72 / 3 = 4 for the sample points; the
		// parentheses make the whole quotient be subtracted.
		case SumProducts: {
			String sumx = generator.defineCalculationVariable(double.class);
			String sumy = generator.defineCalculationVariable(double.class);
			String sumxy = generator.defineCalculationVariable(double.class);
			String count = generator.defineCalculationVariable(int.class);
			generator.appendUpdateStatement(new StringBuilder(sumx).append(" += x;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumy).append(" += y;").toString());
			generator.appendUpdateStatement(new StringBuilder(sumxy).append(" += (double)x * y;").toString());
			generator.appendUpdateStatement(new StringBuilder(count).append("++;").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumx).append(" += o.").append(sumx).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumy).append(" += o.").append(sumy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(sumxy).append(" += o.").append(sumxy).append(";").toString());
			generator.appendCopyStateFromStatement(new StringBuilder(count).append(" += o.").append(count).append(";").toString());
			generator.appendCompletionStatement(new StringBuilder(sumxy).append(" -= (").append(sumx).append(" * ").append(sumy).append(" / ").append(count).append(");")
					.toString());
			result = new StringBuilder("nanCheck(").append(sumxy).append(")").toString();
			break;
		}
		// Every current constant has a case above, so this is reached only by a constant added to
		// Type without one.
		default: {
			throw new IllegalArgumentException(new StringBuilder("Unimplemented type: ").append(this.type).toString());
		}
		}

		// Closes the notNull guard and the scope opened at the start; it must follow the switch so
		// every update statement lands inside the guard.
		generator.appendUpdateStatement("\n}\n}\n");
		return result;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal aggregates hash alike; a null field
		// contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		result = prime * result + ((this.x == null) ? 0 : this.x.hashCode());
		result = prime * result + ((this.y == null) ? 0 : this.y.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass never equals a Statistical.
		if (getClass() != obj.getClass())
			return false;
		Statistical other = (Statistical) obj;
		if (this.type == null) {
			if (other.type != null)
				return false;
		} else if (!this.type.equals(other.type))
			return false;
		// x and y are compared in their own slots through Expression.equals, so swapping the
		// dependent and independent inputs gives an unequal aggregate.
		if (this.x == null) {
			if (other.x != null)
				return false;
		} else if (!this.x.equals(other.x))
			return false;
		if (this.y == null) {
			if (other.y != null)
				return false;
		} else if (!this.y.equals(other.y))
			return false;
		return true;
	}
}
