/*
 * Combines any number of expressions under And or Or. The two-operand and list factory forms both
 * reduce to the varargs method, which builds the internal Logical node.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.Logical;

import java.util.List;

public interface XLogical extends XExpression
	{
    static Factory cFactory = new Factory();

    public Op getOperation();
    public XExpression[] getExpressions();


    static enum Op
        {
        And,
        Or
        }


    class Factory
        {
        /**
         * Moves op to the front, so left and right become a two-element array in that order.
         */
        public XLogical create(XExpression left, Op op, XExpression right)
            {
            return create(op, left, right);
            }


        public XLogical create(Op op, List<XExpression> expressions)
			{
			return create(op, expressions.toArray(new XExpression[ expressions.size() ]));
			}


		public XLogical create(Op op, XExpression...expressions)
            {
            return new Logical(op, expressions);
            }
        }
	}
