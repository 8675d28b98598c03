package com.dornelix.general.core.api.featuretoggles;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Named switches for features that can be turned on or off without a new build. A toggle that
 * was never registered is off.
 */
public final class FeatureToggleRegistry
{
	private static final Map<String, BooleanSupplier> cToggles = new ConcurrentHashMap<String, BooleanSupplier>();

	private FeatureToggleRegistry()
	{
	}

	/** Registers, or replaces, the source that says whether the toggle is on. */
	public static void register( final String name, final BooleanSupplier state )
	{
		cToggles.put( name, state );
	}

	public static boolean isFeatureToggleOn( final String name )
	{
		final BooleanSupplier state = cToggles.get( name );
		return state != null && state.getAsBoolean();
	}
}
