package com.dornelix.general.core.iapi.clipboard;

/**
 * Tells, on each thread, whether objects are being copied (written to be pasted), so that they can
 * leave out what belongs to their place.
 */
public final class CopyContext
{
	private static final ThreadLocal<int[]> depth = ThreadLocal.withInitial( () -> new int[1] );

	private CopyContext()
	{
	}

	public static void beginCopy()
	{
		depth.get()[0]++;
	}

	public static void endCopy()
	{
		depth.get()[0]--;
	}

	public static boolean isInCopy()
	{
		return depth.get()[0] > 0;
	}
}
