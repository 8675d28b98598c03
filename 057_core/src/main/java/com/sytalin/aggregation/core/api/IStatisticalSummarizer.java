package com.sytalin.aggregation.core.api;

/**
 * A statistic of a field against another field of the table.
 */
public interface IStatisticalSummarizer extends ISummarizer
{
	/**
	 * The part the other field plays.
	 */
	public static enum ArgumentType
	{
		Independent,
		Dependent,
		Other
	}

	public ArgumentType getArgumentType();

	/**
	 * @return the other field, or null until one is chosen
	 */
	public IAggregationField getArgumentField();

	public IStatisticalSummarizer createCopy( IAggregationField argumentField );
}
