package com.dornelix.general.data.core.iapi;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.XTwoDimensionalDataSourceConfiguration;

import java.util.Map;

/**
 * Base of the data sources. A subclass overrides either the map forms of readConfiguration and
 * storeConfiguration or the XTwoDimensionalDataSourceConfiguration forms: here the map forms go
 * to the configuration forms (which see and change the same map), and ITwoDimensionalDataSource
 * sends the configuration forms to the map forms.
 */
public abstract class AbstractTwoDimensionalDataSource implements ITwoDimensionalDataSource
{
	public void readConfiguration( final Map<String,Object> configuration, final Object role )
	{
		readConfiguration( XTwoDimensionalDataSourceConfiguration.createFromMap( configuration ), role );
	}

	public void storeConfiguration( final Map<String,Object> configuration, final Object role )
	{
		storeConfiguration( XTwoDimensionalDataSourceConfiguration.createFromMap( configuration ), role );
	}

	/**
	 * A source that can get its data can get it again.
	 */
	public boolean isUpdatable()
	{
		return canGetData();
	}

	/**
	 * The column types as stored in a configuration: their names separated by commas.
	 */
	protected String writeOutDataTypes( final DataType[] types )
	{
		final StringBuilder out = new StringBuilder();
		for( int ct = 0; ct < types.length; ct++ )
		{
			if( ct > 0 )
				out.append( ',' );
			out.append( types[ct] != null ? types[ct].name() : DataType.String.name() );
		}
		return out.toString();
	}

	/**
	 * The column types written by writeOutDataTypes; older names (Text, Number ...) are accepted.
	 */
	protected DataType[] getDataTypes( final String types )
	{
		if( types.isEmpty() )
			return new DataType[0];
		final String[] names = types.split( "," );
		final DataType[] result = new DataType[names.length];
		for( int ct = 0; ct < names.length; ct++ )
			result[ct] = DataType.getDataType( names[ct].trim() );
		return result;
	}
}
