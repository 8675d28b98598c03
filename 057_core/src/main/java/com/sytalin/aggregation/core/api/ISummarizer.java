package com.sytalin.aggregation.core.api;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.data.core.api.DataType;

import java.util.List;

/**
 * Sums the rows of a group up into one value (sum, count, average ...).
 */
public interface ISummarizer
{
	public static interface Factory<T extends ISummarizer> extends IFactory<T>
	{
	}

	public String getName();

	/**
	 * @return the name of the summary of the field, as the data item shows it
	 */
	public String getLabel( IAggregationField field );

	public DataType getResultType( IAggregationField field );

	/**
	 * @return the fields each row gives the summarizer: the field first, then any it is weighed or
	 *         compared with
	 */
	public List<IAggregationField> getInputFields( IAggregationField field );

	/**
	 * @param rows the values of the input fields, one array per row of the group
	 * @return the summary, or null when there is none
	 */
	public Object summarize( List<Object[]> rows );
}
