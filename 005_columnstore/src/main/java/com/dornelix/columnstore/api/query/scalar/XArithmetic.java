/*
 * Models a binary arithmetic expression with an operator and left and right operands. The Op enum
 * ties each operator to its symbol, and the factory builds the internal Arithmetic node.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.Arithmetic;

public interface XArithmetic extends XExpression
	{
    static Factory cFactory = new Factory();

    public Op getOp();

    public XExpression getLeft();
    public XExpression getRight();


    enum Op
        {
        Sum("+"),
        Difference("-"),
        Product("*"),
        Quotient("/");



        String symbol;


        Op(String symbol)
            {
            this.symbol = symbol;
            }


        public String getSymbol()
            {
            return symbol;
            }


        /**
         * Linear search over the operators by exact symbol match; an unknown or null symbol such
         * as "%" returns null, so callers must check the result.
         */
        public static Op find(String symbol)
            {
            for (Op op: Op.values())
                if (op.getSymbol().equals(symbol))
                    return op;

            return null;
            }
        }

    static class Factory
        {
        public XArithmetic create(XExpression e1, Op op, XExpression e2)
            {
            return new Arithmetic(e1, op, e2);
            }
        }
	}
