package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.XTable;
import com.dornelix.columnstore.api.query.XQueryResults;

/**
 * The interface that gets called during an aggregation query.
 * 
 */
public interface CompiledAggregation
{
	/**
	 * Its int and double views match the missing markers used by ComparatorFunctions. The float
	 * and long views do not.
	 */
	static final Number cAllNumberMarkerValue = new Number()
	{
		public double doubleValue()
		{
			return Double.POSITIVE_INFINITY;
		}

		public float floatValue()
		{
			return Float.MIN_VALUE;
		}

		public int intValue()
		{
			return Integer.MAX_VALUE;
		}

		public long longValue()
		{
			return Long.MIN_VALUE;
		}
	};

	/**
	 * Run the aggregation query over one batch of data (a complete Table or one
	 * split of a Table).
	 */
	void run(XTable table);

	void merge(CompiledAggregation other);

	XQueryResults complete();
}
