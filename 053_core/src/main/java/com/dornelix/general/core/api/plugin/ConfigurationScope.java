package com.dornelix.general.core.api.plugin;

import com.dornelix.general.core.iapi.Messages;
import com.dornelix.general.core.iapi.util.FileUtils;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Where configuration is kept, most specific first: the user's own, the installation's shared one,
 * and what the program brings with it. The user and system scopes can be written ("dynamic").
 */
public enum ConfigurationScope
{
	UserScope( "ConfigurationScope_User" ),
	SystemScope( "ConfigurationScope_System" ),
	BuiltInScope( "ConfigurationScope_BuiltIn" );

	private final String descriptionKey;

	private ConfigurationScope( final String descriptionKey )
	{
		this.descriptionKey = descriptionKey;
	}

	/**
	 * The writable scopes, user first.
	 */
	public static ConfigurationScope[] getAllDynamicScopes()
	{
		return new ConfigurationScope[] { UserScope, SystemScope };
	}

	public String getDescription()
	{
		return Messages.getString( descriptionKey );
	}

	/**
	 * The folder of this scope's configuration files: for the user the application data folder
	 * (-Dsubx.userConfigurationDirectory overrides it), for the system the "configuration" folder
	 * of the installation (the working directory, or -Dsubx.systemConfigurationDirectory); null
	 * for the built-in scope, which has no folder.
	 */
	public File getDirectory()
	{
		// Scripts reach here with their own permissions: the properties, the environment and the
		// folder made are the program's.
		return AccessController.doPrivileged( (PrivilegedAction<File>) this::directory );
	}

	private File directory()
	{
		switch( this )
		{
			case UserScope:
				final String user = System.getProperty( "subx.userConfigurationDirectory" );
				return user != null ? new File( user ) : FileUtils.getApplicationDataFolder();
			case SystemScope:
				return new File( System.getProperty( "subx.systemConfigurationDirectory", new File( System.getProperty( "user.dir" ), "configuration" ).getPath() ) );
			default:
				return null;
		}
	}
}
