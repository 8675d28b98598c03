package com.dornelix.columnstore.api.query;

import com.dornelix.columnstore.api.ColumnType;

/**
 * A function, statement, or simple operator.
 * See {@link com.dornelix.columnstore.api.query.scalar.XColumnReference}, {@link XConstant}, {@link com.dornelix.columnstore.api.query.scalar.XArithmetic}, etc.
 */
public interface XExpression
	{
    /**
     * @return number of discrete values this expression can have
     */
    public int getCardinality();


    /**
     * @return minimum and maximum values of this expression
     */
    public Object getMin();
    /**
     * Both bounds are returned as plain Object. getType gives the column type that goes with them.
     */
    public Object getMax();

    public ColumnType getType();
	}
