package com.sytalin.aggregation.core.api;

import com.sytalin.aggregation.core.internal.DataSourceLibrary;
import com.dornelix.general.core.api.plugin.ConfigurationScope;

import java.util.List;

/**
 * Data sources saved for use in other models, by label, in the user's and the installation's
 * configuration.
 */
public interface XAggregatedDataSourceLibrary
{
	public static final XAggregatedDataSourceLibrary cInstance = new DataSourceLibrary();

	/**
	 * @return new copies of the saved sources, the user's first
	 */
	public List<IAggregatedDataSource> getAllSources();

	/**
	 * @return a copy of the source saved in the scope under the label, or null
	 */
	public IAggregatedDataSource getDataSource( ConfigurationScope scope, String label );

	/**
	 * Saves the source under its label, in place of one saved under that label before.
	 */
	public void addSource( ConfigurationScope scope, IAggregatedDataSource source );

	/**
	 * Removes the source saved under the source's label.
	 */
	public void removeSource( ConfigurationScope scope, IAggregatedDataSource source );

	public boolean canChange( ConfigurationScope scope );
}
