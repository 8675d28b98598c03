package com.dornelix.columnstore.internal.query;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.iapi.ComparatorFunctions;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;

public abstract class Expression implements XExpression {

	
	public abstract boolean equals(Object o);
	
	public abstract int hashCode();
	
	/**
	 * allowAggs decides whether aggregation subexpressions may generate code in this context.
	 */
	public abstract String getExpressionJava(QualifierGenerator qg,boolean allowAggs);

	/**
	 * Passes false for allowAggs, so an aggregation inside a boolean (qualifier) expression throws
	 * during code generation instead of producing a per-row test.
	 */
	public final String getBooleanJava(QualifierGenerator qg) {
		return new StringBuilder(ComparatorFunctions.class.getName()).append(".bool(").append(getExpressionJava(qg,false)).append(")").toString();
	}
	
	/**
	 * Generates the grouping code for this Expression.
	 * @param ug The generator to append the grouping code to.
	 * @param dest The name of the destination variable.
	 */
	public abstract void generateGrouping(GroupingGenerator ug,String dest,boolean useIterable);
	
	/**
	 * Returns true if the expression contains an aggregation.
	 */
	public abstract boolean hasAggregation();
}
