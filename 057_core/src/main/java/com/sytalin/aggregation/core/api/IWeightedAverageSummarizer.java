package com.sytalin.aggregation.core.api;

/**
 * The average of a field weighed by another: sum(x * w) / sum(w).
 */
public interface IWeightedAverageSummarizer extends ISummarizer
{
	public IAggregationField getWeightField();

	public IWeightedAverageSummarizer createCopy( IAggregationField weightField );
}
