/*
 * Represents a fixed true or false condition in a generated query: it emits the Java literal for
 * its value, never reports aggregation, and compares and hashes by that value alone.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.query.scalar.XBoolean;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;

public class ConstantBooleanExpression extends BooleanExpression implements XBoolean{

	private boolean value;

	public ConstantBooleanExpression(boolean result){
		value = result;
	}
	
	@Override
	protected String _getExpressionJava(QualifierGenerator generator, boolean aggregationAllowed) {
		// Boolean.toString yields "true" or "false", which are valid Java literals in the
		// generated source.
		return Boolean.toString(value);
	}

	public boolean equals(Object other){
		if (other == this) {
			return true;
		}
		if (other instanceof ConstantBooleanExpression) {
			return ((ConstantBooleanExpression)other).value == (this.value);	
		}
		return false;
	}
	@Override
	public void generateGrouping(GroupingGenerator generator, String v, boolean summarize) {
		super.generateGrouping(generator, v, summarize);
		
	}

	/**
	 * One hash code per value, matching equals, which compares only the flag.
	 */
	@Override
	public int hashCode() {
		return value ? 41 : 82;
	}

	@Override
	public boolean hasAggregation() {
		return false;
	}

	@Override
	public boolean getValue() {
		return this.value;
	}



}
