package com.sytalin.aggregation.core.api;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.internal.DataSourceManager;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

import java.util.List;

/**
 * The aggregated data sources of a model, saved with it.
 */
public interface XAggregatedDataSourceManager extends INotifier
{
	public static class Factory
	{
		/**
		 * @return the model's manager, the same one each time
		 */
		public XAggregatedDataSourceManager getManager( final QModel model )
		{
			return DataSourceManager.getManager( model );
		}
	}

	public static final Factory cFactory = new Factory();

	public static interface Listener extends IListener
	{
		public void dataSourcesDidChange( XAggregatedDataSourceManager sender );
	}

	public static class ListenerAdapter implements Listener
	{
		public void dataSourcesDidChange( final XAggregatedDataSourceManager sender )
		{
		}
	}

	/**
	 * @return the sources, in the order they were added
	 */
	public List<IAggregatedDataSource> getDataSources();

	public boolean canGetDataSources();

	public boolean canAddDataSource();

	public void addDataSource( IAggregatedDataSource source );

	public boolean canRemoveDataSource( IAggregatedDataSource source );

	/**
	 * Unlinks the matrices built from the source, then removes it.
	 */
	public void removeDataSource( IAggregatedDataSource source );

	/**
	 * @return the aggregations of the model's matrices built from the source
	 */
	public List<QAggregationMatrix> getReferences( IAggregatedDataSource source );
}
