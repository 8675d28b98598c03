/*
 * Builds a weighted mean, SUM(value * weight) / SUM(weight), as Java source emitted into a
 * QualifierGenerator. generate adds a per-row update that feeds two double accumulators, a merge
 * step that adds another state's accumulators, and a completion step that divides them. It returns
 * the expression that reads the result.
 */
package com.dornelix.columnstore.internal.query.aggregation;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

public class WeightedAverage extends Aggregation {

	Expression valueColumn;
	Expression weightColumn;

	public WeightedAverage(XExpression valueColumn, XExpression weightColumn) {
		this.valueColumn = (Expression) valueColumn;
		this.weightColumn = (Expression) weightColumn;
	}

	public XExpression getValueColumn() {
		return valueColumn;
	}

	public XExpression getWeightColumn() {
		return weightColumn;
	}

	@Override
	public ColumnType getType() {
		return ColumnType.Double;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("SUM(").append(valueColumn.toString())
				.append(" * ").append(weightColumn.toString()).append(")")
				.append(" / SUM(").append(weightColumn.toString()).append(")")
				.toString();
	}

	@Override
	public String generate(QualifierGenerator generator) {
		// The numerator variable also ends up holding the final quotient, because the completion
		// step divides it in place and the returned text reads it.
		String numerator = generator.defineCalculationVariable(double.class);
		String denominator = generator.defineCalculationVariable(double.class);

		// The braces keep the fixed local names v and w inside this block, so a second such
		// aggregation in the same update body does not redeclare them.
		generator.appendUpdateStatement("{");
		generator.appendUpdateStatement(valueColumn.getType()
				.getPrimitiveClass().getName()
				+ " v = "
				+ valueColumn.getExpressionJava(generator, false) + ";");
		generator.appendUpdateStatement(weightColumn.getType()
				.getPrimitiveClass().getName()
				+ " w = "
				+ weightColumn.getExpressionJava(generator, false) + ";");
		// A row counts only when both v and w pass notNull, so a null value also keeps its weight
		// out of the denominator.
		generator.appendUpdateStatement("if(notNull(v) && notNull(w))\n{");
		// Casting v first makes the multiply run in double, so 100000 * 100000 from two int
		// columns gives 1e10 instead of overflowing int.
		generator.appendUpdateStatement(numerator + " += (double) v * w;");
		generator.appendUpdateStatement(denominator + " += w;");
		generator.appendUpdateStatement("\n}\n}\n");

		// Partial states merge by adding their sums before any division, so the merged quotient is
		// still a weighted mean.
		generator.appendCopyStateFromStatement(numerator + " += o." + numerator
				+ ";");
		generator.appendCopyStateFromStatement(denominator + " += o."
				+ denominator + ";");

		// Example: values 2 and 4 with weights 1 and 3 give 14 / 4 = 3.5; if both sums are 0, 0.0
		// / 0.0 yields NaN.
		generator.appendCompletionStatement(numerator + " /= " + denominator
				+ ";");

		return "nanCheck(" + numerator + ")";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((valueColumn == null) ? 0 : valueColumn.hashCode());
		result = prime * result
				+ ((weightColumn == null) ? 0 : weightColumn.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WeightedAverage other = (WeightedAverage) obj;
		if (valueColumn == null) {
			if (other.valueColumn != null)
				return false;
		} else if (!valueColumn.equals(other.valueColumn))
			return false;
		if (weightColumn == null) {
			if (other.weightColumn != null)
				return false;
		} else if (!weightColumn.equals(other.weightColumn))
			return false;
		return true;
	}

}
