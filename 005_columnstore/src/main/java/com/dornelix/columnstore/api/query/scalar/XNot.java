/*
 * Wraps one target expression in a negation, and the factory builds the internal Not node from it.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.Not;

public interface XNot extends XExpression
	{
    static Factory cFactory = new Factory();

    public XExpression getTarget();


    class Factory
        {
        public XNot create(XExpression target)
            {
            return new Not(target);
            }
        }
	}
