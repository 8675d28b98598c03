package com.sytalin.aggregation.core.api;

import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.sytalin.aggregation.core.internal.AggregatedDataSourceRegistry;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.data.core.api.Field;

import java.util.List;

/**
 * Data, in tables of fields, that can be grouped by quantized fields and summed up by summarized
 * fields.
 */
public interface IAggregatedDataSource extends IHasSource, INotifier
{
	/**
	 * The kinds of source, by the ids documents and the clipboard store them under.
	 */
	public static final IFactoryRegistry<IAggregatedDataSource> cRegistry = AggregatedDataSourceRegistry.instance();

	/**
	 * Told when the source's data or tables change.
	 */
	public static interface Listener extends IListener
	{
		public void dataSourceDidChange( IAggregatedDataSource source );
	}

	public String getLabel();

	public void setLabel( String label );

	/**
	 * @return where the data comes from, as name-value fields
	 */
	public Field[] getDescription();

	/**
	 * @throws AggregatorRuntimeException when the tables cannot be read
	 */
	public List<IAggregationTable> getAvailableTables();

	public boolean isCancelable();

	/**
	 * @return whether the source has what it needs to be read, and so can be edited and refreshed
	 */
	public boolean canModify();

	/**
	 * Groups the rows that pass the qualifier by the quantized values of the quantized fields and
	 * sums each group up by the summarized fields: one result row per group, ordered by the
	 * quantizers' sorts (one row in all when there are no quantized fields).
	 *
	 * @param qualifier the rows to take, or null for all
	 */
	public IQueryResults<ResultField> query( List<QuantizedField> quantizedFields, List<SummarizedField> summarizedFields, XQualifierTerm qualifier );
}
