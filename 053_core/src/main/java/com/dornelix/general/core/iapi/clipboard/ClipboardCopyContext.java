package com.dornelix.general.core.iapi.clipboard;

/**
 * Tells, on each thread, whether components are being drawn for the clipboard.
 */
public final class ClipboardCopyContext
{
	private static final ThreadLocal<int[]> depth = ThreadLocal.withInitial( () -> new int[1] );

	private ClipboardCopyContext()
	{
	}

	/**
	 * @param selectedOnly whether only the selected objects are drawn
	 */
	public static void beginClipboardCopy( final boolean selectedOnly )
	{
		depth.get()[0]++;
	}

	public static void endClipboardCopy()
	{
		depth.get()[0]--;
	}

	public static boolean isCopyToClipboard()
	{
		return depth.get()[0] > 0;
	}
}
