package com.sytalin.aggregation.core.api.summarizer;

/**
 * The weighted average, weighed by another number field of the table.
 */
public class WeightedAverageSummarizer extends AbstractWeightedAverageSummarizer
{
}
