package com.dornelix.general.core.api.preferences;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.List;

/**
 * The stored configurations, by scope, path (a folder below the scope's folder, usually a plug-in
 * id) and name.
 */
public interface IConfiguration
{
	IFactory<IConfiguration> cFactory = GenericFactory.create( Configuration.class );

	static IConfiguration create()
	{
		return cFactory.create();
	}

	IConfigurationNode getConfigurationNode( ConfigurationScope scope, String path, String name );

	IConfigurationNode getUserConfigurationNode( String path, String name );

	IConfigurationNode getSystemConfigurationNode( String path, String name );

	/**
	 * The user's configurations in path, sorted by name.
	 */
	List<IConfigurationNode> getUserConfigurationNodes( String path );

	boolean canWriteToUserConfigurationPath( String path );

	/**
	 * Deletes the configuration.
	 *
	 * @return whether it was there and is gone
	 */
	boolean deleteConfigurationNode( ConfigurationScope scope, String path, String name );
}
