package com.dornelix.general.core.iapi.print;

/**
 * Tells painting code whether it paints for a printer (on this thread) or for the print preview.
 */
public class SubxPrintContext
{
	private static final ThreadLocal<int[]> sPrinting = ThreadLocal.withInitial( () -> new int[1] );

	private static volatile Object sPreview;

	/**
	 * Marks that this thread paints for printing, until the matching {@link #endPrinting()}; the
	 * calls may nest.
	 */
	public static void beginPrinting()
	{
		sPrinting.get()[0]++;
	}

	public static void endPrinting()
	{
		int[] depth = sPrinting.get();
		if( depth[0] > 0 ) depth[0]--;
	}

	public static boolean isPrinting()
	{
		return sPrinting.get()[0] > 0;
	}

	/**
	 * Marks that the preview is showing.
	 */
	public static void beginPrintPreview( final Object inPreview )
	{
		sPreview = inPreview;
	}

	public static void endPrintPreview()
	{
		sPreview = null;
	}

	public static boolean isPrintPreview()
	{
		return sPreview != null;
	}

	/**
	 * @return The preview showing, or null
	 */
	public static Object getPreview()
	{
		return sPreview;
	}
}
