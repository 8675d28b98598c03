package com.dornelix.general.data.core.iapi;

import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;

/**
 * The data source factories that plug-ins declare as data-source-factory elements (id, class) of
 * the extension point com.dornelix.general.data.core.dataSources.
 */
public class TwoDimensionalDataSourceRegistry extends AbstractExtensionRegistry<ITwoDimensionalDataSourceFactory<?>>
{
	private static TwoDimensionalDataSourceRegistry sInstance;

	public static synchronized TwoDimensionalDataSourceRegistry instance()
	{
		if( sInstance == null )
			sInstance = new TwoDimensionalDataSourceRegistry();
		return sInstance;
	}

	@Override
	protected String getNamespace()
	{
		return "com.dornelix.general.data.core";
	}

	@Override
	protected String getExtensionPoint()
	{
		return "dataSources";
	}

	@Override
	protected String getElementName()
	{
		return "data-source-factory";
	}

	/**
	 * The factory registered under the id; null when there is none.
	 */
	public ITwoDimensionalDataSourceFactory<?> findFactory( final String id )
	{
		return find( id );
	}

	/**
	 * The first registered factory that made the source; null when none did.
	 */
	public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> findFactory( final ITwoDimensionalDataSource source )
	{
		for( final ITwoDimensionalDataSourceFactory<?> factory : getAllEntries() )
		{
			if( factory.created( source ) )
				return factory;
		}
		return null;
	}
}
