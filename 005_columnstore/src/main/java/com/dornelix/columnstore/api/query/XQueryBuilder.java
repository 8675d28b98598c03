/*
 * Defines a fluent builder for queries against one table. Each selection, aggregate, grouping,
 * filter and limit method returns an XQueryBuilder, so calls can be chained, and execute ends the
 * chain by producing XQueryResults. Columns are named by string, except for the where overload
 * that takes an XExpression right-hand side. The factory binds a new internal QueryBuilder to the
 * given table.
 */
package com.dornelix.columnstore.api.query;

import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.XTable;
import com.dornelix.columnstore.api.query.scalar.XComparator;
import com.dornelix.columnstore.internal.query.QueryBuilder;

public interface XQueryBuilder
	{
    static Factory cFactory = new Factory();

    public XQueryBuilder select(String... columns);

    public XQueryBuilder count();
    public XQueryBuilder count(String column);

    public XQueryBuilder sum(String column);
    public XQueryBuilder avg(String column);

    public XQueryBuilder min(String column);
    public XQueryBuilder max(String column);

    public XQueryBuilder std(String column);
    public XQueryBuilder stdp(String column);
    public XQueryBuilder var(String column);
    public XQueryBuilder varp(String column);

    public XQueryBuilder groupby(String column, boolean summarized);
    public XQueryBuilder groupby(String column, int min, int max, boolean summarized);
    public XQueryBuilder groupby(String column, boolean summarized, double... thresholds);
    public XQueryBuilder groupby(String column, boolean summarized, boolean year, boolean month, boolean day, boolean dayofweek);

    public XQueryBuilder where(String column, XComparator.Comp comparator, String value);
    public XQueryBuilder where(String column, XComparator.Comp comparator, double value);
    public XQueryBuilder where(String column, XComparator.Comp comparator, int value);
    public XQueryBuilder where(String column, XComparator.Comp comparator, SimpleDate value);
    /**
     * Unlike the other where overloads, this one accepts any expression as the right operand
     * rather than a literal value.
     */
    public XQueryBuilder where(String column, XComparator.Comp comparator, XExpression right);
    public XQueryBuilder whereLike(String column, String pattern);
    public XQueryBuilder whereIsNull(String...columns);
    public XQueryBuilder whereIsNotNull(String...columns);

    public XQueryBuilder limit(int count);

    public XQueryResults execute();


    class Factory
        {
        /**
         * Each call creates a separate builder instance for the table given.
         */
        public XQueryBuilder create(XTable table)
            {
            return new QueryBuilder(table);
            }
        }
	}
