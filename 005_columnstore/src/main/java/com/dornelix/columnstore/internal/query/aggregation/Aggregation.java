/*
 * Serves as the base for aggregate expressions. It produces generated Java only where the caller
 * allows aggregates, and takes the text from each subclass's generate. It rejects aggregates in
 * grouping clauses. The cardinality and value-range queries throw.
 */
package com.dornelix.columnstore.internal.query.aggregation;

import com.dornelix.columnstore.api.query.aggregation.XAggregation;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

public abstract class Aggregation extends Expression implements XAggregation {

	@Override
	public void generateGrouping(GroupingGenerator ug,String dest, boolean useIterable) {
		throw new RuntimeException("Aggregation function " + getClass().getSimpleName() + " cannot be used in a grouping clause");
	}
	
	public String getExpressionJava(QualifierGenerator qg,boolean allowAggs){
		if (allowAggs == false){
			//Aggregations are only valid where the caller allows them
			throw new RuntimeException("Illegal context for aggregation:" + toString());
		}
		// Reached only with allowAggs true; getBooleanJava passes false, so an aggregation used as
		// a filter condition throws instead.
		return generate(qg);
	}
	
	protected abstract String generate(QualifierGenerator qg);
	
	public int getCardinality() {
		throw new UnsupportedOperationException();
	}

	public Object getMax() {
		throw new UnsupportedOperationException();
	}

	public Object getMin() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean hasAggregation() {
		return true;
	}
}
