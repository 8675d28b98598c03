/*
 * Represents a range test of a target against lower and upper bound expressions; the factory
 * passes the three, in that order, to the internal Between class.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.Between;

public interface XBetween extends XExpression
	{
    static Factory cFactory = new Factory();

    public XExpression getTarget();
    public XExpression getLower();
    public XExpression getUpper();


    class Factory
        {
        public XBetween create(XExpression target, XExpression lower, XExpression upper)
            {
            return new Between(target, lower, upper);
            }
        }
	}
