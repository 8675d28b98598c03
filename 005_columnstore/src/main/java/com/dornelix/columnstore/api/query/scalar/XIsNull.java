/*
 * Wraps a single target expression for a null test, and the factory builds the internal IsNull
 * node from it.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.IsNull;

public interface XIsNull extends XExpression
	{
    static Factory cFactory = new Factory();

    public XExpression getTarget();


    class Factory
        {
        public XIsNull create(XExpression target)
            {
            return new IsNull(target);
            }
        }
	}
