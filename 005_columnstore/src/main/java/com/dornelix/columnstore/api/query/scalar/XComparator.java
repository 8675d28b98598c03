/*
 * Models a binary comparison between two expressions using one of six Comp operators, each tied to
 * its symbol; the factory builds the internal Comparator node.
 */
package com.dornelix.columnstore.api.query.scalar;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.scalar.Comparator;

public interface XComparator extends XExpression
	{
    static Factory cFactory = new Factory();

    public XExpression getLeft();
    public Comp getComparator();
    public XExpression getRight();


    enum Comp
        {
        LessThan("<"),
        LessThanOrEqualTo("<="),
        EqualTo("="),
        GreaterThanOrEqualTo(">="),
        GreaterThan(">"),
        NotEqualTo("!=");



        String symbol;


        Comp(String symbol)
            {
            this.symbol = symbol;
            }


        public String getSymbol()
            {
            return symbol;
            }


        /**
         * "<>" is accepted as an alias for NotEqualTo before the linear search, since no constant
         * stores that symbol. For example, find("<>") and find("!=") both give NotEqualTo, while
         * an unlisted symbol returns null.
         */
        public static Comp find(String symbol)
            {
            if ("<>".equals(symbol))
                return NotEqualTo;

            for (Comp comp: Comp.values())
                if (comp.getSymbol().equals(symbol))
                    return comp;

            return null;
            }
        }


    static class Factory
        {
        public XComparator create(XExpression left, Comp comparator, XExpression right)
            {
            return new Comparator(left, comparator, right);
            }
        }
	}
