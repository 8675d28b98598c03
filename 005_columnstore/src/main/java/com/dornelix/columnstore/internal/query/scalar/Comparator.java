/*
 * Compares two expressions with one Comp operator and renders the test as a static call on
 * ComparatorFunctions in generated Java. Each operand is rendered through its own
 * getExpressionJava. NotEqualTo has no function of its own and is built from EqualTo wrapped in
 * Not.not. The comparison counts as an aggregation when either operand does.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XComparator;
import com.dornelix.columnstore.iapi.ComparatorFunctions;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

public class Comparator extends BooleanExpression implements XComparator {
  /**
   * Cast to Expression in the constructor, so operands of any other XExpression class fail there
   * with ClassCastException.
   */
  Expression e1, e2;
  Comp comparator;

  public Comparator(XExpression e1, Comp comparator, XExpression e2) {
    this.e1 = (Expression)e1;
    this.e2 = (Expression)e2;
    this.comparator = comparator;
  }

  @Override
  public Comp getComparator() {
    return comparator;
  }

  @Override
  public XExpression getLeft() {
    return e1;
  }

  @Override
  public XExpression getRight() {
    return e2;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Both the operator and the operand order take part, so a < b and b > a are distinct keys in
    // hashing and equality.
    result = prime * result + ((comparator == null) ? 0 : comparator.hashCode());
    result = prime * result + ((e1 == null) ? 0 : e1.hashCode());
    result = prime * result + ((e2 == null) ? 0 : e2.hashCode());
    return result;
  }

  public String toString() {
    // Joins the operands' own toString forms around the operator symbol, so a nested Bin shows as
    // its formula text.
    return e1.toString() + " " + comparator.getSymbol() + " " + e2.toString();
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Comparator other = (Comparator) obj;
    if (comparator == null) {
      if (other.comparator != null)
        return false;
    } else if (!comparator.equals(other.comparator))
      return false;
    if (e1 == null) {
      if (other.e1 != null)
        return false;
    } else if (!e1.equals(other.e1))
      return false;
    if (e2 == null) {
      if (other.e2 != null)
        return false;
    } else if (!e2.equals(other.e2))
      return false;
    return true;
  }

  /**
   * NotEqualTo is the three-valued negation of EqualTo (ComparatorFunctions has no ne). A null
   * comparator makes the switch throw NullPointerException.
   */
  @Override
  public String _getExpressionJava(QualifierGenerator generator, boolean aggregationAllowed) {
    StringBuilder builder = new StringBuilder();
    builder.append(ComparatorFunctions.class.getName());
    switch (comparator) {
      case EqualTo:
        builder.append(".eq(");
        break;
      case GreaterThan:
        builder.append(".gt(");
        break;
      case GreaterThanOrEqualTo:
        builder.append(".gte(");
        break;
      case LessThan:
        builder.append(".lt(");
        break;
      case LessThanOrEqualTo:
        builder.append(".lte(");
        break;
      case NotEqualTo:
        // The temporary EqualTo node is rendered with _getExpressionJava directly; for a != b this
        // gives Not.not(ComparatorFunctions.eq(a,b)) with full class names.
        return Not.class.getName() + ".not(" + new Comparator(e1, Comp.EqualTo, e2)._getExpressionJava(generator, aggregationAllowed) + ")";
      default:
        // Reached only by a Comp constant that no case above names.
        throw new IllegalArgumentException("Bogus comparator: "+comparator);
    }
    builder.append(e1.getExpressionJava(generator, aggregationAllowed));
    builder.append(',');
    builder.append(e2.getExpressionJava(generator, aggregationAllowed));
    builder.append(')');
    return builder.toString();
  }
  
public boolean hasAggregation() {
	if (e1.hasAggregation() || e2.hasAggregation()) {
		return true;
	}
	return false;
}

}
