/*
 * Pairs a target expression with a pattern expression for a LIKE match; the factory builds the
 * internal Like node with both in that order.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.Like;

public interface XLike extends XExpression
	{
    static Factory cFactory = new Factory();

    public XExpression getTarget();
    public XExpression getPattern();


    class Factory
        {
        public XLike create(XExpression target, XExpression pattern)
            {
            return new Like(target, pattern);
            }
        }
	}
