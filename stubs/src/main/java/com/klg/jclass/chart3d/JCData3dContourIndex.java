// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** A contour band of a data view's series, between two levels (-1 for none). */
public class JCData3dContourIndex extends JCData3dIndex
{
	private final Chart3dDataView dataView;
	private final int series;
	private final double low;
	private final double high;

	public JCData3dContourIndex( final Chart3dDataView dataView, final int series, final double low, final double high )
	{
		this.dataView = dataView;
		this.series = series;
		this.low = low;
		this.high = high;
	}
}
