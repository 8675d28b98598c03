/*
 * Tests whether a target lies within [lower, upper], with both ends included, and yields a
 * three-valued Boolean. Code generation converts all three operands to one preferred type and
 * emits a call to a static between overload. The int and double overloads return null on their
 * null markers. The Comparable overload returns null on a null reference. The Object overload
 * throws when all three arguments are present but match no other overload.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XBetween;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

public class Between extends BooleanExpression implements XBetween {

	Expression target;
	Expression lower;
	Expression upper;

	public Between(XExpression target, XExpression lower, XExpression upper) {
		this.target = (Expression) target;
		this.lower = (Expression) lower;
		this.upper = (Expression) upper;
	}

	@Override
	public XExpression getLower() {
		return lower;
	}

	@Override
	public XExpression getTarget() {
		return target;
	}

	@Override
	public XExpression getUpper() {
		return upper;
	}

	/**
	 * Combines all three operands, and equals compares them pairwise, so swapping lower and upper
	 * gives a different node.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((lower == null) ? 0 : lower.hashCode());
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		result = prime * result + ((upper == null) ? 0 : upper.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Between other = (Between) obj;
		if (lower == null) {
			if (other.lower != null)
				return false;
		} else if (!lower.equals(other.lower))
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		if (upper == null) {
			if (other.upper != null)
				return false;
		} else if (!upper.equals(other.upper))
			return false;
		return true;
	}

	@Override
	public String _getExpressionJava(QualifierGenerator generator,
			boolean aggregationAllowed) {
		// Conversion.getPreferred picks one type for all three operands, so the generated call
		// passes arguments of a single type to the overloads.
		ColumnType type = Conversion.getPreferred(target.getType(),
				lower.getType(), upper.getType());

		return Between.class.getName()
				+ ".between("
				+ Conversion.convert(target.getType(), type,
						target.getExpressionJava(generator, aggregationAllowed))
				+ ", "
				+ Conversion.convert(lower.getType(), type,
						lower.getExpressionJava(generator, aggregationAllowed))
				+ ", "
				+ Conversion.convert(upper.getType(), type,
						upper.getExpressionJava(generator, aggregationAllowed))
				+ ")";
	}

	/**
	 * Example: between(5, 1, 5) is TRUE, and lower above upper always gives FALSE. Any
	 * Integer.MAX_VALUE argument gives null.
	 */
	public static Boolean between(int t, int l, int u) {
		if (t == Integer.MAX_VALUE || l == Integer.MAX_VALUE
				|| u == Integer.MAX_VALUE)
			return null;
		else
			return l <= t && t <= u ? Boolean.TRUE : Boolean.FALSE;
	}

	public static Boolean between(double t, double l, double u) {
		if (t == Double.POSITIVE_INFINITY || l == Double.POSITIVE_INFINITY
				|| u == Double.POSITIVE_INFINITY)
			return null;
		else
			return l <= t && t <= u ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Uses compareTo for both bounds, so any type with a natural order works. A null argument
	 * gives null rather than an exception.
	 */
	public static <T extends Comparable<T>> Boolean between(T t, T l, T u) {
		if (t == null || l == null || u == null)
			return null;
		else
			return l.compareTo(t) <= 0 && t.compareTo(u) <= 0 ? Boolean.TRUE
					: Boolean.FALSE;
	}

	/**
	 * Reached when the arguments fit no more specific overload. It throws only if all three are
	 * non-null, and returns null if any is null.
	 */
	public static Boolean between(Object t, Object l, Object u) {
		if (t != null && l != null && u != null)
			throw new RuntimeException("Invalid types for between - "
					+ t + ", " + l + ", " + u);

		return null;
	}

	/**
	 * True if any of the three operands contains an aggregation.
	 */
	@Override
	public boolean hasAggregation() {
		return target.hasAggregation() || lower.hasAggregation()
				|| upper.hasAggregation();
	}

}
