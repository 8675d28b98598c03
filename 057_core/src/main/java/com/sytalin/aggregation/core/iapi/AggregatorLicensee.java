package com.sytalin.aggregation.core.iapi;

/**
 * Whether aggregation is licensed in this run: the aggregation plug-in sets it once the
 * application's edition allows it.
 */
public final class AggregatorLicensee
{
	private static volatile boolean sLicensed;

	private AggregatorLicensee()
	{
	}

	public static boolean isLicensed()
	{
		return sLicensed;
	}

	public static void setLicensed( final boolean licensed )
	{
		sLicensed = licensed;
	}
}
