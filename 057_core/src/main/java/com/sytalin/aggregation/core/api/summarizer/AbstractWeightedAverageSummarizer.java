/*
 * Summarizes a field weighted by a second field, set by initializeFromField or by createCopy.
 * getInputFields puts the field first and the weight second, so each row reaches summarize as
 * [value, weight]. Rows are summed in a single pass.
 */
package com.sytalin.aggregation.core.api.summarizer;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationRowField;
import com.sytalin.aggregation.core.api.IWeightedAverageSummarizer;
import com.sytalin.aggregation.core.api.Messages;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.data.core.api.DataType;

import java.util.Arrays;
import java.util.List;

/**
 * sum(x * w) / sum(w) over the rows where both the field x and the weight w have values.
 */
public abstract class AbstractWeightedAverageSummarizer extends AbstractSummarizer implements IWeightedAverageSummarizer
{
	/**
	 * Stays null until initializeFromField finds a field or createCopy sets one; while it is null,
	 * the label falls back to the plain name.
	 */
	private IAggregationField weightField;

	/**
	 * Until a weight is chosen, takes the first other number field of the field's table.
	 */
	public void initializeFromField( final IAggregationField field )
	{
		if( weightField != null )
			return;
		for( final IAggregationField each : field.getTable().getAvailableFields() )
		{
			// Skips the summarized field itself, non-numeric fields and row fields, and takes the
			// first match in the table's order. If none match, the weight stays null.
			if( !each.equals( field ) && each.getType().isNumeric() && !( each instanceof IAggregationRowField ) )
			{
				weightField = each;
				return;
			}
		}
	}

	public IAggregationField getWeightField()
	{
		return weightField;
	}

	public IWeightedAverageSummarizer createCopy( final IAggregationField weightField )
	{
		final AbstractWeightedAverageSummarizer copy = copy();
		copy.weightField = weightField;
		return copy;
	}

	public String getName()
	{
		return Messages.getString( "WeightedAverageSummarizer_Name" );
	}

	@Override
	public String getLabel( final IAggregationField field )
	{
		return weightField == null ? getName() : Printf.format( Messages.getString( "WeightedAverageSummarizer_Label" ), weightField.getLabel() );
	}

	public DataType getResultType( final IAggregationField field )
	{
		return DataType.Double;
	}

	@Override
	public List<IAggregationField> getInputFields( final IAggregationField field )
	{
		return Arrays.asList( field, weightField );
	}

	public Object summarize( final List<Object[]> rows )
	{
		double weighted = 0;
		double weights = 0;
		for( final Object[] row : rows )
		{
			// Row positions follow getInputFields: 0 is the value and 1 is the weight. For values
			// 2 and 4 with weights 1 and 3: (2·1 + 4·3) / (1 + 3) = 14 / 4 = 3.5.
			if( row[ 0 ] instanceof Number && row[ 1 ] instanceof Number )
			{
				weighted += ( (Number) row[ 0 ] ).doubleValue() * ( (Number) row[ 1 ] ).doubleValue();
				weights += ( (Number) row[ 1 ] ).doubleValue();
			}
		}
		// A total weight of zero, from no usable rows or from weights that cancel such as 1 and
		// -1, gives none instead of a division by zero.
		return weights == 0 ? null : weighted / weights;
	}
}
