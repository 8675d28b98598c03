/*
 * Represents one binary arithmetic node (sum, difference, product or quotient) over two operand
 * expressions. Code generation emits a call to this class's static sum/diff/prod/quot overloads,
 * with each operand converted to the node's type. That type is Double if either operand is Double
 * and Integer otherwise. getMin and getMax derive the result's range from the operands' ranges by
 * interval arithmetic. getCardinality and generateGrouping use that range to number integer
 * results as dense grouping keys. The static helpers carry null markers through each operation.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XArithmetic;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.general.core.iapi.util.NumberUtilities;

public class Arithmetic extends ScalarExpression implements XArithmetic {

	protected Op op;
	protected Expression left;
	protected Expression right;

	public Arithmetic(XExpression left, Op op, XExpression right) {
		this.left = (Expression) left;
		this.op = op;
		this.right = (Expression) right;
	}

	@Override
	public XExpression getLeft() {
		return left;
	}

	@Override
	public XExpression getRight() {
		return right;
	}

	@Override
	public Op getOp() {
		return op;
	}

	public String toString() {
		return left.toString() + " " + op.getSymbol() + " " + right.toString();
	}

	/**
	 * Emits text such as "<this class>.sum(a, b)" using the fully qualified class name, so the
	 * generated code resolves the helper without imports. Each operand goes through
	 * Conversion.convert toward this node's result type.
	 */
	public String _getExpressionJava(QualifierGenerator generator,
			boolean aggregationAllowed) {
		StringBuilder builder = new StringBuilder();

		builder.append(Arithmetic.class.getName());

		switch (op) {
		case Sum:
			builder.append(".sum(");
			break;
		case Difference:
			builder.append(".diff(");
			break;
		case Product:
			builder.append(".prod(");
			break;
		case Quotient:
			builder.append(".quot(");
			break;
		}

		builder.append(getConvertedExpression(left, generator,
				aggregationAllowed));

		builder.append(", ");

		builder.append(getConvertedExpression(right, generator,
				aggregationAllowed));

		builder.append(")");

		return builder.toString();

	}

	/**
	 * Converts from the operand's own type to this node's type, so a mixed int and double
	 * expression is brought to the common result type.
	 */
	private String getConvertedExpression(Expression expr,
			QualifierGenerator generator, boolean aggregationAllowed) {
		return Conversion.convert(expr.getType(), this.getType(),
				expr.getExpressionJava(generator, aggregationAllowed));
	}

	/**
	 * For Integer results, base is one below the minimum, so min maps to key 1 and the null marker
	 * Integer.MAX_VALUE maps to key 0. With min 5, base is 4, so 5 maps to 1, 9 maps to 5, and the
	 * reverse expression turns key v back into v + 4, or into cNullMarker for key 0. A Double
	 * result groups on the raw expression.
	 */
	@Override
	public void generateGrouping(GroupingGenerator generator, String v,
			boolean summarize) {
		if (getType() == ColumnType.Integer) {
			int base = ((Number) getMin()).intValue() - 1;
			String function = generator.defineFunction("int", "(int x){ return x == "
					+ Integer.MAX_VALUE + " ? 0 : x - " + base + ";}");

			generator.appendGroupingStatement(this, function + "("
					+ this.getExpressionJava(generator, false) + ")",
					v + " == 0 ? " + XIntColumn.class.getName()
							+ ".cNullMarker : " + v + " + " + base, summarize,
					true);
		} else
			generator.appendGroupingStatement(this,
					getExpressionJava(generator, false), v, summarize, false);

	}

	/**
	 * Computes an upper bound from the operand bounds, boxed as a Double. A sum adds both maxima,
	 * and a difference subtracts the right minimum from the left maximum. Non-numeric operands
	 * give Double.MAX_VALUE, the widest bound.
	 */
	@Override
	public Object getMax() {
		if (Conversion.isNumeric(left.getType())
				&& Conversion.isNumeric(right.getType())) {
			switch (op) {
			case Sum:
				return ((Number) left.getMax()).doubleValue()
						+ ((Number) right.getMax()).doubleValue();
			case Difference:
				return ((Number) left.getMax()).doubleValue()
						- ((Number) right.getMin()).doubleValue();
			case Product: {
				double l1 = ((Number) left.getMin()).doubleValue();
				double l2 = ((Number) left.getMax()).doubleValue();
				double r1 = ((Number) right.getMin()).doubleValue();
				double r2 = ((Number) right.getMax()).doubleValue();

				// Signs can flip, so the maximum is the largest of the four corner products.
				// Example: left [-3, 2] and right [-4, 1] give 12, 2, -3 and -8, so the maximum is
				// 12.
				return NumberUtilities.max(new double[] { l1 * r1, l2 * r2, l1 * r2, l2 * r1 });
			}
			case Quotient: {
				double l1 = ((Number) left.getMin()).doubleValue();
				double l2 = ((Number) left.getMax()).doubleValue();
				double r1 = ((Number) right.getMin()).doubleValue();
				double r2 = ((Number) right.getMax()).doubleValue();

				// Quotients use the same four corners as products.
				return NumberUtilities.max(new double[] { l1 / r1, l2 / r2, l1 / r2, l2 / r1 });
			}
			default:
				throw new UnsupportedOperationException();
			}
		} else
			return Double.MAX_VALUE;
	}

	/**
	 * Mirrors getMax: a difference uses the left minimum minus the right maximum. For left [-3, 2]
	 * and right [-4, 1], the corner products give a product minimum of -8. Non-numeric operands
	 * give -Double.MAX_VALUE.
	 */
	@Override
	public Object getMin() {
		if (Conversion.isNumeric(left.getType())
				&& Conversion.isNumeric(right.getType())) {
			switch (op) {
			case Sum:
				return ((Number) left.getMin()).doubleValue()
						+ ((Number) right.getMin()).doubleValue();
			case Difference:
				return ((Number) left.getMin()).doubleValue()
						- ((Number) right.getMax()).doubleValue();
			case Product: {
				double l1 = ((Number) left.getMin()).doubleValue();
				double l2 = ((Number) left.getMax()).doubleValue();
				double r1 = ((Number) right.getMin()).doubleValue();
				double r2 = ((Number) right.getMax()).doubleValue();

				return NumberUtilities.min(new double[] { l1 * r1, l2 * r2, l1 * r2, l2 * r1 });
			}
			case Quotient: {
				double l1 = ((Number) left.getMin()).doubleValue();
				double l2 = ((Number) left.getMax()).doubleValue();
				double r1 = ((Number) right.getMin()).doubleValue();
				double r2 = ((Number) right.getMax()).doubleValue();

				return NumberUtilities.min(new double[] { l1 / r1, l2 / r2, l1 / r2, l2 / r1 });
			}
			default:
				throw new UnsupportedOperationException();
			}
		} else
			return -Double.MAX_VALUE;
	}

	/**
	 * Any operand type other than Double, including a non-numeric one, yields Integer here.
	 */
	@Override
	public ColumnType getType() {
		if (left.getType() == ColumnType.Double
				|| right.getType() == ColumnType.Double)
			return ColumnType.Double;
		else
			return ColumnType.Integer;
	}

	@Override
	public int getCardinality() {
		// The integers in [min, max] plus key 0 for null, as generateGrouping numbers them; min 5
		// and max 9 give 6. A Double result, or a non-numeric operand, gives 0.
		if (this.getType() == ColumnType.Integer && Conversion.isNumeric(left.getType()) && Conversion.isNumeric(right.getType()))
			return ((Number) getMax()).intValue()
					- ((Number) getMin()).intValue() + 2;
		else
			return 0;
	}

	/**
	 * Operand order matters, so a - b and b - a hash and compare as different nodes, and so do a +
	 * b and b + a.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((left == null) ? 0 : left.hashCode());
		result = prime * result + ((op == null) ? 0 : op.hashCode());
		result = prime * result + ((right == null) ? 0 : right.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Arithmetic other = (Arithmetic) obj;
		if (left == null) {
			if (other.left != null)
				return false;
		} else if (!left.equals(other.left))
			return false;
		if (op == null) {
			if (other.op != null)
				return false;
		} else if (!op.equals(other.op))
			return false;
		if (right == null) {
			if (other.right != null)
				return false;
		} else if (!right.equals(other.right))
			return false;
		return true;
	}

	// Integer.MAX_VALUE and Double.POSITIVE_INFINITY act as null markers and propagate through the operations.
	public static double sum(double v1, double v2) {
		if (v1 == Double.POSITIVE_INFINITY || v2 == Double.POSITIVE_INFINITY)
			return Double.POSITIVE_INFINITY;
		else
			return v1 + v2;
	}

	/**
	 * Mixed overloads test each argument against its own null marker but return the double marker,
	 * because the result is double.
	 */
	public static double sum(int v1, double v2) {
		if (v1 == Integer.MAX_VALUE || v2 == Double.POSITIVE_INFINITY)
			return Double.POSITIVE_INFINITY;
		else
			return v1 + v2;
	}

	public static double sum(double v1, int v2) {
		if (v1 == Double.POSITIVE_INFINITY || v2 == Integer.MAX_VALUE)
			return Double.POSITIVE_INFINITY;
		else
			return v1 + v2;
	}

	public static int sum(int v1, int v2) {
		if (v1 == Integer.MAX_VALUE || v2 == Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		else
			return v1 + v2;
	}

	public static double diff(double v1, double v2) {
		if (v1 == Double.POSITIVE_INFINITY || v2 == Double.POSITIVE_INFINITY)
			return Double.POSITIVE_INFINITY;
		else
			return v1 - v2;
	}

	public static double diff(int v1, double v2) {
		if (v1 == Integer.MAX_VALUE || v2 == Double.POSITIVE_INFINITY)
			return Double.POSITIVE_INFINITY;
		else
			return v1 - v2;
	}

	public static double diff(double v1, int v2) {
		if (v1 == Double.POSITIVE_INFINITY || v2 == Integer.MAX_VALUE)
			return Double.POSITIVE_INFINITY;
		else
			return v1 - v2;
	}

	public static int diff(int v1, int v2) {
		if (v1 == Integer.MAX_VALUE || v2 == Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		else
			return v1 - v2;
	}

	public static double prod(double v1, double v2) {
		if (v1 == Double.POSITIVE_INFINITY || v2 == Double.POSITIVE_INFINITY)
			return Double.POSITIVE_INFINITY;
		else
			return v1 * v2;
	}

	public static double prod(int v1, double v2) {
		if (v1 == Integer.MAX_VALUE || v2 == Double.POSITIVE_INFINITY)
			return Double.POSITIVE_INFINITY;
		else
			return v1 * v2;
	}

	public static double prod(double v1, int v2) {
		if (v1 == Double.POSITIVE_INFINITY || v2 == Integer.MAX_VALUE)
			return Double.POSITIVE_INFINITY;
		else
			return v1 * v2;
	}

	public static int prod(int v1, int v2) {
		if (v1 == Integer.MAX_VALUE || v2 == Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		else
			return v1 * v2;
	}

	public static double quot(double v1, double v2) {
		if (v1 == Double.POSITIVE_INFINITY || v2 == Double.POSITIVE_INFINITY)
			return Double.POSITIVE_INFINITY;
		else
			return v1 / v2;
	}

	public static double quot(int v1, double v2) {
		if (v1 == Integer.MAX_VALUE || v2 == Double.POSITIVE_INFINITY)
			return Double.POSITIVE_INFINITY;
		else
			return v1 / v2;
	}

	public static double quot(double v1, int v2) {
		if (v1 == Double.POSITIVE_INFINITY || v2 == Integer.MAX_VALUE)
			return Double.POSITIVE_INFINITY;
		else
			return v1 / v2;
	}

	/**
	 * Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A zero divisor
	 * throws ArithmeticException.
	 */
	public static int quot(int v1, int v2) {
		if (v1 == Integer.MAX_VALUE || v2 == Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		else
			return v1 / v2;
	}

	/**
	 * True if either operand contains an aggregation at any depth.
	 */
	@Override
	public boolean hasAggregation() {
		return left.hasAggregation() || right.hasAggregation();
	}
}
