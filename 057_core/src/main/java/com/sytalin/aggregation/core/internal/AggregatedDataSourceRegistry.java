/*
 * Singleton registry mapping two ids to factories that build SQL and two-dimensional aggregated
 * sources, reached through instance().
 */
package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.internal.sql.SQLAggregatedDataSource;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * The kinds of aggregated source by id: "sql-data-source" and "2d-data-source".
 */
public class AggregatedDataSourceRegistry extends AbstractFactoryRegistry<IAggregatedDataSource>
{
	private static final AggregatedDataSourceRegistry sInstance = new AggregatedDataSourceRegistry();

	public static AggregatedDataSourceRegistry instance()
	{
		return sInstance;
	}

	/**
	 * Both ids are registered when the single instance is built at class load.
	 */
	private AggregatedDataSourceRegistry()
	{
		register( "sql-data-source", GenericFactory.<IAggregatedDataSource>create( "sql-data-source", SQLAggregatedDataSource.class ) );
		register( "2d-data-source", GenericFactory.<IAggregatedDataSource>create( "2d-data-source", TwoDimensionalAggregatedDataSource.class ) );
	}

	/**
	 * The type that the registered factories produce.
	 */
	public Class<IAggregatedDataSource> getProducedType()
	{
		return IAggregatedDataSource.class;
	}
}
