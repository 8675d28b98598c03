/*
 * Pairs a field with the summarizer that turns the rows of each group into one value, which a data
 * item's cells show.
 */
package com.sytalin.aggregation.core.api;

/**
 * A field summed up by a summarizer.
 */
public class SummarizedField extends ResultField
{
	private ISummarizer summarizer;

	private SummarizedField()
	{
	}

	public SummarizedField( final IAggregationField field, final ISummarizer summarizer )
	{
		super( field );
		this.summarizer = summarizer;
	}

	public ISummarizer getSummarizer()
	{
		return summarizer;
	}
}
