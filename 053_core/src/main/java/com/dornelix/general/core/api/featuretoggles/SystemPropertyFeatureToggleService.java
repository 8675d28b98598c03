package com.dornelix.general.core.api.featuretoggles;

import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

/**
 * Feature toggles set through system properties of the toggle's name: "true" or "false" (any
 * case) set it, anything else leaves the registered default. The property is read each time.
 */
public final class SystemPropertyFeatureToggleService
{
	private SystemPropertyFeatureToggleService()
	{
	}

	public static void register( final String name, final boolean defaultValue )
	{
		FeatureToggleRegistry.register( name, () -> isOn( name, defaultValue ) );
	}

	static boolean isOn( final String name, final boolean defaultValue )
	{
		final String value = AccessController.doPrivileged( Priv.getSystemProperty( name ) );
		if( "true".equalsIgnoreCase( value ) )
			return true;
		if( "false".equalsIgnoreCase( value ) )
			return false;
		return defaultValue;
	}
}
