package com.sytalin.aggregation.core.iapi.drilldown;

import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.sytalin.aggregation.core.internal.DrillDownDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;

import java.util.List;

/**
 * The result of a query of a table, as two-dimensional data: a column for each quantized field and
 * then one for each summarized field, a row for each group.
 */
public interface XDrillDownTwoDimensionalDataSource extends ITwoDimensionalDataSource
{
	public static class Factory
	{
		public XDrillDownTwoDimensionalDataSource create( final IAggregationTable table, final XQualifierTerm qualifier, final List<QuantizedField> quantizedFields, final List<SummarizedField> summarizedFields )
		{
			return new DrillDownDataSource( table, qualifier, quantizedFields, summarizedFields );
		}
	}

	public static final Factory cFactory = new Factory();
}
