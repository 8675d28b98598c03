/*
 * Wraps a grouping expression together with its summarized flag, and passes both on to the
 * expression's cardinality and grouping code generation.
 */
package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.XGrouping;
import com.dornelix.columnstore.internal.query.Expression;

/**
 * Generates the group id's for a grouping expression.
 * 
 */
public class Grouping implements XGrouping
{
	protected Expression expression;
	protected boolean summarized;

	public Grouping(XExpression expression, boolean summarized)
	{
		this.expression = (Expression)expression;
		this.summarized = summarized;
	}

	public XExpression getExpression()
	{
		return expression;
	}

	public boolean isSummarized()
	{
		return summarized;
	}

	/**
	 * A summarized grouping with positive cardinality gets one extra group unless
	 * ignoreAutoSummarize is set; e.g. 5 becomes 6. A cardinality of 0 or less is returned
	 * unchanged.
	 */
	public int getCardinality(boolean ignoreAutoSummarize)
	{
		int cardinality = expression.getCardinality();
		return cardinality > 0 ? 
			!ignoreAutoSummarize && summarized ? cardinality + 1 : cardinality : cardinality;
	}

	public void generateGrouping(AggregationQueryGenerator generator, String code, boolean ignoreAutoSummarize)
	{
		expression.generateGrouping(generator, code, summarized && !ignoreAutoSummarize);
	}
}
