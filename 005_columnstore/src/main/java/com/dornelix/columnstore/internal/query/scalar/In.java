/*
 * Tests whether a target expression equals any of a non-empty list of option expressions. It emits
 * no code of its own. Each call to _getExpressionJava builds equality comparisons through the
 * XComparator factory, joins them with an Or from the XLogical factory when there are several, and
 * returns the generated Java of that rewritten expression. Equality and hashing compare the option
 * list in order, so the same options in another order make a different expression.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XComparator;
import com.dornelix.columnstore.api.query.scalar.XIn;
import com.dornelix.columnstore.api.query.scalar.XLogical;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.List;

public class In extends BooleanExpression implements XIn {

	Expression target;
	/**
	 * Options are held as the internal Expression type because hasAggregation calls methods on
	 * each element.
	 */
	List<Expression> options;
	
	
	public In(XExpression target, List<XExpression> options) {
		super();
		this.target = (Expression) target;
		this.options = ObjectUtilities.cast(options);
		// An empty list is rejected because the rewrite needs at least one comparison.
		if (options.size() == 0) throw new IllegalArgumentException("Must have at least one option in IN clause");
	}
	
	public List<XExpression> getOptions() { return CollectionUtilities.unmodifiableList(options); }
	public XExpression getTarget() { return target;}
	
	public String _getExpressionJava(QualifierGenerator i, boolean summarizeAccess) {
		XExpression ex;
		// A single option skips the Or and yields one comparison.
		if (options.size() != 1) {
			XExpression terms[] = new XExpression[options.size()];
			for (int ct = 0; ct < options.size(); ct++) {
				// Every comparison reuses the same target, so the target's generated code appears
				// once per option.
				terms[ct] = XComparator.cFactory.create(target, XComparator.Comp.EqualTo, options.get(ct));
			}
			ex = XLogical.cFactory.create(XLogical.Op.Or, terms);
		} else {
			ex = XComparator.cFactory.create(target, XComparator.Comp.EqualTo, options.get(0));
		}
		return ((Expression) ex).getExpressionJava(i, summarizeAccess);
		
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((options == null) ? 0 : options.hashCode());
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		In other = (In) obj;
		if (options == null) {
			if (other.options != null)
				return false;
		} else if (!options.equals(other.options))
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		return true;
	}

	@Override
	public boolean hasAggregation() {
		// The IN holds an aggregation if any option or the target does.
		for (Expression e : options) 
			if (e.hasAggregation()) return true;
		return target.hasAggregation();
	}
	
}
