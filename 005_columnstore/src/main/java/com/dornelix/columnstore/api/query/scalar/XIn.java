/*
 * Represents a membership test of a target against a list of option expressions; the factory
 * builds the internal In node from either a list or varargs.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.In;

import java.util.Arrays;
import java.util.List;

public interface XIn extends XExpression
	{
    static Factory cFactory = new Factory();

    public XExpression getTarget();
    public List<XExpression> getOptions();


    class Factory
        {
        public XIn create(XExpression target, List<XExpression> options)
            {
            return new In(target, options);
            }

        
        /**
         * Arrays.asList gives a fixed-size list backed by the varargs array rather than a copy.
         */
        public XIn create(XExpression target, XExpression... expressions)
            {
            return create(target, Arrays.asList(expressions));
            }
        }
	}
