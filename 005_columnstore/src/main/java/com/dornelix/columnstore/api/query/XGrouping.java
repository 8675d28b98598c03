/*
 * Pairs a grouping expression with a summarized flag; the shared factory builds the internal
 * Grouping from those two values.
 */
package com.dornelix.columnstore.api.query;

import com.dornelix.columnstore.internal.Grouping;

public interface XGrouping
	{
    static Factory cFactory = new Factory();

    public boolean isSummarized();
    public XExpression getExpression();


    class Factory
        {
        public XGrouping create(XExpression target, boolean summarized)
            {
            return new Grouping(target, summarized);
            }
        }
	}
