// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** What a legend item stands for, with the fill styles of its symbol (either may be null). */
public class LegendEntry
{
	private final JCData3dIndex index;
	private final JCFillStyle style;
	private final JCFillStyle symbolStyle;

	public LegendEntry( final JCData3dIndex index, final JCFillStyle style, final JCFillStyle symbolStyle )
	{
		this.index = index;
		this.style = style;
		this.symbolStyle = symbolStyle;
	}
}
