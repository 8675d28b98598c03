/*
 * Declares a unary minus expression over a single target; calling its factory's create throws
 * UnsupportedOperationException whatever the argument.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;

public interface XUnaryMinus extends XExpression
	{
    static Factory cFactory = new Factory();

    public XExpression getTarget();


    class Factory
        {
        public XUnaryMinus create(XExpression target)
            {
            throw new UnsupportedOperationException();
            }
        }
	}
