package com.sytalin.aggregation.core.api;

/**
 * A field grouped by a quantizer; with auto-summarize its category gets a total item.
 */
public class QuantizedField extends ResultField
{
	private IQuantizer quantizer;
	private boolean autoSummarize;

	private QuantizedField()
	{
	}

	public QuantizedField( final IAggregationField field, final IQuantizer quantizer )
	{
		this( field, quantizer, false );
	}

	public QuantizedField( final IAggregationField field, final IQuantizer quantizer, final boolean autoSummarize )
	{
		super( field );
		this.quantizer = quantizer;
		this.autoSummarize = autoSummarize;
	}

	public IQuantizer getQuantizer()
	{
		return quantizer;
	}

	/**
	 * A total is offered for every field but the row field, whose groups are single rows.
	 */
	public boolean canAutoSummarize()
	{
		return !( getField() instanceof IAggregationRowField );
	}

	public boolean isAutoSummarize()
	{
		return autoSummarize;
	}
}
