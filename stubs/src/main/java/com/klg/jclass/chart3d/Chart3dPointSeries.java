// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** One series of a data view. */
public class Chart3dPointSeries
{
	private final JCChart3dStyle chartStyle = new JCChart3dStyle();

	public JCChart3dStyle getChartStyle()
	{
		return chartStyle;
	}
}
