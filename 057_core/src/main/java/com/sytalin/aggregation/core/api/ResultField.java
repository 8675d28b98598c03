/*
 * Holds the aggregation field that a query works on; QuantizedField and SummarizedField pair it
 * with a quantizer or a summarizer.
 */
package com.sytalin.aggregation.core.api;

import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;

/**
 * A field as a query uses it.
 */
public abstract class ResultField extends AbstractReflectionXMLable
{
	private IAggregationField field;

	protected ResultField()
	{
	}

	protected ResultField( final IAggregationField field )
	{
		this.field = field;
	}

	public IAggregationField getField()
	{
		return field;
	}
}
